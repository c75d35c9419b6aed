/*
 * Connects an IWebView to a WebView client and a Chrome client that pass page start, page finish,
 * JS dialogs, tel: links, window close and file-chooser requests back to that view. The
 * constructor registers both clients. A file-chooser request records the WebView's callback in
 * static fields and starts a system image picker under SELECT_PICTURE_CODE. The host Activity must
 * then pass its result into onActivityResult, which records an analytics event and hands the
 * chosen Uri to whichever callback was stored. Subclasses can take over URL loading by overriding
 * interceptUrl.
 */
package com.nd.union.mvp.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.union.analy.AnalyHelper;
import com.nd.union.mvp.presenter.ipresenter.IWebViewPresenter;
import com.nd.union.mvp.view.iview.IWebView;

import java.util.Objects;

/**
 * 网页事件处理
 */
public abstract class BaseWebPresenter implements IWebViewPresenter {
    private static final String TAG = "BaseWebPresenter";//网页事件处理组件

    //选择图片的事件埋点
    private static String WEB_PAGE = "Web页面";

    /**
     * Code and display name pairs for the analytics events sent when the picker opens, and when
     * the user confirms or cancels it.
     */
    private static String EVENT_CODE_SDK_WEB_SELECT_PICTURE = "sdk_web_select_picture";
    private static String EVENT_NAME_SDK_WEB_SELECT_PICTURE = "打开相册";

    private static String EVENT_CODE_SDK_WEB_SELECT_PICTURE_CONFIRM = "sdk_web_select_picture_confirm";
    private static String EVENT_NAME_SDK_WEB_SELECT_PICTURE_CONFIRM = "选择相册";

    private static String EVENT_CODE_SDK_WEB_SELECT_PICTURE_CANCEL = "sdk_web_select_picture_cancel";
    private static String EVENT_NAME_SDK_WEB_SELECT_PICTURE_CANCEL = "取消相册";

    //文件选择框的回调
    public static final int SELECT_PICTURE_CODE = 1000;
    /**
     * Static, so only the latest picker request across all presenters is answered. selectPicture
     * always stores both callbacks, and one of them is null, depending on which chooser entry
     * point called it.
     */
    private static ValueCallback<Uri> mFilePathCallbackLowSDK;
    private static ValueCallback<Uri[]> mFilePathCallback;

    protected IWebView mView;

    /**
     * Both clients are installed at construction, so page and JS events reach mView as soon as the
     * presenter exists.
     */
    public BaseWebPresenter(IWebView view) {
        mView = view;
        view.setWebClient(new WebViewClientPrivate());
        view.setWebChromeClient(new WebChromeClientPrivate());
    }

    /**
     * 选择照片
     *
     * @param activity
     */
    private static void selectPicture(Activity activity, ValueCallback<Uri[]> callback, ValueCallback<Uri> callbackLowSDK) {
        try {
            // The analytics event is logged before the picker starts, so an open is counted even
            // if starting the chooser then fails.
            AnalyHelper.customEvent(activity, WEB_PAGE, EVENT_CODE_SDK_WEB_SELECT_PICTURE, EVENT_NAME_SDK_WEB_SELECT_PICTURE, "{}");

            mFilePathCallback = callback;
            mFilePathCallbackLowSDK = callbackLowSDK;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // The result comes back to the Activity's onActivityResult under SELECT_PICTURE_CODE.
            // The Activity must forward it to this presenter, or the stored callback is never
            // answered.
            activity.startActivityForResult(Intent.createChooser(i, "choose files"), SELECT_PICTURE_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadPage(String url) {
        mView.setPageUrl(url);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult->requestCode=" + requestCode + ",resultCode=" + resultCode);
        try {
            //记录选择相册的确定和取消的埋点
            if (requestCode == SELECT_PICTURE_CODE && resultCode == Activity.RESULT_OK) {
                //记录点击确定按钮
                AnalyHelper.customEvent(activity, WEB_PAGE, EVENT_CODE_SDK_WEB_SELECT_PICTURE_CONFIRM, EVENT_NAME_SDK_WEB_SELECT_PICTURE_CONFIRM, "{}");
            } else if (requestCode == SELECT_PICTURE_CODE && resultCode == Activity.RESULT_CANCELED) {
                //记录点击取消按钮
                AnalyHelper.customEvent(activity, WEB_PAGE, EVENT_CODE_SDK_WEB_SELECT_PICTURE_CANCEL, EVENT_NAME_SDK_WEB_SELECT_PICTURE_CANCEL, "{}");
            }

            //选择图片的回调
            if (requestCode == SELECT_PICTURE_CODE) {
                // parseResult turns the result code and Intent into a Uri array, or null on
                // cancel. Below Lollipop the single Uri is read by hand and wrapped in an array
                // only when the array callback was stored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //5.0及以上
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    }
                } else {
                    //5.0以下，4.x或3.x
                    Uri result = data == null ? null : data.getData();
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
                    } else if (mFilePathCallbackLowSDK != null) {
                        mFilePathCallbackLowSDK.onReceiveValue(result);
                    }
                }
            }
        } catch (Exception oex) {
            oex.printStackTrace();
        }
    }

