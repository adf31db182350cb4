/*
 * Posts the params as a URL-encoded form to the BaseCommand URL to request a trial. It returns the
 * activation code from the JSON reply, or the string "rejected".
 */
package com.jaltator.net;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTrialCommand extends BaseCommand {

    public RequestTrialCommand(String pUrl, ArrayList<NameValuePair> pParams) {
        super(pUrl, pParams);
    }

    public String execute() throws IOException, JSONException{
        HttpPost httpPost = new HttpPost(urlServer);
        httpPost.setEntity(new UrlEncodedFormEntity(params));
        HttpResponse response = client.execute(httpPost);
        String stringResponse = EntityUtils.toString(response.getEntity());
        JSONObject jsonObject = new JSONObject(stringResponse);

        String result = "rejected";

        // Only an "acepted" value reading "true" in any letter case returns the code; anything
        // else returns "rejected". A missing "acepted" key, or a missing "activationCode" when
        // accepted, throws JSONException instead.
        if(Boolean.parseBoolean(jsonObject.getString("acepted")))
            result = jsonObject.getString("activationCode");

        return result;
    }
}
