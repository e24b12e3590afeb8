/*
 * Wraps a list of products in one response that can also carry an error.
 */
package bejo.woo.Res.ProductModels;

import bejo.woo.Res.WooRespons;

import java.util.List;

public class ResProducts extends WooRespons {
    public List<Product> products;
}
