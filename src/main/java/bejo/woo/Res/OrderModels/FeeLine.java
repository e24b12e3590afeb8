package bejo.woo.Res.OrderModels;

/**
 * An extra charge of an order (a priced product option); total is the amount as text.
 */
public class FeeLine {
          public String title;
          public String total;
}
