package bejo.woo.Res.OrderModels;

import bejo.woo.Res.WooRespons;

/**
 * email and phone default to empty strings; the other fields stay null until set.
 */
public class ShippingAddress extends WooRespons {
          public String first_name;// The first name for the customer.
          public String last_name;// The last name for the customer.
          public String company;
          public String address_1;// Address line 1
          public String address_2;// Address line 2
          public String city;// City name.
          public String state;// ISO code or name of the state, province or district.
          public String postcode;// Postal code.
          public String country;// ISO code of the country.
          public String email = "";// Address e-mail address.
          public String phone = "";// Address telephone number.
}
