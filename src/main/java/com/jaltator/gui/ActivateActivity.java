/*
 * Activation screen that decides whether the device may proceed to MainActivity. onResume sends
 * one status request per visit, keyed by ANDROID_ID. The activation code and playlist URL from the
 * reply are stored in preferences. An active account with a URL moves on to MainActivity;
 * otherwise the code is shown for the user to register. Without internet a dialog offers the
 * system settings, and returning from there re-arms the request for the next onResume. Pressing
 * back twice within two seconds exits the app.
 */
package com.jaltator.gui;

import android.accounts.NetworkErrorException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.playerTVPRO.R;
import com.jaltator.IPTVApplication;
import com.jaltator.business.LoginTask;
import com.jaltator.business.NetworkTask;
import com.jaltator.gui.fragments.CustomDialogFragment;
import com.jaltator.util.NetworkUtil;
import com.jaltator.vos.ActivationVo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.videolan.vlc.util.Util;

public class ActivateActivity extends BaseActivity {

    private TextView msgTextView;
    private TextView msgActivatedView;
    private LinearLayout content;
    private LinearLayout progress;
    private ImageButton urlButton;
    private Button retryButton;

    // Código Ativação
    private LinearLayout panelActivationCode;
    private TextView txtActivationCode;

    private boolean activated = false;
    /**
     * True until a request is sent; onActivityResult sets it again after the settings screen so
     * the next onResume retries.
     */
    private boolean needReq = true;
    /**
     * True while the no-network dialog is open, so repeated onResume calls do not stack a second
     * dialog.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with finishActivity in onDestroy.
        IPTVApplication.getInstance().addActivity(this);
        initView(R.layout.activity_activate);
    }

    public void initView(int res) {
        // The base call sets the content view, so the findViewById lookups below must come after
        // it.
        super.initView(res);
        msgTextView = findViewById(R.id.msg_text_view);
        msgActivatedView = findViewById(R.id.msg_activated);
        progress = findViewById(R.id.login_progress);
        content = findViewById(R.id.login_content);

        panelActivationCode = findViewById(R.id.panel_activation_code);
        txtActivationCode = findViewById(R.id.activation_code);

        urlButton = findViewById(R.id.btn_settings);
        urlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomDialogFragment().show(getSupportFragmentManager(), "CustomDialogFragment");
            }
        });

        retryButton = findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchActivationCode(getUniqueIdentifier());
            }
        });
    }

    private String getUniqueIdentifier() {
        // ANDROID_ID is the device key sent to the server as the "mac" parameter.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Together with hideProgress and showActivatedMsg, this switches between three states:
     * loading, the code panel, or the activated message, each hiding the others.
     */
    protected void showProgress() {
        content.setVisibility(View.GONE);
        msgActivatedView.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progress.setVisibility(View.GONE);
        // The retry button is hidden on every result; only the generic-error listener shows it
        // again.
        retryButton.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    protected void showActivatedMsg() {
        progress.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        msgActivatedView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offline, the dialog opens unless one is already showing. Online, a request goes out only
        // when needReq is set, and clearing it first stops a second request on the next resume.
        if (NetworkUtil.hasInternetAccess(this)) {
            if (needReq) {
                needReq = false;
                fetchActivationCode(getUniqueIdentifier());
            }
        } else {
            if (!isShow) {
                showSetDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        IPTVApplication.getInstance().finishActivity(this);
        // A null task or one that already completed is left alone; only a running request is
        // aborted.
        if (loginTask != null && !loginTask.isComplete()) {
            loginTask.abort();
        }
        super.onDestroy();
    }

    /**
     * volatile because the Timer thread clears this flag while the UI thread reads it.
     */
    private volatile boolean isExit = false;

    @Override
    public void onBackPressed() {
        exitBy2Click();
    }

    private void exitBy2Click() {
        // Example: a press at 0 ms sets the flag and shows the toast, and the timer clears it at
        // 2000 ms. A second press at 1500 ms therefore calls exit(), while one at 2500 ms starts
        // the cycle again.
        if (isExit) {
            IPTVApplication.getInstance().exit();
        } else {
            isExit = true;
            Util.toaster(this, getString(R.string.exit_application));
            new Timer().schedule(new MyTimerTask(), 2000);
        }
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            isExit = false;
        }
    }

    //--------------------------------------
    // Código de Ativação
    //--------------------------------------

    protected NetworkTask<Void, Void, ActivationVo> loginTask;

    private void fetchActivationCode(String uniqueIdentifier) {

        ArrayList<NameValuePair> httpArgs = new ArrayList<NameValuePair>();
        httpArgs.add(new BasicNameValuePair("mac", uniqueIdentifier));

        loginTask = new LoginTask(getURLServer() + "/checkcode.php?mac=" + uniqueIdentifier, null);
        loginTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<ActivationVo>() {
            @Override
            public void onComplete(ActivationVo result) {
                hideProgress();

                // The code and URL are stored whether or not the account is active.
                saveActivationCode(result.getCode());
                saveM3uUrl(result.getUrl());

                // Both checks are needed: an active account with an empty playlist URL still stays
                // on the code panel.
                if(result.isActive() && !TextUtils.isEmpty(result.getUrl())) {

                    showActivatedMsg();

                    // Muda para outra Activity
                    Intent intent = new Intent(ActivateActivity.this, MainActivity.class);
                    ActivateActivity.this.startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } else {
                    panelActivationCode.setVisibility(View.VISIBLE);
                    txtActivationCode.setText(result.getCode());

                    msgTextView.setText(getString(R.string.msg_activate_code));
                    msgTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        loginTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception e) {
                hideProgress();
                msgTextView.setText(getString(R.string.error_generic));
                msgTextView.setVisibility(View.VISIBLE);
                panelActivationCode.setVisibility(View.GONE);
                // "-" replaces the old code so no stale value remains if the panel is shown again.
                txtActivationCode.setText("-");
                retryButton.setVisibility(View.VISIBLE);
            }
        });
        loginTask.setOnNetworkUnavailableListener(new NetworkTask.OnNetworkUnavailableListener() {
            @Override
            public void onNetworkException(NetworkErrorException exception) {
                hideProgress();
                showSetDialog();
            }
        });
        // The loading state is shown before execute so it is in place before any listener switches
        // the view.
        showProgress();
        loginTask.execute();
    }

    //---------------------------------------
    // 打开系统网络设置类
    //---------------------------------------
    private void showSetDialog() {
        isShow = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivateActivity.this);
        builder.setMessage(R.string.error_internet_connection).setTitle(R.string.confirm_dialog_title);
        builder.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                toSystemSet();
                isShow = false;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Declining to open settings finishes this activity instead of leaving it offline.
                dialog.cancel();
                ActivateActivity.this.finish();
                isShow = false;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void toSystemSet() {
        try {
            Intent intent = new Intent();
            // The explicit settings component is tried first; if starting it throws, the generic
            // ACTION_SETTINGS intent is used. Both use request code 18, which onActivityResult
            // checks.
            intent.setClassName("com.android.settings", "com.android.settings.Settings");
            startActivityForResult(intent, 18);
        } catch (Exception e) {
            e.printStackTrace();
            startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 18);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 18) {
            // Re-arms the request so the onResume that follows the settings screen fetches the
            // activation status again.
            needReq = true;
        }
    }
}
