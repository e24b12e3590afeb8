/*
 * Relative API paths that serve both as request paths and as keys that WooCommerce compares by
 * reference to choose a call. Brace segments are Retrofit placeholders, and OAuthSigner removes
 * them when signing.
 */
package bejo.woo.Helpers;

public  class EndPoint {

    public static final String GET_PRODUCTS = "products";
    public static final String GET_ONE_PRODUCTS = "products/{id}";
    public static final String GET_PRODUCTS_CATEGORY = "products/{PPP}";
    public static final String GET_PRODUCTS_SEARCH = "products/{AAA}";
    public static final String GET_CATEGORIES = "products/categories";
    public static final String GET_DOWNLOADS = "customers/{id}/downloads";
    public static final String GET_ATTRIBIUTE_TERMS = "products/attributes/{id}/terms";
    public static final String GET_ATTRIBIUTES = "products/attributes";
    public static final String GET_CUSTOMER = "customers/{id}";
    public static final String GET_CUSTOMER_ORDERS = "customers/{id}/orders";
    public static final String GET_ONE_ORDER = "orders/{id}";
    public static final String SEND_ORDERS = "orders";


}
