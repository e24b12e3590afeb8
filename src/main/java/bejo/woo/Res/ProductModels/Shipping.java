/*
 * Holds one shipping class entry: id, usage count, name, slug and description.
 */
package bejo.woo.Res.ProductModels;

import bejo.woo.Res.WooRespons;

public class Shipping extends WooRespons {
          public int id,count;
          public String name,slug,description;
}
