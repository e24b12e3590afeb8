package ir.telnono.tourismagency.store;

import android.content.Context;
import android.util.Pair;

import bejo.a.Store;
import bejo.a.h;
import bejo.jsonapi.Res.ResShippings;
import bejo.jsonapi.ShippingCost;
import bejo.woo.Helpers.OAuthSigner;
import bejo.woo.Helpers.RequestMethod;
import bejo.woo.Helpers.SigningMethod;
import bejo.woo.Res.City;
import bejo.woo.Res.OrderModels.OrderStatusType;
import bejo.woo.Res.ProductModels.Attribute;
import bejo.woo.Res.ProductModels.Product;
import bejo.woo.WCBuilder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ir.telnono.tourismagency.R;
import ir.telnono.tourismagency.SiteTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the store jobs rest on. */
public class StoreRulesTest extends SiteTest {

    /** GET of a WooCommerce v3 path signed by the app's OAuthSigner with this secret; then fields changed, or not. */
    static int signedGet(String secret, String fieldsSent) throws Exception {
        Store.A site = h.woo(RuntimeEnvironment.getApplication());
        WCBuilder b = new WCBuilder();
        b.setUrl(site._4);
        b.setConsumerKey(site._1);
        b.setConsumerSecret(secret);
        b.setSigning_method(SigningMethod.HMACSHA1);
        LinkedHashMap<String, String> path = new LinkedHashMap<>();
        path.put("id", "301");
        LinkedHashMap<String, Object> query = new LinkedHashMap<>();
        query.put("fields", "id,title");
        query.put("filter[meta]", true);
        LinkedHashMap<String, Object> q = new OAuthSigner(b).getSignature(3, path, query, RequestMethod.GET, "products/{id}");
        q.put("fields", fieldsSent);
        StringBuilder url = new StringBuilder("http://" + site._4 + "/wc-api/v3/products/301?");
        for (Map.Entry<String, Object> e : q.entrySet())
            url.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode("" + e.getValue(), "UTF-8")).append('&');
        return ((HttpURLConnection) new URL(url.toString()).openConnection()).getResponseCode();
    }

    @Test
    public void oauthSignatureOfTheAppIsAcceptedAndAWrongOneRefused() throws Exception {
        String secret = h.woo(RuntimeEnvironment.getApplication())._2;
        assertEquals(200, signedGet(secret, "id,title"));
        assertEquals(401, signedGet("cs_wrong", "id,title"));
        assertEquals(401, signedGet(secret, "id,title,price"));
    }

    static Product product(String price, boolean inStock) {
        Product p = new Product();
        p.title = "P" + price;
        p.price = price;
        p.in_stock = inStock;
        return p;
    }

    @Test
    public void shoppingBagCountsUnitsAndOptionFees() {
        Context c = RuntimeEnvironment.getApplication();
        Map<String, Pair<String, Integer>> options = new LinkedHashMap<>();
        options.put("Extra services", new Pair<>("Travel insurance", 450000));
        options.put("Gift wrap", new Pair<>("Gift wrap", 50000));
        ShoppingBag.newShoping(product("12500000", true), 2, options, null, c);
        ShoppingBag.newShoping(product("350000", true), 0, null, null, c); // no count: one unit
        ShoppingBag.newShoping(product("9800000", false), 1, null, null, c); // out of stock: not added
        ShoppingBag.newShoping(product("1200.5", true), 2, null, null, c); // a decimal price counts too
        assertEquals(3, ShoppingBag.getCount(c));
        assertEquals((12500000 + 450000 + 50000) * 2 + 350000 + 2401, ShoppingBag.getPriceTotal(c));
        ShoppingBag.Remove(0, null, c);
        assertEquals(350000 + 2401, ShoppingBag.getPriceTotal(c));
        ShoppingBag.LastOrderId = "307";
        ShoppingBag.Clear(null, c);
        assertEquals(0, ShoppingBag.getCount(c));
        assertEquals("", ShoppingBag.LastOrderId);
    }

    static ShippingCost.ShippingCostParsed fee(String json) throws Exception {
        return new ShippingCost(new JSONObject(json)).getMethod();
    }

    @Test
    public void shippingCostFeeRules() throws Exception {
        ShippingCost.ShippingCostParsed flat = fee("{method_id:'flat_rate:1',title:'Post',cost:'250000',extra_cost:'5',insurance_cost:'2'}");
        assertEquals(250007, flat.fee);
        assertFalse(flat.is_min_amount);
        assertEquals("flat_rate:1", flat.method_id);
        ShippingCost.ShippingCostParsed free = fee("{method_id:'free_shipping:2',cost:'100',no_class_cost:'7',min_amount:'20000000'}");
        assertEquals(20000000, free.fee);
        assertTrue(free.is_min_amount);
        assertEquals("Shipping Method", free.title);
        assertEquals(7, fee("{cost:'100',no_class_cost:'7'}").fee);
        assertEquals(3, fee("{cost:'12.5',extra_cost:'3'}").fee);
        assertEquals(2, ShippingCost.getMethods(Arrays.asList(new ShippingCost(null), new ShippingCost(null))).size());
        assertTrue(ShippingCost.getMethods(null).isEmpty());
        // A site without pay on delivery sends no payment_place.
        ResShippings noPlace = new ResShippings("{\"status\":\"ok\",\"shipping\":[{\"method_id\":\"flat_rate:1\"}]}");
        assertEquals(1, noPlace.shipping.size());
        assertNull(noPlace.payment_place);
    }

    static Attribute attribute(String name, String slug, String... options) {
        Attribute a = new Attribute();
        a.name = name;
        a.slug = slug;
        a.options = new ArrayList<>(Arrays.asList(options));
        return a;
    }

    @Test
    public void joappAttributesArePricedOptionsTheRestAreDetails() {
        List<Attribute> all = Arrays.asList(attribute("Duration", "duration", "4 days"),
                attribute("Extra services", "joapp_extras", "Travel insurance:450000", "Airport pickup : 300000", "Single room", "a:b:c"),
                attribute("Empty", "joapp_none"));
        List<Attribute.JoAppVariation> priced = Attribute.getJoAppVariations(all);
        assertEquals(1, priced.size());
        assertEquals("Extra services", priced.get(0).name);
        assertEquals(-1, priced.get(0).Selected);
        assertEquals(Arrays.asList(new Pair<>("Travel insurance", 450000), new Pair<>("Airport pickup", 300000),
                new Pair<>("Single room", 0), new Pair<>("a:b:c", 0)), priced.get(0).variations);
        List<Attribute> details = Attribute.getAttrebiuts(all);
        assertEquals(Arrays.asList("Duration", "Empty"), Arrays.asList(details.get(0).name, details.get(1).name));
    }

    @Test
    public void orderStatusesAndWhichClearTheBag() {
        Context c = RuntimeEnvironment.getApplication();
        String[] wire = {"pending", "processing", "on-hold", "completed", "cancelled", "refunded", "failed", "paid", "trash"};
        OrderStatusType[] parsed = {OrderStatusType.pending, OrderStatusType.processing, OrderStatusType.on_hold, OrderStatusType.completed,
                OrderStatusType.cancelled, OrderStatusType.refunded, OrderStatusType.failed, OrderStatusType.none, OrderStatusType.none};
        for (int i = 0; i < wire.length; i++) assertEquals(wire[i], parsed[i], OrderStatusType.Parse(wire[i]));
        List<OrderStatusType> clear = new ArrayList<>();
        for (OrderStatusType t : OrderStatusType.values()) if (OrderStatusType.allowDeleteOrderInBag(t)) clear.add(t);
        assertEquals(Arrays.asList(OrderStatusType.processing, OrderStatusType.on_hold, OrderStatusType.completed,
                OrderStatusType.cancelled, OrderStatusType.refunded, OrderStatusType.paid), clear);
        assertEquals(c.getString(R.string.status_order_on_hold), OrderStatusType.toStr(c, OrderStatusType.on_hold));
        assertEquals(c.getString(R.string.status_order_paid), OrderStatusType.toStr(c, OrderStatusType.paid));
        assertEquals(c.getString(R.string.status_order_none), OrderStatusType.toStr(c, OrderStatusType.none));
    }

    @Test
    public void cityLookups() {
        assertEquals("-1", City.State[0].getCode());
        assertEquals("TE", City.State[City.getPosition("TE")].getCode());
        assertEquals("تهران", City.State[City.getPosition("TE")].getName());
        assertEquals(0, City.getPosition("XX"));
        assertEquals("-1", City.getCities("TE").get(0).getCode());
        assertEquals(1, City.getPosition("TE", "تهران"));
        assertEquals("شیراز", City.getCities("FA").get(City.getPosition("FA", "شیراز")).getName());
        assertEquals(0, City.getPosition("TE", "شیراز"));
        assertEquals("-1", City.getCities("XX").get(0).getCode());
        assertEquals(1, City.getCities("XX").size());
        assertEquals(City.getCities("IS").toString(), City.getCities("IS").toString());
    }
}
