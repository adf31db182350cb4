/*
 * Lets the user request a trial activation code by email. A valid address is posted with the
 * device serial number to the server's trial endpoint through RequestTrialTask. While the request
 * runs, the form is swapped for a progress view, and each of the three listeners swaps it back.
 * The reply "rejected" only shows a message. Any other reply is saved as the activation code and
 * the activity closes.
 */
package com.jaltator.gui;

import android.accounts.NetworkErrorException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.playerTVPRO.R;
import com.jaltator.business.NetworkTask;
import com.jaltator.business.RequestTrialTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.videolan.vlc.util.Util;

public class TrialActivity extends BaseActivity {
    private TextInputLayout emailText;
    /**
     * Holds the most recent request; each valid tap replaces it with a new task and never cancels
     * the previous one.
     */
    protected NetworkTask<Void, Void, String> requestTrialTask;
    private LinearLayout progress;
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_trial);
        progress = (LinearLayout) findViewById(R.id.trial_progress);
        content = (LinearLayout) findViewById(R.id.trial_content);
        emailText = (TextInputLayout) findViewById(R.id.user_email);
        Button btnRequestTrial = (Button) findViewById(R.id.btn_request_trial);
        btnRequestTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                sendTrialRequest();
            }
        });
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onBackPressed();
            }
        });
    }

    /**
     * Shows the spinner and hides the form; hideProgress reverses it, so only one of the two is
     * visible at a time.
     */
    private void showProgress() {
        content.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the back-slide animation applies to the closing transition.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    private void sendTrialRequest() {
        // An invalid address sends nothing and returns focus to the email field.
        if (Util.isValidEmail(emailText.getEditText().getText().toString())) {
            ArrayList<NameValuePair> valuePairs = new ArrayList<>();
            valuePairs.add(new BasicNameValuePair("email", emailText.getEditText().getText().toString()));
            valuePairs.add(new  BasicNameValuePair("serialNumber", Util.getDeviceSerialNumber()));
            // The endpoint path is appended to the base address from getURLServer(), and the pairs
            // are sent as name-value form fields.
            requestTrialTask = new RequestTrialTask(getURLServer() + "/api/v1/request/trial/activation-code", valuePairs);
            requestTrialTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<String>() {
                @Override
                public void onComplete(String result) {
                    hideProgress();
                    // Exact string match; any other reply is taken as the activation code.
                    if (result.equals("rejected")) {
                        Util.toaster(TrialActivity.this, "Your request for a trial was rejected");
                    } else {
                        saveActivationCode(result);
                        Util.toaster(TrialActivity.this, "The activation code was sended to your email address");
                        finish();
                    }
                }
            });
            requestTrialTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
                @Override
                public void onException(Exception exception) {
                    hideProgress();
                    Util.toaster(TrialActivity.this, "An error occurred accessing the service.");
                }
            });
            requestTrialTask.setOnNetworkUnavailableListener(new NetworkTask.OnNetworkUnavailableListener() {
                @Override
                public void onNetworkException(NetworkErrorException exception) {
                    hideProgress();
                    Util.toaster(TrialActivity.this, "We have no response from the server, please check your internet connection.");
                }
            });
            // The form is hidden before execute so the user can't submit again until a listener
            // restores it.
            showProgress();
            requestTrialTask.execute();
        } else {
            Util.toaster(this, "Please enter a valid email address");
            emailText.requestFocus();
        }
    }
}
