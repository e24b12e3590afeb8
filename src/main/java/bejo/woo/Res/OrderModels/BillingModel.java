/*
 * Gathers everything needed to place an order: both addresses, shipping lines, line items, fees, a
 * note, the customer id and payment details. Each field starts with an empty default, and the
 * constructor replaces most of them with the caller's values.
 */
package bejo.woo.Res.OrderModels;

import java.util.ArrayList;
import java.util.List;

public class BillingModel {
          public ShippingAddress billing_address = new ShippingAddress();
          public ShippingAddress shipping_address = new ShippingAddress();
          public List<ShippingLine> shipping_lines=new ArrayList<>();
          public String note = "";
          public int customer_id = -1;
          public List<LineItem> line_items = new ArrayList<>();
          public List<FeeLine> fee_lines = new ArrayList<>();
          public PaymentDetails payment_details = new PaymentDetails();

          /**
           * Stores the given addresses and lists by reference rather than copying them. The single
           * shipping line is appended to the initially empty list, so the model holds exactly one
           * entry, which is null if null is passed.
           */
          public BillingModel(int UserID, ShippingAddress shipping_address, ShippingAddress billing_address, List<LineItem> line_items, List<FeeLine> fee_lines, ShippingLine shipping_lines) {
                    this.customer_id = UserID;
                    this.line_items = line_items;
                    this.fee_lines = fee_lines;
                    this.shipping_address = shipping_address;
                    this.billing_address = billing_address;
                    this.shipping_lines.add(shipping_lines);
          }


          /**
           * Payment defaults to method id "cod" with paid set to true. The inner class's
           * constructor is package-private, so only code in this package can create it directly.
           */
          public class PaymentDetails {

                    public String method_id = "cod";
                    public String method_title = "پرداخت به مامور پست";
                    public boolean paid = true;

                    PaymentDetails() {
                    }
          }
}
