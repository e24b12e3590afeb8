/*
 * Serves as the base class for the response models, holding an error text and printing the object
 * as JSON.
 */
package bejo.woo.Res;

import com.google.gson.Gson;

public class WooRespons {
    public String error="";
    /**
     * Any error other than the empty string counts as an error, including null.
     */
    public boolean hasError(){
        if ("".equals(error))
            return false;
        return true;
    }
    public String toString(){
        Gson g=new Gson();
       return g.toJson(this,this.getClass());
    }
}
