/*
 * load reads the pay channel table through InnerPay, stores whether that worked and tells the
 * callback. getPay then lazily builds one shared InnerPay, and returns null until a load has
 * succeeded.
 */
package loader;

import android.content.Context;

import com.nd.paysdk.CallBack;
import com.nd.paysdk.IPay;
import com.nd.paysdk.core.InnerPay;
import com.nd.paysdk.log.Logger;

/**
 * 加载支付实现：读取通道表，成功后 getPay 给出按通道分发的支付实现
 */
public class PayLoader {
    private static volatile boolean loaded;
    private static IPay pay;

    public static boolean isLoaded() {
        return loaded;
    }

    public static void load(Context context, CallBack callBack) {
        boolean success = false;
        try {
            InnerPay.loadChannels(context.getApplicationContext());
            success = true;
        } catch (Exception e) {
            Logger.e("load pay channels failed: %s", e);
        }
        // A failed reload clears the flag, so getPay returns null again even after an earlier
        // success.
        loaded = success;
        if (callBack != null) {
            callBack.callback(success);
        }
    }

    public static synchronized IPay getPay(Context context) {
        if (!loaded) {
            return null;
        }
        if (pay == null) {
            pay = new InnerPay();
        }
        return pay;
    }
}
