package com.nd.overseas.internal;

/**
 * Asks the server for an order's status once more, with the same result handling.
 */
class OrderQueryRetry implements Runnable {
    private final OrderStatusCallback callback;

    OrderQueryRetry(OrderStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        PayManager.queryOrderStatus(callback.context, callback.callback, callback.chargeInfo, callback.payInfo,
                callback.payState, callback.errorCode, null);
    }
}
