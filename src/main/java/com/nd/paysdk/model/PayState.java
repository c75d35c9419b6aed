/*
 * Six payment states; PayResultNotifier passes one to InnerPay.onComplete with each result.
 */
package com.nd.paysdk.model;

/**
 * 支付状态
 */
public enum PayState {
    Success, Fail, Cancel, Paying, Unpay, Logout
}
