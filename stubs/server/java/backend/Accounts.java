// Stand-in for the app's backend (accounts): sign up by mobile with an SMS code or by email, sign
// in by mobile/email and password or by a provider's oauth uid, merge, password reset by SMS code
// or email, /me, and the push devices. SMS codes and mails are written to the log instead of sent.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps accounts in memory and answers the account routes that BackendServer.route passes on; p is
 * the API path below /api, split into segments. handle joins the segments and dispatches on method
 * and path. Each action reads its fields with str or param, looks up users by mobile, email, token
 * or oauth uid, and replies through BackendServer's json helpers. An SMS code is stored under its
 * purpose and mobile, so a sign-up code cannot reset a password, and it is removed once used. A
 * merge moves oauth links, empty profile fields and devices to the kept user and has works and
 * orders move their owner ids.
 */
class Accounts {

    /**
     * Only id, username and token are set on creation. mobile or email is set on sign-up, oauth on
     * oauth sign-in. firstName and lastName are filled only by merge, from the other user, so any
     * field may stay null.
     */
    static class User {
        int id;
        String mobile, email, password, username, firstName, lastName, token;
        final Map<String, String> oauth = new HashMap<>();
    }

    /**
     * Kept so that merge can reach works and orders.
     */
    private final BackendServer server;
    /**
     * Kept in creation order; every lookup is a linear scan, and the first match wins.
     */
    private final List<User> users = new ArrayList<>();
    /**
     * Maps "sign_up:<mobile>" or "reset:<mobile>" to the code last sent, for example
     * "reset:+886912345678" to a six-digit string; asking again replaces the earlier code.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Keyed by device id, so registering the same id again replaces its JSON and keeps its first
     * position in the iteration order.
     */
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /**
     * Only ever incremented, so ids start at 1 and the id of a user removed by merge is not given
     * out again.
     */
    private int lastId = 0;

    Accounts(BackendServer server) {
        this.server = server;
    }

    /**
     * Returns null when nothing matches, which the server answers with 404. For example, PUT
     * /talneno.com/api/my/devices/abc gives p = ["my","devices","abc"] and registers device abc
     * for the token's user.
     */
    BackendServer.Res handle(BackendServer.Req r, String[] p) {
        // A trailing slash leaves an empty last segment, so "me/" matches none of these cases and
        // is not found.
        String path = String.join("/", p);
        if (r.method.equals("POST")) {
            switch (path) {
                case "sign_up": return signUp(r);
                case "sign_in": return signIn(r);
                case "merge_user": return merge(r);
                case "mobile/reset_password": return resetBySms(r);
                case "reset_password_token": return resetByEmail(r);
            }
        } else if (r.method.equals("GET")) {
            switch (path) {
                case "mobile/code": return smsCode(r, "sign_up");
                case "mobile/forget_password": return smsCode(r, "reset");
                case "me":
                    User u = user(r);
                    return u == null ? BackendServer.error(401, "Invalid token") : BackendServer.ok("user", json(u, r.base));
            }
        } else if (r.method.equals("PUT") && p.length == 2 && p[0].equals("devices")) {
            return device(r, p[1], null);
        } else if (r.method.equals("PUT") && p.length == 3 && p[0].equals("my") && p[1].equals("devices")) {
            // A device under my/ needs a valid token, otherwise the reply is 401.
            User u = user(r);
            return u == null ? BackendServer.error(401, "Invalid token") : device(r, p[2], u);
        }
        return null;
    }

    /** The user of the access_token or auth_token that the request carries, or null. */
    User user(BackendServer.Req r) {
        // access_token is tried first, so auth_token counts only when access_token is missing or
        // matches no one.
        User u = byToken(r.param("access_token"));
        return u != null ? u : byToken(r.param("auth_token"));
    }

    User byToken(String token) {
        // Every user gets a token in create, so a null token matches nobody and gives null.
        for (User u : users) if (u.token.equals(token)) return u;
        return null;
    }

    /**
     * Any field other than "mobile" searches email. Matching ignores case, and a null value or a
     * user without that field never matches.
     */
    private User find(String field, String value) {
        for (User u : users) {
            String v = field.equals("mobile") ? u.mobile : u.email;
            if (value != null && value.equalsIgnoreCase(v)) return u;
        }
        return null;
    }

