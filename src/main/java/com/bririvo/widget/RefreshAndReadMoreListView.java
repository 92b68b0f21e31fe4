package com.bririvo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririvo.droidcore.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、点击加载更多的列表。
 * <p>
 * Always holds exactly one header row (layout refresh_readmore_head), so item positions are one higher
 * than the adapter index, and one footer row (layout refresh_readmore_footer), hidden until
 * showFooter(true). Pulling the header down past its height and releasing calls onRefresh().
 * Tapping the footer calls onLoad(): either a click on its load_more view, or performItemClick on the
 * footer row (which is what a tap elsewhere on the row does); the item click listener never sees the footer.
 */
public class RefreshAndReadMoreListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	// 头部状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** Finger travel is divided by this before it moves the header. */
	private static final int RATIO = 2;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headHeight;

	private View footView;
	private ProgressBar footProgressBar;
	private TextView loadMoreTextView;
	private boolean footerShown;
	private boolean loading;

	private int state = DONE;
	/** True while a pull that started at the top of the list is being followed. */
	private boolean recording;
	private int startY;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	public RefreshAndReadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.refresh_readmore_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is measured once, before it is attached, so headHeight is known for hiding it
		// above the list.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		setLastUpdated();
		updateHead();
		// The header is added in the constructor, before any setAdapter call, which older platform
		// versions require. It is added as not selectable.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.refresh_readmore_footer, this, false);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
		loadMoreTextView = (TextView) footView.findViewById(R.id.load_more);
		loadMoreTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		// The footer is selectable so a tap on the row reaches performItemClick, which routes it
		// to load().
		addFooterView(footView, null, true);
		// Only the footer's contents are hidden; the row itself stays in the list and counts as a
		// position.
		showFooter(false);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/** Ends the refresh, and any load too (some screens call this from onLoad). */
	public void onRefreshComplete() {
		state = DONE;
		setLastUpdated();
		updateHead();
		// Ending a refresh also ends any load, so one call resets both spinners.
		onLoadComplete();
	}

	public void onLoadComplete() {
		loading = false;
		footProgressBar.setVisibility(View.GONE);
		// After a load, the load-more text comes back only if the footer is still meant to be
		// shown.
		loadMoreTextView.setVisibility(footerShown ? View.VISIBLE : View.GONE);
	}

	/** true when a full page came back (more may follow), false to hide the footer. */
	public void showFooter(boolean show) {
		footerShown = show;
		// If a load is running, the spinner stays up rather than offering a second tap.
		footProgressBar.setVisibility(show && loading ? View.VISIBLE : View.GONE);
		loadMoreTextView.setVisibility(show && !loading ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// The footer is checked before super, so the item click listener never receives it.
		if (view == footView) {
			load();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	/** 加载更多: only with a listener, a shown footer and no load running. */
	private void load() {
		// This guard drops taps while a load runs, so onLoad is never called twice for one page.
		if (loadListener == null || !footerShown || loading) {
			return;
		}
		loading = true;
		loadMoreTextView.setVisibility(View.GONE);
		footProgressBar.setVisibility(View.VISIBLE);
		loadListener.onLoad();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recording starts only when the header row, position 0, is the first visible row.
			if (getFirstVisiblePosition() == 0) {
				recording = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull that began mid-list starts recording once the top is reached, and startY
			// resets so the offset counts from there.
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING && refreshListener != null) {
				// For example, with headHeight 100, a 300 px drag gives offset 150:
				// RELEASE_TO_REFRESH, top padding 50. A 120 px drag gives 60: PULL_TO_REFRESH,
				// padding -40, so the header shows partly.
				int offset = (y - startY) / RATIO;
				if (offset > 0) {
					state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					headView.setPadding(0, offset - headHeight, 0, 0);
					updateArrow();
					// This keeps the list pinned at the top while the header grows.
					setSelection(0);
				} else if (state != DONE) {
					// Dragging back above the start point hides the header again.
					state = DONE;
					updateHead();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			// CANCEL counts as a release. refreshListener is non-null here, because the state only
			// leaves DONE while a listener is set.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				updateHead();
				refreshListener.onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				updateHead();
			}
			break;
		}
		// Events always go on to ListView, so scrolling and item clicks still work during a pull.
		return super.onTouchEvent(ev);
	}

	/** Arrow and tip while the header is being pulled. */
	private void updateArrow() {
		arrowImageView.setVisibility(View.VISIBLE);
		headProgressBar.setVisibility(View.GONE);
		if (state == RELEASE_TO_REFRESH) {
			arrowImageView.setImageResource(R.drawable.arrow_up);
			tipsTextView.setText("松开刷新");
		} else {
			arrowImageView.setImageResource(R.drawable.arrow_down);
			tipsTextView.setText(R.string.vi_list_view_pull_down);
		}
	}

	/** Header for the resting states: hidden when DONE, shown with a spinner when REFRESHING. */
	private void updateHead() {
		if (state == REFRESHING) {
			// Zero padding shows the whole header with its spinner while refreshing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			headProgressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
		} else {
			// Negative padding of the full height hides the header, and resets the arrow for the
			// next pull.
			headView.setPadding(0, -headHeight, 0, 0);
			updateArrow();
		}
	}

	private void setLastUpdated() {
		lastUpdatedTextView.setText(getContext().getString(R.string.vi_list_view_last_update)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}
}
