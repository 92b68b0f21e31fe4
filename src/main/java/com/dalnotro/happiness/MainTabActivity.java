/*
 * Hosts two tabs, one backed by CakeMainActivity and one by PersonActivity, each started from an
 * Intent. Two custom buttons switch between the tabs by tag. The back key is intercepted: the
 * first press sets mFinishCount and shows a toast. A second press within two seconds sends a
 * message to finishHandler, which finishes the activity.
 */
package com.dalnotro.happiness;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

import com.brileno.R;
import com.brileno.main.CakeMainActivity;
import com.brileno.person.PersonActivity;

public class MainTabActivity extends TabActivity {
    private TabHost      tabhost;
    private Intent       iHome;
    private Intent       iPersonal;
    private boolean      mFinishCount;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载布局，无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main_tab);
        tabhost = getTabHost();

        iHome = new Intent(this, CakeMainActivity.class);
        // The tags "iHome" and "iPersonal" must match the strings the button listeners below pass
        // to setCurrentTabByTag.
        tabhost.addTab(tabhost.newTabSpec("iHome").setIndicator("主页", getResources().getDrawable(R.drawable.home1)).setContent(iHome));
        iPersonal = new Intent(this, PersonActivity.class);
        tabhost.addTab(tabhost.newTabSpec("iPersonal").setIndicator("更多", getResources().getDrawable(R.drawable.home3)).setContent(iPersonal));
        //首页的切换
        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tabhost.setCurrentTabByTag("iHome");
            }
        });
        findViewById(R.id.btn_personal).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                tabhost.setCurrentTabByTag("iPersonal");
            }
        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first ACTION_DOWN of a press counts, so holding the key (repeats) or
            // releasing it (ACTION_UP) does not advance the exit sequence.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (mFinishCount) {
                    // The thread only sends a message. finish itself runs when finishHandler
                    // handles that message.
                    new Thread(){
                        @Override
                        public void run() {
                            Message msg = finishHandler.obtainMessage();
                            finishHandler.sendMessage(msg);
                        }
                    }.start(); 
                } else {
                    mFinishCount = true;
                    Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                    // The Runnable clears mFinishCount 2000 ms later. Presses at 0 ms and 1500 ms
                    // exit. Presses at 0 ms and 2500 ms only show the toast twice.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mFinishCount = false;
                        }
                    }, 2000);
                }
            }
            // Every back event is consumed here, including releases and repeats, so the default
            // back handling never runs.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * finish类
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
        };

    };
}
