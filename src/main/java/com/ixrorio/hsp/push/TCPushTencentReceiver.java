/*
 * Receives Tencent push text messages and, unless the "usePush" preference is off, shows them as a
 * notification. onNotification takes the title (or the app's default name when empty) and the
 * content. It reads optional colors, icon URLs, a big-picture URL and a sound name from the
 * message's custom-content JSON through getValueFromJson. It copies them onto the shared
 * TCNotificationUtil instance, then builds and posts the notification under id 0.
 */
package com.ixrorio.hsp.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrorio.hsp.push.util.TCNotificationUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.pushsdk.PushSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 텐센트 푸시 메시지를 수신는 클래스
 */
public class TCPushTencentReceiver extends PushSdk.XgListener {
	
	private static final String TAG = TCPushTencentReceiver.class.getSimpleName();
	
	@Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
		
	    // The preference defaults to true, so notifications are shown unless "usePush" has been
	    // stored as false.
	    boolean result = PreferenceUtil.getPreferencesWithPackageNm(context).getBoolean("usePush",true);					
 		Log.i(TAG, "use push :" + result);
 		
 		if(result) {
 		    onNotification(context, message);
 		}
    }
	
	protected void onNotification(Context context, XGPushTextMessage data) {

		Log.d(TAG, "onNotification : data : " + data);

		// The id stays 0, so the cancel and notify below replace any notification already shown
		// under that id instead of adding another.
		int notiId = 0;

		String title = null;
		String message = null;
		String sound = null;
		String largePictureUrl = null;

		Map<String, Object> pushData = new HashMap<String, Object>();

		// 메시지 텍스트 추출
		Log.i(TAG, "Tencent_TYPE");
		
		title = data.getTitle();
		// A null or empty title falls back to the app's default name, so the notification never
		// shows a blank title.
		if ( StringUtil.isEmpty(title) ) {
			title = AppUtil.getDefaultAppName(context);
		}
		pushData.put("title", title);

		message = data.getContent();
		pushData.put("body", message);	
		pushData.put("content", message);
		String titleColor = null;
		String messageColor = null;
		String notiColor = null;
		String largeIconUrl = null;
		String notiIconLabel = null;
		String notiIconUrl = null;
		
		String customContent = data.getCustomContent();
		Log.i(TAG, "XGPushTextMessage.getCustomContent() : " + customContent);
		
		// A missing key, a JSON null, an empty value or unparseable JSON each yield null here, so
		// the matching non-empty checks further down leave that TCNotificationUtil field
		// unassigned.
		titleColor = getValueFromJson("hsp_title_color", null, customContent, pushData);
		messageColor = getValueFromJson("hsp_body_color", null, customContent, pushData);
		notiColor = getValueFromJson("hsp_bg_color", null, customContent, pushData);
		largeIconUrl = getValueFromJson("hsp_icon_url", null, customContent, pushData);
		notiIconLabel = getValueFromJson("hsp_mini_icon_label", null, customContent, pushData);
		notiIconUrl = getValueFromJson("hsp_mini_icon_url", null, customContent, pushData);
		largePictureUrl = getValueFromJson("hsp_big_picture_url", null, customContent, pushData);
		
		//sound 파일명
		try {
			sound = getValueFromJson("sound", "", customContent, pushData);
		} catch(Exception e){
		} finally {
			// This runs even if the lookup throws, so an absent or empty "sound" value always ends
			// up as "default".
			if(StringUtil.isEmpty(sound)) {
				sound = "default";					
			} 
			Log.i(TAG, "sound File nm : " +  sound);						
		}

		Log.d(TAG, "Set NotificationManager .");
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("message", message);
		bundle.putInt("notificationId", notiId);
		bundle.putBoolean("foreground", HSPPushManager.isForeground(context));

		// ResourceUtil is initialized with this context only when it has none yet.
		if ( ResourceUtil.getContext() == null ) {
			ResourceUtil.initialize(context);
		}
		
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = HSPPushManager.getInstance().getLaunchIntentForPush(context);
		
		// Without a launch intent from HSPPushManager, nothing further happens and no notification
		// is posted.
		if (notificationIntent != null) {
		    notificationIntent.putExtra("isRunFromPush", true);
            notificationIntent
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            TCNotificationUtil.getInstance(context).clearInputContent();
            TCNotificationUtil.getInstance(context).setNotificationIntent(notificationIntent);
            TCNotificationUtil.getInstance(context).mTitle = title;
            TCNotificationUtil.getInstance(context).mMessage = message;

            // 확장자 제거
            try {
                // Keeps the text before the first dot, e.g. "alert.mp3" becomes "alert". With no
                // dot, indexOf returns -1, substring throws, and the name such as "default" is
                // kept unchanged.
                sound = sound.substring(0, sound.indexOf("."));
            } catch (Exception ex) {

            }
            TCNotificationUtil.getInstance(context).mSoundFilename = sound;
            if ( !StringUtil.isEmpty(titleColor) ) {
            	TCNotificationUtil.getInstance(context).mTitleColor = titleColor;
            }
            
            if ( !StringUtil.isEmpty(messageColor) ) {
            	TCNotificationUtil.getInstance(context).mMessageColor = messageColor;
            }

            if ( !StringUtil.isEmpty(notiColor) ) {
            	TCNotificationUtil.getInstance(context).mBackgoundColor = notiColor;
            }

            if ( !StringUtil.isEmpty(largeIconUrl) ) {
            	TCNotificationUtil.getInstance(context).mLargeIcon_url = largeIconUrl;
            }
            if ( !StringUtil.isEmpty(notiIconLabel) ) {
                TCNotificationUtil.getInstance(context).mSmall_icon_label = notiIconLabel;
            }
            if ( !StringUtil.isEmpty(notiIconUrl) ) {
                TCNotificationUtil.getInstance(context).mSmall_icon_url = notiIconUrl;
            }
            if ( !StringUtil.isEmpty(largePictureUrl) ) {
                TCNotificationUtil.getInstance(context).mBig_picture_url = largePictureUrl;
            }
            // Cancelling id 0 before notify clears the previous push so the new one is posted
            // fresh under the same id.
            notificationManager.cancel(notiId);
            Log.d(TAG, "Notification fire!");
            notificationManager.notify(notiId, TCNotificationUtil.getInstance(context).build());
        }
	}
	/**
	 * The JSON string is parsed again for each key. The key's string value is returned, or
	 * defaultVal when that value is empty. defaultVal is also returned when jsonString is empty,
	 * the key is absent or JSON null, or parsing fails. The returned value is stored in pushData
	 * under the key only when jsonString is non-empty. For example, {"sound":""} with default ""
	 * returns "" and stores "" under "sound".
	 */
	private static String getValueFromJson(String key, String defaultVal, String jsonString, Map<String, Object> pushData) {
		if (!StringUtil.isEmpty(jsonString)) {
			try {
				JSONObject json = new JSONObject(jsonString);
				if (!json.isNull(key)) {
					String value = json.getString(key);
					Log.d(TAG, "get custom value:" + value);
					if ( StringUtil.isEmpty(value) ) {
						value = defaultVal;
					}
					pushData.put(key, value);
					return value;
				}
			} catch (JSONException e) {
			}
			pushData.put(key,defaultVal);
		}
		return defaultVal;
	}
 
}
