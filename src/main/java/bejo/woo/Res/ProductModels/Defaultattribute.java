/*
 * Holds the default option of one attribute, given by id and name.
 */
package bejo.woo.Res.ProductModels;

import bejo.woo.Res.WooRespons;

public class Defaultattribute extends WooRespons {
          public int id;
          public String name, option;
}
