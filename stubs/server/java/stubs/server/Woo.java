// Stand-in for the site's WooCommerce legacy REST API v3 (/wc-api/v3/), which cannot be had here: products,
// categories, attributes and terms from the seed, customers, their orders and downloads, orders created and kept,
// every request checked with OAuth 1.0a (HMAC-SHA1/SHA256) as the app's OAuthSigner (google-oauth-client) signs it.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubs.server.SiteServer.*;

/**
 * Answers legacy v3 REST requests for a site. handle rejects a disabled site or another API
 * version, checks the OAuth query parameters, collects the filter[...] entries and the fields
 * list, then routes on the path segments to builders for products, categories, attribute terms,
 * customers, downloads and orders. Each builder wraps its result under one key, and each failure
 * becomes an errors array. Products, categories and attributes are read from the site's Woo data
 * on every call. Created orders are kept only in this instance's orders array, with ids starting
 * above the largest post, comment or product id. markPaid rewrites the stored products in place,
 * so later product replies show the lowered stock and the raised total_sales.
 */
class Woo {
    private static final String V3 = "/wc-api/v3/";
    private final SiteServer s;
    final JsonArray orders = new JsonArray();
    private final Map<String, Long> nonces = new HashMap<>();
    private int nextOrderId, nextItemId;
    private final SecureRandom random = new SecureRandom();

    Woo(SiteServer s) {
        this.s = s;
        for (String k : new String[]{"posts", "comments"}) for (JsonObject o : objs(s.data, k)) nextOrderId = Math.max(nextOrderId, (int) num(o, "id", 0));
        for (JsonObject o : objs(s.wooData(), "products")) nextOrderId = Math.max(nextOrderId, (int) num(o, "id", 0));
    }

    Reply handle(String method, String path, String rawQuery, String body) {
        if (!s.wooOn()) return err(404, "woocommerce_api_disabled", "The WooCommerce API is disabled on this site");
        if (!path.startsWith(V3)) return err(404, "woocommerce_api_unsupported_version", "Only API version 3 is served here");
        Map<String, String> q = form(rawQuery);
        String auth = checkAuth(method, path, q);
        if (auth != null) return err(401, "woocommerce_api_authentication_error", auth);
        Map<String, String> filter = new HashMap<>();
        for (Map.Entry<String, String> e : q.entrySet())
            if (e.getKey().startsWith("filter[") && e.getKey().endsWith("]")) filter.put(e.getKey().substring(7, e.getKey().length() - 1), e.getValue());
        Set<String> fields = new LinkedHashSet<>();
        for (String f : q.getOrDefault("fields", "").split(",")) if (!f.trim().isEmpty()) fields.add(f.trim());
        String[] seg = path.substring(V3.length()).replaceAll("/+$", "").split("/");
        boolean get = method.equals("GET");
        String r0 = seg[0], r1 = seg.length > 1 ? seg[1] : null;
        if (get && seg.length == 1 && r0.equals("products")) return products(q, filter, fields);
        if (get && seg.length == 2 && r0.equals("products") && r1.equals("categories")) return productCategories(fields);
        if (get && seg.length == 4 && r0.equals("products") && r1.equals("attributes") && seg[3].equals("terms")) return terms(seg[2], fields);
        if (get && seg.length == 2 && r0.equals("products")) {
            JsonObject p = product((int) parseLong(r1, -1));
            return p == null ? err(404, "woocommerce_api_invalid_product_id", "Invalid product ID")
                    : wrap(200, "product", pick(productJson(p, "true".equals(filter.get("meta"))), fields));
        }
        if (get && r0.equals("customers") && seg.length >= 2) {
            JsonObject u = s.user((int) parseLong(r1, -1));
            if (u == null) return err(404, "woocommerce_api_invalid_customer_id", "Invalid customer ID");
            if (seg.length == 2) return wrap(200, "customer", pick(customer(u), fields));
            if (seg.length == 3 && seg[2].equals("orders")) return customerOrders(u, filter, fields);
            if (seg.length == 3 && seg[2].equals("downloads")) return downloads(u, fields);
        }
        if (get && seg.length == 2 && r0.equals("orders")) {
            JsonObject o = byId(list(this.orders), parseLong(r1, -1));
            return o == null ? err(404, "woocommerce_api_invalid_order_id", "Invalid order ID") : wrap(200, "order", pick(o.deepCopy(), fields));
        }
        if (method.equals("POST") && seg.length == 1 && r0.equals("orders")) return createOrder(body, fields);
        return err(404, "woocommerce_api_no_route", "No route was found matching the URL and request method");
    }

