/*
 * Holds one order as Gson builds it from JSON: SerializedName maps the snake_case keys to
 * camelCase fields, while fields such as uuid, status, total and price match keys of their own
 * name. The nested Payment type takes the payment_info object, and shipping_info and billing_info
 * become AddressItem objects. Setters let code fill or change an order outside the JSON path.
 * Payment and AddressItem are Serializable like History itself.
 */
package com.talneno.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order as the API returns it (GET /my/orders, GET /my/orders/{uuid}) and as the history
 * table stores it.
 */
public class History implements Serializable {

    /**
     * The payment_info object of an order.
     */
    public static class Payment implements Serializable {
        /**
         * These names equal the payment_info keys, so they need no SerializedName and stay null
         * when a key is absent.
         */
        public String method;
        public String bank_id;
        public String payment_id;
        public String expired_at;
    }

    private String uuid;
    @SerializedName("order_no")
    private String orderNo;
    private String status;
    @SerializedName("created_at")
    private String createdDate;
    private String currency;
    /**
     * The amounts are primitive floats, so a missing key leaves 0 rather than null and a zero
     * can't tell an absent amount from a real one.
     */
    @SerializedName("subtotal")
    private float subTotal;
    @SerializedName("shipping_fee")
    private float shippingFee;
    private float total;
    private float price;
    private String payment;
    @SerializedName("payment_method")
    private String paymentMethod;
    @SerializedName("payment_info")
    private Payment paymentInfo;
    /**
     * Starts as an empty list, so getOrderItems has a list to loop over when the JSON has no
     * order_items key.
     */
    @SerializedName("order_items")
    private ArrayList<Order> orderItems = new ArrayList<Order>();
    /**
     * Both addresses deserialize into AddressItem, the type whose getFormatedAddress builds these
     * objects for the API.
     */
    @SerializedName("shipping_info")
    private AddressItem shippingInfo;
    @SerializedName("billing_info")
    private AddressItem billingInfo;
    private String userName;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(float subTotal) {
        this.subTotal = subTotal;
    }

    public float getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(float shippingFee) {
        this.shippingFee = shippingFee;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    /**
     * The order total.
     */
    public float getPrice() {
        return price;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Null when the order carries no payment_info.
     */
    public Payment getPaymentInfo() {
        return paymentInfo;
    }

    public ArrayList<Order> getOrderItems() {
        return orderItems;
    }

    /**
     * Keeps the reference as given, so a null here makes getOrderItems return null.
     */
    public void setOrderItems(ArrayList<Order> orderItems) {
        this.orderItems = orderItems;
    }

    public AddressItem getShippingInfo() {
        return shippingInfo;
    }

    public void setShippingInfo(AddressItem shippingInfo) {
        this.shippingInfo = shippingInfo;
    }

    public AddressItem getBillingInfo() {
        return billingInfo;
    }

    public void setBillingInfo(AddressItem billingInfo) {
        this.billingInfo = billingInfo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
