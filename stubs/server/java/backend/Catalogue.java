// Stand-in for the app's backend (catalogue): country, products, product models, shipping fees,
// banners and the mobile_ui template, served from the same catalogue files the app ships in its
// assets (products_prd.json, product_models_prd.json, fees.json) and from stubs/server/data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

class Catalogue {

    static final String PRODUCTS = "products_prd.json";
    static final String PRODUCT_MODELS = "product_models_prd.json";
    static final String FEES = "fees.json";

    private final BackendServer server;

    Catalogue(BackendServer server) {
        this.server = server;
    }

    BackendServer.Res handle(BackendServer.Req r, String[] p) throws IOException {
        if (!r.method.equals("GET")) return null;
        switch (p[0]) {
            case "country_code":
                JsonObject o = new JsonObject();
                o.addProperty("country_code", server.country);
                return BackendServer.json(200, o);
            case "products":
                JsonElement products = asset(PRODUCTS);
                return products != null ? BackendServer.json(200, products) : BackendServer.error(503, "Products are not available");
            case "product_models":
                JsonElement models = asset(PRODUCT_MODELS);
                return models != null ? BackendServer.json(200, models) : BackendServer.error(503, "Product models are not available");
            case "banners":
                JsonArray banners = new JsonArray();
                JsonElement data = BackendServer.readJson(new File(server.dataDir, "banners.json"));
                if (data != null) {
                    for (JsonElement e : data.getAsJsonArray()) {
                        JsonObject b = e.getAsJsonObject().deepCopy();
                        b.addProperty("image_url", r.base + "/images/" + b.remove("image").getAsString());
                        banners.add(b);
                    }
                }
                return BackendServer.ok("banners", banners);
            case "mobile_uis":
                String key = r.str("key");
                JsonObject links = new JsonObject();
                for (String size : new String[] {"1x", "2x", "3x"}) {
                    String name = "template_" + key + "_" + size + ".png";
                    if (!key.matches("\\w+") || !new File(server.dataDir, name).isFile()) {
                        return BackendServer.error(404, "No mobile_ui template " + key);
                    }
                    links.addProperty(size, r.base + "/images/" + name);
                }
                JsonObject ui = new JsonObject();
                ui.addProperty("key", key);
                ui.add("links", links);
                return BackendServer.ok("mobile_ui", ui);
            default:
                return null;
        }
    }

    /** An asset file as JSON, read each time so that the app's current copy is served. */
    JsonElement asset(String name) throws IOException {
        return BackendServer.readJson(new File(server.assetsDir, name));
    }

    /** The category of a model key, with the model as its only member of "models", or null. */
    JsonObject category(String modelKey) throws IOException {
        JsonElement products = asset(PRODUCTS);
        if (products == null || modelKey == null) return null;
        for (JsonElement c : products.getAsJsonObject().getAsJsonArray("categories")) {
            for (JsonElement m : c.getAsJsonObject().getAsJsonArray("models")) {
                if (modelKey.equals(m.getAsJsonObject().get("key").getAsString())) {
                    JsonObject cat = c.getAsJsonObject().deepCopy();
                    JsonArray one = new JsonArray();
                    one.add(m);
                    cat.add("models", one);
                    return cat;
                }
            }
        }
        return null;
    }

    static JsonObject model(JsonObject category) {
        return category.getAsJsonArray("models").get(0).getAsJsonObject();
    }

    /** The shipping fee of a way ("standard", "express", "cash_on_delivery") in a currency, 0 if fees.json has none. */
    java.math.BigDecimal fee(String way, String currency) throws IOException {
        JsonElement fees = asset(FEES);
        if (fees != null) {
            for (JsonElement f : fees.getAsJsonArray()) {
                if (!f.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(way)) continue;
                for (JsonElement c : f.getAsJsonObject().getAsJsonArray("currencies")) {
                    if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(currency)) {
                        return c.getAsJsonObject().get("price").getAsBigDecimal();
                    }
                }
            }
        }
        return java.math.BigDecimal.ZERO;
    }
}
