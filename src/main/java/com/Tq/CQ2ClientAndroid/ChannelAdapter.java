/*
 * Static bridge between the native engine and UnionGameSDK. init stores the Activity in sContext
 * and picks an app id by region; most later calls pass sContext to the SDK or to AccountLogin,
 * AccountForeground and AccountProof, so init has to run first. Lifecycle, login, logout and exit
 * calls are forwarded, and results go back to native through RelayNative. Payment builds a
 * UnionPayInfo and charges it. Binding, verification, login-type queries and account cancellation
 * are sent as Intent actions through UnionGameSDK.extraAction, and their callbacks log result
 * codes or forward data to native. bInitSDK, bInitToLogin, sContext and m_nInitCode are shared
 * with ChannelInitCallback, which writes them when the SDK reports its init result.
 */
package com.Tq.CQ2ClientAndroid;

import android.app.Activity;
import android.content.Intent;

import com.Tq.C3Engine.RelayNative;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionPayInfo;

import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAdapter {

    /**
     * Set to true by ChannelInit as soon as init is started, and again by ChannelInitCallback when
     * the SDK reports code 0.
     */
    public  static boolean bInitSDK = false;
    /**
     * When this is true at ChannelInit time, or when the init callback reports success,
     * ChannelLogin is started.
     */
    public  static boolean bInitToLogin = false;
    /**
     * Stays null until init runs. ChannelExit casts it to CQ2ClientActivity, and getActivityExtra
     * and getCustomerUrl read the package name and resources from it.
     */
    static Activity sContext;
    /**
     * Fixed value returned by GetChannelId; nothing in this class changes it.
     */
    private static int m_nChannelId = 1090;
    /**
     * Default app id, which init overwrites from the region code.
     */
    private static String m_strAppId = "302001";
    /**
     * Region and currency are copied into every UnionPayInfo by ChannelPayment; neither is changed
     * in this class.
     */
    private static String m_strRegion="";
    private static String m_strCurrency="USD";
    /**
     * Becomes 1 after ChannelInitCallback receives code 0, and 0 for any other code; until then it
     * keeps its initial 0.
     */
    static int m_nInitCode = 0;

    /**
     * "AR" and "SP" each map to their own app id, and every other region falls back to the
     * default. Comparing from the literal side means a null region takes the default branch
     * instead of throwing.
     */
    public static void init(Activity context, String strRegion) {
        sContext = context;

        if("AR".equals(strRegion)) {
            m_strAppId = "302003";
        } else if ("SP".equals(strRegion)) {
            m_strAppId = "302005";
        } else {
            m_strAppId = "302001";
        }
    }

    public static int GetChannelId() {
        return m_nChannelId;
    }

    public static String GetAppId() {
        return m_strAppId;
    }

    /**
     * Read this after the SDK's asynchronous init callback has fired; before that it is always 0.
     */
    public static int GetInitResult() {
        return m_nInitCode;
    }

    /**
     * Starts the union SDK's init (its result lands in ChannelInitCallback), marks the SDK as
     * initialised and tells native with status 1. If a login was requested before init finished
     * (bInitToLogin), it starts now. Always returns true.
     */
    public static boolean ChannelInit() {
        UnionGameSDK.init(sContext, new ChannelInitCallback());
        bInitSDK = true;
        RelayNative.nativeChannelCommonSdkOnInit(1);
        if (bInitToLogin) {
            ChannelLogin();
        }
        return true;
    }

    /**
     * Delegates to AccountLogin with the stored Activity, so it needs init to have run.
     */
    public static void ChannelLogin(){
        AccountLogin.login(sContext);
    }

    public static void ChannelLoginOther() {

    }

    /**
     * Native is told logout succeeded, with status 1, right after the SDK call, without waiting
     * for any SDK result.
     */
    public static void ChannelLogout(){
        UnionGameSDK.logout(sContext);
        RelayNative.nativeChannelCommonSdkOnLogout(1);
    }

    /**
     * The SDK decides whether to exit. True closes the app; false, or no answer, shows hint box 1. Both
     * branches need sContext to be a CQ2ClientActivity.
     */
    public static void ChannelExit() {
        UnionGameSDK.exitGame(sContext, new UnionCallback<Boolean>() {
            @Override
            public void callback(int i, Boolean aBoolean) {
                if (Boolean.TRUE.equals(aBoolean)) {
                    ((CQ2ClientActivity) sContext).exitApp();
                } else {
                    ((CQ2ClientActivity) sContext).onHintBox(1);
                }
            }
        });
    }

    /**
     * Start, restart and stop go straight to UnionGameSDK, while pause, resume and destroy are
     * routed through AccountForeground.
     */
    public static void ChannelonStart() {
        UnionGameSDK.onStart(sContext);
    }

    public static void ChannelonRestart() {
        UnionGameSDK.onRestart(sContext);
    }

    public static void ChannelonPause() {
        AccountForeground.paused(sContext);
    }

    public static void ChannelonStop() {
        UnionGameSDK.onStop(sContext);
    }

    public static void ChannelonDestroy() {
        AccountForeground.destroyed(sContext);
    }

    public static void ChannelonResume() {
        AccountForeground.resumed(sContext);
    }

    /**
     * Forwards the request code, result code and Intent to the SDK unchanged, together with the
     * stored Activity.
     */
    public static void ChannelonActivityResult(int requestCode, int resultCode, Intent data) {
        UnionGameSDK.onActivityResult(sContext, requestCode, resultCode, data);
    }

    public static void ChannelonNewIntent(Intent intent) {
        UnionGameSDK.onNewIntent(sContext, intent);
    }

    /**
     * Account switching is delegated to AccountLogin with the stored Activity.
     */
    public static void ChannelSwitchAccount() {
        AccountLogin.switchAccount(sContext);
    }

    /**
     * Returns a random UUID in 8-4-4-4-12 hex groups; it is separate from the orderId that
     * ChannelPayment builds.
     */
    public static String getRandOrderCode() {
        return UUID.randomUUID().toString();
    }

    /**
     * strName fills both productName and description, and strOrder fills both extra and roleId.
     * amount is price times count: nAmount 499 with nCount 2 gives 998.
     */
    public static void ChannelPayment(String strIngotsId, String strName, String strOrder, int nAmount, int nCount, int nServerId) {
        UnionPayInfo info = new UnionPayInfo();
        try {

            info.productName = strName;
            info.description = strName;
            info.extra = strOrder;

            info.region = m_strRegion;
            info.currency = m_strCurrency;
            info.productId = strIngotsId;
            info.price = nAmount;
            info.count = nCount;
            info.amount = info.price * info.count;
            info.roleId = strOrder;
            info.serverId = Integer.toString(nServerId);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The order id is the millisecond time followed by a random number from 0 to 999 with no
        // padding; for example, time 1234567890123 and random 42 give 123456789012342.
        String orderId = "" + System.currentTimeMillis() + new Random().nextInt(1000);
        info.orderId = orderId;
        BaseCode.LogMsg("===ChannelPayment orderId=" + orderId);
        // Only code 0 is forwarded to native, as pay status 1; every other code gets no native
        // call here.
        UnionGameSDK.charge(sContext, info,new UnionCallback<String>() {
            @Override
            public void callback(int code, String msg) {
                if (code == 0) {
                    RelayNative.nativeChannelCommonSdkOnPay(1);
                }
            }
        });
    }

    public static void ChannelSendMessage(String strTxt) {

    }

    /**
     * All seven arguments are ignored; the only effect is AshveilBranding.hide on the stored
     * Activity.
     */
    public static void ChannelSendUserInfo(String userid,
                                           String roleid,
                                           String level,
                                           String rolename,
                                           String strServerName,
                                           String strServerId,
                                           String strParam) {
        AshveilBranding.hide(sContext);
    }

    /**
     * Sends the OPEN_ACCOUNT_CANCELLATION action with url, language, cooperation and gameType
     * extras. The callback is empty, so native receives no outcome from this call.
     */
    public static void LogOff(String strUrl, String strCoop, String strGameTpy, String strLang) {
        Intent intent = new Intent();
        intent.setAction("OPEN_ACCOUNT_CANCELLATION");
        String strURL2 = strUrl;
        intent.putExtra("url", strURL2);
        intent.putExtra("language", strLang);
        intent.putExtra("cooperation", strCoop);
        intent.putExtra("gameType", strGameTpy);

        BaseCode.LogMsg("strUrl =" + strURL2 + "strCoop =" + strCoop + "strGameTpy =" + strGameTpy + "strLang =" + strLang);
        UnionGameSDK.extraAction(sContext, intent, new UnionCallback<String>() {
            @Override
            public void callback(int i, String s) {

            }
        });
    }

    /**
     * Only logs the id; it is neither stored nor passed to the SDK.
     */
    public static void SetChannelServerID(String strServerID) {
        BaseCode.LogMsg("strServerID:" + strServerID);
    }

    /**
     * Delegates the token request to AccountProof with the stored Activity.
     */
    public static void GetUnionToken() {
        AccountProof.request(sContext);
    }

    /**
     * Builds the gameParam JSON for bind and verify actions. Channel 1 keeps cooperation 1187 and
     * sets game type 724. Channel 2 keeps 1187 and sets 489. Any other channel switches
     * cooperation to 114 and keeps game type 104. Language is fixed to en_us and client type to 2.
     * If anything in the try throws, the result is "{}".
     */
    public static String getGameParam(String clientGuid,String roleId,int gameArea,int serverId){
        try {
            int channelId = CQ2ClientActivity.Instance().GetChannel();
            int Cooperation = 1187;
            int GameType = 104;

            if (channelId == 1) {
                GameType = 724;
            } else if (channelId == 2) {
                GameType = 489;
            } else {
                Cooperation = 114;
            }

            JSONObject gameParamObj = new JSONObject();
            gameParamObj.put("ClientGuid", clientGuid);
            gameParamObj.put("Cooperation", Cooperation);
            gameParamObj.put("GameType", GameType);
            gameParamObj.put("Language", "en_us");
            gameParamObj.put("GameArea", gameArea);
            gameParamObj.put("ServerId", serverId);
            gameParamObj.put("RoleId", roleId);
            gameParamObj.put("ClientType", 2);
            return gameParamObj.toString();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return "{}";
    }

    /**
     * Built by string concatenation, so every value, numbers included, comes out as a quoted
     * string. For example, roleId r1, serverId 3, itemId 10 and number 2 give "ServerId":"3",
     * "RoleId":"r1", "ItemId":"10", "Amount":"2". It needs sContext for the package name.
     */
    public static String getActivityExtra(String roleId, int serverId,int itemId, int number) {
        String gifData = "{\"ActCode\":\"MONTH_THIRD_ACCOUNT_BIND\",\"ServerId\":\"" + serverId + "\", \"RoleId\": \"" + roleId + "\", \"ItemId\": \"" + itemId + "\", \"Amount\": \"" + number + "\", "
                + "\"PackageName\" :\"" + sContext.getPackageName() + "\"}";
        return gifData;
    }

    /**
     * Sends OPEN_BIND_THIRD_PLATFORM_DIALOG with the customer URL, the gameParam JSON and the
     * activity extra. isStaging is only passed on to getCustomerUrl.
     */
    public static void doThirdBind(String roleId, int gameArea, int serverId, boolean isStaging, int itemId, int number) {

        Intent intent = new Intent("OPEN_BIND_THIRD_PLATFORM_DIALOG");
        // The client guid is just the current millisecond time as text.
        String clientGuid = String.valueOf(System.currentTimeMillis());
        intent.putExtra("url", getCustomerUrl(isStaging));

        String gameParam = getGameParam(clientGuid,roleId,gameArea,serverId);
        String activityExtra = getActivityExtra(roleId,serverId,itemId, number);
        intent.putExtra("gameParam", gameParam);
        intent.putExtra("activityExtra", activityExtra);
        BaseCode.LogMsg("doThirdBind gameParam:" + gameParam);
        BaseCode.LogMsg("doThirdBind activityData:" + activityExtra);

        UnionGameSDK.extraAction(sContext, intent, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                // Code 4, logged as bind success, calls doThirdGetBinds so native receives the
                // updated bind list. Codes 7 and -5 are only logged, and other codes are ignored.
                if (code == 4) {
                    BaseCode.LogMsg("doThirdBind BIND Success");
                    doThirdGetBinds();
                } else if (code == 7) {
                    BaseCode.LogMsg("doThirdBind BIND Success award success");
                } else if (code == -5) {
                    BaseCode.LogMsg("doThirdBind BIND failed");
                }
            }
        });
    }//doThirdBind

    /**
     * On code 0, reports the bound platforms to native as comma-joined thirdType values with a
     * trailing comma; for example, [{"thirdType":3},{"thirdType":5}] becomes "3,5,". An empty
     * array sends "", and an entry without thirdType contributes 0 through optInt.
     */
    public static void doThirdGetBinds(){
        Intent intent = new Intent("GET_HAS_BIND_THIRD_PLATFORM_LIST");
        UnionGameSDK.extraAction(sContext, intent, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                if (code == 0) {
                    BaseCode.LogMsg(String.format("doThirdGetBinds success:%s", data));
                    String strBinds = "";

                    try {
                        JSONArray temp2 = new JSONArray(data);
                        if (temp2.length() == 0)
                        {
                            RelayNative.nativeChannelCommonSdkBinds("");
                            return;
                        }

                        if (temp2.length() == 0)
                        {
                            RelayNative.nativeChannelCommonSdkBinds("");
                            return;
                        }

                        String bind_plats[] = new String[temp2.length()];
                        int thirdType[] = new int[temp2.length()];
                        for (int i = 0; i < temp2.length(); ++i) {
                            JSONObject jo = temp2.getJSONObject(i);
                            int thirdTpy = jo.optInt("thirdType");
                            BaseCode.LogMsg(String.format("doThirdGetBinds substring:%d", thirdTpy));

                            strBinds = strBinds + thirdTpy + ",";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BaseCode.LogMsg(String.format("doThirdGetBinds strBinds:%s", strBinds));
                    RelayNative.nativeChannelCommonSdkBinds(strBinds);
                } else {
                    // A non-zero code is only logged, and native gets no bind list.
                    BaseCode.LogMsg(String.format("doThirdGetBinds faild:%d", code));
                }
            }
        });
    }

    /**
     * Takes the same inputs as doThirdBind plus thirdType, which is sent as thirdPlatformType with
     * OPEN_THIRD_PLATFORM_INFO. The callback only logs codes 5, 8, 6 and -5 and never notifies
     * native.
     */
    public static void doThirdVerify(String roleId, int gameArea, int serverId, boolean isStaging, int thirdType, int itemId, int number) {
        Intent intent = new Intent("OPEN_THIRD_PLATFORM_INFO");
        String clientGuid = String.valueOf(System.currentTimeMillis());

        intent.putExtra("thirdPlatformType", thirdType);
        intent.putExtra("url", getCustomerUrl(isStaging));
        String gameParam = getGameParam(clientGuid,roleId,gameArea,serverId);
        String activityExtra = getActivityExtra(roleId,serverId,itemId, number);
        intent.putExtra("gameParam", gameParam);
        intent.putExtra("activityExtra", activityExtra);
        BaseCode.LogMsg("doThirdVerify gameParam:" + gameParam);
        BaseCode.LogMsg("doThirdVerify activityData:" + activityExtra);

        UnionGameSDK.extraAction(sContext, intent, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                if (code == 5) {
                    BaseCode.LogMsg("doThirdVerify Verity Success");
                } else if (code == 8) {
                    BaseCode.LogMsg("doThirdVerify Verity award");
                } else if (code == 6) {
                    BaseCode.LogMsg("doThirdVerify unbind faild");
                } else if (code == -5) {
                    BaseCode.LogMsg("doThirdVerify failde");
                }
            }
        });
    }

    /**
     * On code 0, data is parsed as an int and passed to native. Integer.parseInt throws
     * NumberFormatException if data is null or not a plain integer, and native then receives
     * nothing.
     */
    public static void doGetLoginTpy(){
        Intent intent = new Intent();
        intent.setAction("GET_THIRD_PLATFORM_TYPE");
        UnionGameSDK.extraAction(sContext, intent, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                if(code==0){
                    BaseCode.LogMsg("doGetLoginTpy Success data = "+data);
                    RelayNative.nativeChannelCommonSdkLoginTpy(Integer.parseInt(data));
                } else {
                    BaseCode.LogMsg("doGetLoginTpy faild");
                }
            }
        });
    }

    /**
     * Reads the customer_url string resource from sContext; the result is the same whatever
     * isStaging is.
     */
    public static String getCustomerUrl(boolean isStaging){
        String custURL = sContext.getString(R.string.customer_url);
        return custURL;
    }
}
