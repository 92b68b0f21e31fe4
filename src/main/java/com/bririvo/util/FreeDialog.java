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

	/**
	 * Only the most recently created dialog is kept; creating another replaces it for every
	 * instance.
	 */
	private static FreeDialog freeDialog = null;// 最近创建的对话框实例
	private static TextView tv_dialog_anim;
	private static ImageView image_dialog;

       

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
		freeDialog = new FreeDialog(context, R.style.CustomProgressDialog);
		freeDialog.setContentView(R.layout.commondialog);
		freeDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	    tv_dialog_anim = (TextView) freeDialog.findViewById(R.id.tv_dialog_title);
	    tv_dialog_anim.setText(title);
		
	    return freeDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
	

		// Focus can change before createDialog has run, so nothing is animated without a dialog.
		if (freeDialog == null) {
			return;
		}

		// Uses the static latest dialog, not this instance, and starts its frame animation once
		// the window has focus.
		ImageView img_dialog_title = (ImageView) freeDialog.findViewById(R.id.img_dialog_title);
		// The image background must be an AnimationDrawable in the layout, or the cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) img_dialog_title.getBackground();
		animationDrawable.start();
	}

}
