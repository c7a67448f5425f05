package com.talneno.dao;

/**
 * A price in one currency: {"code": "TWD", "price": 690}.
 */
public class PriceCurrencyInfo {
    public String code;
    public double price;
}
