/*
 * Builds a product model from one JSON object: the constructor copies each optional top-level
 * field and the nested category id and key, then turns every element of the "currencies" array
 * into a PriceCurrencyInfo through Gson. getPriceInfo later picks one of those entries by the
 * app's country code. A JSONException stops parsing at the failing read, and every field not yet
 * reached keeps its default.
 */
package com.talneno.dao;

import android.util.Log;

import com.talneno.me.Talneno;
import com.google.gson.Gson;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductModelAPI {
    public String mModelId;
    public String mName;
    public String mDescription;
    public String mShortName;
    /**
     * Starts as an empty string, so it is non-null even when "key" is absent.
     */
    public String mKey = "";

    public String mCatId;
    public String mCatKey;

    public LinkedList<PriceCurrencyInfo> mPriceInfos = new LinkedList<>();

    public ProductModelAPI(JSONObject object) {
        try {

            if(object.has("id"))
                mModelId = object.getString("id");

            if(object.has("key"))
                mKey = object.getString("key");

            if(object.has("name"))
                mName = object.getString("name");

            if(object.has("description"))
                mDescription = object.getString("description");

            if(object.has("short_name"))
                mShortName = object.getString("short_name");

            // "category" is fetched again for each lookup; if it is present but not an object,
            // getJSONObject throws and the currencies are never read.
            if(object.has("category")) {
                if(object.getJSONObject("category").has("id"))
                    mCatId = object.getJSONObject("category").getString("id");
            }

            if(object.has("category")) {
                if(object.getJSONObject("category").has("key"))
                    mCatKey = object.getJSONObject("category").getString("key");
            }

            if(object.has("currencies")){
                JSONArray priceItems = object.getJSONArray("currencies");

                for(int i = 0; i < priceItems.length(); i++){
                    JSONObject temPriceItem = priceItems.getJSONObject(i);

                    // Each element is turned back into JSON text, and Gson maps it onto
                    // PriceCurrencyInfo by field name; keys with no matching field are ignored.
                    Gson gson = new Gson();

                    PriceCurrencyInfo priceCurrencyInfo = gson.fromJson(temPriceItem.toString(), PriceCurrencyInfo.class);

                    mPriceInfos.add(priceCurrencyInfo);
                }
            }

        } catch (JSONException e) {
            // The partly built object is kept: fields set before the failure keep their values,
            // and mPriceInfos holds only the entries added so far.
            e.printStackTrace();
            Log.e("ProductionPriceInfo", "Oops:" + e);
        }

    }


    /**
     * Returns the first entry whose code contains Talneno.COUNTRY_CODE, or null when the list is
     * empty or nothing matches. The match is by substring, so the order in "currencies" decides
     * which entry is used.
     */
    public PriceCurrencyInfo getPriceInfo(){
        PriceCurrencyInfo retPrice = null;

        for(PriceCurrencyInfo info : mPriceInfos){
            if(info.code.contains(Talneno.COUNTRY_CODE)){
                retPrice = info;
                break;
            }
        }

        return retPrice;
    }
}
