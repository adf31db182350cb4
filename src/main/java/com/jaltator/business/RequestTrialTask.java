/*
 * Requests a trial: the constructor keeps the target URL and parameters, and doNetworkAction runs
 * a new RequestTrialCommand with them and returns its String result.
 */
package com.jaltator.business;

import com.jaltator.net.RequestTrialCommand;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class RequestTrialTask extends NetworkTask<Void, Void, String>{

	private RequestTrialCommand command;
	private String urlServer;
	private ArrayList<NameValuePair> params;

	public RequestTrialTask(String request, ArrayList<NameValuePair> params) {
		this.urlServer = request;
		this.params = params;
	}

	@Override
	protected String doNetworkAction() throws IOException, JSONException {
		// IO or JSON errors from the command are thrown out of this method.
		command = new RequestTrialCommand(urlServer, params);
		return command.execute();
	}
	

}
