/*
 * Holds one metadata entry: an integer id plus a key and value, both strings.
 */
package bejo.woo.Res;

public class MetaData  extends WooRespons {
          public String value;
          public String key;
          public int id;
}