    // ---------------------------------------------------------------- OAuth 1.0a
    /** Null when the request is signed right, else the reason. The base string is built as google-oauth-client builds it. */
    private String checkAuth(String method, String path, Map<String, String> q) {
        for (String k : new String[]{"oauth_consumer_key", "oauth_timestamp", "oauth_nonce", "oauth_signature", "oauth_signature_method"})
            if (!q.containsKey(k)) return k + " parameter is missing";
        if (!CONSUMER_KEY.equals(q.get("oauth_consumer_key"))) return "Consumer key is invalid";
        String alg = q.get("oauth_signature_method").equals("HMAC-SHA1") ? "HmacSHA1" : q.get("oauth_signature_method").equals("HMAC-SHA256") ? "HmacSHA256" : null;
        if (alg == null) return "Invalid signature method - must be HMAC-SHA1 or HMAC-SHA256";
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : q.entrySet()) if (!e.getKey().equals("oauth_signature")) sorted.put(enc(e.getKey()), enc(e.getValue()));
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) params.append(params.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        String base = method.toUpperCase(Locale.ROOT) + "&" + enc("http://" + s.wooHost + path) + "&" + enc(params.toString());
        try {
            Mac mac = Mac.getInstance(alg);
            mac.init(new SecretKeySpec((enc(CONSUMER_SECRET) + "&").getBytes(StandardCharsets.UTF_8), alg));
            byte[] expected = Base64.getEncoder().encode(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            if (!MessageDigest.isEqual(expected, q.get("oauth_signature").getBytes(StandardCharsets.UTF_8)))
                return "Invalid signature - provided signature does not match";
        } catch (Exception e) {
            return "Invalid signature - " + e;
        }
        long now = Instant.now().getEpochSecond(), ts = parseLong(q.get("oauth_timestamp"), 0);
        if (Math.abs(now - ts) > 15 * 60) return "Invalid timestamp";
        nonces.values().removeIf(t -> Math.abs(now - t) > 15 * 60);
        if (nonces.putIfAbsent(q.get("oauth_nonce") + "@" + ts, ts) != null) return "Invalid nonce - nonce has already been used";
        return null;
    }

    /** RFC 3986 percent-encoding of UTF-8, leaving A-Z a-z 0-9 - _ . ~ */
    static String enc(String v) {
        StringBuilder b = new StringBuilder();
        for (byte c : v.getBytes(StandardCharsets.UTF_8)) {
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '~') b.append((char) c);
            else b.append('%').append(String.format("%02X", c & 0xff));
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- products
    JsonObject product(int id) { return byId(objs(s.wooData(), "products"), id); }

    boolean inStock(JsonObject p) {
        return bool(p, "managing_stock") ? num(p, "stock_quantity", 0) > 0 : bool(p, "in_stock");
    }

    private Reply products(Map<String, String> q, Map<String, String> filter, Set<String> fields) {
        List<JsonObject> list = new ArrayList<>(objs(s.wooData(), "products"));
        list.sort(Comparator.comparing((JsonObject p) -> str(p, "date")).reversed());
        String cat = filter.getOrDefault("category", "");
        if (!cat.isEmpty()) {
            JsonObject c = null;
            for (JsonObject x : objs(s.wooData(), "categories")) if (str(x, "slug").equals(cat)) c = x;
            long cid = c == null ? Long.MIN_VALUE : num(c, "id", 0);
            list.removeIf(p -> !contains(p.getAsJsonArray("categories"), cid));
        }
        String text = filter.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        if (!text.isEmpty())
            for (String w : text.split("\\s+"))
                list.removeIf(p -> !(str(p, "title") + " " + str(p, "short_description") + " " + str(p, "description")).toLowerCase(Locale.ROOT).contains(w));
        for (Map.Entry<String, String> f : filter.entrySet()) {
            if (!f.getKey().startsWith("pa_")) continue;
            JsonObject attr = attribute(f.getKey());
            List<String> names = new ArrayList<>();
            for (String slug : f.getValue().split(","))
                for (JsonObject t : objs(attr, "terms")) if (str(t, "slug").equals(slug.trim())) names.add(str(t, "name"));
            list.removeIf(p -> names.stream().noneMatch(n -> hasOption(p, f.getKey(), n)));
        }
        int limit = (int) parseLong(filter.get("limit"), 10), page = Math.max(1, (int) parseLong(q.get("page"), 1));
        if (limit <= 0) limit = Math.max(1, list.size());
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++)
            out.add(pick(productJson(list.get(i), "true".equals(filter.get("meta"))), fields));
        Reply r = wrap(200, "products", out);
        r.headers.put("X-WC-Total", "" + list.size());
        r.headers.put("X-WC-TotalPages", "" + (list.size() + limit - 1) / limit);
        return r;
    }

    private boolean hasOption(JsonObject p, String attrSlug, String option) {
        for (JsonObject a : objs(p, "attributes"))
            if (str(a, "slug").equals(attrSlug))
                for (JsonElement o : a.getAsJsonArray("options")) if (o.getAsString().equalsIgnoreCase(option)) return true;
        return false;
    }

    private JsonObject productJson(JsonObject p, boolean meta) {
        int id = (int) num(p, "id", 0);
        String created = iso(str(p, "date"));
        JsonObject o = new JsonObject();
        o.addProperty("title", str(p, "title"));
        o.addProperty("id", id);
        o.addProperty("created_at", created);
        o.addProperty("updated_at", created);
        // Every product goes out as a simple, published product whose variations list is empty and
        // whose attributes never drive variations, unlike WooCommerce, which also serves variable,
        // grouped and external products along with their variations.
        o.addProperty("type", "simple");
        o.addProperty("status", "publish");
        o.addProperty("permalink", s.siteUrl() + "?p=" + id);
        boolean onSale = parseLong(str(p, "price"), 0) < parseLong(str(p, "regular_price"), 0);
        o.addProperty("price", str(p, "price"));
        o.addProperty("regular_price", str(p, "regular_price"));
        o.addProperty("sale_price", onSale ? str(p, "price") : "");
        o.addProperty("on_sale", onSale);
        o.addProperty("managing_stock", bool(p, "managing_stock"));
        o.addProperty("stock_quantity", num(p, "stock_quantity", 0));
        o.addProperty("in_stock", inStock(p));
        o.addProperty("featured", bool(p, "featured"));
        o.addProperty("weight", str(p, "weight"));
        o.add("dimensions", p.has("dimensions") ? p.get("dimensions").deepCopy() : new JsonObject());
        o.addProperty("description", str(p, "description"));
        o.addProperty("short_description", str(p, "short_description"));
        double[] rating = s.rating(id);
        o.addProperty("average_rating", String.format(Locale.US, "%.2f", rating[0]));
        o.addProperty("rating_count", (int) rating[1]);
        JsonArray cats = new JsonArray();
        for (JsonElement c : p.getAsJsonArray("categories")) cats.add(str(byId(objs(s.wooData(), "categories"), c.getAsLong()), "title"));
        o.add("categories", cats);
        JsonArray images = new JsonArray();
        JsonArray src = p.has("images") ? p.getAsJsonArray("images") : new JsonArray();
        for (int i = 0; i < src.size(); i++) {
            String path = src.get(i).getAsString(), name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
            JsonObject im = new JsonObject();
            im.addProperty("id", id * 10 + i + 1000);
            im.addProperty("src", s.abs(path));
            im.addProperty("title", name);
            im.addProperty("alt", "");
            im.addProperty("position", i);
            images.add(im);
        }
        o.add("images", images);
        JsonArray attrs = new JsonArray();
        List<JsonObject> pa = objs(p, "attributes");
        for (int i = 0; i < pa.size(); i++) {
            JsonObject a = pa.get(i), g = attribute(str(a, "slug"));
            JsonObject x = new JsonObject();
            x.addProperty("id", g == null ? 0 : num(g, "id", 0));
            x.addProperty("name", str(a, "name"));
            x.addProperty("slug", str(a, "slug").replaceFirst("^pa_", ""));
            x.addProperty("position", i);
            x.addProperty("visible", !a.has("visible") || bool(a, "visible"));
            x.addProperty("variation", false);
            x.add("options", a.get("options").deepCopy());
            attrs.add(x);
        }
        o.add("attributes", attrs);
        o.add("variations", new JsonArray());
        o.addProperty("downloadable", p.has("download"));
        o.addProperty("total_sales", num(p, "total_sales", 0));
        if (meta) {
            // Meta values are strings in WordPress, so joapp_fealds goes out as the text of its JSON array.
            JsonObject m = new JsonObject();
            if (p.has("meta")) for (Map.Entry<String, JsonElement> e : p.getAsJsonObject("meta").entrySet())
                m.addProperty(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString()
                        : GSON.toJson(e.getKey().equals("joapp_fealds") ? s.customFields(e.getValue().getAsJsonArray()) : e.getValue()));
            o.add("product_meta", m);
        }
        return o;
    }

    JsonObject attribute(String slug) {
        for (JsonObject a : objs(s.wooData(), "attributes")) if (str(a, "slug").equals(slug)) return a;
        return null;
    }

    private Reply productCategories(Set<String> fields) {
        JsonArray out = new JsonArray();
        for (JsonObject c : objs(s.wooData(), "categories")) {
            JsonObject j = s.catJson(c, true), o = new JsonObject();
            o.addProperty("id", num(c, "id", 0));
            o.addProperty("name", str(c, "title"));
            o.addProperty("slug", str(c, "slug"));
            o.addProperty("parent", num(c, "parent", 0));
            o.addProperty("description", str(c, "description"));
            o.addProperty("display", "default");
            o.addProperty("image", str(j, "image"));
            o.addProperty("count", num(j, "post_count", 0));
            out.add(pick(o, fields));
        }
        return wrap(200, "product_categories", out);
    }

    private Reply terms(String attrId, Set<String> fields) {
        JsonObject a = byId(objs(s.wooData(), "attributes"), parseLong(attrId, -1));
        if (a == null) return err(404, "woocommerce_api_invalid_product_attribute_id", "A product attribute with the provided ID could not be found");
        JsonArray out = new JsonArray();
        for (JsonObject t : objs(a, "terms")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", num(t, "id", 0));
            o.addProperty("name", str(t, "name"));
            o.addProperty("slug", str(t, "slug"));
            o.addProperty("count", objs(s.wooData(), "products").stream().filter(p -> hasOption(p, str(a, "slug"), str(t, "name"))).count());
            out.add(pick(o, fields));
        }
        return wrap(200, "product_attribute_terms", out);
    }

    /** joapp get_woo_filters: the attributes used by the products of a category (id <= 0 or unknown: all products). */
    JsonArray filters(long categoryId) {
        boolean all = byId(objs(s.wooData(), "categories"), categoryId) == null;
        JsonArray out = new JsonArray();
        for (JsonObject a : objs(s.wooData(), "attributes")) {
            boolean used = objs(s.wooData(), "products").stream().anyMatch(p -> (all || contains(p.getAsJsonArray("categories"), categoryId))
                    && objs(p, "attributes").stream().anyMatch(x -> str(x, "slug").equals(str(a, "slug"))));
            if (!used) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", num(a, "id", 0));
            o.addProperty("name", str(a, "name"));
            o.addProperty("slug", str(a, "slug"));
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- customers
    private JsonObject customer(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(u, "id", 0));
        o.addProperty("email", str(u, "email"));
        o.addProperty("first_name", str(u, "first_name"));
        o.addProperty("last_name", str(u, "last_name"));
        o.addProperty("username", str(u, "username"));
        o.addProperty("role", "customer");
        List<JsonObject> mine = mine(u);
        o.addProperty("orders_count", mine.size());
        o.addProperty("total_spent", mine.stream().filter(this::isPaid).mapToLong(x -> parseLong(str(x, "total"), 0)).sum() + "");
        JsonObject addr = u.has("shipping") ? u.getAsJsonObject("shipping").deepCopy() : new JsonObject();
        // Billing and shipping addresses are both copies of the one stored shipping address,
        // whereas WooCommerce keeps a customer's billing and shipping addresses separately.
        o.add("billing_address", addr);
        o.add("shipping_address", addr.deepCopy());
        return o;
    }

    private List<JsonObject> mine(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list(this.orders)) if (num(o, "customer_id", 0) == num(u, "id", -1)) l.add(o);
        return l;
    }

    private Reply customerOrders(JsonObject u, Map<String, String> filter, Set<String> fields) {
        Set<String> statuses = new LinkedHashSet<>();
        for (String st : filter.getOrDefault("status", "").split(",")) if (!st.trim().isEmpty()) statuses.add(st.trim());
        List<JsonObject> list = mine(u);
        list.sort(Comparator.comparing((JsonObject o) -> num(o, "id", 0)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : list) if (statuses.isEmpty() || statuses.contains(str(o, "status"))) out.add(pick(o.deepCopy(), fields));
        return wrap(200, "orders", out);
    }

    private Reply downloads(JsonObject u, Set<String> fields) {
        JsonArray out = new JsonArray();
        for (JsonObject d : objs(s.wooData(), "downloads"))
            if (num(d, "customer", 0) == num(u, "id", -1)) out.add(pick(download(d, str(d, "download_name"), str(d, "file"), 0, ""), fields));
        for (JsonObject o : mine(u)) {
            if (!isPaid(o)) continue;
            for (JsonObject li : objs(o, "line_items")) {
                JsonObject d = product((int) num(li, "product_id", 0)), f = d == null ? null : d.getAsJsonObject("download");
                if (f != null) out.add(pick(download(d, str(f, "name"), str(f, "file"), num(o, "id", 0), str(o, "order_key")), fields));
            }
        }
        return wrap(200, "downloads", out);
    }

    private JsonObject download(JsonObject src, String name, String file, long orderId, String orderKey) {
        JsonObject o = new JsonObject();
        o.addProperty("download_url", s.abs(file));
        o.addProperty("download_id", Integer.toHexString(file.hashCode()));
        o.addProperty("product_id", num(src, src.has("product_id") ? "product_id" : "id", 0));
        o.addProperty("download_name", name);
        o.addProperty("order_id", orderId);
        o.addProperty("order_key", orderKey);
        // Every download is reported as unlimited and never expiring, unlike WooCommerce, which
        // takes the download limit and the expiry from the product's settings.
        o.addProperty("downloads_remaining", "unlimited");
        o.addProperty("access_expires", "never");
        JsonObject f = new JsonObject();
        f.addProperty("name", name);
        f.addProperty("file", file.substring(file.lastIndexOf('/') + 1));
        o.add("file", f);
        return o;
    }

    // ---------------------------------------------------------------- orders
    private Reply createOrder(String body, Set<String> fields) {
        JsonObject in;
        try {
            in = new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("order");
        } catch (Exception e) {
            in = null;
        }
        if (in == null) return err(400, "woocommerce_api_missing_order_data", "No order data specified to create order");
        long cid = num(in, "customer_id", 0);
        JsonObject u = cid == 0 ? null : s.user((int) cid);
        if (cid != 0 && u == null) return err(400, "woocommerce_api_invalid_customer_id", "Customer ID is invalid");
        long subtotal = 0, fees = 0, shipping = 0, quantity = 0;
        JsonArray items = new JsonArray(), feeLines = new JsonArray(), shipLines = new JsonArray();
        for (JsonObject li : objs(in, "line_items")) {
            JsonObject p = product((int) num(li, "product_id", 0));
            long qty = num(li, "quantity", 0);
            if (p == null) return err(400, "woocommerce_api_invalid_product_id", "Product ID provided is invalid");
            if (qty <= 0) return err(400, "woocommerce_api_invalid_product_quantity", "Product quantity must be a positive float");
            long price = parseLong(str(p, "price"), 0);
            JsonObject x = new JsonObject();
            x.addProperty("id", ++nextItemId);
            x.addProperty("subtotal", "" + price * qty);
            x.addProperty("total", "" + price * qty);
            // Tax is always "0", and tax_lines and coupon_lines stay empty while any coupon_lines
            // sent in are ignored, whereas WooCommerce works out tax and applies coupons when it
            // creates an order.
            x.addProperty("total_tax", "0");
            x.addProperty("price", "" + price);
            x.addProperty("quantity", qty);
            x.addProperty("name", str(p, "title"));
            x.addProperty("product_id", num(p, "id", 0));
            x.addProperty("sku", "");
            x.add("meta", new JsonArray());
            items.add(x);
            subtotal += price * qty;
            quantity += qty;
        }
        for (JsonObject f : objs(in, "fee_lines")) {
            JsonObject x = new JsonObject();
            x.addProperty("id", ++nextItemId);
            x.addProperty("title", str(f, "title"));
            x.addProperty("total", "" + num(f, "total", 0));
            x.addProperty("total_tax", "0");
            x.addProperty("taxable", false);
            feeLines.add(x);
            fees += num(f, "total", 0);
        }
        StringBuilder methods = new StringBuilder();
        for (JsonObject sl : objs(in, "shipping_lines")) {
            if (str(sl, "method_id").isEmpty()) continue; // the app sends {"total":0} when no method was chosen
            JsonObject x = new JsonObject();
            x.addProperty("id", ++nextItemId);
            x.addProperty("method_id", str(sl, "method_id"));
            x.addProperty("method_title", str(sl, "method_title"));
            x.addProperty("total", "" + num(sl, "total", 0));
            shipLines.add(x);
            shipping += num(sl, "total", 0);
            methods.append(methods.length() == 0 ? "" : ", ").append(str(sl, "method_title"));
        }
        JsonObject pay = new JsonObject(), pin = in.has("payment_details") && in.get("payment_details").isJsonObject() ? in.getAsJsonObject("payment_details") : new JsonObject();
        pay.addProperty("method_id", str(pin, "method_id"));
        pay.addProperty("method_title", str(pin, "method_title"));
        pay.addProperty("paid", false);
        int id = ++nextOrderId;
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("order_number", id);
        o.addProperty("order_key", "wc_order_" + Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
        o.addProperty("created_at", now);
        o.addProperty("updated_at", now);
        o.addProperty("completed_at", "");
        o.addProperty("status", str(in, "status").isEmpty() ? "pending" : str(in, "status"));
        o.addProperty("currency", str(s.settings(), "currency"));
        o.addProperty("total", "" + (subtotal + fees + shipping));
        o.addProperty("subtotal", "" + subtotal);
        o.addProperty("total_line_items_quantity", quantity);
        o.addProperty("total_tax", "0");
        o.addProperty("total_shipping", "" + shipping);
        o.addProperty("total_discount", "0");
        o.addProperty("shipping_methods", methods.toString());
        o.add("payment_details", pay);
        o.add("billing_address", address(in.getAsJsonObject("billing_address")));
        o.add("shipping_address", address(in.getAsJsonObject("shipping_address")));
        o.addProperty("note", str(in, "note"));
        o.addProperty("customer_ip", "127.0.0.1");
        o.addProperty("customer_id", cid);
        o.addProperty("view_order_url", s.siteUrl() + "my-account/view-order/" + id + "/");
        o.add("line_items", items);
        o.add("shipping_lines", shipLines);
        o.add("tax_lines", new JsonArray());
        o.add("fee_lines", feeLines);
        o.add("coupon_lines", new JsonArray());
        JsonObject c = new JsonObject();
        c.addProperty("id", cid);
        c.addProperty("email", u == null ? str(o.getAsJsonObject("billing_address"), "email") : str(u, "email"));
        c.addProperty("first_name", u == null ? "" : str(u, "first_name"));
        c.addProperty("last_name", u == null ? "" : str(u, "last_name"));
        c.addProperty("username", u == null ? "" : str(u, "username"));
        o.add("customer", c);
        if (bool(pin, "paid")) markPaid(o, str(pin, "method_id"), str(pin, "method_title"));
        if (u != null && in.has("shipping_address")) u.add("shipping", o.get("shipping_address").deepCopy());
        orders.add(o);
        return wrap(201, "order", pick(o.deepCopy(), fields));
    }

    private JsonObject address(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"first_name", "last_name", "company", "address_1", "address_2", "city", "state", "postcode", "country", "email", "phone"})
            o.addProperty(k, str(a, k));
        return o;
    }

    JsonObject findOrder(String number, String key) {
        for (JsonObject o : list(orders)) if (str(o, "order_number").equals(number) && str(o, "order_key").equals(key)) return o;
        return null;
    }

    boolean isPaid(JsonObject order) { return bool(order.getAsJsonObject("payment_details"), "paid"); }

    /** As WooCommerce's payment_complete: paid, status processing, stock reduced, sales counted. */
    void markPaid(JsonObject order, String methodId, String methodTitle) {
        JsonObject pay = order.getAsJsonObject("payment_details");
        pay.addProperty("paid", true);
        if (!methodId.isEmpty()) pay.addProperty("method_id", methodId);
        if (!methodTitle.isEmpty()) pay.addProperty("method_title", methodTitle);
        // Status becomes processing on every payment, unlike WooCommerce's payment_complete, which
        // sets completed when no item needs processing, as for an order of only virtual,
        // downloadable products.
        order.addProperty("status", "processing");
        order.addProperty("updated_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        for (JsonObject li : objs(order, "line_items")) {
            JsonObject p = product((int) num(li, "product_id", 0));
            if (p == null) continue;
            long qty = num(li, "quantity", 0);
            if (bool(p, "managing_stock")) p.addProperty("stock_quantity", Math.max(0, num(p, "stock_quantity", 0) - qty));
            p.addProperty("total_sales", num(p, "total_sales", 0) + qty);
        }
    }

    // ---------------------------------------------------------------- helpers
    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    /** WooCommerce's "fields" query: keep only the listed top-level keys (all when none are listed). */
    private static JsonObject pick(JsonObject o, Set<String> fields) {
        if (!fields.isEmpty()) for (String k : new ArrayList<>(o.keySet())) if (!fields.contains(k)) o.remove(k);
        return o;
    }

    private static String iso(String seedTime) {
        return LocalDateTime.parse(seedTime, SEED_TIME).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }

    private static Reply wrap(int code, String key, JsonElement e) {
        JsonObject o = new JsonObject();
        o.add(key, e);
        return json(code, o);
    }

    private static Reply err(int code, String id, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", id);
        e.addProperty("message", message);
        JsonArray a = new JsonArray();
        a.add(e);
        return wrap(code, "errors", a);
    }
}
