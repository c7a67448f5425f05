// Stand-in for the app's backend (works): multipart upload of a user's work and of its layers,
// kept with their images and served back at absolute URLs; a work's layers; finish; and the
// published works of stubs/server/data/works.json listed by model key with paging.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes requests by path segments: GET works and works/{uuid}/layers check no token, while every
 * other route resolves the caller through server.accounts and acts only on that caller's works, so
 * a PUT to a work uuid must create the work before its layers can be added or it can be finished.
 * Uploaded works, their layers and image bytes stay in in-memory maps keyed by uuid; image serves
 * those bytes at the URLs that json and addLayer build, and moveOwner reassigns works between user
 * ids. Published entries are read once at construction and reshaped on each request by published.
 */
class Works {

    static final int PER_PAGE = 10;

    static class Work {
        int id, userId;
        String uuid, name, model, specId, createdAt;
        boolean finished;
        byte[] orderImage, coverImage;
        final Map<String, JsonObject> layers = new LinkedHashMap<>();
        final Map<String, byte[]> layerImages = new LinkedHashMap<>();
    }

    private final BackendServer server;
    private final Map<String, Work> works = new LinkedHashMap<>();
    private final JsonArray published;

    Works(BackendServer server) throws IOException {
        this.server = server;
        JsonElement data = BackendServer.readJson(new File(server.dataDir, "works.json"));
        published = data != null ? data.getAsJsonArray() : new JsonArray();
    }

    BackendServer.Res handle(BackendServer.Req r, String[] p) throws IOException {
        if (p[0].equals("works")) {
            if (r.method.equals("GET") && p.length == 1) return list(r);
            if (r.method.equals("GET") && p.length == 3 && p[2].equals("layers")) return layers(r, p[1]);
            return null;
        }
        Accounts.User user = server.accounts.user(r);
        if (user == null) return BackendServer.error(401, "Invalid token");
        if (r.method.equals("PUT") && p.length == 3) return upload(r, p[2], user);
        Work w = p.length > 2 ? works.get(p[2]) : null;
        if (w == null || w.userId != user.id) return BackendServer.error(404, "Work not found");
        if (r.method.equals("PUT") && p.length == 5 && p[3].equals("layers")) return addLayer(r, w, p[4]);
        if (r.method.equals("POST") && p.length == 4 && p[3].equals("finish")) {
            w.finished = true;
            return BackendServer.ok("work", json(w, r.base));
        }
        return null;
    }

    private BackendServer.Res upload(BackendServer.Req r, String uuid, Accounts.User user) throws IOException {
        if (server.catalogue.category(r.param("model")) == null) return BackendServer.error(422, "Unknown model " + r.param("model"));
        if (!r.files.containsKey("order_image") || !r.files.containsKey("cover_image")) {
            return BackendServer.error(422, "order_image and cover_image are required");
        }
        Work w = works.get(uuid);
        if (w != null && w.userId != user.id) return BackendServer.error(403, "Work belongs to another user");
        if (w == null) {
            w = new Work();
            w.id = works.size() + 1;
            w.uuid = uuid;
            w.createdAt = BackendServer.now();
            works.put(uuid, w);
        }
        w.userId = user.id;
        w.name = r.str("name");
        w.model = r.param("model");
        w.specId = r.str("spec_id");
        w.orderImage = r.files.get("order_image");
        w.coverImage = r.files.get("cover_image");
        return BackendServer.ok("work", json(w, r.base));
    }

