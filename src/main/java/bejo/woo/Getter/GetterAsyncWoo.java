/*
 * Holds one request's path parameters, query parameters, HTTP method and endpoint, and hands them
 * to the shared WooCommerce instance when Get is called, after signalling OnStrat. Results and
 * errors come back through the same GetterInterface.
 */
package bejo.woo.Getter;

import bejo.jsonapi.Getter.GetterInterface;
import bejo.woo.Helpers.RequestMethod;
import bejo.woo.WooCommerce;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class GetterAsyncWoo {

    RequestMethod Method ;
    LinkedHashMap<String, String> Params = null ;
    LinkedHashMap<String, Object> Params_get = null ;
    String endPoint ;
    JSONObject Posts = null ;

    public GetterAsyncWoo(LinkedHashMap<String, String> Params,LinkedHashMap<String, Object> Params_get,RequestMethod MethodGetter,String endPoint) {
        this.Params = Params ;
        this.Params_get = Params_get;
        this.Method = MethodGetter;
        this.endPoint = endPoint;

    }

    public void Get(int version, final GetterInterface<String> Events) {

        Get(version, null , Events);
    }

    public void Get(int version,JSONObject Posts,final GetterInterface<String> Events) {

        final WooCommerce woocomerce = WooCommerce.getInstance();
        Events.OnStrat();
        // The final 5 is the attempt budget: getFromUrl retries a network failure until five
        // attempts have been made.
        woocomerce.getFromUrl(version,Events,Method,endPoint,Params,Params_get,Posts,5);
    }


}
