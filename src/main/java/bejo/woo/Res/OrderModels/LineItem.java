/*
 * Holds one ordered product with its quantity and price. Chosen variations are stored as
 * name-to-value pairs in a Hashtable, which rejects null keys and values.
 */
package bejo.woo.Res.OrderModels;

import bejo.woo.Res.WooRespons;

import java.util.Hashtable;

public class LineItem extends WooRespons {
          public int id, product_id,quantity;
          public String name, price;
          public Hashtable<String,String> variations = new Hashtable<>();
}