    private BackendServer.Res addLayer(BackendServer.Req r, Work w, String layerUuid) {
        JsonObject layer = new JsonObject();
        layer.addProperty("uuid", layerUuid);
        layer.addProperty("work_uuid", w.uuid);
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().equals("access_token") && !e.getKey().equals("auth_token") && !e.getKey().equals("uuid")) {
                layer.addProperty(e.getKey(), e.getValue());
            }
        }
        layer.addProperty("position", r.str("position").matches("-?\\d+") ? Integer.parseInt(r.str("position")) : w.layers.size());
        if (r.files.containsKey("filtered_image")) {
            w.layerImages.put(layerUuid, r.files.get("filtered_image"));
            layer.addProperty("image", r.base + "/uploads/layers/" + w.uuid + "/" + layerUuid + ".png");
        }
        w.layers.put(layerUuid, layer);
        return BackendServer.ok("layer", layer);
    }

    private BackendServer.Res layers(BackendServer.Req r, String uuid) throws IOException {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        Work w = works.get(uuid);
        if (w != null) {
            List<JsonObject> sorted = new ArrayList<>(w.layers.values());
            sorted.sort((a, b) -> a.get("position").getAsInt() - b.get("position").getAsInt());
            sorted.forEach(list::add);
            o.add("work", json(w, r.base));
        } else {
            JsonObject p = published(uuid, r.base);
            if (p == null) return BackendServer.error(404, "Work not found");
            o.add("work", p);
        }
        o.add("layers", list);
        return BackendServer.json(200, o);
    }

    /** Published works, by model_key and/or user_username, PER_PAGE a page (page from 1). */
    private BackendServer.Res list(BackendServer.Req r) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : published) {
            JsonObject w = e.getAsJsonObject();
            boolean model = r.str("model_key").isEmpty() || r.str("model_key").equals(w.get("model_key").getAsString());
            boolean user = r.str("user_username").isEmpty()
                    || r.str("user_username").equals(w.getAsJsonObject("user").get("username").getAsString());
            if (model && user) found.add(published(w.get("uuid").getAsString(), r.base));
        }
        int page = r.str("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.str("page"))) : 1;
        int pages = Math.max(1, (found.size() + PER_PAGE - 1) / PER_PAGE);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(found.size(), page * PER_PAGE); i++) items.add(found.get(i));
        JsonObject meta = new JsonObject();
        meta.addProperty("page", page);
        meta.addProperty("current_page", page);
        meta.addProperty("total_pages", pages);
        meta.addProperty("total_count", found.size());
        JsonObject o = new JsonObject();
        o.add("works", items);
        o.add("meta", meta);
        o.addProperty("page", page);
        o.addProperty("total_pages", pages);
        return BackendServer.json(200, o);
    }

    /** A user's uploaded work by uuid, or null. */
    Work find(String uuid, int userId) {
        Work w = works.get(uuid);
        return w != null && w.userId == userId ? w : null;
    }

    /** A published work in the shape dao/Work reads, or null. */
    JsonObject published(String uuid, String base) throws IOException {
        for (JsonElement e : published) {
            JsonObject d = e.getAsJsonObject();
            if (!d.get("uuid").getAsString().equals(uuid)) continue;
            String image = base + "/images/" + d.get("image").getAsString();
            JsonObject w = new JsonObject();
            w.addProperty("uuid", uuid);
            w.addProperty("finished", true);
            w.addProperty("isPublicWork", true);
            w.add("feature", d.get("feature"));
            JsonObject cover = new JsonObject();
            cover.addProperty("thumb", image);
            cover.addProperty("normal", image);
            cover.addProperty("shop", image);
            w.add("cover_image", cover);
            JsonArray previews = new JsonArray();
            previews.add(image);
            w.add("preview_images", previews);
            w.add("original_prices", d.get("original_prices"));
            w.add("prices", d.get("prices"));
            w.add("name", d.get("name"));
            JsonObject category = new JsonObject();
            JsonObject c = server.catalogue.category(d.get("model_key").getAsString());
            category.add("key", c != null ? c.get("key") : null);
            JsonObject model = new JsonObject();
            model.add("key", d.get("model_key"));
            category.add("model", model);
            w.add("category", category);
            w.add("editable", d.get("editable"));
            JsonObject user = d.getAsJsonObject("user").deepCopy();
            JsonObject avatar = new JsonObject();
            avatar.addProperty("thumb", base + "/images/avatar.png");
            avatar.addProperty("normal", base + "/images/avatar.png");
            user.add("avatar", avatar);
            user.addProperty("role", "designer");
            w.add("user", user);
            return w;
        }
        return null;
    }

    JsonObject json(Work w, String base) {
        String url = base + "/uploads/works/" + w.uuid + "/";
        JsonObject o = new JsonObject();
        o.addProperty("id", w.id);
        o.addProperty("uuid", w.uuid);
        o.addProperty("name", w.name);
        o.addProperty("model", w.model);
        o.addProperty("spec_id", w.specId);
        o.addProperty("finished", w.finished);
        o.addProperty("isPublicWork", false);
        JsonObject cover = new JsonObject();
        cover.addProperty("thumb", url + "cover_image.png");
        cover.addProperty("normal", url + "cover_image.png");
        cover.addProperty("shop", url + "cover_image.png");
        o.add("cover_image", cover);
        o.addProperty("order_image", url + "order_image.png");
        o.addProperty("created_at", w.createdAt);
        return o;
    }

    /** /<domain>/uploads/works/{uuid}/{order_image|cover_image}.png and /uploads/layers/{work}/{layer}.png */
    BackendServer.Res image(String[] p) {
        Work w = p.length == 4 ? works.get(p[2]) : null;
        if (w == null) return null;
        byte[] bytes = p[1].equals("works") ? (p[3].equals("order_image.png") ? w.orderImage : p[3].equals("cover_image.png") ? w.coverImage : null)
                : p[1].equals("layers") ? w.layerImages.get(p[3].replaceAll("\\.png$", "")) : null;
        return bytes == null ? null : BackendServer.png(bytes);
    }

    void moveOwner(int from, int to) {
        for (Work w : works.values()) if (w.userId == from) w.userId = to;
    }
}
