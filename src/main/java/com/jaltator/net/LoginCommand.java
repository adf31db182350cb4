/*
 * Sends a GET to the URL kept by BaseCommand and converts the JSON object in the reply into an
 * ActivationVo.
 */
package com.jaltator.net;

import com.jaltator.vos.ActivationVo;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCommand extends BaseCommand{

    public LoginCommand(String pUrl, ArrayList<NameValuePair> pParams) {
        super(pUrl, pParams);
    }

    public ActivationVo execute() throws IOException, JSONException{
        HttpGet httpGet = new HttpGet(urlServer);
        HttpResponse response = client.execute(httpGet);
        // The HTTP status is not checked. A body that is not a JSON object raises JSONException
        // and network failures raise IOException; both go to the caller.
        String stringResponse = EntityUtils.toString(response.getEntity());
        JSONObject jsonObject = new JSONObject(stringResponse);

        return ActivationVo.fromJson(jsonObject);
    }
}
