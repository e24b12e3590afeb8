/*
 * Holds one variation of a product: prices, sale dates, stock, tax and shipping fields,
 * dimensions, its own image, attributes, downloads and metadata. Prices, weight and dates are kept
 * as strings. No field here has an initializer, so only the inherited error starts non-null.
 */
package bejo.woo.Res.ProductModels;

import bejo.woo.Res.MetaData;
import bejo.woo.Res.WooRespons;

import java.util.List;

public class ProductVariation extends WooRespons {

          public int id, menu_order,download_expiry, download_limit, stock_quantity;
          public String description, permalink, date_created, date_modified,shipping_class_id,tax_class;
          public String weight,  tax_status, shipping_class, sku, regular_price, sale_price, date_on_sale_from, date_on_sale_to, date_on_sale_from_gmt, date_on_sale_to_gmt, price;
          public Image image;
          public Dimension dimensions;
          public boolean downloadable,manage_stock,backordered,backorders_allowed,on_sale,in_stock,virtual,purchasable,visible;
          public List<Attribute> attributes;
          public List<Download> downloads;
          public List<MetaData> meta_data;
          public String backorders;

}
