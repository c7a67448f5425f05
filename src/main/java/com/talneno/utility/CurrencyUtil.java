/*
 * Maps the app-wide Talneno.COUNTRY_CODE either to a price string for display or to a currency
 * code stored with orders. Both methods switch on the same five country codes and fall back to US
 * dollars for any other code.
 */
package com.talneno.utility;

import com.talneno.me.Talneno;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Locale;

public class CurrencyUtil {

    /**
     * Only US prices keep two decimals; the other branches print whole numbers with
     * DecimalFormat's default half-even rounding, so 12.5 gives "NT$12" for TW and "$12.50" for
     * US.
     */
    public static String formatCurrency(Double price) {
        String result = "";
        DecimalFormat df = new DecimalFormat("0");
        switch (Talneno.COUNTRY_CODE) {
            case "TW":
                result = "NT$" + df.format(price);
                break;
            case "US":
                df = new DecimalFormat("0.00");
                result = "$" + df.format(price);
                break;
            case "CN":
                // The symbol text comes from Currency.getSymbol() under the device's default
                // locale, so it can change with the device language.
                result = Currency.getInstance(Locale.CHINA).getSymbol() + df.format(price);
                break;
            case "JP":
                result = Currency.getInstance(Locale.JAPAN).getSymbol() + df.format(price);
                break;
            case "HK":
                result = "HK$" + df.format(price);
                break;
            // Unknown countries get a "USD$" prefix with no decimals, unlike the "$" and two
            // decimals of the US branch.
            default:
                result = "USD$" + df.format(price);
                break;
        }
        return result;
    }

    /**
     * The codes line up branch for branch with formatCurrency, so a price and its stored code
     * agree for every country, including the USD fallback.
     */
    public static String getCurrencyCode() {
        String result = "";
        switch (Talneno.COUNTRY_CODE) {
            case "TW":
                result = "TWD";
                break;
            case "US":
                result = "USD";
                break;
            case "CN":
                result = "CNY";
                break;
            case "JP":
                result = "JPY";
                break;
            case "HK":
                result = "HKD";
                break;
            default:
                result = "USD";
                break;
        }
        return result;
    }
}
