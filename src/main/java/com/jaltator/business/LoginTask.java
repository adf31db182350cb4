/*
 * Performs a login: the server URL and parameters given to the constructor go to a new
 * LoginCommand in doNetworkAction, whose ActivationVo result is returned.
 */
package com.jaltator.business;

import com.jaltator.net.LoginCommand;
import com.jaltator.vos.ActivationVo;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class LoginTask extends NetworkTask<Void, Void, ActivationVo>{

	private LoginCommand command;
	private String urlServer;
	private ArrayList<NameValuePair> params;

	public LoginTask(String urlServer, ArrayList<NameValuePair> params) {
		this.urlServer = urlServer;
		this.params = params;
	}

	@Override
	protected ActivationVo doNetworkAction() throws IOException, JSONException {
		// IO or JSON errors from the command are thrown out of doNetworkAction.
		command = new LoginCommand(urlServer, params);
		return command.execute();
	}
	
}
