package com.talneno.dao;

import com.talneno.utility.CurrencyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A product category of GET /products, with its models.
 */
public class Category implements Serializable {
    private int id;
    private String key;
    private String name;
    private List<Model> models = new ArrayList<Model>();

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<Model> getModels() {
        return models;
    }

    /**
     * The models whose key is in modelKeys, in the order of modelKeys.
     */
    public List<Model> getSelectedModels(String[] modelKeys) {
        List<Model> selected = new ArrayList<Model>();
        for (String modelKey : modelKeys) {
            for (Model model : models) {
                if (model.getKey().equals(modelKey)) {
                    selected.add(model);
                }
            }
        }
        return selected;
    }

    /**
     * Lowest price in the current currency, as ProductDataUtil works it out: seeded with the
     * first model's regular price, each model then gives its special price if it has one and its
     * regular price otherwise.
     */
    public float getMinPrice() {
        String currencyCode = CurrencyUtil.getCurrencyCode();
        double lowestPrice = models.get(0).prices.get(currencyCode);
        for (Model model : models) {
            HashMap<String, Double> prices = model.customized_special_prices == null ? model.prices : model.customized_special_prices;
            if (prices.get(currencyCode) < lowestPrice) {
                lowestPrice = prices.get(currencyCode);
            }
        }
        return (float) lowestPrice;
    }
}
