/*
 * Keeps the shopping bag as a Gson JSON array of ShoppType under key "bag" in the private
 * preferences file "bag". The methods that change the bag read the whole list, change it, write it
 * back with saveBageToPref and then notify an optional BagChange. No copy is kept in memory, so
 * every call reads the preferences again. A null context falls back to the static
 * StoreActivity.context.
 */
package ir.telnono.tourismagency.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;

import bejo.woo.Res.ProductModels.Product;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShoppingBag {
    /**
     * Cleared together with the bag in Clear.
     */
    public static String LastOrderId = "";

    public static List<ShoppType> getBag(Context context) {
        if (context == null)
            context = StoreActivity.context;
        List<ShoppType> Bag = new ArrayList<>();
        try {
            // A missing key yields "[]", an empty list; if parsing throws, the empty list created
            // above is returned.
            String json = context.getSharedPreferences("bag", Context.MODE_PRIVATE).getString("bag", "[]");
            Type listType = new TypeToken<List<ShoppType>>() {
            }.getType();
            Bag = new Gson().fromJson(json, listType);
        } catch (Exception ex) {
        }
        return Bag;
    }

    public static int getCount(Context context) {
        return getBag((context == null) ? StoreActivity.context : context).size();
    }

    public static void Clear(BagChange onChange, Context context) {
        if (context == null)
            context = StoreActivity.context;
        List<ShoppType> Bag = getBag(context);
        Bag.clear();
        LastOrderId = "";
        saveBageToPref(Bag, context);
        if (onChange != null)
            onChange.OnBagChanges(getBag(context));
    }

    /**
     * Out-of-stock products are ignored without calling onChange. Adding the same product twice
     * creates two separate entries rather than raising a count.
     */
    public static void newShoping(Product product, int Count, Map<String, Pair<String, Integer>> variations_selected, BagChange onChange, Context context) {
        if (!product.in_stock)
            return;
        if (context == null)
            context = StoreActivity.context;
        ShoppType sh = new ShoppType(product, variations_selected, Count);
        List<ShoppType> Bag = getBag(context);
        Bag.add(sh);
        saveBageToPref(Bag, context);
        if (onChange != null)
            onChange.OnBagChanges(getBag(context));
    }

    public static int getPriceTotal(Context context) {
        context = (context == null) ? StoreActivity.context : context;
        int res = 0;
        for (ShoppType sh : getBag(context)) {
            try {
                // A stored Count of 0 is charged as 1. Example: price "12.5" with Count 2 adds
                // round(25.0) = 25, and a variation whose integer is 3 adds 3 × 2 = 6, giving 31.
                int quantity = ((sh.Count == 0) ? 1 : sh.Count);
                // A decimal price counts rounded to a whole amount. If the price does not parse,
                // the entry adds nothing. If a variation throws, the amount already added for
                // that entry is kept.
                res += Math.round(Double.parseDouble(sh.product.price) * quantity);
                if (sh.variations_selected == null || sh.variations_selected.size() <= 0)
                    continue;
                // The integer in each variation pair is added once per unit of quantity.
                for (String k : sh.variations_selected.keySet())
                    res += sh.variations_selected.get(k).second * quantity;
            } catch (Exception ex) {
            }
        }
        return res;
    }

    public static void Remove(int Index, BagChange onChange, Context context) {
        if (context == null)
            context = StoreActivity.context;
        List<ShoppType> Bag = getBag(context);
        // An index at or past the end leaves the bag as it is, but it is still saved and onChange
        // still fires.
        if (Bag.size() > Index)
            Bag.remove(Index);
        saveBageToPref(Bag, context);
        if (onChange != null)
            onChange.OnBagChanges(Bag);
    }

    public static void startActivity(Context context) {
        if (context == null)
            context = StoreActivity.context;
        Intent intent = new Intent(context, StoreShoppingBagActivity.class);
        context.startActivity(intent);
    }

    private static void saveBageToPref(List<ShoppType> Bag, Context context) {
        String json = new Gson().toJson(Bag);
        SharedPreferences share = ((context == null) ? StoreActivity.context : context).getSharedPreferences("bag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("bag", json);
        // commit writes synchronously, so a getBag call that follows, as in Clear and newShoping,
        // sees the new contents.
        edit.commit();
    }

    public interface BagChange {
        void OnBagChanges(List<ShoppType> Bag);
    }

    /**
     * One bag entry; its public fields are what Gson writes to and reads from the preferences.
     * Each variation maps a key to a Pair whose integer is added to the price total.
     */
    public static class ShoppType {
        public int Count = 1;
        public Product product;
        public Map<String, Pair<String, Integer>> variations_selected;

        public ShoppType(Product product, Map<String, Pair<String, Integer>> _variations_selected, int Count) {
            this.product = product;
            this.Count = Count;
            this.variations_selected = _variations_selected;
        }
    }
}
