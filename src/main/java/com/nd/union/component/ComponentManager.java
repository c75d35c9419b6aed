/*
 * Routes lifecycle callbacks and named action messages to a list of plug-in components that are
 * created by reflection from a fixed class-name table. init must run first, because until then the
 * list is empty and every message reaches no component. init sends "init" to every loaded
 * component, then asks a Google services check, which sends "aysInit" through GsCheckInitCallback
 * when it reports true. Every lifecycle method and every sendComponentMessage overload ends in the
 * four-argument form. That form walks the list in table order and stops at the first component
 * whose sendMessage returns true. Activity and permission results are packed into a Bundle under
 * fixed keys before they are sent.
 */
package com.nd.union.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.union.UnionCallback;
import com.nd.union.util.LogUtils;
import com.nd.union.util.ReflectUtils;
import com.nd.union.util.UnionTool;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:对外暴露管理控制组件调用接口
 */
public class ComponentManager {

    /**
     * Shared singleton; components such as AppsflyerComponent reach it through getInstance to send
     * "onLogEvent" messages to the other components.
     */
    private static ComponentManager instance;

    /**
     * Order matters: dispatch follows this list and a component returning true hides the message
     * from every later entry.
     */
    private List<IComponent> components = new ArrayList<IComponent>();

    /**
     * The components the SDK code names, in delivery order.
     */
    private static final String[] COMPONENT_CLASSES = {
            "com.nd.union.component.hotfix.HotFixComponent",
            "com.nd.union.component.tddevice.TDDeviceComponent",
            "com.nd.union.component.ndanalytics.NdAnalyticsComponent",
            "com.nd.union.component.appsflyer.AppsflyerComponent",
            "com.nd.union.component.fbanalytics.FirebaseAnalyticsComponent",
            "com.nd.union.component.deeplink.DeepLinkComponent",
            "com.nd.union.component.fcm.FcmComponent",
            "com.nd.union.component.gme.GmeComponent",
            "com.nd.union.component.gme.GmeRoomComponent",
            "com.nd.union.component.googleappreview.GoogleAppReviewComponent",
            "com.nd.union.component.ndbrowser.NdBrowserComponent",
            "com.nd.union.component.traceroute.NdTracerouteComponent",
            "com.nd.union.component.oss.OssUploadComponent",
            "com.nd.union.component.gmservice.GmServiceComponent",
    };

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each building a manager.
     */
    public static ComponentManager getInstance() {
        if (instance == null) {
            synchronized (ComponentManager.class) {
                if (instance == null) {
                    instance = new ComponentManager();
                }
            }
        }
        return instance;
    }

    private ComponentManager() {
    }

