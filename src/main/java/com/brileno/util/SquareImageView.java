package com.brileno.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that is always as tall as it is wide.
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent measures first so getMeasuredWidth holds the granted width. The height then
		// copies it, even if the parent asked for another height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度取宽度
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
