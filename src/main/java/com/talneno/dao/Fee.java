package com.talneno.dao;

import java.util.List;

/**
 * A fee of assets/fees.json, e.g. a shipping method, with its price per currency.
 */
public class Fee {
    private String name;
    private List<PriceCurrencyInfo> currencies;

    public String getName() {
        return name;
    }

    public List<PriceCurrencyInfo> getCurrencies() {
        return currencies;
    }
}
