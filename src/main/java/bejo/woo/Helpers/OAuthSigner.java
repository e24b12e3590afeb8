/*
 * Builds OAuth 1.0 query parameters for one request. It rebuilds the full request URL from scheme,
 * host, version prefix, the endpoint with placeholders removed, path values and query parameters.
 * It then signs that URL with the consumer secret using the builder's HMAC method. It returns the
 * six oauth_* entries followed by the caller's query parameters, which WooCommerce sends as the
 * Retrofit query, so the URL signed here has to match the one Retrofit sends.
 */
package bejo.woo.Helpers;

import android.util.Log;

import bejo.woo.WCBuilder;
import bejo.woo.WooApi;

import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.auth.oauth.OAuthParameters;
import com.google.api.client.http.GenericUrl;

import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;

public class OAuthSigner {

    private WCBuilder wcBuilder;

    private static final String TAG = "Inside OAuthSigner -   ";


    public OAuthSigner(WCBuilder wcBuilder) {
        this.wcBuilder = wcBuilder;
    }

    public LinkedHashMap<String, Object> getSignature(int version,Map<String, String> PathParams,Map<String,Object> _Params, RequestMethod requestMethod, String _endpoint) {

        // Removes each {…} placeholder plus one optional following space, then a trailing slash:
        // "products/{id}" becomes "products", while "customers/42/downloads" is left unchanged.
        final String PathEnd = "\\{.*?\\} ?";
        String endpoint = _endpoint.replaceAll( PathEnd ,"");
        if(endpoint.endsWith("/")) endpoint = endpoint.substring(0, endpoint.length() - 1);


        LinkedHashMap<String, Object> ret_prams =  new LinkedHashMap<>();

        OAuthHmacSigner signer = new OAuthHmacSigner();

        /** Build OAuth paramater **/
        OAuthParameters parameters = new OAuthParameters();
        parameters.computeTimestamp();
        // When WooApi.timeStamp is set, its adjusted clock replaces the device time in the
        // signature.
        parameters.timestamp = WooApi.timeStamp == null ? parameters.timestamp : ""+WooApi.timeStamp.getLifeTime() ;
        parameters.computeNonce();
        parameters.version = "1.0";
        parameters.consumerKey = wcBuilder.getConsumerKey();


        GenericUrl generic_url = new GenericUrl();

        generic_url.setScheme((wcBuilder.isHttps() ? "https" : "http"));
        generic_url.setHost(wcBuilder.getUrl());

        // Version 3 gets "/wc-api", versions 2 and below get "/wp-json/wc", and any higher version
        // gets no prefix; with version 2, "products/{id}" and id 42, the path becomes
        // /wp-json/wc/v2/products/42.
        if(version == 3)
            generic_url.appendRawPath("/wc-api");
        else if(version <= 2)
            generic_url.appendRawPath("/wp-json/wc");



        generic_url.appendRawPath(new StringBuilder().append("/v").append(version).append("/").toString());

        generic_url.appendRawPath(endpoint);
        /********************************************************
         *  Replace Param to final EndPath
         * ****************************************************** */
        if(PathParams != null){
            // Each PathParams value is appended as its own segment in map order, so every entry
            // must be a path value; callers pass null when the id is already in the endpoint.
            for (Map.Entry<String, String> entry : PathParams.entrySet()) {
                generic_url.appendRawPath("/"+ entry.getValue());
            }
        }
        if(_Params != null) {
            generic_url.putAll(_Params);
        }

        signer.clientSharedSecret = wcBuilder.getConsumerSecret();
        parameters.signer = signer;


        String signature_method = wcBuilder.getSigning_method().getVal();
        parameters.signatureMethod = signature_method;

        try {
            parameters.computeSignature( requestMethod.getVal() ,generic_url);
        } catch (GeneralSecurityException e) {
            Log.e("ERROR-SIGN",e.toString());
        }

        ret_prams.put("oauth_consumer_key",         parameters.consumerKey);
        ret_prams.put("oauth_signature_method",     parameters.signatureMethod);
        ret_prams.put("oauth_timestamp",            parameters.timestamp);
        ret_prams.put("oauth_nonce",                parameters.nonce);
        ret_prams.put("oauth_version",              parameters.version);
        ret_prams.put("oauth_signature",            parameters.signature);


        for(String key : ret_prams.keySet() ){
            generic_url.put(key,ret_prams.get(key));
        }


        //添加原有的Get参数

        if(_Params != null)
            ret_prams.putAll(_Params);

        return ret_prams;
    }
}
