/*
 * Splash screen that polls network availability once a second on a timer thread. While offline it
 * blinks a tip; once online it forwards to the login screen with whatever saved credentials exist,
 * then cancels the timer and finishes.
 */
package com.example.shuo.smartcontracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import service.LoginService;

import util.NetworkUtil;

/**
 * 欢迎启动页
 * 
 */
public class MainActivity extends Activity {
	private ImageView imageView;
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch textView. It reads the field i, not msg.what, so the tip shows on even ticks and
	 * clears on odd ones.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (i % 2 == 0) {
				textView.setText(R.string.tip0);
			} else {
				textView.setText("");
			}
			super.handleMessage(msg);
		};
	};

	public TextView textView;
	private int i = 0;
	Timer timer = new Timer();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		final Context context = this.getApplicationContext();
		textView = this.findViewById(R.id.intenttip);
		initView(context);
	}

	public void initView(final Context context) {
		timer.scheduleAtFixedRate(new TimerTask() {

			@SuppressWarnings("deprecation")
			public void run() {
				i++;
				Message message = new Message();
				boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(context);
				if (isNetworkAvailable) {
					Map<String, String> map = LoginService.getSavedUserInfo(context);
					// Extras depend on the saved info. No saved info gives a first-login intent. A
					// name without a password passes only the name. Name, password and token
					// together pass all three. Any other combination starts the login screen with
					// no extras. This Intent named i shadows the tick counter only inside this
					// block.
					Intent i = new Intent(MainActivity.this, LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // jump to
																// first activity
																// but not create
																// new one
					
					if (map == null){
						i.putExtra("isFirstLogin", "1");
						i.putExtra("isExit", "1");
					} else if (map.get("userName")!=null & map.get("userPass")==null) {
						i.putExtra("isFirstLogin", "0");
						i.putExtra("isExit", "1");
						i.putExtra("name", map.get("userName"));
						try {
							// Runs on the timer thread, so the three-second pause delays the jump
							// without blocking the UI.
							Thread.sleep(3000);
						} catch (Exception e) {
						}
					} else if (map.get("userName")!=null & map.get("userPass")!=null & map.get("userToken")!=null) {
						i.putExtra("isFirstLogin", "0");
						i.putExtra("isExit", "0");
						i.putExtra("name", map.get("userName"));
						i.putExtra("pass", map.get("userPass"));
						i.putExtra("token", map.get("userToken"));
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
					}
					
					MainActivity.this.startActivity(i);
					timer.cancel();
					MainActivity.this.finish();// 结束对应的窗口
				} else
					message.what = i;
				handler.sendMessage(message);
			}
		}, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer if the activity closes before the task reaches the network branch.
		timer.cancel();
		super.onDestroy();
	}
}
