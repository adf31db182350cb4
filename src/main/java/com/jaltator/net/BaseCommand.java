/*
 * Base for commands that hold a server URL, a parameter list and an Apache HttpClient whose
 * timeouts are set during construction.
 */
package com.jaltator.net;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class BaseCommand {
    private Integer timeOut = 60000;
    protected HttpClient client = new DefaultHttpClient();

    protected String urlServer;
    protected List<NameValuePair> params;

    public BaseCommand(String urlServer, List<NameValuePair> params) {

        // All three limits use the same 60000 ms: connecting, waiting on socket reads, and
        // obtaining a connection from the connection manager.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeOut);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeOut);
        ConnManagerParams.setTimeout(client.getParams(), timeOut);

        this.urlServer = urlServer;
        this.params = params;
    }
}
