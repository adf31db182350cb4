package com.jaltator.vos;

import org.json.JSONObject;

/**
 * The activation state of this device, as checkcode.php answers it.
 */
public class ActivationVo {

    private boolean active;
    private String code;
    private String url;

    /**
     * A missing "active" field counts as not active.
     */
    public static ActivationVo fromJson(JSONObject jsonObject) {
        ActivationVo activationVo = new ActivationVo();
        activationVo.active = jsonObject.optBoolean("active", false);
        activationVo.code = jsonObject.optString("code");
        activationVo.url = jsonObject.optString("url");
        return activationVo;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The activation code shown to the user.
     */
    public String getCode() {
        return code;
    }

    /**
     * The M3U URL of an active device; empty when the device has none.
     */
    public String getUrl() {
        return url;
    }
}
