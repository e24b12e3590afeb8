/*
 * Wraps a single product as a response that can also carry an error.
 */
package bejo.woo.Res.ProductModels;

import bejo.woo.Res.WooRespons;

public class ResProduct extends WooRespons {
    public Product product;
}
