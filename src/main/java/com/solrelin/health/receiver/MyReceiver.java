/*
 * Handles push broadcasts. When a notification is opened, it reports the open, parses the push's
 * EXTRA JSON into a flat string map and, for a report_analyse key, opens the report detail screen.
 * onReceive drives this through processUserClickMessage, which calls getExtra and then getKeyValue
 * in that order. Other actions only get their extras logged.
 */
package com.solrelin.health.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridarix.util.ILog;
import com.solrelin.health.api.engine.JPushEngine;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.view.activity.taxin.TaijianReportDetailActivity;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// A broadcast without extras does nothing, so getExtra never receives a null bundle.
		if (bundle != null) {
			JPushEngine pushEngine = JPushEngine.getInstance();
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			ILog.y("extras:"+extras);
			
			if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent
					.getAction())) {
				
				// A missing id comes back from getInt as 0 and is still reported, as "0".
				int notificationId = bundle
						.getInt("cn.jpush.android.NOTIFICATION_ID");
				//上报通知被打开
				pushEngine.reportNotificationOpened(context, notificationId+"");
				
				ILog.y("[MyReceiver] 用户点击打开了通知的ID: " + notificationId);

				// 执行推送消息点击后的结果
				processUserClickMessage(context, bundle);
			}
			
		}
	}

	
	private void processUserClickMessage(Context applicationContext, Bundle bundle) {
		HashMap<String, String> extra = getExtra(bundle);
		HashMap<String, String> keyValues = getKeyValue(extra);
		// Blank keys are rejected after trimming, but the match below uses the untrimmed value, so
		// " report_analyse" opens nothing. Example: EXTRA
		// {"key":"report_analyse","report_id":"42"} opens the screen with reportId "42" and time
		// -1. If report_id is missing, null is passed.
		if (keyValues.containsKey("key")
				&& !keyValues.get("key").trim().equals("")) {
			if (keyValues.get("key").equals("report_analyse")) {
				String report_id = keyValues.get("report_id");
				System.out.println("report_id = "+report_id);
				Intent intent = new Intent(applicationContext, TaijianReportDetailActivity.class);
				intent.putExtra("reportId", report_id);
				intent.putExtra("time", -1);
				// Required because the receiver's Context is not an Activity, and starting an
				// activity from such a context needs a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				applicationContext.startActivity(intent);
			}
		}	
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		if (bundle == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}
			else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}

			else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	private static HashMap<String, String> getExtra(Bundle bundle) {
		HashMap<String, String> extra = new HashMap<String, String>();
		for (String key : bundle.keySet()) {
			// String.valueOf turns null values into "null" and other objects into their toString
			// text.
			extra.put(key, String.valueOf(bundle.get(key)));
		}
		return extra;
	}
	
	private static HashMap<String, String> getKeyValue(
			HashMap<String, String> extra) {
		HashMap<String, String> keyValues = new HashMap<String, String>();
		if (extra != null
				&& extra.containsKey("cn.jpush.android.EXTRA")) {
			String extra_json = extra.get("cn.jpush.android.EXTRA");
			if (extra_json != null && !extra_json.trim().equals("")) {
				try {
					JSONObject extraJson = CommonUtil
							.parseJsonString(extra_json);
					Iterator<String> it = extraJson.keys();
					while (it.hasNext()) {
						String key = it.next();
						// Only top-level keys are copied, and optString turns nested objects or
						// arrays into their JSON text.
						String value = extraJson.optString(key);
						keyValues.put(key, value);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return keyValues;
	}
}
