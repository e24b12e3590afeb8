package bejo.woo.Res.OrderModels;

/**
 * The shipping method of an order; unset fields are left out of the JSON, so an unchosen method
 * is sent as {"total":0}.
 */
public class ShippingLine {
          public String method_id;// e.g. "flat_rate:1"
          public String method_title;
          public int total;
}
