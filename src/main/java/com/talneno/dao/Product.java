/*
 * Keeps one process-wide Product, holding the category list, and a fee table in static fields.
 * getInstance calls init lazily. When the network is down, init fills both from bundled JSON
 * assets; otherwise it leaves an empty Product, which reset later replaces. reset and the offline
 * branch of init both call updateMapping, which copies category and model ids and names into the
 * lookup maps in ModelPreviewSettingsCache.
 */
package com.talneno.dao;

import android.content.Context;
import android.util.Log;

import com.talneno.manager.NetworkManager;
import com.talneno.me.Talneno;
import com.talneno.utility.ModelPreviewSettingsCache;
import com.talneno.utility.ProductDataUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable {

    private static final String FEE_CONFIG_FILE = "fees.json";
    /**
     * Null until init or reset runs; it can stay null if the offline load fails.
     */
    private static Product mProduct;
    private static Fee[] mFees;
    private static final long serialVersionUID = 1L;
    private static final String TAG = "Products";
    /**
     * Holds the context from the most recent init call, which is used to open assets.
     */
    private static Context mContext;

    @Expose
    private List<Category> categories = new ArrayList<Category>();

    /**
     * Ignores its context; categories starts as an empty list.
     */
    private Product(Context context) {

    }

    public static Fee[] getFees() {
        return mFees;
    }

    public List<Category> getCategory() {
        return this.categories;
    }

    /**
     * Maps each category key to {id, name}, and each model key to {spec id, model id, model name,
     * category id, category name, category key}. The model entry is written once per spec under
     * the same key, so only the last spec's id remains; a model with specs 5 then 9 ends with "9".
     * Entries under other keys are kept, and a null models or specs list throws
     * NullPointerException.
     */
    public static void updateMapping() {
        if (mProduct != null && mProduct.categories != null) {
            for (Category cat : mProduct.categories) {
                ModelPreviewSettingsCache.PRODUCT_CATEGORY_MAPPING.put(cat.getKey(), new String[] {String.valueOf(cat.getId()), cat.getName()});

                for (Model mod : cat.getModels()) {
                    for (Spec spe : mod.getSpecs()) {
                        ModelPreviewSettingsCache.PRODUCT_MODEL_SPEC_MAPPING.put(mod.getKey(), new String[] {
                                String.valueOf(spe.getId()),
                                String.valueOf(mod.getId()),
                                mod.getName(),
                                String.valueOf(cat.getId()),
                                cat.getName(),
                                cat.getKey()
                        });
                    }
                }
            }
        }
    }

    /**
     * Offline, loads products and model config from bundled assets. Each call replaces
     * PRODUCT_MODEL_CONFIG with the bundled models. Fees load in both
     * cases. On an IOException or JSONException the error is only logged, and mProduct can stay
     * null.
     */
    public static void init(Context context) {

        mContext = context;

        try {

            if (!NetworkManager.isNetworkConnectionAvailable()) {
                InputStream is = mContext.getAssets().open(Talneno.FILE_PRODUCTS);
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                String json = new String(buffer, "UTF-8");
                Gson gson = new Gson();
                JsonReader r = new JsonReader(new StringReader(json));
                // Lenient mode lets Gson accept loose JSON, such as unquoted names or comments.
                r.setLenient(true);
                mProduct = NBSGsonInstrumentation.fromJson(gson,r,Product.class);

                is = context.getAssets().open(Talneno.FILE_PRODUCT_MODEL);
                buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                String json1= new String(buffer, "UTF-8");
                JSONArray currenciesArray = NBSJSONArrayInstrumentation.init(json1);
                Talneno.PRODUCT_MODEL_CONFIG.clear();
                for (int idx=0; idx<currenciesArray.length(); idx++) {
                    JSONObject currencyObj = currenciesArray.getJSONObject(idx);
                    // Each array element becomes one ProductModelAPI entry.
                    Talneno.PRODUCT_MODEL_CONFIG.add(new ProductModelAPI(currencyObj));
                }

                updateMapping();
                Talneno.dumpModels("initp");

            }else {
                // Gives a Product with no categories and does not call updateMapping, so the maps
                // keep their old contents until reset supplies data.
                mProduct = new Product(context);
            }

            // An IOException here comes after mProduct is set, so mProduct stays set and mFees
            // stays as it was (null on the first call).
            InputStream is = mContext.getAssets().open(FEE_CONFIG_FILE);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            Gson gson = new Gson();
            mFees = NBSGsonInstrumentation.fromJson(gson,json,Fee[].class);

            //no network connection
            if (!NetworkManager.isNetworkConnectionAvailable()){
                ProductDataUtil.feedProductsApiJSONObjectWithFile(context);
            }

        } catch (IOException | JSONException e) {
            Log.d(TAG, "Error loading default prodcuts from  products.json");
            e.printStackTrace();
        }
    }

    /**
     * Replaces the shared instance and rebuilds the maps. It returns true if an instance existed
     * before and false on the first load. Passing null makes updateMapping do nothing and makes
     * the next getInstance run init again.
     */
    public static boolean reset(Product product) {
        boolean append = (mProduct != null);
        mProduct = product;

        updateMapping(); // By default update category/model id to maps

        return append;
    }

    /**
     * Calls init only while mProduct is null, so the context matters only on that call. It can
     * still return null if the offline load failed.
     */
    public static Product getInstance(Context context) {
        if (mProduct == null) {
            init(context);
        }
        return mProduct;
    }
}