    JsonObject json(User u, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("id", u.id);
        o.addProperty("auth_token", u.token);
        o.addProperty("access_token", u.token);
        o.add("mobile", BackendServer.value(u.mobile));
        o.add("email", BackendServer.value(u.email));
        o.addProperty("username", u.username);
        o.add("first_name", BackendServer.value(u.firstName));
        o.add("last_name", BackendServer.value(u.lastName));
        JsonObject avatar = new JsonObject();
        avatar.addProperty("normal", base + "/images/avatar.png");
        avatar.addProperty("thumb", base + "/images/avatar.png");
        o.add("avatar", avatar);
        o.addProperty("role", "user");
        return o;
    }

    /**
     * The first user gets id 1, username "user1" and a fresh 32-hex-character token.
     */
    private User create() {
        User u = new User();
        u.id = ++lastId;
        u.username = "user" + u.id;
        u.token = BackendServer.token();
        users.add(u);
        return u;
    }

    /** An error with the field errors the account screens show: {"error", "code", "record_errors"}. */
    private static BackendServer.Res invalid(int status, String field, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", Character.toUpperCase(field.charAt(0)) + field.substring(1).replace('_', ' ') + " " + message);
        o.addProperty("code", "RecordInvalid");
        JsonObject fields = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        fields.add(field, list);
        o.add("record_errors", fields);
        return BackendServer.json(status, o);
    }

    /**
     * A code and error pair without record_errors, as the sign-in and code checks use.
     */
    private static BackendServer.Res fail(int status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", message);
        return BackendServer.json(status, o);
    }

    /**
     * Returns null when the password passes. str trims both values, so lengths and equality apply
     * to the trimmed text; "abc12" has five characters and gives 422.
     */
    private static BackendServer.Res checkPassword(BackendServer.Req r) {
        if (r.str("password").length() < 6) return invalid(422, "password", "is too short (minimum is 6 characters)");
        if (!r.str("password").equals(r.str("password_confirmation"))) return invalid(422, "password_confirmation", "doesn't match Password");
        return null;
    }

    /**
     * Only "sign_up" and "reset" are passed as purposes. The code is logged and also returned in
     * the reply.
     */
    private BackendServer.Res smsCode(BackendServer.Req r, String purpose) {
        String mobile = r.str("mobile");
        // Accepts an optional leading plus and then 6 to 15 digits, so "+886912345678" passes and
        // "12345" fails.
        if (!mobile.matches("\\+?\\d{6,15}")) return BackendServer.error(422, "Mobile is invalid");
        if (purpose.equals("sign_up") && find("mobile", mobile) != null) return BackendServer.error(422, "Mobile has already been taken");
        if (purpose.equals("reset") && find("mobile", mobile) == null) return BackendServer.error(404, "Mobile is not registered");
        String code = BackendServer.digits(6);
        codes.put(purpose + ":" + mobile, code);
        BackendServer.LOG.info("SMS to " + mobile + ": your verification code is " + code);
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        return BackendServer.ok("data", data);
    }

    /**
     * Any register_method other than "mobile", including none, signs up by email. The checks run
     * in this order: format, taken, code for mobile, then password. The code is removed only after
     * success, so a rejected password leaves it usable.
     */
    private BackendServer.Res signUp(BackendServer.Req r) {
        boolean byMobile = r.str("register_method").equals("mobile");
        String field = byMobile ? "mobile" : "email";
        String value = r.str(field);
        if (byMobile ? !value.matches("\\+?\\d{6,15}") : !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return invalid(422, field, "is invalid");
        }
        if (find(field, value) != null) return invalid(422, field, "has already been taken");
        // With no code requested, codes.get gives null, and a string never equals null, so the
        // reply is 401.
        if (byMobile && !r.str("code").equals(codes.get("sign_up:" + value))) {
            return fail(401, "InvalidCodeError", "Verification code is invalid");
        }
        BackendServer.Res bad = checkPassword(r);
        if (bad != null) return bad;
        User u = create();
        u.password = r.str("password");
        if (byMobile) {
            u.mobile = value;
            codes.remove("sign_up:" + value);
        } else {
            u.email = value;
            // No confirmation is recorded, and signIn does not check for one, so the new account
            // can sign in at once.
            BackendServer.LOG.info("Mail to " + value + ": welcome, please confirm your account");
        }
        return BackendServer.ok("user", json(u, r.base));
    }

