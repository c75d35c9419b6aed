/*
 * Exposes JavaScript-callable methods to a page and forwards each call to the main thread as a
 * Message whose what code picks the action. The actions are logging an analytics event, closing
 * the dialog, or passing a result code and the page's data string to the callback. The bridge
 * keeps the dialog that was current at construction, so close requests pop the dialog stack only
 * while that same dialog is still on top.
 */
package com.nd.overseas.mvp.view.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.analy.EventBody;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LogDebug;

public class JsBridge {
    private WebView webView;
    private Context context;
    private NdCallbackListener<String> callback;
    /**
     * Snapshot taken in the constructor and never updated afterwards.
     */
    private BaseDialog dialog;

    // JS 回调在非主线程执行，统一切换到主线程处理
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes and results: 0 logs an event; 1 closes and reports -12; 2 reports 0; 3 closes
            // and reports 106; 4 reports 109; 5 reports 110; 6 reports 111; unknown codes are
            // ignored. Payloads go through String.valueOf, so a null from JavaScript arrives as
            // the text "null".
            switch (msg.what) {
                // 提交事件埋点
                case 0:
                    // The cast holds because only submitEvent sends code 0, and it always attaches
                    // an EventBody.
                    EventBody body = (EventBody) msg.obj;
                    AnalyticsHelper.customEvent(context, body.getEventCode(), body.getEventName(), body.getExtr(), body.getCategory());
                    break;

                // 关闭SDK
                case 1:
                    // 确保是同一个dialog，再关闭，否则关闭的是当前的dialog，而不是JS调closeSDK时对应的dialog，这会导致错乱
                    if (dialog == DialogManager.getCurrent()) {
                        DialogManager.back();

                        // The result is reported only after the dialog was popped; if another
                        // dialog is on top, the request is dropped and the callback never fires.
                        if (callback != null) {
                            callback.callback(-12, "");
                        }
                    }
                    break;

                case 2:
                    if (callback != null) {
                        callback.callback(0, String.valueOf(msg.obj));
                    }
                    break;

                case 3:
                    // 确保是同一个dialog，再关闭
                    if (dialog == DialogManager.getCurrent()) {
                        DialogManager.back();

                        // As with code 1, this is reported only when the pop actually happened.
                        if (callback != null) {
                            callback.callback(106, "");
                        }
                    }
                    break;

                case 4:
                    if (callback != null) {
                        callback.callback(109, String.valueOf(msg.obj));
                    }
                    break;

                case 5:
                    if (callback != null) {
                        callback.callback(110, String.valueOf(msg.obj));
                    }
                    break;

                // 用户注销成功
                case 6:
                    if (callback != null) {
                        callback.callback(111, String.valueOf(msg.obj));
                    }

                default:
                    break;
            }
        }
    };

    /**
     * Construct this while the dialog hosting the page is current, because that dialog is captured
     * here; analytics and logs use the WebView's context.
     */
    public JsBridge(WebView webView, NdCallbackListener<String> callback) {
        this.webView = webView;
        this.context = webView.getContext();
        this.callback = callback;
        dialog = DialogManager.getCurrent();
    }

    @JavascriptInterface
    public void submitEvent(String category, String eventCode, String eventName, String extr) {
        Message msg = Message.obtain();
        msg.what = 0;
        // JavaScript passes category first, but EventBody takes it last; the handler reads the
        // fields back by getter, so the reordering matters only in this constructor call.
        EventBody body = new EventBody(eventCode, eventName, extr, category);
        msg.obj = body;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void closeSdkDialog() {
        // No payload is needed, so an empty message with code 1 is enough.
        handler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void successHandle(String data) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void confirmResult() {
        Message msg = Message.obtain();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void getGraphicVerificationCodeInitData(String data) {
        // The raw data is logged before it is forwarded, and it is logged again after conversion.
        LogDebug.d("", "getGraphicVerificationCodeInitData data:" + data, context);
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void verifyGraphicVerificationCodeCallback(String data) {
        LogDebug.d("", "verifyGraphicVerificationCodeCallback data:" + data, context);
        Message msg = Message.obtain();
        msg.what = 5;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void cancellationSuccess(String data) {
        LogDebug.d("", "cancellationSuccess data:" + data, context);
        Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = data;
        handler.sendMessage(msg);
    }
}
