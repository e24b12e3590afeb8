/*
 * Holds one product category's fields, inheriting the error field from the base class.
 */
package bejo.woo.Res.CategoryModel;

import bejo.woo.Res.WooRespons;

public class Category extends WooRespons {
    public int id, count,parent,menu_order;
    public String name, slug="",description,display,image="";
}
