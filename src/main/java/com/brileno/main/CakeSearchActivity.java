/*
 * Search entry screen: the search icon starts GoodsListActivity with type 0, an empty typeid and
 * the trimmed text as "word", then finishes, so going back from the results skips this screen.
 */
package com.brileno.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bririvo.activity.BaseActivity;
import com.brileno.R;
import com.brileno.good.GoodsListActivity;

public class CakeSearchActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView img_back;
	private ImageView img_search;
	private EditText edit_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_search);
		findView();
	}

	private void findView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setOnClickListener(this);
		// The search icon and text box in the title bar are made visible here; this screen depends
		// on both.
		img_search.setVisibility(View.VISIBLE);
		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.img_search:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			bundle.putString("typeid","");
			// The trimmed text may be empty; it is passed on unchanged.
			bundle.putString("word", edit_search.getText().toString().trim());
			startActivity(new Intent(getApplicationContext(),
					GoodsListActivity.class).putExtras(bundle));
			finish();
			break;
		default:
			break;
		}
	}

}