    /**
     * With way=oauth, the provider's uid finds the user or creates a new one, so a first oauth
     * sign-in also signs up. Otherwise it is mobile or email with a password.
     */
    private BackendServer.Res signIn(BackendServer.Req r) {
        if (r.str("way").equals("oauth")) {
            String provider = r.str("provider"), uid = r.str("uid");
            if (provider.isEmpty() || uid.isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty("errors", "provider and uid are required");
                o.addProperty("message", "Sign in failed");
                return BackendServer.json(422, o);
            }
            for (User u : users) if (uid.equals(u.oauth.get(provider))) return BackendServer.ok("user", json(u, r.base));
            User u = create();
            u.oauth.put(provider, uid);
            return BackendServer.ok("user", json(u, r.base));
        }
        // Uses mobile when sign_in_method says so, or when a mobile is given without an email. If
        // both are given without a method, email is used.
        boolean byMobile = r.str("sign_in_method").equals("mobile") || (!r.str("mobile").isEmpty() && r.str("email").isEmpty());
        User u = find(byMobile ? "mobile" : "email", r.str(byMobile ? "mobile" : "email"));
        if (u == null) return fail(404, "RecordNotFoundError", "User not found");
        // password_input wins whenever the key is present, even when it is empty.
        String password = r.param("password_input") != null ? r.str("password_input") : r.str("password");
        // A user made by oauth has a null password, so a password sign-in for that user always
        // gives 401.
        if (!password.equals(u.password)) return fail(401, "InvalidPasswordError", "Password is incorrect");
        return BackendServer.ok("user", json(u, r.base));
    }

    /** Moves the account of auth_token (e.g. a WeChat one) into the account of to_user_token. */
    private BackendServer.Res merge(BackendServer.Req r) {
        User to = byToken(r.param("to_user_token"));
        User from = byToken(r.param("auth_token"));
        if (to == null || from == null) return fail(404, "RecordNotFoundError", "User not found");
        if (to != from) {
            for (Map.Entry<String, String> e : from.oauth.entrySet()) to.oauth.putIfAbsent(e.getKey(), e.getValue());
            if (to.email == null) to.email = from.email;
            if (to.mobile == null) to.mobile = from.mobile;
            if (to.firstName == null) to.firstName = from.firstName;
            if (to.lastName == null) to.lastName = from.lastName;
            // Guest devices hold JSON null, which is not a primitive, so they are skipped.
            for (JsonObject d : devices.values()) {
                if (d.get("user_id").isJsonPrimitive() && d.get("user_id").getAsInt() == from.id) d.addProperty("user_id", to.id);
            }
            // Owner ids move before from is removed; after removal, from's token no longer
            // resolves.
            server.works.moveOwner(from.id, to.id);
            server.orders.moveOwner(from.id, to.id);
            users.remove(from);
        }
        return BackendServer.ok("user", json(to, r.base));
    }

    /**
     * Unlike signUp, the code is checked before the password, and it is removed only when the
     * reset succeeds.
     */
    private BackendServer.Res resetBySms(BackendServer.Req r) {
        String mobile = r.str("mobile");
        User u = find("mobile", mobile);
        if (u == null) return BackendServer.error(404, "Mobile is not registered");
        if (!r.str("code").equals(codes.get("reset:" + mobile))) return BackendServer.error(401, "Verification code is invalid");
        BackendServer.Res bad = checkPassword(r);
        if (bad != null) return bad;
        u.password = r.str("password");
        codes.remove("reset:" + mobile);
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        data.addProperty("message", "Password changed");
        return BackendServer.ok("data", data);
    }

    /**
     * Only logs a mail; the password stays unchanged. An unknown email gives 404 with the
     * record_errors shape: "Email not found".
     */
    private BackendServer.Res resetByEmail(BackendServer.Req r) {
        User u = find("email", r.str("email"));
        if (u == null) return invalid(404, "email", "not found");
        BackendServer.LOG.info("Mail to " + u.email + ": instructions to reset your password");
        JsonObject o = new JsonObject();
        o.addProperty("massage", "Reset password instructions have been sent to your email");
        // Sends the stored address, whose case can differ from the request's, because find ignores
        // case.
        o.addProperty("email", u.email);
        return BackendServer.json(200, o);
    }

    /** Registers a push device (a guest one when user is null); a path without an id is not found. */
    private BackendServer.Res device(BackendServer.Req r, String id, User user) {
        if (id.isEmpty()) return null;
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        for (String k : new String[] {"token", "getui_client_id", "os_version", "device_type", "country_code", "timezone", "idfa"}) {
            if (r.param(k) != null) d.addProperty(k, r.param(k));
        }
        d.add("user_id", user == null ? JsonNull.INSTANCE : new JsonPrimitive(user.id));
        devices.put(id, d);
        BackendServer.LOG.info("Device " + id + " registered for " + (user == null ? "a guest" : "user " + user.id));
        return BackendServer.ok("device", d);
    }
}
