/*
 * Gets the Google advertising id by binding to the ads identifier service in the Google Play
 * services package and making one raw binder call. requestAdId runs fetch on a worker thread,
 * stores the result in the volatile adId field and then posts it to the callback on the UI thread;
 * getAdId only reads that field. fetch returns "" when the package is absent, binding fails, no
 * binder arrives within 10 seconds or the call throws, so after any finished request the cached
 * value is a non-null string.
 */
package com.nd.union.util.advert;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.nd.union.util.LogUtils;
import com.nd.union.util.ThreadUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Google 广告id: 向 Google Play 服务的广告id服务要一次, 结果缓存 (没有该服务时缓存 "")
 */
public class AdvertisingIdClient {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private static volatile AdvertisingIdClient instance;

    /** null until a request has finished */
    private volatile String adId;

    public interface GetAdIdCallback {
        void onGetAdId(String adId);
    }

    public static AdvertisingIdClient getInstance() {
        if (instance == null) {
            synchronized (AdvertisingIdClient.class) {
                if (instance == null) {
                    instance = new AdvertisingIdClient();
                }
            }
        }
        return instance;
    }

    /**
     * The cached id: null when none was requested yet, "" when Google Play services gave none.
     */
    public String getAdId(Context context) {
        // Returns whatever the last finished requestAdId stored; it never starts a request of its
        // own.
        return adId;
    }

    /**
     * Asks the ads id service on a worker thread; the callback runs on the UI thread.
     */
    public void requestAdId(final Context context, final GetAdIdCallback callback, final String source) {
        // fetch can block for up to 10 seconds waiting for the binder, and onServiceConnected is
        // delivered on the main thread, so the wait must run on a worker thread or the binder
        // could never arrive before the timeout.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // The binding is made on the application context, not the caller's activity; the
                // context passed in must not be null.
                final String id = fetch(context.getApplicationContext());
                adId = id;
                LogUtils.d("UnionGetAd requestAdId source:" + source + " found:" + (id.length() > 0));
                if (callback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onGetAdId(id);
                        }
                    });
                }
            }
        });
    }

    private String fetch(Context context) {
        try {
            // If the Play services package is not installed, the method returns "" before any
            // attempt to bind.
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        } catch (Exception e) {
            return "";
        }
        // This capacity-one queue passes the binder from the connection callback to the waiting
        // worker thread; offer drops a second connection instead of blocking the main thread.
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                queue.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(GMS_PACKAGE);
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return "";
            }
            // Waits at most 10 seconds; on a timeout the method returns "" and the finally block
            // still unbinds.
            IBinder binder = queue.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return "";
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The request carries only the interface token for SERVICE_DESCRIPTOR;
                // readException rethrows a remote failure, which the outer catch turns into "",
                // before the id string is read.
                data.writeInterfaceToken(SERVICE_DESCRIPTOR);
                binder.transact(1, data, reply, 0);
                reply.readException();
                String id = reply.readString();
                return id == null ? "" : id;
            } finally {
                // Both parcels go back to the pool even when the transaction throws.
                data.recycle();
                reply.recycle();
            }
        } catch (Exception e) {
            LogUtils.w("requestAdId error:" + e.getMessage());
            return "";
        } finally {
            try {
                // Unbinding runs on every path after the package check, including a bindService
                // that returned false; an exception from unbinding a connection that never bound
                // is ignored.
                context.unbindService(connection);
            } catch (Exception ignore) {
            }
        }
    }
}
