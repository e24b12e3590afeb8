/*
 * Holds one product image's source and name, both empty by default.
 */
package bejo.woo.Res.ProductModels;

import bejo.woo.Res.WooRespons;

public class Image extends WooRespons {
    public String src="", name="";

}
