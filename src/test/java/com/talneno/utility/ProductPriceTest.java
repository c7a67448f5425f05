/*
 * Loads the bundled products_prd.json into ProductDataUtil and checks price lookups per country.
 * getPriceByModelKey gives a number, or -1 for an unknown model. getSpecialPriceByModelKey gives a
 * JSON string keyed by currency code, or the text "null". Talneno.COUNTRY_CODE is a shared static,
 * so each test sets it before reading prices.
 */
package com.talneno.utility;

import com.talneno.me.Talneno;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

/** The price rules of the preview, the cart and the checkout: a model's price and special price in the country's currency. */
@RunWith(RobolectricTestRunner.class)
public class ProductPriceTest {

    /** The catalogue as the backend serves it: the app's own products_prd.json. */
    private static void catalogue() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("products_prd.json")) {
            // The "\A" delimiter makes the Scanner return the whole stream as one token;
            // try-with-resources closes the asset.
            ProductDataUtil.feedProductsApiJSONObject(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        }
    }

    @Test
    public void pricesAndSpecialPricesFollowTheCountrysCurrency() throws Exception {
        catalogue();
        // A country with its own currency, and one that takes the default (USD).
        String[] countries = {"TW", "DE"};
        // TW prices in its own currency (290, special 250); DE takes USD (9.99, special 8.5).
        double[] regular = {290, 9.99};
        double[] special = {250, 8.5};
        for (int i = 0; i < countries.length; i++) {
            Talneno.COUNTRY_CODE = countries[i];
            assertEquals(countries[i], regular[i], ProductDataUtil.getPriceByModelKey("sticker_circle_9cm", true), 0.001);
            JSONObject specials = new JSONObject(ProductDataUtil.getSpecialPriceByModelKey("sticker_circle_9cm", true));
            // The special price is read under the currency code CurrencyUtil gives for the country
            // just set.
            assertEquals(countries[i], special[i], specials.getDouble(CurrencyUtil.getCurrencyCode()), 0.001);
        }
        // Puts the shared country back to TW for whatever runs next.
        Talneno.COUNTRY_CODE = "TW";
    }

    @Test
    public void noSpecialPriceWhenThereIsNoneOrItIsTheRegularPrice() throws Exception {
        catalogue();
        Talneno.COUNTRY_CODE = "TW";
        // A missing special price comes back as the string "null", not a null reference.
        assertEquals("null", ProductDataUtil.getSpecialPriceByModelKey("sticker_triangle_9cm", true));
        assertEquals(-1, ProductDataUtil.getPriceByModelKey("no_such_model", true), 0);
        assertEquals("null", ProductDataUtil.getSpecialPriceByModelKey("no_such_model", true));

        JSONObject prices = new JSONObject().put("TWD", 500).put("USD", 16);
        // A one-model catalogue whose special prices equal the regular ones in both currencies;
        // the copy through toString makes the two entries separate objects.
        ProductDataUtil.feedProductsApiJSONObject(new JSONObject().put("categories", new org.json.JSONArray().put(
                new JSONObject().put("key", "mug").put("models", new org.json.JSONArray().put(new JSONObject()
                        .put("key", "mugs").put("prices", prices).put("customized_special_prices", new JSONObject(prices.toString())))))));
        // A special price equal to the regular price counts as none and gives "null".
        assertEquals("null", ProductDataUtil.getSpecialPriceByModelKey("mugs", true));
        assertEquals(500, ProductDataUtil.getPriceByModelKey("mugs", true), 0);
    }
}
