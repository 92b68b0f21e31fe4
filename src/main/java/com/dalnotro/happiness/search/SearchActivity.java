/*
 * Keeps a history of search terms in the private preferences file "accessibility" and shows them
 * in a drop-down popup under the search bar. The widgets are wired once, on the first window-focus
 * change. After that, the search button stores the typed term, Base64-encoded and used as both key
 * and value, and rebuilds the popup from every stored entry. The list adapter is given this
 * activity's Handler: message 1 puts a chosen term in the text field and closes the popup, and
 * message 2 deletes a term from both the list and the preferences.
 */
package com.dalnotro.happiness.search;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brileno.R;
import net.iharder.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SearchActivity extends Activity implements Handler.Callback{
	
	private PopupWindow selectPopupWindow = null;
	private SearchAdapter optionsAdapter = null;
	private RelativeLayout parent;
	private  ArrayList<String> datas= new ArrayList<String>();
	private ListView listView = null;
	private EditText et ;
	/**
	 * Becomes true right after initWedget has run, so later focus changes skip it.
	 */
	private boolean flag = false;
	private ImageView image;
	private Handler handler;
	private SharedPreferences sp;
	private String str;
	private String str2;
	private String spStr;
	private SharedPreferences.Editor editor;
	private Button btn;
	/**
	 * The parent's measured width, read once in initWedget and used as the width of every popup
	 * built afterwards.
	 */
	private int pwidth;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
    }


	@Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Runs at most once. Waiting for window focus means the layout has been measured, so the
        // parent width read in initWedget is its laid-out width.
        while(!flag){
        	initWedget();
        	flag = true;
        }
    }
	


	private void initWedget() {
		handler = new Handler(this);
		parent = (RelativeLayout) findViewById(R.id.parent);
		et = (EditText) findViewById(R.id.edittext);
		image = (ImageView) findViewById(R.id.btn_select);
		sp = this.getSharedPreferences("accessibility", MODE_PRIVATE);
		editor = sp.edit();
		btn = (Button) findViewById(R.id.button);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				str = et.getText().toString();
				// The term is stored under its own Base64 form, so saving the same term twice
				// keeps one entry; e.g. "cake" becomes key and value "Y2FrZQ==".
				str = Base64.encodeBytes(str.getBytes());
				spStr = sp.getString(str, null);
				if (spStr == null) {
					editor.putString(str, str);
					editor.commit();
					sp.getString(str, null);
					Toast.makeText(SearchActivity.this, sp.getString(str, "null"),Toast.LENGTH_SHORT).show();
				}
				// The popup is rebuilt after each click so that it lists any newly stored term.
				initPopuWindow();
			}
		});
		pwidth = parent.getWidth();
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flag){
					popupWindwShowing();
				}
			}
		});
		initPopuWindow();
	}



	/**
	 * 初始化数据
	 */
	private void initDatas()
	{
		Map<String, ?> map = sp.getAll();
		datas.clear();
		if (map != null) {
			for (Iterator<?> iter = map.entrySet().iterator(); iter.hasNext();) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				// Every stored value is read as a String and decoded back to the term; a value
				// that fails to decode is skipped after its stack trace is printed. List order
				// follows the map's iteration, not the order of saving.
				str2 = (String) entry.getValue();
				try {
					datas.add(new String(Base64.decode(str2.getBytes())));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * 初始化泡泡窗体
	 */
	private void initPopuWindow()
	{
		initDatas();
		//产生一个 popupWindow 的实例 
	    //info 处填加载的布局 
		View popupView = getLayoutInflater().inflate(R.layout.pop_search_list, null);
		listView = (ListView)popupView.findViewById(R.id.list);
	    optionsAdapter = new SearchAdapter(this, handler, datas);
		listView.setAdapter(optionsAdapter);
		// Each call makes a new adapter and a new PopupWindow: the width is the parent's measured
		// width, the height wraps the rows, and the final true makes the popup focusable.
		selectPopupWindow = new PopupWindow(popupView,pwidth,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        //提供点击外面关闭popupWindow的功能
        selectPopupWindow.setOutsideTouchable(true);
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	
	/**
	 * 显示泡泡窗体
	 */
	public void popupWindwShowing(){
		// The y offset of -5 pulls the popup up 5 px so it overlaps the parent's bottom edge.
		selectPopupWindow.showAsDropDown(parent, 0, -5);
	}
	
	public void dismiss(){
		selectPopupWindow.dismiss();
	}
	
	public static void hideInputMethod(Context context,View currentFocusView){  
        InputMethodManager iputMng = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
        iputMng.hideSoftInputFromWindow(currentFocusView.getApplicationWindowToken(), 0);  
    }

@Override
public boolean onTouchEvent(MotionEvent event){
	// Touches that reach the activity, meaning no child view consumed them, close the soft
	// keyboard.
	hideInputMethod(this, getWindow().getDecorView());
	return super.onTouchEvent(event);
}

	@Override
	public boolean handleMessage(Message message) {
		Bundle data = message.getData();
		switch (message.what) {
		case 1:
			int selIndex = data.getInt("selIndex");
			// selIndex indexes datas, the same list the adapter shows.
			et.setText(datas.get(selIndex));
			Toast.makeText(getApplicationContext(), 
											datas.get(selIndex), Toast.LENGTH_LONG).show();
			dismiss();
			break;
		case 2:
			// Message 2 removes the term from the list and its stored preference (keyed by the
			// Base64 form of the term), so it does not come back on the next initDatas.
			int delIndex = data.getInt("delIndex");
			// The term has to be read before datas.remove, because that shifts every later item
			// down one index.
			editor.remove(Base64.encodeBytes(datas.get(delIndex).getBytes())).commit();
			datas.remove(delIndex);
			optionsAdapter.notifyDataSetChanged();
			break;
		}
		// Returning false lets Handler.handleMessage run as well; for a plain Handler that does
		// nothing.
		return false;
	}

    public void onBackClick(View v) {
        onBackPressed();
    }

}
