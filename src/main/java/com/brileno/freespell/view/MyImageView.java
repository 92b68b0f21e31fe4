package com.brileno.freespell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The shape preview image on the second freespell step; a plain ImageView.
 */
public class MyImageView extends ImageView {

	/**
	 * Only the two XML constructors are declared, so code cannot create this view from a Context
	 * alone.
	 */
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