    /**
     * 检查组件是否加载
     * @param componentName 组件类名
     * @return true:存在，false:不存在
     */
    public boolean checkComponent(String componentName) {
        // Matching is on the fully qualified class name, so
        // "com.nd.union.component.appsflyer.AppsflyerComponent" is true only if that class was
        // created during init; a simple name like "AppsflyerComponent" never matches.
        if (TextUtils.isEmpty(componentName)) {
            return false;
        }
        if (components == null || components.isEmpty()) {
            return false;
        }
        for (IComponent component : components) {
            if (component != null && componentName.equals(component.getClass().getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 构建管理者
     * @param context
     */
    public void init(Context context) {
        // Builds the list anew from the components this build holds; a named component that is
        // absent is skipped.
        components = new ArrayList<IComponent>();
        for (String name : COMPONENT_CLASSES) {
            try {
                // newInstance needs an accessible no-argument constructor; catching Throwable also
                // covers NoClassDefFoundError when a component class exists but its library does
                // not.
                components.add((IComponent) Class.forName(name).newInstance());
            } catch (Throwable e) {
                LogUtils.d("component not loaded: " + name);
            }
        }
        // Sent before the Google services check, so components get "init" whether or not Play
        // services are present.
        sendComponentMessage(context, "init");
        // Components that need Google Play services start once the check says they are there.
        UnionTool.checkGoogleService(context, new GsCheckInitCallback(this, context), "ComponentManager.init");
    }

    /**
     * 应用级别的attachBaseContext方法回调
     * @param context
     */
    public void onAppAttachBaseContext(Context context) {
        // After the components, a static HFManager.appAttachBaseContext is tried by reflection;
        // any Exception from the lookup or call is only logged.
        sendComponentMessage(context, "onAppAttachBaseContext");
        //兼容HF
        try {
            // 通过反射调用HFManager
            ReflectUtils.callStaticReflectMethod("com.nd.hf.sdk.HFManager", "appAttachBaseContext", new Class[]{Context.class}, context);
            LogUtils.d("HFManager.appAttachBaseContext call success!!!");
        } catch (Exception e) {
            LogUtils.d("com.nd.hf.sdk.HFManager no fount");
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        sendComponentMessage(activity, "onCreate");
    }

    public void onRestart(Activity activity) {
        sendComponentMessage(activity, "onRestart");
    }

    public void onStart(Activity activity) {
        sendComponentMessage(activity, "onStart");
    }

    public void onResume(Activity activity) {
        sendComponentMessage(activity, "onResume");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        // The new intent is stored first so components that read activity.getIntent() during
        // "onNewIntent" see it instead of the launching one.
        activity.setIntent(intent);
        sendComponentMessage(activity, "onNewIntent");
    }

    public void onPause(Activity activity) {
        sendComponentMessage(activity, "onPause");
    }

    public void onStop(Activity activity) {
        sendComponentMessage(activity, "onStop");
    }

    public void onDestroy(Activity activity) {
        sendComponentMessage(activity, "onDestroy");
    }

    /**
     * onActivityResult通知其他组件
     * @param activity 上下文
     * @param requestCode 获取回调的请求码
     * @param resultCode 返回的结果码
     * @param data 用于返回的数据
     */

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result's own extras are reused when present, so components get those extras plus the
        // request code, result code and the Intent itself; with null data they get a fresh Bundle
        // whose data entry is null.
        try {
            Bundle bundle = null;
            if (data == null) {
                bundle = new Bundle();
            } else {
                bundle = data.getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }
            }
            bundle.putInt("union_component_request_code", requestCode);
            bundle.putInt("union_component_result_code", resultCode);
            bundle.putParcelable("union_component_data", data);
            sendComponentMessage(activity, "onActivityResult", bundle);
        } catch (Exception e) {

        }
    }

    /**
     * Null arrays leave their keys out, so components must expect "permissions" or "results" to be
     * absent; the request code is always present.
     */
    public void onRequestPermissionResult(Activity activity,
            int requestCode, String[] permissions, int[] grantResults) {
        try {
            Bundle bundle;
            bundle = new Bundle();
            if (permissions != null) {
                bundle.putStringArray("permissions", permissions);
            }
            if (grantResults != null) {
                bundle.putIntArray("results", grantResults);
            }
            bundle.putInt("union_component_request_code", requestCode);
            sendComponentMessage(activity, "onRequestPermissionResult", bundle);
        } catch (Exception e) {

        }
    }

    /**
     * 发送消息给第三方
     * @param context 上下文
     * @param action action
     */
    public void sendComponentMessage(Context context, String action) {
        sendComponentMessage(context, action, null, null);
    }

    /**
     * 发送消息给第三方
     * @param context 上下文
     * @param action action
     * @param param 参数
     */
    public void sendComponentMessage(Context context, String action, Bundle param) {
        sendComponentMessage(context, action, param, null);
    }

    /**
     * 发送消息给第三方
     * @param context 上下文
     * @param action action
     * @param param 参数
     * @param listener 回调
     */
    public <T> void sendComponentMessage(Context context, String action, Bundle param, UnionCallback<T> listener) {
        // Example: if AppsflyerComponent (fourth in the table) returns false, the fifth and later
        // components still get the message; only a true return ends the loop.
        if (components != null) {
            for (IComponent component : components) {
                if (component.sendMessage(context, action, param, listener)) {
                    break;
                }
            }
        }
    }
}
