/*
 * Connects a web view's JavaScript bridge to native actions: each registered handler name maps to
 * work on the view, the activity, system intents or helper utilities. registerHandlers must be
 * called with the bridge web view before the page can reach any of them. Most handlers parse the
 * JSON string sent from the page and answer at once through the CallBackFunction they receive.
 * File choosing and screenshots take two steps: the handler stores its callback in
 * curCallBackFunction, and onActivityResult answers later with the same callback. The screenshot
 * step also starts and binds ScreenShotService, which onActivityResult unbinds and stops, and the
 * orientation read at construction is put back by setOriginalOrientation.
 */
package com.nd.browser.mvp.presenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.nd.browser.inner.NDBrowserCore;
import com.nd.browser.jsbridge.BridgeHandler;
import com.nd.browser.jsbridge.CallBackFunction;
import com.nd.browser.jsbridge.IBridgeWebView;
import com.nd.browser.logic.LogicCallBack;
import com.nd.browser.logic.LogicHandler;
import com.nd.browser.manager.DialogManager;
import com.nd.browser.mvp.presenter.ipresenter.IBrowserPresenter;
import com.nd.browser.mvp.view.BrowserDialog;
import com.nd.browser.mvp.view.iview.IBrowserView;
import com.nd.browser.sdk.Config;
import com.nd.browser.service.ScreenShotService;
import com.nd.browser.util.MyUtils;
import com.nd.browser.util.PhotoUtils;
import com.nd.browser.util.PictureLoader;
import com.nd.browser.util.PictureUtils;
import com.nd.browser.util.ScreenShotHelper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowserPresenter implements IBrowserPresenter {
    private static final String TAG = "BaseWebPresenter";
    protected IBrowserView mView;
    private ServiceConnection mScreenShotConnection;
    private Intent mScreenshotServiceIntent;
    /**
     * onActivityResult treats a result carrying this request code as the answer to the
     * screen-capture permission request.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 0X1001;
    /**
     * Pending callback shared by the chooseFile and screenshot handlers; a newer request of either
     * kind overwrites it, so only the latest one is answered in onActivityResult.
     */
    private CallBackFunction curCallBackFunction;
    private int originalOrientation;
    private Activity mActivity;

    public BrowserPresenter(IBrowserView webview) {
        this.mView = webview;
        // Read once here so setOriginalOrientation can restore this value however the orientation
        // changes later.
        originalOrientation = mView.getActivityContext().getRequestedOrientation();

        mActivity = mView.getActivityContext();
    }

    /**
     * Registration order is fixed: built-in names first, then every name from NDBrowserCore's
     * logic map, then the remaining built-ins from openNativeHandle to uninstallApk.
     */
    public void registerHandlers(final IBridgeWebView webView) {
        //注册默认BridgeHandler
        webView.setDefaultHandler(new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Messages with no registered name get an empty-string reply.
                function.onCallBack("");
            }
        });
        //注册获取客户端信息BridgeHandler
        webView.registerHandler("getDeviceInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Without a callback nothing is built, because the result can only be returned
                // through it.
                if (callBackFunction != null) {
                    //返回格式为js期望的格式
                    try {
                        JSONObject jsonObject = new JSONObject();
                        Config config = mView.getConfig();
                        // UniDeviceId and UniToken are left out when the config is null or the
                        // value is empty, so the page has to treat both keys as optional.
                        if (config != null&& !TextUtils.isEmpty(config.getUniDeviceId())) {
                            jsonObject.put("UniDeviceId", config.getUniDeviceId());
                        }
                        if (config != null&&!TextUtils.isEmpty(config.getUniToken())) {
                            jsonObject.put("UniToken", config.getUniToken());

                        }
                        jsonObject.put("Platform", "Android");
                        // This is the numeric API level, for example 29, not the release name.
                        jsonObject.put("SystemVersion", Build.VERSION.SDK_INT);
                        jsonObject.put("AppVersion", MyUtils.getVersionName(mActivity));
                        jsonObject.put("NetEnv", MyUtils.getNetWorkState(mActivity));

                        // Any exception while building the object skips this line, so the page
                        // then gets no reply at all.
                        callBackFunction.onCallBack(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        });
        //显示loading
        webView.registerHandler("showLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                mView.showLoading();

            }
        });
        //关闭loading
        webView.registerHandler("hideLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                mView.hideLoading();
            }
        });
        //前进
        webView.registerHandler("forward", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // With no forward history nothing happens, and no reply is sent either way.
                if (mView.getWebView().canGoForward()) {
                    mView.getWebView().goForward();
                }
            }
        });
        //返回
        webView.registerHandler("back", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                if (mView.getWebView().canGoBack()) {
                    mView.getWebView().goBack();
                }
            }
        });
        //关闭页面
        webView.registerHandler("closePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                DialogManager.back();
            }
        });
        //当前页面打开url
        webView.registerHandler("open", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    JSONObject param = new JSONObject(data);
                    if (param.has("url")) {
                        String url = param.getString("url");
                        if (!url.startsWith("https://") && !url.startsWith("http://")) {
                            //校验http前缀
                            url = "http://" + url;
                        }
                        // Neither the success path nor the missing-url or parse-error paths call
                        // the callback.
                        mView.getWebView().loadUrl(url);
                    } else {
                        Log.e(TAG, "open:param have not url");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "open:" + e.getMessage());
                }
            }
        });
        //弹窗打开url
        webView.registerHandler("openTarget", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    JSONObject param = new JSONObject(data);
                    if (param.has("url")) {
                        String url = param.getString("url");
                        if (!url.startsWith("https://") && !url.startsWith("http://")) {
                            //校验http前缀
                            url = "http://" + url;
                        }
                        // The class, the parameter-type array and the value array are passed in
                        // matching order: the fixed-up URL and the view's current Config.
                        DialogManager.showDialog(BrowserDialog.class, mActivity, new Class[]{String.class, Config.class},new Object[]{url, mView.getConfig()});
                    } else {
                        Log.e(TAG, "openTarget:param have not url");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "openTarget:" + e.getMessage());
                }
            }
        });
        //切换全屏
        webView.registerHandler("toggleFullScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                mView.toggleFullScreen();
            }
        });
        //底部菜单设置
        webView.registerHandler("toggleBottomMenu", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                mView.toggleBottomMenu();
            }
        });
        //用外部浏览器打开url
        webView.registerHandler("openOutBrowser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    JSONObject param = new JSONObject(data);
                    if (param.has("url")) {
                        String url = param.getString("url");
                        if (!url.startsWith("https://") && !url.startsWith("http://")) {
                            //校验http前缀
                            url = "http://" + url;
                        }
                        // If no app can handle the view intent, startActivity throws; the catch
                        // below only logs it.
                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(openUrlIntent);
                    } else {
                        Log.e(TAG, "openOutBrowser:param have not url");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "openOutBrowser:" + e.getMessage());
                }
            }
        });

        //注册外部调用接口
        final Map<String, LogicHandler> allLogic = NDBrowserCore.getInstance().getAllLogic();
        if (allLogic != null && !allLogic.isEmpty()) {
            Set<String> keys = allLogic.keySet();
            for (final String logicName : keys) {
                webView.registerHandler(logicName, new BridgeHandler() {

                    @Override
                    public void handler(String param, final CallBackFunction callBackFunction) {
                        final LogicHandler logicHandler = allLogic.get(logicName);
                        JSONObject jsonObject = new JSONObject();
                        // A name that is no longer in the map when called gets code 0, as a
                        // number, unlike the string codes that callbackInfo sends.
                        if (logicHandler == null) {
                            if (callBackFunction != null) {
                                try {
                                    jsonObject.put("code", 0);
                                    jsonObject.put("msg", "method don't support");
                                    callBackFunction.onCallBack(jsonObject.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // The logic handler's result is passed to the page unchanged; a null
                            // callBackFunction throws here and is caught and printed.
                            logicHandler.handler(param, new LogicCallBack() {
                                @Override
                                public void onCallBack(String data) {
                                    try {
                                        callBackFunction.onCallBack(data);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }

                    }

                });
            }

        }
        //原生调用
        webView.registerHandler("openNativeHandle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {//data为方法，参数等
                String errorTag = "openNativeHandle";
                try {
                    JSONObject param = new JSONObject(data);
                    String target = param.optString("target", "");
                    if (TextUtils.isEmpty(target)) {
                        Log.e(TAG, errorTag + ":param have not target");
                        return;
                    }
                    String methodName = param.optString("method", "");
                    if (TextUtils.isEmpty(methodName)) {
                        Log.e(TAG, errorTag + ":param have not method");
                        return;
                    }
                    JSONArray paramJson = param.optJSONArray("params");
                    // With "params" missing or empty both arrays stay null, so getMethod looks up
                    // a method with no parameters and invoke gets no arguments.
                    Class[] clsType = null;
                    Object[] objValue = null;
                    if (paramJson != null && paramJson.length() > 0) {
                        clsType = new Class[paramJson.length()];
                        objValue = new Object[paramJson.length()];
                        for (int i = 0; i < paramJson.length(); i++) {
                            JSONObject jsonObj = paramJson.getJSONObject(i);
                            clsType[i] = Class.forName(jsonObj.getString("type"));
                            // Values stay as parsed JSON types such as Integer, String or
                            // JSONObject; if one does not fit the declared type, invoke throws and
                            // the catch below logs it.
                            objValue[i] = jsonObj.get("value");
                        }
                    }
                    //反射原生方法
                    Method method = Class.forName(target).getMethod(methodName, clsType);
                    // getMethod finds only public methods; even then the call goes ahead only if
                    // the method carries the @JavascriptInterface annotation.
                    if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                        Log.e(TAG, errorTag + ":method is not marked @JavascriptInterface");
                        return;
                    }
                    //设置执行方法的权限
                    method.setAccessible(true);
                    // A null receiver means only a static method runs; an instance method makes
                    // invoke throw, which is caught below.
                    method.invoke(null, objValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, errorTag + ":" + (e != null ? e.getMessage() : ""));
                }
            }
        });
       //APP开发者动态扩展:方便开发者发送自定义消息
        webView.registerHandler("sendMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // The raw message string is forwarded; with no callback installed it is dropped
                // without a reply.
                if (NDBrowserCore.getInstance().getCallback() != null) {
                    NDBrowserCore.getInstance().getCallback().sendMessage(data);
                }
            }
        });
        //选择文件
        webView.registerHandler("chooseFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Only stores the callback; onActivityResult later passes it to PhotoUtils along
                // with the chosen result.
                curCallBackFunction = callBackFunction;
            }
        });
        //保存图片
        webView.registerHandler("saveImage", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callBackFunction) {
                try {
                    JSONObject param = new JSONObject(data);
                    // Both keys are required; otherwise only a log line is written and the page
                    // gets no reply.
                    if (param.has("url") && param.has("type")) {
                        String url = param.getString("url");
                        String type = param.getString("type");
                        PictureLoader pictureLoader = new PictureLoader(mActivity, new PictureLoader.OnLoadListener() {
                            @Override
                            public void onSuccess(Bitmap bitmap, String path) {
                                // Replies {"code":"1","msg":...,"data":path}, because callbackInfo
                                // adds msg and data only for the saveImage and screenshot types.
                                callbackInfo(callBackFunction, "1", "保存成功", path, "saveImage");
                            }

                            @Override
                            public void onFail(String msg) {
                                callbackInfo(callBackFunction, "0", "保存失败", "", "saveImage");
                                Log.e(TAG, "saveImage:" + msg);
                            }
                        });
                        // Only type "1" with a URL starting "http" is downloaded; any other
                        // combination, such as type "2", treats the url value as Base64 image
                        // data.
                        if ("1".equals(type) && url.startsWith("http")) {
                            pictureLoader.loadFromUrl(url, true);
                        } else {
                            pictureLoader.loadFromBase64(url, true);
                        }
                    } else {
                        Log.e(TAG, "saveImage: param error");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "saveImage:" + e.getMessage());
                }
            }
        });
        //截图
        webView.registerHandler("screenshot", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                // Below Lollipop the request is only logged and the callback is not kept, so the
                // page gets no reply.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Kept for onActivityResult, which answers once capture succeeds or falls
                    // back.
                    curCallBackFunction = callBackFunction;
                    //创建service
                    mScreenshotServiceIntent = new Intent(mActivity, ScreenShotService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android O the service has to be started as a foreground service.
                        mActivity.startForegroundService(mScreenshotServiceIntent);
                    } else {
                        mActivity.startService(mScreenshotServiceIntent);
                    }
                    //服务连接
                    mScreenShotConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            ScreenShotService.ScreenShotBinder myBinder = (ScreenShotService.ScreenShotBinder) iBinder;
                            // The binder is cast to ScreenShotService's binder type, then asked to
                            // begin the capture for this activity.
                            myBinder.startScreenShot(mActivity);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {

                        }
                    };
                    // BIND_AUTO_CREATE creates the service if needed, in addition to the start
                    // call above.
                    mActivity.bindService(mScreenshotServiceIntent, mScreenShotConnection, Context.BIND_AUTO_CREATE);
                } else {
                    //系统版本过低，暂不支持
                    Log.e(TAG, "screenshot: 系统版本过低，暂不支持");
                }
            }
        });
        //复制：文本、图片、url
        webView.registerHandler("copy", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    JSONObject param = new JSONObject(data);
                    if (param.has("type")) {
                        String type = param.getString("type");
                        // Types "1", "2" and "3" copy the string under "content", "image" or "url"
                        // as plain text; a missing key or an unknown type only logs and sends no
                        // reply.
                        switch (type) {
                            case "1":
                                if (param.has("content")) {
                                    String content = param.getString("content");
                                    copyText(content);
                                    // For the copy type callbackInfo sends only {"code":"1"}, with
                                    // no msg or data.
                                    callbackInfo(callBackFunction, "1", "", "", "copy");
                                }
                                break;
                            case "2":
                                if (param.has("image")) {
                                    String image = param.getString("image");
                                    copyText(image);
                                    callbackInfo(callBackFunction, "1", "", "", "copy");
                                }
                                break;
                            case "3":
                                if (param.has("url")) {
                                    String url = param.getString("url");
                                    copyText(url);
                                    callbackInfo(callBackFunction, "1", "", "", "copy");
                                }
                                break;
                            default:
                                Log.e(TAG, "copy: type param unknow");
                                break;
                        }
                    } else {
                        Log.e(TAG, "copy: type param not found");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "saveImage:" + e.getMessage());
                    // Any parse or clipboard failure replies code "0".
                    callbackInfo(callBackFunction, "0", "", "", "copy");
                }
            }
        });
        //退出应用
        webView.registerHandler("exitApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                mActivity.finish();
                // finish alone would only close this activity; System.exit(0) then ends the whole
                // process, so later calls never run.
                System.exit(0);
            }
        });
        //卸载APK
        webView.registerHandler("uninstallApk", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                uninstallApk(mActivity);
            }
        });
    }

    /**
     * code is always sent as a string, for example "1"; msg and data are added only for
     * "saveImage" and "screenshot", so a "copy" reply is just {"code":"1"}. Exceptions are printed
     * and no reply is sent.
     */
    private void callbackInfo(CallBackFunction callBackFunction, String code, String msg, String data, String type) {
        if (callBackFunction != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", code);
                if ("saveImage".equals(type) || "screenshot".equals(type))

                {
                    jsonObject.put("msg", msg);
                    jsonObject.put("data", data);
                }
                callBackFunction.onCallBack(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The text is placed on the system clipboard under the fixed label "label", replacing what was
     * there.
     */
    private void copyText(String copyStr) {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData clip = ClipData.newPlainText("label", copyStr);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * From Android O this opens the app's settings detail page instead of the uninstall screen;
     * below O it sends ACTION_DELETE for "package:<this package>".
     */
    public static void uninstallApk(Context context) {
        // 通过程序的包名创建URI
        Uri packageUri;
        Intent intent ;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
             intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            packageUri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
            intent.setData(packageUri);
        } else {
            packageUri = Uri.parse("package:" + context.getApplicationContext().getPackageName());// 卸载的程式的包名
             intent = new Intent(Intent.ACTION_DELETE, packageUri);// 创建Intent意图
        }

        context.startActivity(intent);// 通过startActivity启动卸载程序
    }

    /**
     * Uses the connection and intent set by the screenshot handler; it unbinds first, then stops
     * the started service.
     */
    private void closeScreenshotService() {
        mActivity.unbindService(mScreenShotConnection);
        mActivity.stopService(mScreenshotServiceIntent);
    }

    /**
     * Draws the view through its drawing cache, saves the bitmap under the current millisecond
     * time as its name, then frees the cache; the returned path comes from PictureUtils.
     */
    private String saveViewScreenshot(View view, Context context) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bpShoot = view.getDrawingCache();
        String path = PictureUtils.savePicture(context, bpShoot, String.valueOf(System.currentTimeMillis()), "ndbrowser screenshot");
        view.destroyDrawingCache();
        return path;
    }

    /**
     * Every result is passed to PhotoUtils first, whatever the request code, along with the
     * pending callback; only REQUEST_MEDIA_PROJECTION results enter the screenshot branch.
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        //相册选择
        PhotoUtils.onActivityResult(activity, requestCode, resultCode, data, curCallBackFunction);
        //截屏
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Both listener paths close the service before saving, so it is released whether
                // capture works or not.
                ScreenShotHelper screenShotHelper = new ScreenShotHelper(activity, resultCode, data, new ScreenShotHelper.OnScreenShotListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        closeScreenshotService();
                        String savePath = PictureUtils.savePicture(activity, bitmap, String.valueOf(System.currentTimeMillis()), "ndbrowser screenshot");
                        callbackInfo(curCallBackFunction, "1", "截图成功", savePath, "screenshot");
                    }

                    @Override
                    public void onFail(String msg) {
                        closeScreenshotService();
                        Log.d(TAG, msg);
                        //降低画质截图
                        String savePath = saveViewScreenshot(mView.getContainerView(),
                                mActivity);
                        // An empty path means the fallback save failed, so code "0" with an empty
                        // data field is sent.
                        if (!TextUtils.isEmpty(savePath)) {
                            callbackInfo(curCallBackFunction, "1", "截图成功", savePath, "screenshot");
                        } else {
                            callbackInfo(curCallBackFunction, "0", "截图失败", "", "screenshot");
                            Log.e(TAG, "screenshot fail");
                        }

                    }
                });
                screenShotHelper.startScreenShot();
                // Returns here because the listener closes the service itself; falling through
                // would close it a second time.
                return;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "用户已取消截图");
            }
            // Cancelled or other results close the service without replying to the page.
            closeScreenshotService();
        }
    }

    @Override
    public void setOriginalOrientation() {
        // Uses the orientation captured in the constructor.
        mActivity.setRequestedOrientation(originalOrientation);//还原初始方向
    }

    @Override
    public void onFileSelect(Context context, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> filePathCallbackLowSDK, String[] acceptTypes) {

        boolean isImage = false;
        if (acceptTypes != null) {
            for (int i = 0; i < acceptTypes.length; i++) {
                String acceptType = acceptTypes[i];
                if (acceptType != null && acceptType.contains("image/*")) {
                    isImage = true;
                }
            }

        }
        if (isImage) {
            // context must be an Activity; anything else throws ClassCastException here or below.
            PhotoUtils.startAlbum((Activity) context, filePathCallback, filePathCallbackLowSDK);
        } else {
            PhotoUtils.startSystemFile((Activity) context, filePathCallback, filePathCallbackLowSDK);
        }

    }

}
