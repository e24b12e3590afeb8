/*
 * Wraps a list of product categories in one response that can also carry an error.
 */
package bejo.woo.Res.CategoryModel;

import bejo.woo.Res.WooRespons;

import java.util.List;

public class ResCategories extends WooRespons {
    public List<Category> product_categories;
}
