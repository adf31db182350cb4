/*
 * Base for screens that share the app model and default preferences. onCreate loads both, so
 * subclasses must call super.onCreate before using mSettings. The helpers read the server address
 * and store the activation code and playlist URL under fixed keys.
 */
package com.jaltator.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltator.models.AppModel;

public abstract class BaseActivity extends AppCompatActivity {

    protected AppModel model;
    protected SharedPreferences mSettings;
    protected View view;
    protected boolean showSubtitle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        model = AppModel.getInstance();
    }

    public void initView(int res) {
        // view holds a second inflation of the layout, apart from the hierarchy that
        // setContentView(res) actually displays.
        view = LayoutInflater.from(this).inflate(res, null);
        setContentView(res);
    }

    protected void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected String getURLServer() {
        String urlServer = mSettings.getString("UrlServer", "http://media-backend.example");
        if (urlServer.charAt(urlServer.length() - 1) == '/') {
            urlServer = urlServer.substring(0, urlServer.length() - 1);
        }
        return urlServer;
    }

    public void saveM3uUrl(String json) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString("m3u_url", json);
        // commit() writes synchronously, so the value is on disk when the method returns.
        editor.commit();
    }

    public void saveActivationCode(String code) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString("ActivationCode", code);
        editor.commit();
    }
}
