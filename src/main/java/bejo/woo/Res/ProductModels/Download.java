/*
 * Holds one downloadable file of a product: id, name and file, as strings.
 */
package bejo.woo.Res.ProductModels;

import bejo.woo.Res.WooRespons;

public class Download extends WooRespons {
    public String id, name, file;
}
