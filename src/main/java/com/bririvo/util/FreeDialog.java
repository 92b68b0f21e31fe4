package com.bririvo.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.droidcore.R;

public class FreeDialog extends Dialog {

	/** The context that creates an instance of this dialog. */
	private Context context = null;

	/** Per dialog, so nothing static holds a dialog, its views or its activity. */
	private TextView tv_dialog_title;
	private ImageView image_dialog;

       

	public FreeDialog(Context context) {
		super(context);
		this.context = context;
	}

	public FreeDialog(Context context,int theme) {
		super(context,theme);
	}

	private static float getDensity(Context context) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		return dm.density;
	}
	
	public static FreeDialog createDialog(Context context,String title) {
	
		// Always builds a new themed dialog; earlier ones are not dismissed here.
		FreeDialog freeDialog = new FreeDialog(context, R.style.CustomProgressDialog);
		freeDialog.setContentView(R.layout.commondialog);
		freeDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	    freeDialog.tv_dialog_title = (TextView) freeDialog.findViewById(R.id.tv_dialog_title);
	    freeDialog.tv_dialog_title.setText(title);
		
	    return freeDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
	

		// A dialog not made by createDialog has no content view, so nothing is animated.
		if (tv_dialog_title == null) {
			return;
		}

		// Starts this dialog's frame animation once the window has focus.
		ImageView img_dialog_title = (ImageView) findViewById(R.id.img_dialog_title);
		// The image background must be an AnimationDrawable in the layout, or the cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) img_dialog_title.getBackground();
		animationDrawable.start();
	}

}
