/*
 * Sends an info request: the constructor keeps the target URL and parameters, and doNetworkAction
 * runs a new RequestInfoCommand with them and returns its Boolean result.
 */
package com.jaltator.business;

import com.jaltator.net.RequestInfoCommand;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class RequestInfoTask extends NetworkTask<Void, Void, Boolean>{

	private RequestInfoCommand command;
	private String urlServer;
	private ArrayList<NameValuePair> params;

	public RequestInfoTask(String request, ArrayList<NameValuePair> params) {
		this.urlServer = request;
		this.params = params;
	}

	@Override
	protected Boolean doNetworkAction() throws IOException, JSONException {
		// IO or JSON errors from the command are thrown out of this method.
		command = new RequestInfoCommand(urlServer, params);
		return command.execute();
	}
	

}
