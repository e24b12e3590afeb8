package bejo.woo.Helpers;

/**
 * getVal() is the HTTP method name put into the OAuth signature base string.
 */
public enum RequestMethod {

    GET("GET"),
    POST("POST");

    RequestMethod(String _val){
        val = _val;
    }

    public String getVal(){return val;}

    String val;

}
