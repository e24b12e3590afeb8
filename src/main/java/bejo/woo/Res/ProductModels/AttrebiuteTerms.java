/*
 * Holds one attribute term: id, usage count, sort order, name, description and slug.
 */
package bejo.woo.Res.ProductModels;

import bejo.woo.Res.WooRespons;

public class AttrebiuteTerms extends WooRespons {
    public int id, count,menu_order;
    public String name, description,slug;
}
