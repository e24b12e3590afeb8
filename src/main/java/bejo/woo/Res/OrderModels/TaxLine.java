/*
 * Holds one tax line of an order: rate code, id, label and totals as strings, a compound flag and
 * metadata entries.
 */
package bejo.woo.Res.OrderModels;

import bejo.woo.Res.MetaData;
import bejo.woo.Res.WooRespons;

import java.util.List;

public class TaxLine extends WooRespons {
              public int id;
              public boolean compound;
              public String rate_code,tax_total,shipping_tax_total,rate_id,label;
              public List<MetaData> meta_data;
}
