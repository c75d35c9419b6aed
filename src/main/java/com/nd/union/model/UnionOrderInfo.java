/*
 * The order the union server created, from the reply to /Order/Create.html: order id, pay notify
 * URL and item type.
 */
package com.nd.union.model;

/**
 * 联运服务器创建的订单 (/Order/Create.html 的应答)
 */
public class UnionOrderInfo {
    public String orderId;
    public String payNotifyUrl;
    public int itemType;
}
