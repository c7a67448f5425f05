/*
 * Models one coupon as Gson reads it from JSON. SerializedName maps snake_case keys such as
 * expired_at and product_model_ids onto the fields, and Expose only matters when Gson is built to
 * skip unexposed fields. Dates stay as raw strings and are never parsed here. Two inner classes
 * hold one amount per currency and pick one at call time from the global Talneno.COUNTRY_CODE, so
 * the same coupon gives a different threshold or price once that code changes.
 */
package com.talneno.dao;

import com.talneno.me.Talneno;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Coupon implements Serializable {
    /**
     * Every field uses a boxed type, so each one stays null when its key is missing from the JSON;
     * callers must check before unboxing.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("expired_at")
    @Expose
    private String expiredAt;
    @SerializedName("is_used")
    @Expose
    private Boolean isUsed;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("event")
    @Expose
    private Boolean event;
    @SerializedName("condition")
    @Expose
    private String condition;
    @SerializedName("threshold")
    @Expose
    private CouponThreshold threshold;
    @SerializedName("apply_target")
    @Expose
    private String applyTarget;
    /**
     * Starts as an empty list, so a coupon built without JSON returns an empty list instead of
     * null, though setProductModelIds can still store null.
     */
    @SerializedName("product_model_ids")
    @Expose
    private List<Integer> productModelIds = new ArrayList<Integer>();
    @SerializedName("discount_type")
    @Expose
    private String discountType;
    @SerializedName("prices")
    @Expose
    private CouponPrices prices;
    @SerializedName("percentage")
    @Expose
    private Float percentage;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public Boolean getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(Boolean isUsed) {
        this.isUsed = isUsed;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Boolean getEvent() {
        return event;
    }

    public void setEvent(Boolean event) {
        this.event = event;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public CouponThreshold getThreshold() {
        return threshold;
    }

    public void setThreshold(CouponThreshold threshold) {
        this.threshold = threshold;
    }

    public String getApplyTarget() {
        return applyTarget;
    }

    public void setApplyTarget(String applyTarget) {
        this.applyTarget = applyTarget;
    }

    /**
     * Returns the list held by this coupon, not a copy, so a caller that changes it changes the
     * coupon.
     */
    public List<Integer> getProductModelIds() {
        return productModelIds;
    }

    public void setProductModelIds(List<Integer> productModelIds) {
        this.productModelIds = productModelIds;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public CouponPrices getPrices() {
        return prices;
    }

    public void setPrices(CouponPrices prices) {
        this.prices = prices;
    }

    public Float getPercentage() {
        return percentage;
    }

    public void setPercentage(Float percentage) {
        this.percentage = percentage;
    }

    /**
     * The field names USD, HKD, TWD and JPY are used directly as JSON keys because they carry no
     * SerializedName; a currency absent from the JSON stays null.
     */
    public class CouponThreshold implements Serializable {
        private Float USD;
        private Float HKD;
        private Float TWD;
        private Float JPY;

        /**
         * Returns the threshold for Talneno.COUNTRY_CODE, or null when that currency is missing
         * from the JSON. A null COUNTRY_CODE throws NullPointerException at the switch, so the
         * default branch only catches other, unlisted codes.
         */
        public Float getAmout(){
            Float v;
            // Example: a COUNTRY_CODE of "JP" returns JPY, while "CN" has no case here and falls
            // through to USD, unlike getLocalPrice.
            switch (Talneno.COUNTRY_CODE) {
                case "TW":
                    v = this.TWD;
                    break;
                case "US":
                    v = this.USD;
                    break;
                case "JP":
                    v = this.JPY;
                    break;
                case "HK":
                    v = this.HKD;
                    break;
                default:
                    v = this.USD; //in case there is no country code, default value is USD
                    break;
            }
            return v;
        }
    }

    /**
     * Adds a CNY amount to the four threshold currencies, and unlike CouponThreshold it has no USD
     * fallback.
     */
    public class CouponPrices implements Serializable {
        private Float USD;
        private Float HKD;
        private Float TWD;
        private Float JPY;
        private Float CNY;

        /**
         * Returns CNY for "CN" and null for any unlisted code, for example "FR"; as in getAmout, a
         * null COUNTRY_CODE throws NullPointerException at the switch.
         */
        public Float getLocalPrice(){
            Float v;
            switch (Talneno.COUNTRY_CODE) {
                case "TW":
                    v = this.TWD;
                    break;
                case "US":
                    v = this.USD;
                    break;
                case "JP":
                    v = this.JPY;
                    break;
                case "HK":
                    v = this.HKD;
                    break;
                case "CN":
                    v = this.CNY;
                    break;
                default:
                    v = null;
                    break;
            }
            return v;
        }
    }
}
