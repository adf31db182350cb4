/*
 * Read-only country code and name, made only through fromJson; a missing "code" or "name" key
 * reads as an empty string, not null.
 */
package com.jaltator.vos;

import org.json.JSONObject;

public class CountryVo {

    private String code;
    private String name;

    public static CountryVo fromJson(JSONObject jsonObject) {
        CountryVo countryVo = new CountryVo();
        countryVo.code = jsonObject.optString("code");
        countryVo.name = jsonObject.optString("name");
        return countryVo;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
