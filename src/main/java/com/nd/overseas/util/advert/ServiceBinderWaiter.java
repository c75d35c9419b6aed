/*
 * Hands an IBinder from a service connection callback to a waiting thread: onServiceConnected puts
 * the binder into a one-slot queue and takeBinder blocks until it arrives. takeBinder works once
 * per instance.
 */
package com.nd.overseas.util.advert;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public class ServiceBinderWaiter implements ServiceConnection {

    private final LinkedBlockingQueue<IBinder> binderQueue =
            new LinkedBlockingQueue<IBinder>(1);
    /**
     * Set by the first takeBinder call before it blocks, so a second call throws
     * IllegalStateException at once, even while the first is still waiting.
     */
    boolean connected = false;

    public IBinder takeBinder() throws InterruptedException {
        if (connected) {
            throw new IllegalStateException();
        }
        connected = true;
        return binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // put blocks while the single slot is full, and an interrupt during that wait leaves
            // the binder out of the queue.
            binderQueue.put(binder);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
