/*
 * Holds one product as returned in a response, including its attributes, images, dimensions and a
 * free-form metadata map. The constructor sets defaults for a few fields, and getImageURL picks
 * the image to show.
 */
package bejo.woo.Res.ProductModels;

import bejo.woo.Res.WooRespons;

import java.util.HashMap;
import java.util.List;

public class Product extends WooRespons {
    public int id,rating_count;
    public boolean in_stock, managing_stock, featured;
    public int stock_quantity;
    public String permalink,description, price, regular_price ,weight, type, title, average_rating, short_description;
    public List<Attribute> attributes;
    public List<Image> images;
    public HashMap<String, Object> product_meta;
    public Dimension dimensions;
    public Product() {
        featured = false;
        weight = "0 k/g";
        average_rating = "0.0";
        product_meta = new HashMap<>();
        managing_stock = false;
        stock_quantity = 0;
    }
    /**
     * Returns the first image's source, or an empty string when the list is null or empty.
     */
    public String getImageURL(){
        String res="";
        if (images!=null&&images.size()>0)
            res = images.get(0).src;
        return res;
    }
}
