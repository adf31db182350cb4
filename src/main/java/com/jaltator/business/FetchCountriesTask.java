/*
 * Loads the country list from a server: the constructor keeps the URL and request parameters, and
 * doNetworkAction passes them to a new LoadCountriesCommand and returns its result.
 */
package com.jaltator.business;

import com.jaltator.net.LoadCountriesCommand;
import com.jaltator.vos.CountryVo;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class FetchCountriesTask extends NetworkTask<Void, Void, ArrayList<CountryVo>>{

	private LoadCountriesCommand command;
	private ArrayList<NameValuePair> params;
	private String urlServer;

	public FetchCountriesTask(String url, ArrayList<NameValuePair> nameValuePairs) {
		this.urlServer = url;
		this.params = nameValuePairs;
	}
	
	@Override
	protected ArrayList<CountryVo> doNetworkAction() throws IOException, JSONException {
		// IO and JSON errors from the command are thrown out of doNetworkAction.
		command = new LoadCountriesCommand(urlServer, params);
		return command.execute();
	}
	

}
