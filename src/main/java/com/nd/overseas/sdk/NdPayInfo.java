/*
 * Plain mutable holder of one purchase request, with a getter and setter per field. Nothing is
 * checked, converted or defaulted, so an unset string stays null and an unset number stays 0. The
 * game fills it before paying, and the order request later writes the server's serial back into
 * the same object, so read that serial from the instance that was passed in.
 */
package com.nd.overseas.sdk;

/**
 * One purchase as the game asks for it. The order serial of the account server
 * (ndOrderSerial) is set by the order request once the server has made the order.
 */
public class NdPayInfo {
    private String productId;
    private String currency;
    /**
     * Price, amount and count are plain ints with no unit or range set here; zero or negative
     * values are kept as given.
     */
    private int productPrice;
    private int productAmount;
    private int productOrginalPrice;
    private int productCount;
    /**
     * Kept apart from ndOrderSerial: the game sets this one, while the order request fills in the
     * other.
     */
    private String cooOrderSerial;
    private String payDescription;
    private String region;
    private String productName;
    private String serverId;
    private String roleId;
    private String notifyUrl;
    /**
     * Carried as opaque text; this class neither parses nor limits it.
     */
    private String customData;
    /**
     * One String rather than a collection; this class does not split or check its content.
     */
    private String productList;
    /**
     * Null until the order request sets it, so read it only after that request has finished.
     */
    private String ndOrderSerial;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public int getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(int productAmount) {
        this.productAmount = productAmount;
    }

    public void setProductOrginalPrice(int productOrginalPrice) {
        this.productOrginalPrice = productOrginalPrice;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getCooOrderSerial() {
        return cooOrderSerial;
    }

    public void setCooOrderSerial(String cooOrderSerial) {
        this.cooOrderSerial = cooOrderSerial;
    }

    public String getPayDescription() {
        return payDescription;
    }

    public void setPayDescription(String payDescription) {
        this.payDescription = payDescription;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getProductList() {
        return productList;
    }

    public void setProductList(String productList) {
        this.productList = productList;
    }

    public String getNdOrderSerial() {
        return ndOrderSerial;
    }

    public void setNdOrderSerial(String ndOrderSerial) {
        this.ndOrderSerial = ndOrderSerial;
    }
}
