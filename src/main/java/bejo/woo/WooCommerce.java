/*
 * Sends signed requests to the store's REST API and reports each outcome to a GetterInterface.
 * getInstance returns one shared object. That object must receive a WCBuilder through initialize
 * before getFromUrl runs, because both the base URL and the signer come from it. getFromUrl builds
 * a Retrofit client, picks the WooInterface method matching the endpoint, attaches the signed
 * query map and enqueues the call. The callback passes the body text to OnFinish, retries a
 * network failure with one fewer attempt, or reports an ApiError through OnError.
 */
package bejo.woo;

import android.app.Application;
import android.util.Log;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JConfig;
import bejo.woo.Getter.WooInterface;
import bejo.woo.Helpers.EndPoint;
import bejo.woo.Helpers.OAuthSigner;
import bejo.woo.Helpers.RequestMethod;

import com.squareup.leakcanary.LeakCanary;

import java.util.LinkedHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class WooCommerce extends Application{

    public WCBuilder wcBuilder;
    private OAuthSigner OAuthSigner ;

    /**
     * Created eagerly at class load; getInstance only publishes this same object through the
     * volatile singleton field, so every caller shares one wcBuilder and one signer.
     */
    private static WooCommerce ourInstance = new WooCommerce();

    public static WooCommerce getInstance() {
        if (singleton == null) {
            synchronized (WooCommerce.class) {
                if (singleton == null) {
                    singleton = ourInstance;
                }
            }
        }
        return singleton;
    }
    /**
     * Replaces the builder and creates a signer bound to it; later getFromUrl calls, including
     * retries, use the new values.
     */
    public void initialize(WCBuilder builder){
        this.wcBuilder = builder ;
        this.OAuthSigner = new OAuthSigner(this.wcBuilder);

    }
    private WooCommerce() {

    }
    @Override
    public void onCreate() {
        super.onCreate();
        LeakCanary.install(this);
    }
    static volatile   WooCommerce singleton = null;



    /**
     * Issues one asynchronous attempt; CountTry is the number of attempts left including this one,
     * and Params supplies both the {id} value and, for several endpoints, the path segments given
     * to the signer.
     */
    public void getFromUrl(final int version, final GetterInterface<String> fetched, RequestMethod MethodGetter, String endPoint, LinkedHashMap<String, String> Params, LinkedHashMap<String, Object> Params_get, JSONObject Posts, final int CountTry){
        // The base URL is scheme, getUrl(), then the prefix. Version 3 gives "<host>/wc-api/v3/"
        // and version 2 gives "<host>/wp-json/wc/v2/". Retrofit needs the trailing slash to
        // resolve the interface paths under it.
        StringBuilder builder = new StringBuilder();
        //https
        if(wcBuilder.isHttps())
            builder.append("https://");
        else
            builder.append("http://");
        //url
        builder.append(wcBuilder.getUrl())
            //api path
                .append("/").append(version > 2 ? "wc-api" : "wp-json/wc").append("/")
                .append("v").append(version).append("/");

        final String endpoint = endPoint;

        // A new Retrofit client is built on every call, including retries.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(builder.toString()).addConverterFactory(ScalarsConverterFactory.create()).build();
        WooInterface api = retrofit.create(WooInterface.class);
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Runs for network-level failures such as timeouts or no connection; HTTP error
                // statuses arrive in onResponse instead.
                String ErrorMSG = t.toString();
                ErrorMSG +="\n----getBody "+CountTry+"----\n";
                ErrorMSG += t.getMessage();
                Log.e("ERROR WOO "+CountTry, ErrorMSG);

                // retry until the remaining attempts run out
                int TryCountTMP = CountTry;
                // Pre-decrement decides the retry. Starting from 5, failures at 5, 4, 3 and 2
                // retry with one less. A failure at 1 gives 0 and reports WOO_ERROR with the
                // logged message, so at most five attempts are made.
                if(--TryCountTMP > 0 ){
                    // Passes the same endpoint reference, so the retry takes the same branch
                    // below.
                    getFromUrl(version,fetched,MethodGetter,endpoint,Params,Params_get,Posts,TryCountTMP);
                }else{
                    fetched.OnError("", new ApiError(ApiError.ErrorType.WOO_ERROR, ErrorMSG));
                }

            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String AllResultString = "";
                try {
                    // For an HTTP error status Retrofit leaves body() null, so this throws, the
                    // exception is swallowed and the string stays empty, which sends control to
                    // the error branch.
                    AllResultString = response.body().string();
                }catch (Exception e){

                }

                // A successful response with an empty body is also reported as an error here and
                // is not retried.
                if(!AllResultString.isEmpty())
                {
                    fetched.OnFinish(AllResultString);
                }
                else
                {
                    try {
                        if (response.errorBody() != null) {
                            String err_msg = "";
                            String err = response.errorBody().string();

                            // Expects an error payload shaped like {"errors":[{"message":"..."}]}
                            // and reports the first message; a body of any other shape throws and
                            // ends in the WOO_ERROR_EMPTY report below.
                            JSONArray Errors = new JSONObject(err).getJSONArray("errors");
                            JSONObject obj = JConfig.GetJsonObject(Errors, 0);
                            err_msg = JConfig.GetJsonString(obj, "message");
                            Log.e("ErrorWooCommerce " + CountTry, err_msg);
                            fetched.OnError("", new ApiError(ApiError.ErrorType.WOO_ERROR, err_msg));
                        } else  {
                            fetched.OnError("", new ApiError(ApiError.ErrorType.WOO_ERROR_EMPTY, "NULL RECIVE DATA"));
                        }
                    }catch (Exception e){
                        fetched.OnError("", new ApiError(ApiError.ErrorType.WOO_ERROR_EMPTY, "NULL RECIVE DATA"));
                    }

                }
            }
        };



        //PRODUCTS/{id}"
        if(endPoint == EndPoint.GET_ONE_PRODUCTS) {
            // Endpoints are matched with ==, so endPoint must be the EndPoint constant itself; an
            // equal string built elsewhere matches no branch, and neither OnFinish nor OnError is
            // called.
            Call<ResponseBody> call = api.GET_ONE_PRODUCTS(Params.get("id"), OAuthSigner.getSignature(version, Params, Params_get, MethodGetter, endPoint));
            call.enqueue(callback);
        }
        //DEFAULT GET Prpduct
        else if(endPoint == EndPoint.GET_PRODUCTS){
            Call<ResponseBody> call = api.GET_PRODUCTS(OAuthSigner.getSignature(version,Params,Params_get,MethodGetter,endPoint));
            call.enqueue(callback);
        }
        //AAA
        else if(endPoint == EndPoint.GET_PRODUCTS_SEARCH){
            Call<ResponseBody> call = api.GET_PRODUCTS_SEARCH(OAuthSigner.getSignature(version,Params,Params_get,MethodGetter,endPoint));
            call.enqueue(callback);
        }
        //Categories
        else if(endPoint == EndPoint.GET_CATEGORIES){
            // Categories take no path value, so passing null keeps Params entries out of the
            // signed path.
            Call<ResponseBody> call = api.GET_CATEGORIES(OAuthSigner.getSignature(version,null,Params_get,MethodGetter,endPoint));
            call.enqueue(callback);
        }
        //PPP
        else if(endPoint == EndPoint.GET_PRODUCTS_CATEGORY){
            Call<ResponseBody> call = api.GET_PRODUCTS_CATEGORY(OAuthSigner.getSignature(version,Params,Params_get,MethodGetter,endPoint));
            call.enqueue(callback);
        }
        //customers/{id}"
        else if(endPoint == EndPoint.GET_CUSTOMER){
            Call<ResponseBody> call = api.GET_CUSTOMER(Params.get("id"),OAuthSigner.getSignature(version,Params,Params_get,MethodGetter,endPoint));
            call.enqueue(callback);
        }
        //customers/{id}/downloads
        else if(endPoint == EndPoint.GET_DOWNLOADS){

            // The id sits mid-path, so it is substituted before signing and PathParams is null;
            // with id 42 the signed path ends in customers/42/downloads, matching the path
            // Retrofit builds.
            String endpoint1= endPoint.replace("{id}",Params.get("id"));

            Call<ResponseBody> call = api.GET_DOWNLOADS(Params.get("id"),OAuthSigner.getSignature(version,null,Params_get,MethodGetter,endpoint1));
            call.enqueue(callback);
        }

        //products/attributes/{id}/terms"
        else if(endPoint == EndPoint.GET_ATTRIBIUTE_TERMS){

            String endpoint1= endPoint.replace("{id}",Params.get("id"));

            Call<ResponseBody> call = api.GET_ATTRIBIUTE_TERMS( Params.get("id"),OAuthSigner.getSignature(version,null,Params_get,MethodGetter,endpoint1));
            call.enqueue(callback);
        }
        //products/attributes"
        else if(endPoint == EndPoint.GET_ATTRIBIUTES){
            Call<ResponseBody> call = api.GET_ATTRIBIUTES(OAuthSigner.getSignature(version,Params,Params_get,MethodGetter,endPoint));
            call.enqueue(callback);
        }
        //"customers/{id}/orders"
        else if(endPoint == EndPoint.GET_CUSTOMER_ORDERS){

            String endpoint1= endPoint.replace("{id}",Params.get("id"));


            Call<ResponseBody> call = api.GET_CUSTOMER_ORDERS( Params.get("id"),OAuthSigner.getSignature(version,null,Params_get,MethodGetter,endpoint1));
            call.enqueue(callback);
        }
        //"orders/{id}"
        else if(endPoint == EndPoint.GET_ONE_ORDER){
            // Params must hold only the id here, since the signer appends every Params value to
            // the path.
            Call<ResponseBody> call = api.GET_ONE_ORDER( Params.get("id"),OAuthSigner.getSignature(version,Params,Params_get,MethodGetter,endPoint));
            call.enqueue(callback);
        }
        //"orders"
        else if(endPoint == EndPoint.SEND_ORDERS){
            // Posts must be non-null for this endpoint; its JSON text is sent as the request body,
            // while only the query map is signed.
            final LinkedHashMap<String,Object> query = OAuthSigner.getSignature(version,null,Params_get,MethodGetter,endPoint);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"),Posts.toString());

            Call<ResponseBody> call = api.SEND_ORDERS(query,body);
            call.enqueue(callback);
        }

    }



}
