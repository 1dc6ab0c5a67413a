/*
 * On each broadcast, checks the user's contracts in the background and posts a system notification
 * for each contract whose profit ratio is 100 or more. The work runs on a new thread, and goAsync
 * keeps the broadcast alive until finish is called in the finally block. Each server call wraps a
 * RequestUtil in a one-thread executor and blocks on its future. If the contract query with the
 * saved token fails, the code logs in again with the saved name and password, repeats the query
 * with the new token and saves it.
 */
package com.example.shuo.smartcontracts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

import service.LoginService;

import util.NetworkUtil;
import util.RequestUtil;
import util.TextUtil;

/**
 * 后台运行广播
 * 
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
	private static final String tag = "NotificationReceiver";
	private static int NOTIFY_ID = 1000;
	/**
	 * Static, so it is shared by every receiver instance in the process. With the network up,
	 * calls alternate: at mark 0 a call does the work and sets 1, and the next call only resets it
	 * to 0.
	 */
	public static int mark = 0;
	protected Context context;

	@Override
	public void onReceive(final Context context, Intent intent) {
		//网络请求放到后台线程，goAsync让广播保持到请求结束
		final PendingResult pendingResult = goAsync();
		new Thread() {
			@Override
			public void run() {
				try {
					boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(context);
					if (mark == 0 & isNetworkAvailable) {
						mark = 1;
						Map<String, String> map = new HashMap<String, String>(); // 合约收益率达到100%时推送
						Map<String, String> getmap = LoginService.getSavedUserInfo(context);
						if (getmap != null) {
							String id = getmap.get("userName");
							String pw = getmap.get("userPass");
							String token = getmap.get("userToken");
							// A null or empty token skips the whole check, including re-login.
							if(!"".equals(token)&&token!=null){ //判断是否需要重复登录，以获取合约跟踪信息
								String url0 = TextUtil.baseUrl+"/contract/userContract.htm";  
								ExecutorService pool0 = Executors.newFixedThreadPool(1);  
						        Map<String,String> map0 = new HashMap<String, String>();
						        map0.put("ltoken", token);
						        Callable cb0 = new RequestUtil(url0,map0);
						        Future f0 = pool0.submit(cb0);  
						        // Shutting down after submit lets the pool thread end once its
						        // single task finishes. f0.get then blocks this background thread
						        // until the response arrives.
						        pool0.shutdown();
						        String result0 = f0.get().toString(); 
						        JSONObject jo0 = new JSONObject(result0);  
								boolean result = jo0.getBoolean("result");
								if(result){
									JSONArray ja0 = jo0.getJSONArray("obj");
									for (int i = 0; i < ja0.length(); i++) {
										JSONObject jo00 = ja0.getJSONObject(i);
										String profitRatio = jo00.getString("profitRatio");
										// BigDecimal.compareTo ignores scale, so "100.00" counts
										// as 100 and notifies, while "99.9" does not.
										if(new BigDecimal(profitRatio).compareTo(new BigDecimal("100"))>=0){
											String cno = jo00.getString("cno");
											sendNotification(context, TextUtil.profitTipTitle(), TextUtil.profitTipBody(cno, profitRatio));
										}
									}
								}else{
									// Login is skipped only when both name and password are empty
									// or null; either one being present is enough to try.
									if( ("".equals(id)||id==null)&&("".equals(pw)||pw==null)){
								
									}else{
										map.put("id", id);
										map.put("pw", pw);
										ExecutorService pool = Executors.newFixedThreadPool(1);
										String url = TextUtil.baseUrl+"/user/login";
										Callable cb = new RequestUtil(url,map);
										Future f = pool.submit(cb); 
										pool.shutdown();
										String result2 = f.get().toString();
										JSONObject jo = new JSONObject(result2);
										boolean result3 = jo.getBoolean("result");
										if (result3) {
											ExecutorService pool2 = Executors.newFixedThreadPool(1);
											String url2 = TextUtil.baseUrl+"/contract/userContract.htm";  
									
											String token2 = jo.getJSONObject("obj").getString("token"); 
									
											Map<String, String> map2 = new HashMap<String, String>();
											map2.put("ltoken", token2);
											Callable cb2 = new RequestUtil(url2,map2);
											Future f2 = pool2.submit(cb2);
											pool2.shutdown();
											String result4 = f2.get().toString(); 
											JSONObject jo2 = new JSONObject(result4);
											boolean result5 = jo2.getBoolean("result");
											if(result5){
												JSONArray ja = jo2.getJSONArray("obj");
												for (int i = 0; i < ja.length(); i++) {
													JSONObject jo3 = ja.getJSONObject(i);
													String profitRatio = jo3.getString("profitRatio");
													if(new BigDecimal(profitRatio).compareTo(new BigDecimal("100"))>=0){
														String cno = jo3.getString("cno");
														sendNotification(context, TextUtil.profitTipTitle(), TextUtil.profitTipBody(cno, profitRatio));
													}
												}
											}
											// Stores the refreshed token so the next run can query
											// contracts directly.
											LoginService.saveUserInfo(context, id, pw, token2);
										}
									}
								}
							}
					
						}
					} else
						mark = 0;
				} catch (Exception e) {
					// Any failure ends the run here and skips the remaining contracts, for example
					// a network error, bad JSON or an unparsable profit ratio. mark stays 1 if it
					// was already set.
					Log.e("获取下单信息异常", e + "");
				} finally {
					// Must run on every path, or the pending broadcast would never be completed.
					pendingResult.finish();
				}
			}
		}.start();
	}

	/**
	 * 通知栏
	 * @param context
	 * @param title
	 * @param tickerText
	 */
	protected static void sendNotification(Context context,String title,String tickerText) {
		//获取系统服务NotificationManager
		NotificationManager notifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, MainActivity.class);

		// Tapping the notification opens the splash screen.
		PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, 0);

		Notification notification = new Notification.Builder(context) // 创建Notification对象
				.setSmallIcon(R.drawable.logo_b) // 设置状态栏中的小图片
				.setTicker("你有新消息！")
				.setContentTitle(title) // 设置通知栏标题
				.setContentText(tickerText) // 设置通知的内容
				.setContentIntent(pendIntent) // 使用PendingIntent来定义通知的各种行为
				.setDefaults(Notification.DEFAULT_ALL) // 使用全部默认提示效果
				.setPriority(Notification.PRIORITY_MAX).build(); // 构建通知
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动取消
		// The id comes from TextUtil.getIntdDate on the current time. Notifying again with an id
		// already shown replaces that notification.
		notifyMgr.notify(TextUtil.getIntdDate(new Date()), notification); 
	}

}
