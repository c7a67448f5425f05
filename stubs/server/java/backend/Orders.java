// Stand-in for the app's backend (prices and orders): one price function for the quote and for
// order creation (catalogue prices, fees.json shipping, stubs/server/data/coupons.json coupons),
// orders created idempotently by their client uuid, repay, pay, list/show, the invalidate page
// and the Ping++ verify call (which reports what the server knows: no payment service runs here).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Orders {

    static class Order {
        int userId;
        String uuid, orderNo, status, createdAt, currency, coupon, message, paymentMethod, identifier;
        String bankId, paymentId, expiredAt;
        Quote quote;
        JsonObject shippingInfo, billingInfo;
    }

    /** A price: its lines and amounts, or the reason its coupon does not apply. */
    static class Quote {
        final JsonArray items = new JsonArray();
        BigDecimal subtotal = BigDecimal.ZERO, discount = BigDecimal.ZERO, shipping = BigDecimal.ZERO, total;
        String couponError;
    }

    /** A request that can't be priced (unknown work or model, no price in the currency...). */
    static class Invalid extends Exception {
        private static final long serialVersionUID = 1L;

        Invalid(String message) {
            super(message);
        }
    }

    private final BackendServer server;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final JsonArray coupons;
    private int lastNo = 0;

    Orders(BackendServer server) throws IOException {
        this.server = server;
        JsonElement data = BackendServer.readJson(new File(server.dataDir, "coupons.json"));
        coupons = data != null ? data.getAsJsonArray() : new JsonArray();
    }

    BackendServer.Res handle(BackendServer.Req r, String[] p) throws IOException {
        if (r.method.equals("POST") && p.length == 3 && p[1].equals("orders") && p[2].equals("price")) return quote(r);
        Accounts.User user = server.accounts.user(r);
        if (user == null) return BackendServer.error(401, "Invalid token");
        if (p[0].equals("payment")) {
            if (!(r.method.equals("POST") && p.length == 3 && p[1].equals("pingpp") && p[2].equals("verify"))) return null;
            Order o = find(r.str("uuid"), user);
            if (o == null) return BackendServer.error(404, "Order not found");
            JsonObject paid = new JsonObject();
            paid.addProperty("paid", o.status.equals("paid"));
            return BackendServer.json(200, paid);
        }
        if (r.method.equals("GET") && p.length == 2) {
            JsonArray list = new JsonArray();
            List<Order> mine = new ArrayList<>();
            for (Order o : orders.values()) if (o.userId == user.id) mine.add(0, o);
            for (Order o : mine) list.add(json(o, r.base));
            return BackendServer.ok("orders", list);
        }
        if (p.length < 3) return null;
        Order o = find(p[2], user);
        if (r.method.equals("PUT") && p.length == 3) {
            return r.param("pricing_identifier") != null && !r.json.has("order_items") ? repay(r, o) : create(r, p[2], o, user);
        }
        if (o == null) return BackendServer.error(404, "Order not found");
        if (r.method.equals("GET") && p.length == 3) return BackendServer.ok("order", json(o, r.base));
        if (r.method.equals("PATCH") && p.length == 4 && p[3].equals("pay")) {
            if (o.status.equals("cancelled")) return BackendServer.error(422, "Order has been cancelled");
            if (!r.str("payment_method").isEmpty() && !r.str("payment_method").equals(o.paymentMethod)) setPayment(o, r.str("payment_method"));
            if (!r.str("payment_id").isEmpty()) o.paymentId = r.str("payment_id");
            o.status = "paid";
            return BackendServer.ok("order", json(o, r.base));
        }
        return null;
    }

    private Order find(String uuid, Accounts.User user) {
        Order o = orders.get(uuid);
        return o != null && o.userId == user.id ? o : null;
    }

    // ---------------------------------------------------------------- prices

    /** POST /my/orders/price: {"order": {"price": {...}, "display_price": {...}}}. */
    private BackendServer.Res quote(BackendServer.Req r) throws IOException {
        Accounts.User user = server.accounts.user(r);
        String currency = r.str("currency");
        Quote q;
        try {
            q = price(currency, r.str("coupon"), r.obj("shipping_info"), r.json.getAsJsonArray("order_items"), user);
        } catch (Invalid e) {
            return BackendServer.error(422, e.getMessage());
        }
        JsonObject price = new JsonObject();
        price.addProperty("valid", q.couponError == null);
        if (q.couponError != null) {
            price.addProperty("error", q.couponError);
        } else {
            price.addProperty("subtotal", amount(q.subtotal));
            price.addProperty("discount", amount(q.discount));
            price.addProperty("shipping_fee", amount(q.shipping));
            price.addProperty("price", amount(q.total));
        }
        JsonObject display = new JsonObject();
        display.addProperty("subtotal", display(currency, q.subtotal));
        display.addProperty("discount", display(currency, q.discount));
        display.addProperty("shipping_fee", display(currency, q.shipping));
        display.addProperty("price", display(currency, q.total));
        JsonObject order = new JsonObject();
        order.add("price", price);
        order.add("display_price", display);
        return BackendServer.ok("order", order);
    }

    /**
     * The one price function. Each item is a public work ("type": "shop" or a published work_uuid:
     * its special "prices", else "original_prices"), a product model ("product_model_key") or an
     * uploaded work of the user (its model): the model's customized_special_prices, else its prices.
     * Shipping by shipping_way from fees.json; a coupon that does not apply leaves couponError set
     * and the amounts without discount. total = max(subtotal - discount, 0) + shipping.
     */
    Quote price(String currency, String couponCode, JsonObject shippingInfo, JsonArray items, Accounts.User user)
            throws Invalid, IOException {
        if (currency.isEmpty()) throw new Invalid("Currency is required");
        if (items == null || items.size() == 0) throw new Invalid("Order has no items");
        Quote q = new Quote();
        List<Integer> modelIds = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            int quantity = item.has("quantity") ? item.get("quantity").getAsInt() : 1;
            if (quantity < 1) throw new Invalid("Quantity must be at least 1");
            String workUuid = item.has("work_uuid") ? item.get("work_uuid").getAsString() : null;
            JsonObject line = new JsonObject();
            BigDecimal unit;
            String modelKey;
            Works.Work work = workUuid != null && user != null ? server.works.find(workUuid, user.id) : null;
            JsonObject published = workUuid != null && work == null ? server.works.published(workUuid, "") : null;
            if (published != null && (!item.has("type") || item.get("type").getAsString().equals("shop"))) {
                modelKey = published.getAsJsonObject("category").getAsJsonObject("model").get("key").getAsString();
                unit = priceIn(published.getAsJsonObject("prices"), currency);
                if (unit == null) unit = priceIn(published.getAsJsonObject("original_prices"), currency);
                line.add("work_id", null);
                line.addProperty("work_name", published.get("name").getAsString());
                line.addProperty("order_image", published.getAsJsonObject("cover_image").get("normal").getAsString());
            } else {
                modelKey = item.has("product_model_key") ? item.get("product_model_key").getAsString() : work != null ? work.model : null;
                if (modelKey == null) throw new Invalid("Work " + workUuid + " not found");
                JsonObject category = server.catalogue.category(modelKey);
                if (category == null) throw new Invalid("Unknown product model " + modelKey);
                JsonObject model = Catalogue.model(category);
                JsonElement special = model.get("customized_special_prices");
                unit = special != null && special.isJsonObject() ? priceIn(special.getAsJsonObject(), currency) : null;
                if (unit == null) unit = priceIn(model.getAsJsonObject("prices"), currency);
                line.add("work_id", work != null ? new JsonPrimitive(work.id) : null);
                line.addProperty("work_name", work != null ? work.name : model.get("name").getAsString());
                line.addProperty("order_image", work != null ? "/uploads/works/" + work.uuid + "/order_image.png" : null);
            }
            if (unit == null) throw new Invalid("No price in " + currency + " for " + modelKey);
            JsonObject category = server.catalogue.category(modelKey);
            modelIds.add(category != null ? Catalogue.model(category).get("id").getAsInt() : -1);
            line.addProperty("work_uuid", workUuid);
            line.addProperty("model_key", modelKey);
            line.addProperty("quantity", quantity);
            line.addProperty("price", unit);
            q.items.add(line);
            q.subtotal = q.subtotal.add(unit.multiply(BigDecimal.valueOf(quantity)));
        }
        String way = shippingInfo != null && shippingInfo.has("shipping_way") ? shippingInfo.get("shipping_way").getAsString() : "";
        q.shipping = server.catalogue.fee(way.isEmpty() ? "standard" : way, currency);
        if (!couponCode.isEmpty()) {
            JsonObject coupon = coupon(couponCode);
            q.couponError = couponError(coupon, currency, q, modelIds);
            if (q.couponError == null) q.discount = discount(coupon, currency, q, modelIds).min(q.subtotal);
        }
        q.total = q.subtotal.subtract(q.discount).max(BigDecimal.ZERO).add(q.shipping);
        return q;
    }

    private JsonObject coupon(String code) {
        for (JsonElement c : coupons) {
            if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) return c.getAsJsonObject();
        }
        return null;
    }

    /** The subtotal of the lines a coupon applies to: all, or those of its product_model_ids. */
    private static BigDecimal eligible(JsonObject coupon, Quote q, List<Integer> modelIds) {
        JsonArray ids = coupon.has("product_model_ids") ? coupon.getAsJsonArray("product_model_ids") : new JsonArray();
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < q.items.size(); i++) {
            JsonObject line = q.items.get(i).getAsJsonObject();
            if (ids.size() == 0 || ids.contains(new JsonPrimitive(modelIds.get(i)))) {
                sum = sum.add(line.get("price").getAsBigDecimal().multiply(line.get("quantity").getAsBigDecimal()));
            }
        }
        return sum;
    }

    private static String couponError(JsonObject coupon, String currency, Quote q, List<Integer> modelIds) {
        if (coupon == null) return "Coupon not found";
        if (coupon.has("is_used") && coupon.get("is_used").getAsBoolean()) return "Coupon has already been used";
        JsonElement expiry = coupon.get("expired_at");
        if (expiry != null && !expiry.isJsonNull() && LocalDate.parse(expiry.getAsString().substring(0, 10)).isBefore(LocalDate.now())) {
            return "Coupon expired";
        }
        BigDecimal base = eligible(coupon, q, modelIds);
        if (base.signum() == 0) return "Coupon does not apply to these products";
        JsonObject threshold = coupon.has("threshold") && coupon.get("threshold").isJsonObject() ? coupon.getAsJsonObject("threshold") : null;
        BigDecimal min = threshold != null ? priceIn(threshold, currency) : null;
        if (min != null && base.compareTo(min) < 0) return "Coupon needs a subtotal of at least " + display(currency, min);
        if (coupon.get("discount_type").getAsString().equalsIgnoreCase("fixed") && priceIn(coupon.getAsJsonObject("prices"), currency) == null) {
            return "Coupon is not valid in " + currency;
        }
        return null;
    }

    /** fixed: the coupon's price in the currency; percentage: that share of the lines it applies to. */
    private static BigDecimal discount(JsonObject coupon, String currency, Quote q, List<Integer> modelIds) {
        if (coupon.get("discount_type").getAsString().equalsIgnoreCase("fixed")) return priceIn(coupon.getAsJsonObject("prices"), currency);
        return eligible(coupon, q, modelIds).multiply(coupon.get("percentage").getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal priceIn(JsonObject prices, String currency) {
        JsonElement p = prices != null ? prices.get(currency) : null;
        return p != null && !p.isJsonNull() ? p.getAsBigDecimal() : null;
    }

    static String amount(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String display(String currency, BigDecimal v) {
        switch (currency) {
            case "TWD": return "NT$" + v.setScale(0, RoundingMode.HALF_EVEN).toPlainString();
            case "USD": return "$" + v.setScale(2, RoundingMode.HALF_EVEN).toPlainString();
            case "CNY": case "JPY": return "\u00a5" + v.setScale(0, RoundingMode.HALF_EVEN).toPlainString();
            case "HKD": return "HK$" + v.setScale(0, RoundingMode.HALF_EVEN).toPlainString();
            default: return currency + " " + amount(v);
        }
    }

    // ---------------------------------------------------------------- orders

    /** PUT /my/orders/{uuid} with order_items: creates the order once; a repeated PUT returns it. */
    private BackendServer.Res create(BackendServer.Req r, String uuid, Order existing, Accounts.User user) throws IOException {
        if (existing != null) return BackendServer.ok("order", json(existing, r.base));
        if (orders.containsKey(uuid)) return BackendServer.error(403, "Order belongs to another user");
        if (r.obj("shipping_info") == null || r.obj("billing_info") == null) return BackendServer.error(422, "Shipping and billing info are required");
        if (r.str("payment_method").isEmpty()) return BackendServer.error(422, "Payment method is required");
        Quote q;
        try {
            q = price(r.str("currency"), r.str("coupon"), r.obj("shipping_info"), r.json.getAsJsonArray("order_items"), user);
        } catch (Invalid e) {
            return BackendServer.error(422, e.getMessage());
        }
        if (q.couponError != null) return BackendServer.error(422, q.couponError);
        Order o = new Order();
        o.userId = user.id;
        o.uuid = uuid;
        o.orderNo = "TN" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", ++lastNo);
        o.status = "pending";
        o.createdAt = BackendServer.now();
        o.currency = r.str("currency");
        o.coupon = r.str("coupon");
        o.message = r.str("message");
        o.quote = q;
        o.shippingInfo = r.obj("shipping_info");
        o.billingInfo = r.obj("billing_info");
        setPayment(o, r.str("payment_method"));
        JsonObject coupon = coupon(o.coupon);
        if (coupon != null && !(coupon.has("event") && coupon.get("event").getAsBoolean())) coupon.addProperty("is_used", true);
        orders.put(uuid, o);
        BackendServer.LOG.info("order " + o.orderNo + " created: " + amount(q.total) + " " + o.currency + " by " + o.paymentMethod);
        return BackendServer.ok("order", json(o, r.base));
    }

    /** PUT /my/orders/{uuid} with pricing_identifier: another payment method for an unpaid order. */
    private BackendServer.Res repay(BackendServer.Req r, Order o) {
        if (o == null) return BackendServer.error(404, "Order not found");
        if (!o.status.equals("pending")) return BackendServer.error(422, "Order is " + o.status + " and can no longer be changed");
        if (!o.identifier.equals(r.param("pricing_identifier"))) return BackendServer.error(422, "Order price has changed");
        if (r.str("payment_method").isEmpty()) return BackendServer.error(422, "Payment method is required");
        setPayment(o, r.str("payment_method"));
        return BackendServer.ok("order", json(o, r.base));
    }

    /** ATM transfers get a bank and account, convenience-store payments a code; both are due in 5 days. */
    private static void setPayment(Order o, String method) {
        o.paymentMethod = method;
        o.identifier = BackendServer.token();
        boolean atm = method.equals("neweb/atm"), store = method.equals("neweb/mmk");
        o.bankId = atm ? "007" : null;
        o.paymentId = atm ? BackendServer.digits(14) : store ? "MMK" + BackendServer.digits(11) : null;
        o.expiredAt = atm || store ? LocalDate.now().plusDays(5).toString() : null;
    }

    /** The page /<domain>/my/orders/{uuid}/invalidate: cancels the order unless it is paid. */
    BackendServer.Res invalidate(String uuid) {
        Order o = orders.get(uuid);
        if (o == null) return BackendServer.page("Order not found", "<p>There is no order " + uuid.replaceAll("[^\\w-]", "") + ".</p>");
        if (o.status.equals("paid")) return BackendServer.page("Order " + o.orderNo, "<p>This order is paid and can't be cancelled.</p>");
        o.status = "cancelled";
        return BackendServer.page("Order " + o.orderNo, "<p>This order has been cancelled. Please place a new order.</p>");
    }

    /** An order in the History shape of API-AGREEMENTS.md. */
    JsonObject json(Order o, String base) {
        JsonObject h = new JsonObject();
        h.addProperty("uuid", o.uuid);
        h.addProperty("order_no", o.orderNo);
        h.addProperty("status", o.status);
        h.addProperty("created_at", o.createdAt);
        h.addProperty("currency", o.currency);
        h.addProperty("subtotal", new BigDecimal(amount(o.quote.subtotal)));
        h.addProperty("shipping_fee", new BigDecimal(amount(o.quote.shipping)));
        h.addProperty("discount", new BigDecimal(amount(o.quote.discount)));
        h.addProperty("price", new BigDecimal(amount(o.quote.total)));
        h.addProperty("total", new BigDecimal(amount(o.quote.total)));
        h.addProperty("coupon", o.coupon);
        h.addProperty("payment", o.paymentMethod);
        h.addProperty("payment_method", o.paymentMethod);
        JsonObject payment = new JsonObject();
        payment.addProperty("method", o.paymentMethod);
        payment.add("bank_id", BackendServer.value(o.bankId));
        payment.add("payment_id", BackendServer.value(o.paymentId));
        payment.add("expired_at", BackendServer.value(o.expiredAt));
        h.add("payment_info", payment);
        JsonObject price = new JsonObject();
        price.addProperty("identifier", o.identifier);
        h.add("order_price", price);
        h.add("shipping_info", o.shippingInfo);
        h.add("billing_info", o.billingInfo);
        JsonArray items = new JsonArray();
        for (JsonElement e : o.quote.items) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            if (!line.get("order_image").isJsonNull()) line.addProperty("order_image", base + line.get("order_image").getAsString());
            items.add(line);
        }
        h.add("order_items", items);
        h.addProperty("message", o.message);
        return h;
    }

    void moveOwner(int from, int to) {
        for (Order o : orders.values()) if (o.userId == from) o.userId = to;
    }
}
