package com.ixrorio.hsp.push;

import android.content.DialogInterface;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.ui.view.TermsOfUseView;
import com.ixrorio.hsp.util.AndroidManifestUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.pridalio.android.pushsdk.PushSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Toast Cloud Push 등록 클래스(텐센트).
 */
public class TCPushTencentRegister {

	static final String TAG = TCPushTencentRegister.class.getSimpleName();
	private static final String TCPUSH_SERVER_URL = "http://alpha-api-push.cloud.pridalio.com";
	// toast cloud push site_appKey
	private static String TCPUSH_APP_KEY = null; 
	
	/**
	 * The cached key is overwritten only by a non-empty lookup, so an earlier key survives an
	 * empty result.
	 */
	public static void getToastCloudPushAppKey() {
		String toastCloudPushAppKey = LncInfoManager.getToastCloudPushAppKey();
		Log.d(TAG, "getToastCloudPushAppKey="+toastCloudPushAppKey);
		if(!StringUtil.isEmpty(toastCloudPushAppKey))
			TCPUSH_APP_KEY = toastCloudPushAppKey;
	}

	/**
	 * 광고 푸시정보를 SharedPreferences에서 읽어 TC Push 서버에 등록을 요청합니다.<br><br>
	 * @return 등록 요청 여부 (앱키가 없거나 요청 중 예외가 발생한 경우 false 리턴)
	 */
	public static boolean requestSubscription() {
		Log.d(TAG, "requestSubscription");
		
		boolean isSuccess = false;
		// The key is reloaded before every subscription attempt.
		getToastCloudPushAppKey();
		
		if (StringUtil.isEmpty(TCPUSH_APP_KEY)) {
			Log.i(TAG, "register push client failed. toast cloud appkey is null.");
		} else {
			boolean adPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
			boolean adPushNightYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);

			HashMap<String, Object> options = new HashMap<String, Object>();
			TCPushTencentRegister.setPushOption(adPushYn, adPushNightYn, options);
			 
			try {
				PushSdk.register(TCPUSH_APP_KEY,
						String.valueOf(HSPCore.getInstance().getMemberNo()),
						new PushSdk.OnRegister() {
							@Override
							public void fire(int statusCode) {
								// Status 0 means success. Any other code is only logged here.
								if (0 != statusCode) {
									TCPushTencentRegister.getErrorMsg(statusCode);
								}else {
									Log.i(TAG, "register push client success.");
								}
							}
						}, options);

				// True means the request was handed to PushSdk without throwing. The server's
				// answer arrives later in fire().
				isSuccess = true;

			} catch (Exception e) {
				Log.e(TAG, "" + e.toString());
			}
		}
		return isSuccess;
	}

	/**
	 * SharedPreferences에 저장된 광고푸시 여부와 야간광고푸시 여부로 TC Push 서버에 동의를 등록합니다.<br>
	 * 본 API를 호출하면 광고푸시 알림 UI를 띄우지 않습니다.
	 * 
	 * @param callback
	 * 		TC Push 수신여부 변경 결과를 전달할 콜백 클래스
	 * @return
	 * 		항상 <b>true</b>
	 */
	public static boolean setAdPushAgreement(HSPMessage.HSPAlertAdPushAgreementCB callback) {
		// Re-sends the stored agreement values without showing the result dialog.
		boolean adPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
		boolean adPushNightYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
		TCPushTencentRegister.setAdPushAgreement(adPushYn, adPushNightYn, false, callback);
		return true;
	}

	/**
	 * 광고 푸시 수신 동의를 처리하는 TC Push Agreement Client입니다.<br>
	 * <ul>
	 *   <li>adPushYn, nightPushYn이 false, true일 때는 야간동의를 false로 바꿔 등록하고, 콜백에 오류 결과를 전달합니다.</li>
	 * </ul><br>
	 * 성공 시 결과를 SharedPreferences에 저장하며, isShowResultUI가 true이면 결과 UI 알림창을 띄운 뒤 콜백을 호출합니다.
	 * @param adPushYn 광고성 푸시 수신동의 처리 여부
	 * @param nightPushYn 광고성 푸시 수신 야간동의 처리 여부
	 * @param isShowResultUI 결과 UI 알림창을 띄울 지 여부
	 * @param callback 광고성 푸시 수신 법률 동의 여부를 전달할 콜백 클래스
	 * @return 항상 <b>true</b>
	 */
	public static boolean setAdPushAgreement(boolean adPushYn, boolean nightPushYn, boolean isShowResultUI, final HSPMessage.HSPAlertAdPushAgreementCB callback) {
		Log.d(TAG, "setAdPushAgreement");

		boolean isUserClickError = false;
		// A night agreement without the ad agreement is not allowed. Night is forced to false and
		// registered that way, and the callback later gets result 4099 even though the server
		// accepted it.
		if (!adPushYn && nightPushYn) {
			isUserClickError = true;
			nightPushYn = false;
		}
		final boolean useAdPushYn = adPushYn;
		final boolean useNightPushYn = nightPushYn;
		final boolean userClickError = isUserClickError;

		HashMap<String, Object> options = new HashMap<String, Object>();
		TCPushTencentRegister.setPushOption(adPushYn, useNightPushYn, options);

		// This does not reload TCPUSH_APP_KEY. It uses whatever getToastCloudPushAppKey last
		// cached.
		PushSdk.register(TCPUSH_APP_KEY,
				String.valueOf(HSPCore.getInstance().getMemberNo()),
				new PushSdk.OnRegister() {
					@Override
					public void fire(int statusCode) {
						if (0 != statusCode) {
							//광고성 푸시 수신동의 실패 시 로컬에 저장된 adPush / nightPush 값으로 콜백 넘겨줌
							boolean localAdPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
							boolean localNightPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
							callback.onCheckResult(localAdPushYn, localNightPushYn, HSPResult.getResult("PUSH", statusCode, TCPushTencentRegister.getErrorMsg(statusCode)));
						} else {
							Log.d(TAG, "setAdPushAgreement success : adPushYn : "
									+ useAdPushYn + " nightPushYn : " + useNightPushYn);

							// Preferences are saved before the callback or dialog, so the
							// corrected values are persisted.
							PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, useAdPushYn);
							PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, useNightPushYn);

							if (!isShowResultUI) {
								if (userClickError) {
									//광고성 푸시 수신동의 실패 시
									callback.onCheckResult(useAdPushYn, useNightPushYn, HSPResult.getResult("PUSH", 4099));
								} else {
									//광고성 푸시 수신동의 성공 시
									callback.onCheckResult(useAdPushYn, useNightPushYn, HSPResult.getSuccessResult("PUSH"));
								}
							} else {
								// The dialog is built on the UI thread. In this branch the
								// callback fires only when its confirm button is pressed.
								UiThreadUtil.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										android.app.AlertDialog.Builder builder;
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
											builder = new android.app.AlertDialog.Builder(HSPCore.getInstance().getGameActivity(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
										} else {
											builder = new android.app.AlertDialog.Builder(HSPCore.getInstance().getGameActivity());
										}
										builder.setMessage(TermsOfUseView.getLastAlertMsg(useAdPushYn, useNightPushYn));
										builder.setPositiveButton(
												ResourceUtil.getString("hsp.push.last.alert.msg.confirm"),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														if (userClickError) {
															//광고성 푸시 수신동의 실패 시
															callback.onCheckResult(useAdPushYn, useNightPushYn, HSPResult.getResult("PUSH", 4099));
														} else {
															//광고성 푸시 수신동의 성공 시
															callback.onCheckResult(useAdPushYn, useNightPushYn, HSPResult.getSuccessResult("PUSH"));
														}
													}
												});
										// Not cancelable, so the dialog can only be closed through
										// the button that delivers the callback.
										builder.setCancelable(false);
										builder.show();
									}
								});
							}
						}
					}
				}, options);
		return true;
	}
	
	/**
	 * TC Push 서버에 등록된 광고 푸시 동의 상태를 조회하는 TC Push Agreement Client입니다.
	 * <br><br>
	 * 
	 * @param callback 광고성 푸시 수신 법률 동의 여부를 전달할 콜백 클래스
	 * @return 항상 <b>true</b>
	 */
	public static boolean getAdPushAgreement(final HSPMessage.HSPAlertAdPushAgreementCB callback) {
		Log.d(TAG, "getAdPushAgreement");
		
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put("activity", HSPCore.getInstance().getGameActivity());
		options.put("senderId", HSPConfiguration.getInstance(ResourceUtil.getContext()).getGcmProjectNum());
		
		PushSdk.query(
				TCPUSH_APP_KEY,
				String.valueOf(HSPCore.getInstance().getMemberNo()),
				new PushSdk.OnQuery() {
					@Override
					public void fire(int statusCode, Map properties) {
						
						if (0 != statusCode) {
							boolean tcRegistedAdPush = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
							boolean tcRegistedAdNightPush = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
							callback.onCheckResult(tcRegistedAdPush, tcRegistedAdNightPush, HSPResult.getResult("PUSH", statusCode, TCPushTencentRegister.getErrorMsg(statusCode)));
					    } else {
					    	// Get Properties
				            boolean tcRegistedAdPush      = (Boolean)properties.get("isAdAgreement");
				            boolean tcRegistedAdNightPush = (Boolean)properties.get("isNightAdAgreement");
						
						Log.d(TAG, "getAdPushAgreement success : adPushYn : " + tcRegistedAdPush + " nightPushYn : " + tcRegistedAdNightPush);
						//성공 시 SharedPreference에 값을 저장하고 콜백으로 넘겨준다.
						PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, tcRegistedAdPush);
						PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, tcRegistedAdNightPush);
						
						callback.onCheckResult(tcRegistedAdPush, tcRegistedAdNightPush, HSPResult.getSuccessResult("PUSH"));
						}
					}
				}
				, options
		);
		
		return true;

	}
	
	/**
	 * Fills the options shared by register and query. isNotificationAgreement starts true, so
	 * callers that need another value must put it after this call.
	 */
	public static void setPushOption(boolean isAdPush, boolean isNightAdPush,
			HashMap<String, Object> options) {
		Log.d(TAG, "setPushOption : "+isAdPush+" : adPushNightYn : "+isNightAdPush);
		
		// activity : 게임 Activity
		options.put("activity", HSPCore.getInstance().getGameActivity());

		options.put("senderId", HSPConfiguration.getInstance(ResourceUtil.getContext()).getGcmProjectNum());

		// 광고성 푸시 수신 동의
		options.put("isAdAgreement", isAdPush);
		options.put("isNightAdAgreement", isNightAdPush);

		// Push Type
		options.put("pushType", "TENCENT");
		options.put("isNotificationAgreement", true);
		options.put("country", LocaleUtil.getCountry());
		options.put("language", LocaleUtil.getLanguage());

		// Tencent credentials come from manifest meta-data. Long.parseLong throws
		// NumberFormatException on non-numeric text, and that exception reaches the caller.
		String accessId = AndroidManifestUtil.getMetaData("XG_V2_ACCESS_ID");
		String accessKey = AndroidManifestUtil.getMetaData("XG_V2_ACCESS_KEY");
		Log.d(TAG, "The tencent accessId is " + accessId);
		// Only whether the access key is set gets logged, never its value.
		Log.d(TAG, "The tencent accessKey is " + (StringUtil.isEmpty(accessKey) ? "empty" : "set"));
		
		if(StringUtil.isEmpty(accessId)) {
			// An empty accessId is sent as 0L.
			options.put("accessId", 0L);
		} else {
			options.put("accessId", Long.parseLong(accessId));
		}
		if(StringUtil.isEmpty(accessKey)) {
			options.put("accessKey", "YOUR_XG_ACCESS_KEY");
		}else {
			options.put("accessKey", accessKey);
		}
	}
	
	/**
	 * Maps PushSdk codes 1 to 5 to names, and any other code to "ERROR_UNKOWN". It also logs,
	 * which is why callers invoke it for the side effect alone.
	 */
	public static String getErrorMsg(int statusCode) {
		String errorMsg;

		if (4 == statusCode) {
			errorMsg = "ERROR_ALREADY_IN_PROGRESS";
		} else if (5 == statusCode) {
			errorMsg = "ERROR_INVALID_PARAMETERS";
		} else if (2 == statusCode) {
			errorMsg = "ERROR_NETWORK_FAIL";
		} else if (3 == statusCode) {
			errorMsg = "ERROR_SERVER_FAIL";
		} else if (1 == statusCode) {
			errorMsg = "ERROR_SYSTEM_FAIL";
		} else {
			errorMsg = "ERROR_UNKOWN";
		}

		Log.d(TAG, "register push client error : " + errorMsg);
		return errorMsg;
	}
	
	/**
	 * 푸시 알림 수신거부(isNotificationAgreement = false)를 TC Push 서버에 등록한다.<br>
	 * <p>
	 * 서버 등록은 비동기 방식으로 동작한다.
	 * @return 항상 <b>true</b>
	 */
	public static boolean requestUnsubscription() {
		Log.d(TAG, "requestUnsubscription");
		
		boolean adPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
		boolean adPushNightYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);

		HashMap<String, Object> options = new HashMap<String, Object>();
		TCPushTencentRegister.setPushOption(adPushYn, adPushNightYn, options);
		// This must follow setPushOption, which would otherwise leave the flag at true.
		options.put("isNotificationAgreement", false);

		PushSdk.register(TCPUSH_APP_KEY,
				String.valueOf(HSPCore.getInstance().getMemberNo()),
				new PushSdk.OnRegister() {
					@Override
					public void fire(int statusCode) {
						if (0 != statusCode) {
							TCPushTencentRegister.getErrorMsg(statusCode);
						}else {
							Log.i(TAG, "unregister push client success.");
						}
					}
				}, options);
		return true;
	}
}
