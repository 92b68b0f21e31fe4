/*
 * Shows the user's messages in two pull-to-refresh lists switched by two tab rows. Both lists load
 * from the same endpoint, told apart by baseid 0 or 1, and each fills its own list and count
 * label. Tapping a row opens the detail screen with the message's id, title, time and body; on
 * return both lists are cleared and reloaded. Each loader only appends, so every caller other than
 * onCreate clears the matching list and notifies its adapter first.
 */
package com.brileno.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.bririvo.widget.RefreshAndReadMoreListView.OnRefreshListener;
import com.brileno.R;
import com.brileno.adapter.MessageAdapter;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

public class UserMessageActivity extends BaseActivity implements OnClickListener{

	private SharedPreferences preferences;
	private TextView tv_title;
	private ImageView img_back;
	private RefreshAndReadMoreListView lv_message_no,lv_message_yes;
	private MessageAdapter adapter_no,adapter_yes;
	/**
	 * Backs the list for baseid 0, and list_yessee the one for baseid 1; each is owned by its own
	 * adapter.
	 */
	private List<PathMap> list_nosee = new ArrayList<PathMap>();
	private List<PathMap> list_yessee = new ArrayList<PathMap>();
	private LinearLayout lin_message_nosee,lin_message_yessee;
	private TextView tv_message_nosee,tv_message_yessee;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		findView();
		getMessageListNo();
		getMessageListYes();
	}
	
	private void getMessageListNo() {
		PathMap map = Common.getMap();
		map.put("uid", preferences.getString("_USER_ID", ""));
		// baseid 0 selects the set shown in lv_message_no.
		map.put("baseid", 0);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post("MyAccount/MyNews",map, new HttpPathMapResp() {

			@Override
			public void success(String success) {
				 PathMap map = new PathMap(success);
				 // Rows are appended, relying on the caller to have cleared list_nosee.
				 list_nosee.addAll(map.getList("data", PathMap.class));
				 adapter_no.notifyDataSetChanged();
				 // The count label shows the reply's length field, not the number of rows
				 // received.
				 tv_message_nosee.setText(map.getString("length"));
			}

			@Override
			public void fail(String fail) {
			}});
	
	}
	
	private void getMessageListYes() {
		PathMap map = Common.getMap();
		map.put("uid", preferences.getString("_USER_ID", ""));
		// baseid 1 selects the set shown in lv_message_yes.
		map.put("baseid", 1);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post("MyAccount/MyNews",map, new HttpPathMapResp() {

			@Override
			public void success(String success) {
				 PathMap map = new PathMap(success);
				 list_yessee.addAll(map.getList("data", PathMap.class));
				 adapter_yes.notifyDataSetChanged();
				 tv_message_yessee.setText(map.getString("length"));
			}

			@Override
			public void fail(String fail) {
			}});
	
	}
	
	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("我的消息");
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		lin_message_nosee = (LinearLayout)findViewById(R.id.lin_message_nosee);
		lin_message_nosee.setOnClickListener(this);
		lin_message_yessee = (LinearLayout)findViewById(R.id.lin_message_yessee);
		lin_message_yessee.setOnClickListener(this);
		tv_message_nosee = (TextView)findViewById(R.id.tv_message_nosee);
		tv_message_yessee = (TextView)findViewById(R.id.tv_message_yessee);
		
		// Highlights the first tab at start; only backgrounds change here, not which list is
		// visible.
		changeNOOrYes(1);
		
		lv_message_no = (RefreshAndReadMoreListView)findViewById(R.id.lv_message_no);
		adapter_no = new MessageAdapter(getApplicationContext(), list_nosee);
		lv_message_no.setAdapter(adapter_no);
		lv_message_yes = (RefreshAndReadMoreListView)findViewById(R.id.lv_message_yes);
		adapter_yes = new MessageAdapter(getApplicationContext(), list_yessee);
		lv_message_yes.setAdapter(adapter_yes);
		lv_message_no.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing and notifying before the reload keeps the old rows from being shown
				// twice once the new ones append.
				list_nosee.clear();
				adapter_no.notifyDataSetChanged();
				getMessageListNo();
			}
		});
		lv_message_no.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 Bundle bundle_no = new Bundle();  
			        // The tapped position is reduced by one, so view position 1 maps to list index
			        // 0.
			        bundle_no.putString("id", list_nosee.get(position-1).getString("Id"));
			        bundle_no.putString("title", list_nosee.get(position-1).getString("SubTitle"));
			        bundle_no.putString("time",  list_nosee.get(position-1).getString("CreateTime"));
			        bundle_no.putString("body", list_nosee.get(position-1).getString("Body"));
			        // The detail screen gets all it shows from these extras, so it makes no list
			        // request of its own.
			        startActivityForResult(new Intent(UserMessageActivity.this,UserMessageDetailActivity.class).putExtras(bundle_no), 0);
			}
		});
		lv_message_yes.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				list_yessee.clear();
				adapter_yes.notifyDataSetChanged();
				getMessageListYes();
			}
		});
		lv_message_yes.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 Bundle bundle_yes = new Bundle();  
			        bundle_yes.putString("id", list_yessee.get(position-1).getString("Id"));
			        bundle_yes.putString("title", list_yessee.get(position-1).getString("SubTitle"));
			        bundle_yes.putString("time",  list_yessee.get(position-1).getString("CreateTime"));
			        bundle_yes.putString("body", list_yessee.get(position-1).getString("Body"));
			        startActivityForResult(new Intent(UserMessageActivity.this,UserMessageDetailActivity.class).putExtras(bundle_yes), 0);
			}
		});
	}

	/**
	 * Case 1 highlights the first tab and dims the second, case 2 does the reverse, and any other
	 * value changes nothing.
	 */
	private void changeNOOrYes(int i) {
		switch (i) {
		case 1:
			lin_message_nosee.setBackgroundResource(R.drawable.shape_persion_main_checked);
			lin_message_yessee.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			break;
		case 2:
			lin_message_yessee.setBackgroundResource(R.drawable.shape_persion_main_checked);
			lin_message_nosee.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.lin_message_nosee:
			changeNOOrYes(1);
			// Switching tabs hides one list and shows the other, alongside the background change.
			lv_message_no.setVisibility(View.VISIBLE);
			lv_message_yes.setVisibility(View.GONE);
			break;
		case R.id.lin_message_yessee:
			changeNOOrYes(2);
			lv_message_no.setVisibility(View.GONE);
			lv_message_yes.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both lists are reloaded whatever the request or result code, so they are refetched after
		// the detail screen has posted its read update.
		list_nosee.clear();
		adapter_no.notifyDataSetChanged();
		getMessageListNo();
		list_yessee.clear();
		adapter_yes.notifyDataSetChanged();
		getMessageListYes();
	}
}
