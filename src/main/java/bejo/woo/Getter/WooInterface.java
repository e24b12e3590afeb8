/*
 * Declares the Retrofit HTTP calls to the store's REST API, each returning the raw ResponseBody so
 * WooCommerce can read it as a string. Every method takes a query map, which carries the OAuth
 * parameters from OAuthSigner together with the caller's GET parameters, and {id} paths are filled
 * from the id argument through @Path. The paths are relative, so they resolve under the versioned
 * base URL that WooCommerce builds.
 */
package bejo.woo.Getter;

import bejo.woo.Helpers.EndPoint;

import java.util.LinkedHashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface WooInterface {
    @Headers("User-Agent:JoApp")
    @GET(EndPoint.GET_PRODUCTS)
    Call<ResponseBody> GET_PRODUCTS(@QueryMap LinkedHashMap<String, Object> postobj);

    /**
     * Uses the literal "products" path; its EndPoint constant only selects this call, and
     * OAuthSigner strips that constant's brace part, so the signed path is also "products".
     */
    @Headers("User-Agent:JoApp")
    @GET("products")
    Call<ResponseBody> GET_PRODUCTS_SEARCH(@QueryMap LinkedHashMap<String, Object> postobj);

    @Headers("User-Agent:JoApp")
    @GET(EndPoint.GET_CATEGORIES)
    Call<ResponseBody> GET_CATEGORIES(@QueryMap LinkedHashMap<String, Object> postobj);

    @Headers("User-Agent:JoApp")
    @GET("products")
    Call<ResponseBody> GET_PRODUCTS_CATEGORY(@QueryMap LinkedHashMap<String, Object> postobj);

    @Headers("User-Agent:JoApp")
    @GET(EndPoint.GET_ATTRIBIUTE_TERMS)
    Call<ResponseBody> GET_ATTRIBIUTE_TERMS(@Path("id") String id,@QueryMap LinkedHashMap<String, Object> postobj);

    @Headers("User-Agent:JoApp")
    @GET(EndPoint.GET_ATTRIBIUTES)
    Call<ResponseBody> GET_ATTRIBIUTES(@QueryMap LinkedHashMap<String, Object> postobj);

    @Headers("User-Agent:JoApp")
    @GET(EndPoint.GET_ONE_PRODUCTS)
    Call<ResponseBody> GET_ONE_PRODUCTS(@Path("id")String id,@QueryMap LinkedHashMap<String, Object> postobj);

    @Headers("User-Agent:JoApp")
    @GET(EndPoint.GET_CUSTOMER)
    Call<ResponseBody> GET_CUSTOMER(@Path("id")String id,@QueryMap LinkedHashMap<String, Object> postobj);

    @Headers("User-Agent:JoApp")
    @GET(EndPoint.GET_CUSTOMER_ORDERS)
    Call<ResponseBody> GET_CUSTOMER_ORDERS(@Path("id")String id,@QueryMap LinkedHashMap<String, Object> postobj);

    @Headers("User-Agent:JoApp")
    @GET(EndPoint.GET_DOWNLOADS)
    Call<ResponseBody> GET_DOWNLOADS(@Path("id")String id,@QueryMap LinkedHashMap<String, Object> postobj);

    @Headers("User-Agent:JoApp")
    @GET("orders/{id}")
    Call<ResponseBody> GET_ONE_ORDER(@Path("id")String id,@QueryMap LinkedHashMap<String, Object> postobj);

    /**
     * Only the query map is signed; the JSON body is sent as given and does not enter the
     * signature.
     */
    @Headers("User-Agent:JoApp")
    @POST("orders")
    Call<ResponseBody> SEND_ORDERS(@QueryMap LinkedHashMap<String, Object> postobj,@Body RequestBody body);

}
