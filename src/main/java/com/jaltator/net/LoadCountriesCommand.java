/*
 * Downloads a JSON array of countries with a GET to the URL held by BaseCommand and converts each
 * element into a CountryVo, keeping the array order.
 */
package com.jaltator.net;

import com.jaltator.vos.CountryVo;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class LoadCountriesCommand extends BaseCommand {

    public LoadCountriesCommand(String pUrl, ArrayList<NameValuePair> pParams) {
        super(pUrl, pParams);
    }

    public ArrayList<CountryVo> execute() throws IOException, JSONException{

        ArrayList<CountryVo> list = new ArrayList<>();

        HttpGet httpGet = new HttpGet(urlServer);
        HttpResponse response = client.execute(httpGet);
        String stringResponse = EntityUtils.toString(response.getEntity());

        // The body must be a JSON array whose elements are all objects; otherwise a JSONException
        // reaches the caller. An empty array yields an empty list.
        JSONArray jsonArray = new JSONArray(stringResponse);

        for (int i=0;i<jsonArray.length();i++)
            list.add(CountryVo.fromJson(jsonArray.getJSONObject(i)));

        return list;
    }
}
