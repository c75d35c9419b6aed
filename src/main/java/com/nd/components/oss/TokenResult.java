/*
 * Credentials and target read by updateOSS: endpoint, key pair, token, bucket, object key.
 */
package com.nd.components.oss;

public class TokenResult {

    public String aki;

    public String aks;

    public String bn;

    public String dl;

    public String ed;

    public String st;

}
