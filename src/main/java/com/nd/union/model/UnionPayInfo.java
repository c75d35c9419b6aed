/*
 * The game's payment request; it is Serializable so it can travel in an Intent or Bundle, and
 * amount is expected to be price * count.
 */
package com.nd.union.model;

import java.io.Serializable;

/**
 * 游戏的支付信息; amount = price * count
 */
public class UnionPayInfo implements Serializable {
    public String productName;
    public String description;
    public String extra;
    public String region;
    public String currency;
    public String productId;
    public String productList;
    public String roleId;
    public String serverId;
    public String zoneId;
    public String orderId;
    public long price;
    public long count;
    public long amount;
}
