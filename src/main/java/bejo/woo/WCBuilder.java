package bejo.woo;

import bejo.woo.Helpers.SigningMethod;

/**
 * Store connection settings: A_H use https, A_U host[:port][/path] without scheme or trailing
 * slash, A_K consumer key, A_C consumer secret.
 */
public class WCBuilder {

    private boolean A_H;
    private String A_U;
    private String A_K;
    private String A_C;
    private SigningMethod signing_method;

    public WCBuilder() {
    }

    public boolean isA_H() {
        return A_H;
    }

    public void setA_H(boolean a_H) {
        A_H = a_H;
    }

    public String getA_U() {
        return A_U;
    }

    public void setA_U(String a_U) {
        A_U = a_U;
    }

    public String getA_K() {
        return A_K;
    }

    public void setA_K(String a_K) {
        A_K = a_K;
    }

    public String getA_C() {
        return A_C;
    }

    public void setA_C(String a_C) {
        A_C = a_C;
    }

    public SigningMethod getSigning_method() {
        return signing_method;
    }

    public void setSigning_method(SigningMethod signing_method) {
        this.signing_method = signing_method;
    }
}
