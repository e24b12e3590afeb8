/*
 * Holds one coupon as public fields. Amounts, limits on spend and dates are kept as strings, usage
 * counts as integers, and product and category rules as lists of integer ids. Email restrictions
 * and users are lists of strings.
 */
package bejo.woo.Res.CouponModels;

import bejo.woo.Res.MetaData;
import bejo.woo.Res.WooRespons;

import java.util.List;

public class Coupon extends WooRespons {
    public int id,usage_count,usage_limit_per_user,usage_limit,limit_usage_to_x_items;
    public boolean individual_use,exclude_sale_items,free_shipping;
    public String code,amount,description,date_created,date_modified,
            date_created_gmt,date_modified_gmt,discount_type,date_expires,date_expires_gmt,
    minimum_amount,maximum_amount;
    public List<String> email_restrictions,used_by;
    public List<MetaData> meta_data;
    public List<Integer> product_ids,excluded_product_ids,product_categories,excluded_product_categories;
}
