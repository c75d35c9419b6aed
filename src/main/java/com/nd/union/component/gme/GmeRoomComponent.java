/*
 * Maps string actions onto a voice-room engine reached through ITMGContext, and reports engine
 * events and query answers to one caller callback as an int code plus a JSON string. The
 * constructor builds the event handlers. enterRoom initialises the engine once, registers those
 * handlers and builds an auth buffer. It then enters the room directly, or first asks a server
 * endpoint whether entry is allowed. Every reply passes through onExtraData to the static
 * mCallback, so enterRoom must run before queries or switchRoom, because it stores the callback,
 * appId, appKey and openId. exitRoom and onDestroy undo registration, uninitialise the engine and
 * reset the shared state.
 */
package com.nd.union.component.gme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.TMG.ITMGContext;
import com.lorriria.TMG.ITMGContext.ITMG_MAIN_EVENT_TYPE;
import com.lorriria.av.sig.AuthBuffer;
import com.nd.device.Md5Utils;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.IComponent;
import com.nd.union.util.DesHelper;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GmeRoomComponent implements IComponent {
	final String TAG = "GmeRoomComponent";

    /**
     * Passed through Integer.parseInt when the auth buffer is built, so it must hold a decimal
     * number or enterRoom and switchRoom throw NumberFormatException.
     */
    private String appId = ""; //GME后台提供的appId
	private String appKey = ""; //GME后台提供的Key
	/**
	 * Set only on the first initialisation in enterRoom and cleared in onDestroy; switchRoom and
	 * reportExitRoom use it as the account being reported.
	 */
	private String mCurrentOpenId = ""; //登录用户OpenId
	/**
	 * These four values are filled only when enterRoom is called with checkEnterRoomLimit true;
	 * they are sent in the signed server requests.
	 */
	private String platformId="";
	private String ndAppId="";
	private String roleId="";
	private String roleName="";
	/**
	 * Set in enterRoom and nulled in onDestroy; the accompaniment-finish handler uses it as a sign
	 * that a session is active.
	 */
	private Context mContext;
	/**
	 * Static, so it is shared by every instance; it guards engine Init and handler registration so
	 * they run once until onDestroy resets it.
	 */
	static boolean isSDkInit = false;
	/**
	 * Static and replaced by each enterRoom call; every result goes through it in onExtraData, and
	 * while it is null results are only logged.
	 */
	static UnionCallback<String> mCallback = null;
	/**
	 * Read from the enterRoom params; also decides whether switchRoom goes through the server
	 * check.
	 */
	private boolean checkEnterRoomLimit = false;// 是否要查询进房间控制
	/**
	 * Passed to EnterRoom; set from the enterRoom params and kept in step with room-type-change
	 * events.
	 */
	private int mCurrentRoomType = 0;
	/**
	 * Request paths posted through UnionGameSDK's "post_async" action, before entering or
	 * switching and when leaving a room.
	 */
	private final String ENTER_ROOM_LIMIT = "/jsdk/gme/enterRoom";
	private final String EXIT_ROOM_LIMIT = "/jsdk/gme/quitRoom";

	/**
	 * Codes 109 to 121 and 137 tag pushed events or server decisions; the rest tag replies to
	 * query actions in sendMessage. Codes 112, 113 and 114 also carry errors that switchRoom and
	 * the sharing methods detect before reaching the engine.
	 */
	final int ITMG_MAIN_EVENT_TYPE_FORBID_ENTER_ROOM = 109;
	final int ITMG_MAIN_EVENT_TYPE_ENTER_ROOM = 110; //GME的进房间回调
	final int ITMG_MAIN_EVENT_TYPE_EXIT_ROOM = 111;
	final int ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM = 112;
	final int ITMG_MAIN_EVENT_TYPE_SHARING_ROOM = 113;
	final int ITMG_MAIN_EVENT_TYPE_STOP_SHARING_ROOM = 114;
	final int MSG_ON_ITMG_EVENT_ID_USER_HAS_AUDIO = 115;
	final int MSG_ON_ITMG_EVENT_ID_USER_NO_AUDIO = 116;
	final int MSG_ON_ITMG_EVENT_ID_USER_ENTER = 117;
	final int MSG_ON_ITMG_EVENT_ID_USER_EXIT = 118;
	final int ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT=119;
	final int MSG_ON_ITMG_EVENT_ID_ROOM_QUALITY_CHANGE = 120;
	final int MSG_ON_ITMG_EVENT_ID_ROOM_TYPE_CHANGE = 121;

	final int MSG_ON_ITMG_EVENT_ID_GET_ROOM_TYPE = 122;
	final int MSG_ON_ITMG_EVENT_ID_GET_MIC_LEVEL = 123;
	final int MSG_ON_ITMG_EVENT_ID_GET_MIC_STATE = 124;
	final int MSG_ON_ITMG_EVENT_ID_GET_MIC_VOLUME = 125;
	final int MSG_ON_ITMG_EVENT_ID_IS_AUDIO_CAPTURE_ENABLED = 126;
	final int MSG_ON_ITMG_EVENT_ID_IS_AUDIO_SEND_ENABLED = 127;
	final int MSG_ON_ITMG_EVENT_ID_GET_SEND_STREAM_LEVEL = 128;
	final int MSG_ON_ITMG_EVENT_ID_IS_ENABLE_AUDIO_RECV = 129;
	final int MSG_ON_ITMG_EVENT_ID_GET_RECV_STREAM_LEVEL = 130;
	final int MSG_ON_ITMG_EVENT_ID_GET_SPEAKER_STATE = 131;
	final int MSG_ON_ITMG_EVENT_ID_GET_SPEAKER_VOLUME = 132;
	final int MSG_ON_ITMG_EVENT_ID_GET_SPEAKER_LEVEL = 133;
	final int MSG_ON_ITMG_EVENT_ID_IS_AUDIO_PLAY_DEVICE_ENABLED = 134;
	final int MSG_ON_ITMG_EVENT_ID_ADD_BLACK_LIST = 135;
	final int MSG_ON_ITMG_EVENT_ID_REMOVE_BLACK_LIST = 136;
	final int MSG_ON_ITMG_EVENT_ID_FINISH_ACCOMPANY = 137;
	final int MSG_ON_ITMG_EVENT_ID_ACCOMPANY_VOLUME = 138;
	final int MSG_ON_ITMG_EVENT_ID_ACCOMPANY_IS_PLAY_END = 139;

	/**
	 * Only builds the handler objects; enterRoom registers them with the dispatcher and onDestroy
	 * removes the same instances.
	 */
	public GmeRoomComponent() {
		// A missing "result" extra defaults to 1, so the caller reads a switch event without a
		// result as a failure.
		switchRommEvent = new TMGDispatcherBase() {
			@Override
			public void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data) {
				if (ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM == type) {

					int result = data.getIntExtra("result", 1);
					String errorInfo = data.getStringExtra("error_info");

					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("result", result);
						jsonData.put("errorInfo", errorInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					onExtraData(ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM, jsonData.toString());
				}
			}
		};

		// Joins user_list with commas, so ["a","b"] becomes "a,b"; a null or empty list gives "".
		// The event is then forwarded under one code chosen by its event_id.
		userUpdateEvent = new TMGDispatcherBase() {
			@Override
			public void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data) {
				Log.d(TAG, "OnEvent->ITMG_MAIN_EVENT_TYPE=" + type);
				if (ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE == type) {
					int nEventID = data.getIntExtra("event_id", 0);
					String[] userList = data.getStringArrayExtra("user_list");
					String openIds = "";
					if (userList != null && userList.length > 0) {
						for(int i=0; i<userList.length; i++) {
							if(i>0) {
								openIds +=",";
							}
							openIds +=userList[i];
						}
					}
					Log.d(TAG, "OnEvent->eventId=" + nEventID+",openIds="+openIds);
					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("result", 0);
						jsonData.put("openIds", openIds);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 用户事件ID：1进房，2退房，5有音频，6无音频
					switch (nEventID){
						case 5:
							onExtraData(MSG_ON_ITMG_EVENT_ID_USER_HAS_AUDIO,jsonData.toString());
							break;
						case 6:
							onExtraData(MSG_ON_ITMG_EVENT_ID_USER_NO_AUDIO,jsonData.toString());
							break;
						case 1:
							onExtraData(MSG_ON_ITMG_EVENT_ID_USER_ENTER,jsonData.toString());
							break;
						case 2:
							onExtraData(MSG_ON_ITMG_EVENT_ID_USER_EXIT,jsonData.toString());
							break;
						// Any event_id other than the four handled above is dropped without a
						// callback.
						default:
							break;
								}
				}
			}
		};

		// Registered only through subscribeRoomQualityEvent, not in enterRoom; an event with null
		// data is ignored.
		onRoomQualityEvent = new TMGDispatcherBase() {
			@Override
			public void OnEvent(ITMG_MAIN_EVENT_TYPE type, android.content.Intent data) {
				if (ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_QUALITY == type) {
					if (data != null) {
						int weight = data.getIntExtra("weight", 0);
						double loss = data.getDoubleExtra("loss", 0d);
						int delay= data.getIntExtra("delay", 0);

						JSONObject jsonData = new JSONObject();
						try {
							jsonData.put("result",0);
							jsonData.put("weight", weight);
							jsonData.put("loss", loss);
							jsonData.put("delay", delay);
						} catch (Exception e) {
							e.printStackTrace();
						}
						onExtraData(MSG_ON_ITMG_EVENT_ID_ROOM_QUALITY_CHANGE, jsonData.toString());
					}
				}
			}
		};

		onRoomTypeChangeEvent = new TMGDispatcherBase() {
			@Override
			public void OnEvent(ITMG_MAIN_EVENT_TYPE type, android.content.Intent data) {
				if (ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_TYPE == type
						&& data != null) {
					int result = data.getIntExtra("result", 0);
					String error_info = data.getStringExtra("error_info");
					int new_room_type = data.getIntExtra("new_room_type", 0);
					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("result", result);
						jsonData.put("errorInfo", error_info);
						jsonData.put("newRoomType", new_room_type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Keeps mCurrentRoomType equal to the engine's new type, so a later EnterRoom
					// or checked switch uses it.
					if ( new_room_type != mCurrentRoomType) {
						mCurrentRoomType = new_room_type;
					}
					onExtraData(MSG_ON_ITMG_EVENT_ID_ROOM_TYPE_CHANGE, jsonData.toString());
				}
			}
		};

		// One handler serves enter, exit and disconnect events. Here a missing "result" defaults
		// to 0 (success), unlike the switch and sharing handlers, which default to 1.
		enterOrExitRoomEvent = new TMGDispatcherBase() {
			@Override
			public void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data) {
				int result = data.getIntExtra("result", 0);
				String error_info = data.getStringExtra("error_info");
				Log.d(TAG, "OnEvent->ITMG_MAIN_EVENT_TYPE="+type+",result="+result+",error_info="+error_info);
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put("result", result);
					jsonData.put("errorInfo", error_info);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM == type) {
					onExtraData(ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, jsonData.toString());
				} else if (ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM == type) {
					onExtraData(ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, jsonData.toString());
				}else if(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT==type){
                    onExtraData(ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT,jsonData.toString());
                }
			}
		};

		// error_info is read before the branch and shared by both the start and stop cases; a
		// missing result defaults to 1.
		roomSharingEvent = new TMGDispatcherBase() {
			@Override
			public void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data) {
				String error_info = data.getStringExtra("error_info");
				if (ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_SHARING_START == type) {

					int result = data.getIntExtra("result", 1);
					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("result", result);
						jsonData.put("errorInfo", error_info);
					} catch (Exception e) {
						e.printStackTrace();
					}
					onExtraData(ITMG_MAIN_EVENT_TYPE_SHARING_ROOM, jsonData.toString());
				} else if (ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_SHARING_STOP == type) {
					int result = data.getIntExtra("result", 1);
					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("result", result);
						jsonData.put("errorInfo", error_info);
					} catch (Exception e) {
						e.printStackTrace();
					}
					onExtraData(ITMG_MAIN_EVENT_TYPE_STOP_SHARING_ROOM, jsonData.toString());
				}
			}
		};

		onFinishAccompanyEvent = new TMGDispatcherBase() {
			@Override
			public void OnEvent(ITMG_MAIN_EVENT_TYPE type, android.content.Intent data) {
			    Log.d(TAG, "OnEvent->ITMG_MAIN_EVENT_TYPE=" + type);
			    if (ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ACCOMPANY_FINISH == type) {
				    // Forwarding stops once onDestroy has nulled mContext.
				    if (mContext != null) {
					    onExtraData(MSG_ON_ITMG_EVENT_ID_FINISH_ACCOMPANY, Int2Json("result", 0));
				}
			}
		}
		};

	}

	/**
	 * Builds a parameter map, signs it (MD5 of the ordered sign string, then RSA), DES-encrypts
	 * the JSON into "info" and posts it asynchronously to ENTER_ROOM_LIMIT. The callback either
	 * reports a refusal or enters or switches rooms. Entry goes ahead when the request fails (code
	 * != 0) or the reply is not valid JSON. optBoolean reads a missing or non-boolean "result" as
	 * false, so such a reply counts as a refusal.
	 */
	private void checkEnterRoomLimit(final Context context,final byte[] authBuffer, final boolean isSwitchRoom,
									 final String openId, final String roomId) {
		Map<String,String> map = new HashMap<String,String>();
		map.put("platformId",platformId);
		map.put("appId",ndAppId);
		map.put("osType", "2");
		map.put("roomId", roomId);
		map.put("accountId", openId);
		map.put("roleName",roleName);
		map.put("roleId",roleId);

		// The signature is computed before "sign" is put into the map, so it covers only the seven
		// fields above.
		String signOrgin = StringUtils.getSignParam(map, true);
		String md5 = Md5Utils.getMD5(signOrgin);
		String sign = RSAHelper.encipher(md5);
		map.put("sign", sign);
		String str = new JSONObject(map).toString();
		Bundle requestData = new Bundle();
		try {
			requestData.putString("info", DesHelper.encrypt(str, new String(DesHelper.des_key)));
		}catch(Exception e){
		
		}
		Bundle bundle = new Bundle();
		bundle.putString("path", ENTER_ROOM_LIMIT);
		bundle.putBoolean("isNewApi", true);
		bundle.putBundle("param", requestData);
		UnionGameSDK.sendMessage(context, "post_async", bundle, new UnionCallback<String>() {
			@Override
			public void callback(int code, String data) {
				Log.i(TAG, "checkEnterRoomLimit callback" + data);
				if (code == 0) {
					try {
						JSONObject json = new JSONObject(data);
						// Refusal path: the boolean result is replaced by 0 and openId plus a
						// fixed message are added, then sent under code 109; the room is neither
						// entered nor switched.
						if (!json.optBoolean("result")) {//不能进行房间
							Log.w(TAG, "checkEnterRoomLimit callback \u7981\u6b62\u8fdb\u5165\u623f\u95f4");
							json.remove("result");
							json.put("openId", openId);
							json.put("msg", "\u7981\u6b62\u8be5\u6210\u5458\u8fdb\u5165\u623f\u95f4");
							json.put("result", 0);
							onExtraData(ITMG_MAIN_EVENT_TYPE_FORBID_ENTER_ROOM, json.toString());
						} else {//可以进房间
							// The exit report runs before SwitchRoom because reportExitRoom asks
							// the engine for its current room ID, which still names the old room
							// at this point.
							if (isSwitchRoom) {
								reportExitRoom(context);
								ITMGContext.GetInstance(context).GetRoom().SwitchRoom(roomId, authBuffer);
							} else {
								ITMGContext.GetInstance(context).EnterRoom(roomId, mCurrentRoomType, authBuffer);
							}
						}
					} catch (JSONException e) {
						// A reply that cannot be parsed is treated the same as an allowed entry.
						e.printStackTrace();
						if (isSwitchRoom) {
							reportExitRoom(context);
							ITMGContext.GetInstance(context).GetRoom().SwitchRoom(roomId, authBuffer);
						} else {
							ITMGContext.GetInstance(context).EnterRoom(roomId, mCurrentRoomType, authBuffer);
						}
					}
				} else {
					// A failed request also lets the entry or switch go ahead.
					if (isSwitchRoom) {
						reportExitRoom(context);
						ITMGContext.GetInstance(context).GetRoom().SwitchRoom(roomId, authBuffer);
					} else {
						ITMGContext.GetInstance(context).EnterRoom(roomId, mCurrentRoomType, authBuffer);
					}
				}
			}
		});
	}
	/**
	 * Uses the same signing and encryption scheme as the entry check, but without the role fields.
	 * The room ID comes from the engine, so this must be called before the engine leaves or
	 * switches the room; the server reply is only logged.
	 */
	private void reportExitRoom(final Context context) {
		String roomId = ITMGContext.GetInstance(context).GetRoom().GetRoomID();
		Map<String,String> map = new HashMap<String,String>();
		map.put("platformId",platformId);
		map.put("appId",ndAppId);
		map.put("osType", "2");
		map.put("roomId", roomId);
		map.put("accountId", mCurrentOpenId);
		String signOrigin = StringUtils.getSignParam(map, true);
		String md5 = Md5Utils.getMD5(signOrigin);
		String sign = RSAHelper.encipher(md5);
		map.put("sign", sign);
		String str = new JSONObject(map).toString();
		Bundle requestData = new Bundle();
		try {
			requestData.putString("info", DesHelper.encrypt(str, new String(DesHelper.des_key)));
		}catch(Exception e){
		}
		Bundle bundle = new Bundle();
		bundle.putString("path", EXIT_ROOM_LIMIT);
		bundle.putBoolean("isNewApi", true);
		bundle.putBundle("param", requestData);
		UnionGameSDK.sendMessage(context, "post_async", bundle, new UnionCallback<String>() {
			@Override
			public void callback(int code, String data) {
				Log.i(TAG, "checkEXITRoomLimit callback" + data);
			}
		});
	}
	/**
	 * 进入GME房间
	 * @param context
	 * @param callback
	 * @param params
	 */
	public void enterRoom(Context context, final UnionCallback<String> callback, final Bundle params) {
		// A later enterRoom replaces this static callback, so events from then on reach only the
		// newest caller.
		mCallback = callback;
		mContext = context;
		appId = params.getString("appId");//1.获取AppId值,由GME后台提供
        appKey = params.getString("appKey");//2. 获取AppKey值
        String openId = params.getString("openId");//3.获取用户openId
        String roomId = params.getString("roomId");//4.获取房间ID
        int roomType = params.getInt("roomType");
		checkEnterRoomLimit = params.getBoolean("checkEnterRoomLimit", false);// 是否要查询进房间控制
		// Bundle.getInt returns 0 for a missing key, so an absent or zero roomType becomes type 1.
		if (0 == roomType) {
			roomType = 1;// 默认房间类型
		}
		// 当前房间类型
		mCurrentRoomType = roomType;
        Log.d(TAG, "enterRoom->appId=" + appId + "&openId=" + openId + "&roomId=" + roomId
                                            + "&roomType=" + roomType + "&isSDkInit=" + isSDkInit);
        // Runs only on the first call after start or after onDestroy. On later calls
        // mCurrentOpenId keeps the first openId, while the auth buffer below uses the openId
        // passed in this call.
        if (!isSDkInit) {
        	//初始化
			ITMGContext.GetInstance(context).SetAdvanceParams("StringOpenID","1");
            int initFlag = ITMGContext.GetInstance(context).Init(appId, String.valueOf(openId));
            Log.d(TAG, "enterRoom->initFlag=" + initFlag);
            isSDkInit = true; 
            //记录当前使用的OpenId
            mCurrentOpenId = openId;
            
            // Starts the poll loop that onPause and onResume pause and resume and onDestroy
            // destroys.
            EnginePollHelper.createEnginePollHelper();//启动引擎消息轮询
            //订阅相应的监听回调
            TMGCallbackDispatcher.getInstance().AddDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE, userUpdateEvent); //进出房用户变更事件
            TMGCallbackDispatcher.getInstance().AddDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, enterOrExitRoomEvent);
            TMGCallbackDispatcher.getInstance().AddDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, enterOrExitRoomEvent);
            TMGCallbackDispatcher.getInstance().AddDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT,
                    enterOrExitRoomEvent);
            TMGCallbackDispatcher.getInstance().AddDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ACCOMPANY_FINISH, onFinishAccompanyEvent);
            TMGCallbackDispatcher.getInstance().AddDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_TYPE, onRoomTypeChangeEvent); //改变房间类型的回调
            TMGCallbackDispatcher.getInstance().AddDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM, switchRommEvent);
            TMGCallbackDispatcher.getInstance().AddDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_SHARING_START, roomSharingEvent);
            TMGCallbackDispatcher.getInstance().AddDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_SHARING_STOP,
						roomSharingEvent);

            // Hands the dispatcher's delegate to the engine, so engine events reach the handlers
            // registered above.
            ITMGContext.GetInstance(context).SetTMGDelegate(TMGCallbackDispatcher.getInstance().getItmgDelegate());
        }
        // Built for this room and openId with the stored appKey; Integer.parseInt throws if appId
        // is not numeric.
        byte[] authBuffer = AuthBuffer.getInstance().genAuthBuffer(Integer.parseInt(appId), roomId, String.valueOf(openId), appKey);//5. 获取AuthBuff
		// The role and platform fields are read only in this branch, because only the server check
		// uses them.
		if(checkEnterRoomLimit){
			roleId = params.getString("roleId");
			roleName = params.getString("roleName");
			ndAppId = params.getString("ndAppId");
			platformId = params.getString("platformId");
			checkEnterRoomLimit(context, authBuffer, false, openId, roomId);
		}else {
			ITMGContext.GetInstance(context).EnterRoom(roomId, mCurrentRoomType, authBuffer);
		}
	}

	/**
	 * Compares the requested room with the engine's current room. If they match, it reports code
	 * 112 with result 1 and makes no engine call. TextUtils.equals also treats two nulls as equal.
	 */
	public void switchRoom(final Context context, final Bundle params) {
		String newRoomId = params.getString("roomId");
		String oldRoomId = ITMGContext.GetInstance(context).GetRoom().GetRoomID();
		if (TextUtils.equals(newRoomId, oldRoomId)) {
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("result", 1);
				jsonData.put("errorInfo", "\u5207\u6362\u623f\u95f4\u5931\u8d25\uff0cnew roomID == current roomID");
			} catch (Exception e) {
				e.printStackTrace();
			}
			onExtraData(ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM, jsonData.toString());
		} else {
			// Relies on appId, appKey and mCurrentOpenId stored by an earlier enterRoom.
			byte[] authBuffer = AuthBuffer.getInstance().genAuthBuffer(Integer.parseInt(appId), newRoomId,
				String.valueOf(mCurrentOpenId), appKey);
			if (checkEnterRoomLimit) {
				checkEnterRoomLimit(context, authBuffer, true, mCurrentOpenId, newRoomId);
			} else {
				ITMGContext.GetInstance(context).GetRoom().SwitchRoom(newRoomId, authBuffer);
			}
		}
	}

	/**
	 * 开始分享自己的房间流
	 * @param context
	 */
	public void startRoomSharing(Context context, Bundle params) {
		// Only a non-zero engine return is reported here, under code 113 with the code as
		// errorInfo text. The engine's start event reaches roomSharingEvent, which sends its own
		// 113 callback.
		String roomId = params.getString("roomId");
		String openId = params.getString("openId");
		int nRet = ITMGContext.GetInstance(context).GetRoom().StartRoomSharing(roomId, openId, null);

		JSONObject jsonData = new JSONObject();
		if(nRet == 0){
			try {
				jsonData.put("result", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			try {
				jsonData.put("result", 1);
				jsonData.put("errorInfo", nRet + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			onExtraData(ITMG_MAIN_EVENT_TYPE_SHARING_ROOM, jsonData.toString());
		}

	}

	/**
	 * 关闭自己的房间流
	 * @param context
	 */
	public void stopRoomSharing(Context context) {
		// As in startRoomSharing, only a non-zero return is reported here, under code 114.
		int nRet = ITMGContext.GetInstance(context).GetRoom().StopRoomSharing();

		JSONObject jsonData = new JSONObject();
		if (nRet == 0) {
			try {
				jsonData.put("result", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				jsonData.put("result", 1);
				jsonData.put("errorInfo", nRet + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			onExtraData(ITMG_MAIN_EVENT_TYPE_STOP_SHARING_ROOM, jsonData.toString());
		}
	}
	/**
	 * 退出房间
	 * @param context
	 */
	public void exitRoom(Context context) {
		// The exit report goes first, while the engine still knows the room ID. onDestroy then
		// exits again and uninitialises, so the next enterRoom runs full initialisation.
		Log.d(TAG, "exitRoom");
		reportExitRoom(context);
        ITMGContext.GetInstance(context).ExitRoom();
        onDestroy(context);
	}

	/**
	 * Answers through the callback passed in, not mCallback, always with code 0.
	 */
	public void isRoomEntered(Context context,UnionCallback<Boolean> callback){
		Log.d(TAG, "isRoomEntered()");
		boolean isRoomEnter =ITMGContext.GetInstance(context).IsRoomEntered();
		callback.callback(0,isRoomEnter);
	}

	/**
	 * Returns the engine's code; sendMessage discards it, and the outcome reaches the caller
	 * through the room-type-change event.
	 */
	public int changeRoomType(Context context,int roomType){
		Log.d(TAG, "changeRoomType("+roomType+")");
		return ITMGContext.GetInstance(context).GetRoom().ChangeRoomType(roomType);
	}

	public int getRoomType(Context context){
		Log.d(TAG, "getRoomType()");
		return ITMGContext.GetInstance(context).GetRoom().GetRoomType();
	}
	//控制MIC开关
	public void enableMic(Context context, boolean isEnabled){
		Log.d(TAG, "enableMic("+isEnabled+")");
		// This and each audio-control wrapper below only log and forward to the engine's audio
		// controller; getters return the engine's value unchanged.
		ITMGContext.GetInstance(context).GetAudioCtrl().EnableMic(isEnabled);
	}
	//获取Mic电平
	public int getMicLevel(Context context){
		Log.d(TAG,"getMicLevel()");
		return ITMGContext.GetInstance(context).GetAudioCtrl().GetMicLevel();
	}
	//获取Mic状态
	public int getMicState(Context context){
		Log.d(TAG,"getMicState()");
		return ITMGContext.GetInstance(context).GetAudioCtrl().GetMicState();
	}
	//设置Mic音量
	public void setMicVolume(Context context,int volume){
		Log.d(TAG,"setMicVolume("+volume+")");
		ITMGContext.GetInstance(context).GetAudioCtrl().SetMicVolume(volume);
	}
	//获取Mic音量
	public int getMicVolume(Context context){
		Log.d(TAG,"getMicVolume()");
		return ITMGContext.GetInstance(context).GetAudioCtrl().GetMicVolume();
	}
	//设置音频采集开关
	public void enableAudioCaptureDevice(Context context,boolean isEnabled){
		Log.d(TAG,"enableAudioCaptureDevice(" + isEnabled + ")");
		ITMGContext.GetInstance(context).GetAudioCtrl().EnableAudioCaptureDevice(isEnabled);
	}
	//获取音频采集开关
	public boolean isAudioCaptureDeviceEnabled(Context context){
		Log.d(TAG,"isAudioCaptureDeviceEnabled()");
		return ITMGContext.GetInstance(context).GetAudioCtrl().IsAudioCaptureDeviceEnabled();
	}
	//设置音频发送开关
	public void enableAudioSend(Context context, boolean isEnabled){
		Log.d(TAG,"enableAudioSend("+isEnabled+")");
		ITMGContext.GetInstance(context).GetAudioCtrl().EnableAudioSend(isEnabled);
	}
	//获取音频发送开关
	public boolean isAudioSendEnabled(Context context){
		Log.d(TAG,"IsAudioSendEnabled()");
		return ITMGContext.GetInstance(context).GetAudioCtrl().IsAudioSendEnabled();
	}
	//获取发送流电平
	public int getSendStreamLevel(Context context){
		Log.d(TAG,"getSendStreamLevel()");
		return ITMGContext.GetInstance(context).GetAudioCtrl().GetSendStreamLevel();
	}
	//设置音频输出
	public void enableSpeaker(Context context, boolean isEnabled){
		Log.d(TAG,"enableSpeaker("+isEnabled+")");
		ITMGContext.GetInstance(context).GetAudioCtrl().EnableSpeaker(isEnabled);
	}
	//获取音频输出状态
	public int getSpeakerState(Context context){
		Log.d(TAG,"getSpeakerState()");
		return ITMGContext.GetInstance(context).GetAudioCtrl().GetSpeakerState();
	}
	//设置音频输出音量
	public void setSpeakerVolume(Context context,int volume){
		Log.d(TAG,"setSpeakerVolume("+volume+")");
		ITMGContext.GetInstance(context).GetAudioCtrl().SetSpeakerVolume(volume);
	}
	//获取音频输出音量
	public int getSpeakerVolume(Context context){
		Log.d(TAG,"getSpeakerVolume");
		return ITMGContext.GetInstance(context).GetAudioCtrl().GetSpeakerVolume();
	}
	//获取音频输出电平
	public int getSpeakerLevel(Context context){
		Log.d(TAG,"getSpeakerLevel()");
		return ITMGContext.GetInstance(context).GetAudioCtrl().GetSpeakerLevel();
	}
	//设置回环
	public void enableLoopBack(Context context, boolean isEnabled){
		Log.d(TAG,"enableLoopBack("+isEnabled+")");
		ITMGContext.GetInstance(context).GetAudioCtrl().EnableLoopBack(isEnabled);
	}
	//获取音频接收的流状态
	public int getRecvStreamLevel(Context context, String openId){
		Log.d(TAG,"getRecvStreamLevel("+openId+")");
		return ITMGContext.GetInstance(context).GetAudioCtrl().GetRecvStreamLevel(openId);
	}
	//音频设备状态开关
	public void enableAudioPlayDevice(Context context, boolean enable){
		Log.d(TAG,"enableAudioPlayDevice("+enable+")");
		ITMGContext.GetInstance(context).GetAudioCtrl().EnableAudioPlayDevice(enable);
	}
	//获取音频设备状态
	public boolean isAudioPlayDeviceEnabled(Context context){
		Log.d(TAG,"isAudioPlayDeviceEnabled()");
		return ITMGContext.GetInstance(context).GetAudioCtrl().IsAudioPlayDeviceEnabled();
	}
	//设置音频接收开关
	public int enableAudioRecv(Context context,boolean enable){
		Log.d(TAG,"enableAudioRecv("+enable+")");
		return ITMGContext.GetInstance(context).GetAudioCtrl().EnableAudioRecv(enable);
	}
	//获取音频接收开关
	public boolean isAudioRecvEnabled(Context context){
		Log.d(TAG,"isAudioRecvEnabled()");
		return ITMGContext.GetInstance(context).GetAudioCtrl().IsAudioRecvEnabled();
	}

	//网络质量监听
	public void subscribeRoomQualityEvent(){
		// Not done by enterRoom, so quality events reach the caller only after this is called;
		// onDestroy removes it.
		TMGCallbackDispatcher.getInstance().AddDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_QUALITY, onRoomQualityEvent); //注册网络质量改变监听
	}
	//取消网络质量监听
	public void unSubscribeRoomQualityEvent(){
		TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_QUALITY, onRoomQualityEvent); //取消网络质量改变监听
	}
	/**
	 * The engine's return code is reported by sendMessage under code 135 as the "result" field.
	 */
	public int addAudioBlackList(Context context,String openId){
		Log.d(TAG,"addAudioBlackList");
		return ITMGContext.GetInstance(context).GetAudioCtrl().AddAudioBlackList(openId);
	}

	public int removeAudioBlackList(Context context,String openId){
		Log.d(TAG,"removeAudioBlackList");
		return ITMGContext.GetInstance(context).GetAudioCtrl().RemoveAudioBlackList(openId);
	}

	//生命周期事件处理，resume
	public void onResume(Context context) {
		Log.d(TAG, "onResume");
		EnginePollHelper.resumeEnginePollHelper();
		ITMGContext.GetInstance(context).Resume();
	}

	//生命周期事件处理，pause
	public void onPause(Context context) {
		Log.d(TAG, "onPause");
		EnginePollHelper.pauseEnginePollHelper();
		ITMGContext.GetInstance(context).Pause();
	}

	//生命周期事件处理，destroy
	public void onDestroy(Context context) {
		// Exits the room and removes every handler, including the quality handler. It then stops
		// polling, uninitialises the engine and clears the static flag and callback. The next
		// enterRoom starts from scratch, and events from here on are only logged.
		Log.d(TAG, "onDestory");
		ITMGContext.GetInstance(context).ExitRoom();
		TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVNET_TYPE_USER_UPDATE, userUpdateEvent); //取消进出房用户变更回调
		TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM, enterOrExitRoomEvent); //取消进房回调
		TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM, enterOrExitRoomEvent); //取消退房回调
		TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT,
				enterOrExitRoomEvent);
		TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ACCOMPANY_FINISH, onFinishAccompanyEvent);
		TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_CHANGE_ROOM_TYPE, onRoomTypeChangeEvent);
		TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM, switchRommEvent);
		TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_SHARING_START, roomSharingEvent);
		TMGCallbackDispatcher.getInstance().RemoveDelegate(ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_SHARING_STOP,
				roomSharingEvent);
		unSubscribeRoomQualityEvent();//取消网络质量改变监听
		EnginePollHelper.destroyEnginePollHelper();//停止消息轮询
		ITMGContext.GetInstance(context).Uninit();//反初始化
		isSDkInit = false;
		mCurrentOpenId = "";
		mContext = null;
		mCallback = null;
	}

	/**
	 * Created once in the constructor; the same instances are passed to AddDelegate and
	 * RemoveDelegate so removal matches registration.
	 */
	private TMGDispatcherBase userUpdateEvent;
	private TMGDispatcherBase onRoomQualityEvent;
	private TMGDispatcherBase onRoomTypeChangeEvent;
	private TMGDispatcherBase enterOrExitRoomEvent;
	private TMGDispatcherBase roomSharingEvent;
	private TMGDispatcherBase onFinishAccompanyEvent;
    private TMGDispatcherBase switchRommEvent;

	/**
	 * 把结果回调给调用方
	 * @param code
	 * @param msg
	 */
	private void onExtraData(int code, String msg) {
		// The single exit point for results; while mCallback is null they are logged and dropped.
		if( mCallback == null) {
			Log.d(TAG, "onExtraData->callback ==null");
		}else {
			Log.d(TAG, "onExtraData->code="+code+"&msg="+msg);
			mCallback.callback(code, msg);
		}
	}

	/**
	 * 开始伴奏
	 * @param context
	 */
	public void startAccompany(final Context context, Bundle params) {
		//BGM路径
		String filePath = params.getString("filePath");
		//是否回环
		boolean loopBack = params.getBoolean("loopBack");
		//伴奏循环次数
		int loopCount = params.getInt("loopCount");
		// File existence is only logged; StartAccompany is called whether or not the file exists.
		// A missing loopCount reads as 0.
		File file = new File(filePath);
		Log.d(TAG,"startAccompany->file exists:"+file.exists());
		ITMGContext.GetInstance(context).GetAudioEffectCtrl().StartAccompany(filePath, loopBack, loopCount);

	}

	/**
	 * 结束伴奏
	 * @param context
	 */
	public void stopAccompany(final Context context) {
		Log.i(TAG, "stopAccompany");
		ITMGContext.GetInstance(context).GetAudioEffectCtrl().StopAccompany(1);
	}

	/**
	 * 伴奏是否播放完成
	 * @param context
	 */
	public boolean isAccompanyPlayEnd(final Context context) {
		// Sent back by sendMessage under code 139 with key "isEnd".
		return ITMGContext.GetInstance(context).GetAudioEffectCtrl().IsAccompanyPlayEnd();
	}

	/**
	 * 暂停伴奏
	 * @param context
	 */
	public void pauseAccompany(final Context context) {
		ITMGContext.GetInstance(context).GetAudioEffectCtrl().PauseAccompany();
	}

	/**
	 * 继续伴奏
	 * @param context
	 */
	public void resumeAccompany(final Context context) {
		ITMGContext.GetInstance(context).GetAudioEffectCtrl().ResumeAccompany();
	}

	/**
	 * 设置伴奏音量
	 * @param context
	 * @param volume
	 */
	public void setAccompanyVolume(final Context context, final int volume) {
		ITMGContext.GetInstance(context).GetAudioEffectCtrl().SetAccompanyVolume(volume);
	}

	/**
	 * 获取伴奏音量
	 * @param context
	 * @return
	 */
	public int getAccompanyVolume(final Context context) {
		return ITMGContext.GetInstance(context).GetAudioEffectCtrl().GetAccompanyVolume();
	}

	/**
	 * 设置当前进度
	 * @param context
	 * @param time
	 */
	public void setAccompanyFileCurrentPlayedTimeByMs(final Context context, final int time) {
		ITMGContext.GetInstance(context).GetAudioEffectCtrl().SetAccompanyFileCurrentPlayedTimeByMs(time);
	}

	@Override
	public <T> boolean sendMessage(Context context, String action, Bundle params, UnionCallback<T> callback) {
		Log.d(TAG, "gme receive message>>>>>>>>>"+action);
		switch(action) {
			case "enterRoom"://进入房间
				enterRoom(context, (UnionCallback<String>) callback, params);
				break;
			case "switchRoom":
				switchRoom(context, params);
				break;
			case "startRoomSharing":
				startRoomSharing(context, params);
				break;
			case "stopRoomSharing":
				stopRoomSharing(context);
				break;
			case "exitRoom"://退出房间
				exitRoom(context);
				break;
			case "isRoomEntered"://返回房间进出状态
				isRoomEntered(context, (UnionCallback<Boolean>) callback);
				break;
			case "changeRoomType"://改变房间类型
				// The engine's return code is dropped here; the change is reported by the
				// room-type-change event.
				changeRoomType(context, params.getInt("roomType"));
				break;
			case "getRoomType":
				onExtraData(MSG_ON_ITMG_EVENT_ID_GET_ROOM_TYPE, Int2Json("roomType", getRoomType(context)));
				break;
			case "enableMic":
				enableMic(context, params.getBoolean("isEnabled"));
				break;
			case "getMicLevel":
				onExtraData(MSG_ON_ITMG_EVENT_ID_GET_MIC_LEVEL, Int2Json("level", getMicLevel(context)));
				break;
			case "getMicState":
				onExtraData(MSG_ON_ITMG_EVENT_ID_GET_MIC_STATE, Int2Json("state", getMicState(context)));
				break;
			case "setMicVolume":
				setMicVolume(context, params.getInt("volume"));
				break;
			case "getMicVolume":
				onExtraData(MSG_ON_ITMG_EVENT_ID_GET_MIC_VOLUME, Int2Json("volume", getMicVolume(context)));
				break;
			case "enableAudioCaptureDevice":
				enableAudioCaptureDevice(context, params.getBoolean("isEnabled"));
				break;
			case "isAudioCaptureDeviceEnabled":
				onExtraData(MSG_ON_ITMG_EVENT_ID_IS_AUDIO_CAPTURE_ENABLED, Bool2Json("isEnabled", isAudioCaptureDeviceEnabled(context)));
				break;
			case "enableAudioSend":
				enableAudioSend(context, params.getBoolean("isEnabled"));
				break;
			case "isAudioSendEnabled":
				onExtraData(MSG_ON_ITMG_EVENT_ID_IS_AUDIO_SEND_ENABLED, Bool2Json("isEnabled", isAudioSendEnabled(context)));
				break;
			case "getSendStreamLevel":
				onExtraData(MSG_ON_ITMG_EVENT_ID_GET_SEND_STREAM_LEVEL, Int2Json("level", getSendStreamLevel(context)));
				break;
			case "getRecvStreamLevel":
				// The reply repeats the level under the openId key and under "level" and has no
				// "result" field: openId "u1" with level 3 gives {"u1":3,"level":3}.
				int level = getRecvStreamLevel(context, params.getString("openId"));
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put(params.getString("openId"),level);
					jsonObject.put("level",level);
					onExtraData(MSG_ON_ITMG_EVENT_ID_GET_RECV_STREAM_LEVEL, jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case "enableSpeaker":
				enableSpeaker(context, params.getBoolean("isEnabled"));
				break;
			case "getSpeakerState":
				onExtraData(MSG_ON_ITMG_EVENT_ID_GET_SPEAKER_STATE, Int2Json("state", getSpeakerState(context)));
				break;
			case "setSpeakerVolume":
				setSpeakerVolume(context, params.getInt("volume"));
				break;
			case "getSpeakerVolume":
				onExtraData(MSG_ON_ITMG_EVENT_ID_GET_SPEAKER_VOLUME, Int2Json("volume", getSpeakerVolume(context)));
				break;
			case "getSpeakerLevel":
				onExtraData(MSG_ON_ITMG_EVENT_ID_GET_SPEAKER_LEVEL, Int2Json("level", getSpeakerLevel(context)));
				break;
			case "enableLoopBack":
				enableLoopBack(context, params.getBoolean("isEnabled"));
				break;
			case "enableAudioPlayDevice":
				enableAudioPlayDevice(context, params.getBoolean("isEnabled"));
				break;
			case "isAudioPlayDeviceEnabled":
				onExtraData(MSG_ON_ITMG_EVENT_ID_IS_AUDIO_PLAY_DEVICE_ENABLED, Bool2Json("isEnabled", isAudioPlayDeviceEnabled(context)));
				break;
			case "enableAudioRecv":
				enableAudioRecv(context, params.getBoolean("isEnabled"));
				break;
			case "isAudioRecvEnabled":
				onExtraData(MSG_ON_ITMG_EVENT_ID_IS_ENABLE_AUDIO_RECV, Bool2Json("isEnabled", isAudioRecvEnabled(context)));
				break;
			case "subscribeRoomQualityEvent":
				subscribeRoomQualityEvent();//订阅房间质量监听
				break;
			case "unSubscribeRoomQualityEvent":
				unSubscribeRoomQualityEvent();//解注册
				break;
			case "addAudioBlackList":
				onExtraData(MSG_ON_ITMG_EVENT_ID_ADD_BLACK_LIST, Int2Json("result", addAudioBlackList(context, params.getString("openId"))));
				break;
			case "removeAudioBlackList":
				onExtraData(MSG_ON_ITMG_EVENT_ID_REMOVE_BLACK_LIST, Int2Json("result", removeAudioBlackList(context, params.getString("openId"))));
				break;
			case "startAccompany":
				startAccompany(context, params);
				break;
			case "stopAccompany":
				stopAccompany(context);
				break;
			case "pauseAccompany":
				pauseAccompany(context);
				break;
			case "resumeAccompany":
				resumeAccompany(context);
				break;
			case "setAccompanyVolume":
				setAccompanyVolume(context, params.getInt("volume"));
				break;
			case "setAccompanyPlayedTime":
				setAccompanyFileCurrentPlayedTimeByMs(context, params.getInt("time"));
				break;
			case "getAccompanyVolume":
				onExtraData(MSG_ON_ITMG_EVENT_ID_ACCOMPANY_VOLUME, Int2Json("volume", getAccompanyVolume(context)));
				break;
			case "isAccompanyPlayEnd":
				onExtraData(MSG_ON_ITMG_EVENT_ID_ACCOMPANY_IS_PLAY_END, Bool2Json("isEnd", isAccompanyPlayEnd(context)));
				break;

			case "onResume":
				onResume(context);
				break;
			case "onPause":
				onPause(context);
				break;
			case "onDestroy":
				onDestroy(context);
				break;

			// Unknown actions are logged and produce no callback.
			default:
				Log.w(TAG,"action="+action+" is unkown.");
				break;
		}
		return false;
	}
	
	/**
	 * Builds {"result":0,key:value}; ("volume",80) gives {"result":0,"volume":80}. With key
	 * "result" the value replaces the 0, so a blacklist return of 7 gives {"result":7}. It returns
	 * "" if building the JSON throws.
	 */
	public String Int2Json( String key, int value) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("result", 0);
			jsonData.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return jsonData.toString();
	}

	/**
	 * Same layout as Int2Json with a boolean value: ("isEnabled",true) gives
	 * {"result":0,"isEnabled":true}.
	 */
	public String Bool2Json( String key, boolean value) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("result", 0);
			jsonData.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return jsonData.toString();
	}



}
