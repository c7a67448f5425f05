/*
 * Holds one user work, built either from local bitmaps or from a server JSON object. The JSON
 * constructor reads the optional fields first, each guarded by has or isNull. It then reads prices
 * for the code from CurrencyUtil.getCurrencyCode and finally the required name, category key,
 * category model key and user. The user object becomes a User, and its username is copied into
 * author. A JSONException skips every read after it.
 */
package com.talneno.dao;

import android.graphics.Bitmap;

import com.talneno.utility.CurrencyUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Work {
    public String uuid;
    public String category;
    public String type = "";
    public String model; // model key of the category
    public String name;
    public String author;
    public float customPrice;
    public float goodPrice;
    public boolean editable;
    public Bitmap coverImg;
    public Bitmap orderImg ;
    public ArrayList<String> previewImg = new ArrayList<String>();

    public User userInfo;
    public boolean isPublicWork;
    /**
     * Indexed by the COVER_IMG_* constants below; a slot stays null when its size is missing.
     */
    public String[] coverImageURL = new String[3];
    public boolean feature;
    public int id;
    public boolean finished;

    public static final int COVER_IMG_THUMB = 0;
    public static final int COVER_IMG_NORMAL = 1;
    public static final int COVER_IMG_SHOP = 2;

    public Work() {
    }

    /**
     * categoryName is stored in name and the type argument in author, while the type field is set
     * to empty; category, prices and URLs stay unset.
     */
    public Work(String uuid, String categoryName, String type, String model
            , Bitmap coverImg, Bitmap orderImg, boolean isPublicWork) {
        this.uuid = uuid;
        this.name = categoryName;
        this.type = "";
        this.author = type;
        this.model = model;
        this.coverImg = coverImg;
        this.orderImg = orderImg;
        this.isPublicWork = isPublicWork;
    }

    public Work(JSONObject object) {
        try {
            if(object.has("uuid"))
                this.uuid = object.getString("uuid");

            if(object.has("finished"))
                this.finished = object.getBoolean("finished");

            if(object.has("cover_image")) {
                // isNull is true both for JSON null and for a missing key, so an absent size is
                // skipped instead of throwing.
                if (!object.getJSONObject("cover_image").isNull("thumb")) {
                    coverImageURL[COVER_IMG_THUMB] = object.getJSONObject("cover_image").getString("thumb");
                }
                if (!object.getJSONObject("cover_image").isNull("normal")) {
                    coverImageURL[COVER_IMG_NORMAL] = object.getJSONObject("cover_image").getString("normal");
                }
                if (!object.getJSONObject("cover_image").isNull("shop")) {
                    coverImageURL[COVER_IMG_SHOP] = object.getJSONObject("cover_image").getString("shop");
                }
            }
            if(object.has("isPublicWork"))
                this.isPublicWork = object.getBoolean("isPublicWork");

            if(object.has("preview_images")){
                JSONArray previewImgAry = object.getJSONArray("preview_images");
                previewImg.clear();
                int len = previewImgAry.length();
                for(int i =0; i<len; i++){
                    // Each element goes through toString, so a non-string entry is stored as its
                    // JSON text.
                    this.previewImg.add(previewImgAry.get(i).toString());
                }

            }


            // Prices are keyed by the current currency code. A missing code leaves that price unset
            // and the fields after it are still read.
            if(object.getJSONObject("original_prices").has(CurrencyUtil.getCurrencyCode()))
                this.customPrice = (float)object.getJSONObject("original_prices").getDouble(CurrencyUtil.getCurrencyCode());
            // "prices" must be an object here; if it is absent getJSONObject throws, and name,
            // category, model and user stay unset. Example: with code USD and prices {"USD":
            // 12.5}, goodPrice becomes 12.5.
            if(object.getJSONObject("prices").has(CurrencyUtil.getCurrencyCode()))
                this.goodPrice = (float)object.getJSONObject("prices").getDouble(CurrencyUtil.getCurrencyCode());
            // name, category.key and category.model.key are required; unlike the guarded fields, a
            // missing one throws.
            this.name = object.getString("name");
            this.category = object.getJSONObject("category").getString("key");
            this.model = object.getJSONObject("category").getJSONObject("model").getString("key");
            if(object.has("feature")) {
                this.feature = object.getBoolean("feature");
            }
            // optBoolean gives false when the key is missing or not a boolean, so this read never
            // throws.
            this.editable = object.optBoolean("editable");
            JSONObject userObj = object.getJSONObject("user");
            // User reads its own fields and catches its own JSONException, so a bad avatar does
            // not stop this constructor.
            userInfo = new User(userObj);
            if(userObj.has("username"))
                this.author = userObj.getString("username");
        } catch (JSONException e) {
            // The object is still returned, with fields after the failing read left at their
            // defaults.
            e.printStackTrace();
        }
    }

}
