/*
 * Holds product size as strings, defaulting to zero in "cm".
 */
package bejo.woo.Res.ProductModels;

import bejo.woo.Res.WooRespons;

public class Dimension extends WooRespons {
    public String height="0", width="0", length="0",unit="cm";
}
