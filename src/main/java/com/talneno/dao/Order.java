/*
 * Holds one order line for a work. The Expose fields are the ones Gson keeps when it is built to
 * require Expose, with work_id, price and model_key renamed through SerializedName. The helpers
 * turn work_uuid into paths of PNG files under the directory from FileManager.
 */
package com.talneno.dao;

import android.util.Log;

import com.talneno.manager.FileManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Order implements Serializable {

    /**
     * Has no Expose annotation, so a Gson that requires Expose leaves it out.
     */
    public int order_id;
    @Expose
    @SerializedName("work_id")
    private String workId;
    public String model_name;
    @Expose
    public String order_image;
    @Expose
    @SerializedName("model_key")
    public String model; //spec key
    @Expose
    @SerializedName("work_uuid")
    public String work_uuid; //work's uuid
    @Expose
    public Integer quantity;
    @Expose
    @SerializedName("price")
    public double work_price; //work price
    @Expose
    public String work_name;
    public String currency;

    //for temp use, not match with payload field
    public String thumbImageUrl;
    public String historyID;
    public String type;
    public String special_price;

    /**
     * Leaves workId, model_name and order_image unset, so they stay null; the int quantity is
     * boxed into the Integer field.
     */
    public Order(
            int order_id,
            String work_name,
            String model,
            String work_uuid,
            int quantity,
            double work_price,
            String thumbImageUrl,
            String historyID,
            String currency,
            String type,
            String special_price) {
        this.order_id = order_id;
        this.work_name = work_name;
        this.model = model;
        this.work_uuid = work_uuid;
        this.quantity = quantity;
        this.work_price = work_price;
        this.thumbImageUrl = thumbImageUrl;
        this.historyID = historyID;
        this.currency = currency;
        this.type = type;
        this.special_price = special_price;
    }
    /**
     * Logs only the id, name, model, uuid, quantity, price and historyID.
     */
    public void dump() {
        Log.d("dump", "======OrderDetailInfo======\n id:" + this.order_id +
                        "\n work_name:" + this.work_name +
                        "\nmodel:" + this.model +
                        "\n work_uuid:" + this.work_uuid +
                        "\n quantity:" + this.quantity +
                        "\n work_price:" + this.work_price +
                        "\n historyID:" + this.historyID);
    }

    /**
     * For example, work_uuid "abc" gives <TalneNo dir>/IMG_abc_order.png. A null work_uuid gives
     * IMG_null_order.png.
     */
    public String getOrderImgPath(){
        String filename = "IMG_" + this.work_uuid + "_order.png";

        String photoPath = FileManager.getTalneNoDirAllApiLevels().getAbsolutePath() + "/"+ filename;
        return photoPath;
    }

    /**
     * Same rule as getOrderImgPath with the _cover suffix, so "abc" gives IMG_abc_cover.png. Both
     * paths depend only on work_uuid, so orders for the same work share the same files.
     */
    public  String getCoverImgPath(){
        String filename = "IMG_" + this.work_uuid + "_cover.png";

        String photoPath = FileManager.getTalneNoDirAllApiLevels().getAbsolutePath() + "/"+ filename;
        return photoPath;
    }

}
