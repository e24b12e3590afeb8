/*
 * Plain public fields for one refund record as a WooRespons subtype; the amount stays a string,
 * and line items and metadata come as lists.
 */
package bejo.woo.Res.RefundModels;

import bejo.woo.Res.MetaData;
import bejo.woo.Res.OrderModels.LineItem;
import bejo.woo.Res.WooRespons;

import java.util.List;

public class Refund extends WooRespons {


    public int id;
    public String date_created;
    public String date_created_gmt;
    public String amount;
    public String reason;
    public int refunded_by;
    public boolean api_refund;
    public List<LineItem> line_items;
    public List<MetaData> meta_data;


}
