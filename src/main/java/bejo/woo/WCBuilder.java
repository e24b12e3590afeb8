/*
 * Mutable holder for store connection settings. Nothing is checked or defaulted here, so strings
 * and signing_method stay null and https stays false until their setters run.
 */
package bejo.woo;

import bejo.woo.Helpers.SigningMethod;

/**
 * Store connection settings: https to use https, url the host[:port][/path] without scheme or
 * trailing slash, and the consumer key and secret.
 */
public class WCBuilder {

    private boolean https;
    private String url;
    private String consumerKey;
    private String consumerSecret;
    /**
     * Left null unless setSigning_method is called; no signing method is chosen by default.
     */
    private SigningMethod signing_method;

    public WCBuilder() {
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stored exactly as given: no scheme or trailing slash is removed, so callers must already
     * pass the bare host[:port][/path] form.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public SigningMethod getSigning_method() {
        return signing_method;
    }

    public void setSigning_method(SigningMethod signing_method) {
        this.signing_method = signing_method;
    }
}
