/*
 * First step of a free-assembly flow: the user picks one of six shapes or shares a promotion.
 * findView reads the "type" extra and registers this activity as the click listener for the back,
 * share and six shape images. onClick marks the tapped shape with its highlighted drawable, sets
 * number to 1–6 and hands it to toIntent. toIntent opens Freespell2Activity with that number and
 * finishes this screen only when a user token is stored; otherwise it opens LoginActivity and
 * stays. showShare copies a bundled icon to external storage and opens the OnekeyShare sheet with
 * it.
 */
package com.brileno.freespell;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bririvo.activity.BaseActivity;
import com.brileno.R;
import com.brileno.util.Common;
import com.dalnotro.happiness.personal.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Freespell1Activity extends BaseActivity implements View.OnClickListener{

	ImageView img_back;
	/**
	 * Shape chosen last, 1 to 6 in the order of the six images; it is passed on as the "number"
	 * extra.
	 */
	int number = 0;
	ImageView freespell_img1;
	ImageView freespell_img2;
	ImageView freespell_img3;
	ImageView freespell_img4;
	ImageView freespell_img5;
	ImageView freespell_img6;
	ImageView img_fen;
	private Bundle bundle;
	private int type;
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freespell1);
		findView();
		// Reading preferences after findView is enough, because it is only used from click
		// handlers, which run later.
		preferences = Common.getSharedPreferences(getApplicationContext());
	}

	
	@SuppressLint("ResourceAsColor")
	private void findView() {
		bundle = getIntent().getExtras();
		// The activity must be started with extras, since bundle is used without a check; getInt
		// yields 0 when "type" is missing.
		type = bundle.getInt("type");
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		img_fen = (ImageView) findViewById(R.id.img_fen);
		img_fen.setOnClickListener(this);
		
		freespell_img1 = (ImageView) findViewById(R.id.freespell_img1);
		freespell_img1.setOnClickListener(this);
		
		freespell_img2 = (ImageView) findViewById(R.id.freespell_img2);
		freespell_img2.setOnClickListener(this);
		
		freespell_img3 = (ImageView) findViewById(R.id.freespell_img3);
		freespell_img3.setOnClickListener(this);
		
		freespell_img4 = (ImageView) findViewById(R.id.freespell_img4);
		freespell_img4.setOnClickListener(this);
		
		freespell_img5 = (ImageView) findViewById(R.id.freespell_img5);
		freespell_img5.setOnClickListener(this);
		
		freespell_img6 = (ImageView) findViewById(R.id.freespell_img6);
		freespell_img6.setOnClickListener(this);

	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.img_fen:
			// A silent value of false and a null platform leave the choice of target to the user
			// in the share sheet.
			showShare(false, null, "甜心蛋糕网上自由拼，详情请见http://www.sweetshop.example/", "");
			break;
		case R.id.freespell_img1:
			// Each case highlights its own image before leaving, since this screen stays open when
			// the user is sent to log in instead.
			freespell_img1.setImageResource(R.drawable.zyshapesmallhover_07);
			number = 1;
			toIntent(number, new Intent(Freespell1Activity.this,Freespell2Activity.class));
			break;
		case R.id.freespell_img2:
			freespell_img2.setImageResource(R.drawable.zyshapesmallhover_09);
			number = 2;
			toIntent(number, new Intent(Freespell1Activity.this,Freespell2Activity.class));
			break;
		case R.id.freespell_img3:
			freespell_img3.setImageResource(R.drawable.zyshapesmallhover_13);
			number = 3;
			toIntent(number, new Intent(Freespell1Activity.this,Freespell2Activity.class));
			break;
		case R.id.freespell_img4:
			freespell_img4.setImageResource(R.drawable.zyshapesmallhover_14);
			number = 4;
			toIntent(number, new Intent(Freespell1Activity.this,Freespell2Activity.class));
			break;
		case R.id.freespell_img5:
			freespell_img5.setImageResource(R.drawable.zyshapesmallhover_20);
			number = 5;
			toIntent(number, new Intent(Freespell1Activity.this,Freespell2Activity.class));
			break;
		case R.id.freespell_img6:
			freespell_img6.setImageResource(R.drawable.zyshapesmallhover_18);
			number = 6;
			toIntent(number, new Intent(Freespell1Activity.this,Freespell2Activity.class));
			break;
		default:
			break;
		}

	}
	
	private void toIntent(int number,Intent intent){
		String token = preferences.getString("_USER_TOKEN", "");
		// A token that was never stored reads as the empty default, so this check also treats
		// users who never logged in as logged out.
		if(!token.equals("")){
			intent.putExtra("number", number);
			startActivity(intent);
			// Finishing takes this picker off the back stack, so Back from the next step does not
			// land here.
			finish();
		}else{
			// The login intent carries no number, so the chosen shape is not passed on to it.
			intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
		}

	}
	
	private void showShare(boolean silent, final String platform, String content,String image) {
		// 分享使用默认界面
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.cake_icon,getResources().getString(R.string.app_name));
		oks.setTitle(content);
		oks.setText(content);
		
		AssetManager assets = getAssets();
		try {
			// The icon is decoded from assets and written as a PNG to a fixed external path,
			// because the share sheet is given a file path rather than a bitmap.
			InputStream is = assets.open("cake_icon.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
		        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() 
		        		+ File.separator + "Cake" + File.separator+"cake_icon.png");
		        FileOutputStream fOut = null;
		        try {
		            // The Cake folder is made first, as on a first share it is not there yet. If the
		            // file still cannot be created or opened, fOut stays null and nothing is written;
		            // the path is still set below, so sharing goes on with whatever file is there.
		            f.getParentFile().mkdirs();
		            f.createNewFile();
		            fOut = new FileOutputStream(f);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        // the file could not be opened, so there is nothing to write to
		        if (fOut != null) {
		            // The quality value 100 has no effect for PNG, which is lossless.
		            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		            try {
		            	fOut.flush();
		                fOut.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
		} catch (IOException e) {
			e.printStackTrace();
		}
		oks.setImagePath(Environment.getExternalStorageDirectory().getAbsolutePath() 
        		+ File.separator + "Cake" + File.separator+"cake_icon.png");
		oks.setUrl("http://www.sweetshop.example");
		oks.setTitleUrl("http://www.sweetshop.example");
		// 设置静默分享
		oks.setSilent(silent);
		// 设置直接分享到哪个平台
		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 启动分享GUI
		oks.show(this);
	}
}
