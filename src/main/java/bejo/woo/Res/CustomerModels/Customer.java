package bejo.woo.Res.CustomerModels;

import bejo.woo.Res.OrderModels.ShippingAddress;
import bejo.woo.Res.WooRespons;

/**
 * The billing address reuses the ShippingAddress fields, so both address kinds share one shape.
 */
public class Customer extends WooRespons {
          public ShippingAddress billing_address;//first_name last_name company address_1 address_2 city state postcode country  email  phone
}
