/*
 * Holds the OAuth signature_method string that OAuthSigner sends.
 */
package bejo.woo.Helpers;

public enum  SigningMethod {

    HMACSHA1("HMAC-SHA1"),
    HMACSHA256("HMAC-SHA256");

    SigningMethod(String _val){
        val = _val;
    }

    public String getVal(){return val;}

    String val;

}
