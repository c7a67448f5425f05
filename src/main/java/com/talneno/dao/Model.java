package com.talneno.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A product model of a category in GET /products. Prices are keyed by currency code.
 */
public class Model implements Serializable {
    private int id;
    private String key;
    private String name;
    HashMap<String, Double> prices;
    /**
     * Null when the model has no special price.
     */
    HashMap<String, Double> customized_special_prices;
    private List<Spec> specs = new ArrayList<Spec>();

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<Spec> getSpecs() {
        return specs;
    }
}