    @SuppressWarnings("UnusedParameters")
    protected boolean interceptUrl(WebView view, String url) {
        return false;
    }

    //WebView
    private class WebViewClientPrivate extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                // tel: links open the dialer with the number prefilled. true is returned even when
                // no Activity is available, so the WebView never tries to load the tel: URL
                // itself.
                if (url.startsWith("tel:")) {
                    //电话处理
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    Context activityContext = mView.getActivityContext();
                    if (activityContext != null) {
                        activityContext.startActivity(intent);
                    }
                    return true;
                }
            }

            if (interceptUrl(view, url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Progress is shown on page start and hidden on page finish. onPageFinish is told
            // after the progress indicator is hidden.
            super.onPageStarted(view, url, favicon);
            //显示进度条
            mView.showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //隐藏进度条
            mView.hideLoading();
            //网页加载完成
            mView.onPageFinish(view);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * 接收HTTP错误响应
         *
         * @param view
         * @param request
         * @param errorResponse
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            int errorCode = 0;
            String url = null;
            String error = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request != null) {
                    Uri uri = request.getUrl();
                    if (uri != null) {
                        url = "网页加载异常" + '\n' + uri.getPath();
                    }
                }
                if (errorResponse != null) {
                    errorCode = errorResponse.getStatusCode();
                    error = errorResponse.getReasonPhrase();
                }
            }
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("SSL Certificate Error");
                String message = "SSL Certificate error. Do you want to continue anyway?";
                // Picks a message for the primary error. Codes not listed keep the generic text.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid. Do you want to continue anyway?";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired. Do you want to continue anyway?";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch. Do you want to continue anyway?";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted. Do you want to continue anyway?";
                        break;
                    default:
                        break;
                }
                builder.setMessage(message);
                // Both buttons call handler.cancel, so the request that hit the certificate error
                // is not loaded whichever button is chosen.
                builder.setPositiveButton(view.getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(view.getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                // If the dialog cannot be built or shown, the handler is still answered with
                // cancel.
                handler.cancel();
            }
        }


        /**
         * 接收失败的异常
         *
         * @param view
         * @param request
         * @param error
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            int errorCode = 0;
            String url = null;
            String errorMsg = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request != null) {
                    Uri uri = request.getUrl();
                    if (uri != null) {
                        url = "网页加载异常" + '\n' + uri.getPath();
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (error != null) {
                    errorCode = error.getErrorCode();
                    String s = Objects.toString(error.getDescription());
                    errorMsg = s;
                }
            }
        }
    }

    //Web框架事件
    private class WebChromeClientPrivate extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }


        /**
         * js的alert的处理
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // setCancelable(false) makes the user press OK, so result.confirm is always called.
            // Returning true tells the WebView that this dialog handles the alert.
            new AlertDialog.Builder(mView.getActivityContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }

        /**
         * js的confirm事件
         *
         * @param view
         * @param url
         * @param message
         * @param result
         * @return
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // OK confirms and the neutral button cancels, so the page's confirm() call gets true
            // or false. Back and outside taps are blocked so one of the two is always chosen.
            new AlertDialog.Builder(mView.getActivityContext()).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            }).setCancelable(false).show().setCanceledOnTouchOutside(false);
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // A window.close() from the page finishes the hosting view.
            mView.finish();
        }

        // Android版本>=5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Log.d(TAG, "onShowFileChooser");
            // Passes the Lollipop-and-later array callback. Returning true means the WebView waits
            // for that callback to be answered through onActivityResult.
            selectPicture(mView.getActivityContext(), filePathCallback, null);
            return true;
        }

        // Android 3.x
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback callback) {
            // Not an override. Older WebView versions look these openFileChooser methods up by
            // name and call them with a single-Uri callback.
            Log.d(TAG, "openFileChooser->3.x");
            selectPicture(mView.getActivityContext(), null, callback);
        }

        // Android 3.x
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback callback, String acceptType) {
            Log.d(TAG, "openFileChooser->3.x");
            selectPicture(mView.getActivityContext(), null, callback);
        }

        // Android 4.x
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            // Three-argument form of the same lookup. The accept type and capture arguments are
            // ignored, since the picker always asks for images.
            Log.d(TAG, "openFileChooser->4.x");
            selectPicture(mView.getActivityContext(), null, callback);
        }
    }
}
