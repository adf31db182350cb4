/*
 * Acts as the app's launch gate, showing the splash layout while making sure write-storage
 * permission is held and the device can reach the internet before opening LandingActivity. After a
 * 3-second delay, message 18 on the handler checks connectivity once a second. A success posts
 * message 16, which fetches the M3U items and then always opens the landing screen. After repeated
 * failures a dialog offers system settings, and returning from settings restarts the checks.
 * isShow and tryCount are shared between the handler and the dialog code.
 */
package com.jaltator.gui;

import android.Manifest;
import android.accounts.NetworkErrorException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brivetor.parser.CategoryItem;
import com.playerTVPRO.R;
import com.jaltator.business.NetworkTask;
import com.jaltator.models.AppModel;
import com.jaltator.util.NetworkUtil;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the first connectivity check, used both when permission is
     * already held and right after it is granted.
     */
    private final int DURACION_SPLASH = 3000;
    /**
     * True while the settings dialog is up; the handler checks it so further failed checks don't
     * stack a second dialog, and either button clears it.
     */
    private boolean isShow = false;
    private boolean dialogAlreadyShown = false;
    /**
     * Built with the no-argument constructor on the activity's creating thread, so messages are
     * handled on the main thread and UI calls in handleMessage are allowed.
     */
    private Handler handler=new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Below API 23 the permission is granted at install, so the check timer starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Request code 111 is matched in onRequestPermissionsResult, which is the only place
            // the timer starts on this path.
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
        } else {
            handler.sendEmptyMessageDelayed(18, DURACION_SPLASH);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping both pending message kinds keeps a queued check or load from running after the
        // activity is gone.
        handler.removeMessages(16);
        handler.removeMessages(18);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as on an interrupted request, neither starts the timer nor
        // finishes, so the splash simply stays.
        if (requestCode == 111 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handler.sendEmptyMessageDelayed(18, DURACION_SPLASH);
            }  else {
                finish();
            }
        }
    }

    /**
     * Success, a generic error and no network all go to the landing screen, so a failed fetch
     * never blocks startup.
     */
    private void loadData() {
        AppModel.getInstance().fetchM3uItems(this, new NetworkTask.OnCompleteListener<List<CategoryItem>>() {
            @Override
            public void onComplete(List<CategoryItem> result) {
                startLandingActivity();
            }
        }, new NetworkTask.OnExceptionListener() {
            @Override
            public void onException(Exception exception) {
                startLandingActivity();
            }
        }, new NetworkTask.OnNetworkUnavailableListener() {
            @Override
            public void onNetworkException(NetworkErrorException exception) {
                startLandingActivity();
            }
        });
    }

    private void startLandingActivity() {
        // Skips the launch once the activity is finishing, for example after the dialog's cancel
        // button called finish().
        if (!isFinishing()) {
            // Clearing the task first means Back from the landing screen can't return to the
            // splash.
            finishAffinity();
            startActivity(new Intent(SplashActivity.this, LandingActivity.class));
        }
    }

    /**
     * The dialog can't be cancelled by touch or Back, so only its buttons close it: Check opens
     * settings, and Cancel closes the activity.
     */
    private void showSetDialog() {
        isShow = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error_internet_connection).setTitle(R.string.confirm_dialog_title);
        builder.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                toSystemSet();
                isShow = false;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
                isShow = false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                dialogAlreadyShown = true;
            }
        });
        dialog.show();
    }

    /**
     * Tries the explicit Settings component first and falls back to ACTION_SETTINGS if starting it
     * throws; both use request code 18 so onActivityResult resumes polling.
     */
    private void toSystemSet() {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.Settings");
            this.startActivityForResult(intent,18);
        } catch (Exception e) {
            e.printStackTrace();
            this.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 18);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 18:
                // Posts the connectivity check again after one second, which gives the network a
                // moment after the user leaves settings.
                handler.sendEmptyMessageDelayed(18,1000);
                break;
        }
    }

    /**
     * Counts consecutive failed checks; it is reset on success or when the dialog is offered, so a
     * return from settings gets a fresh run of retries.
     */
    private int tryCount = 0;

    @Override
    public boolean onKeyLongPress(int keyCode, @NonNull KeyEvent event) {
        // A long press on Back or Menu opens system settings at any time, and the result then
        // follows the same polling path as the dialog button.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            toSystemSet();
            return true;
        } else {
            return super.onKeyLongPress(keyCode, event);
        }
    }

    // 16 loads the data; 18 checks connectivity, retrying up to 5 times before asking the user
    class MyHandler extends Handler{
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 16:
                    loadData();
                    break;
                case 18:
                    boolean ret = NetworkUtil.hasInternetAccess(SplashActivity.this);
                    // Example: the checks at tryCount 0 to 4 fail and raise it to 5, and the sixth
                    // failed check offers the dialog, about 8 seconds after start.
                    if (ret || tryCount >= 5) {
                        tryCount = 0;
                        if(ret) {
                            handler.sendEmptyMessage(16);
                        } else {
                            if (!isShow) {
                                showSetDialog();
                            }
                        }
                    } else {
                        tryCount++;
                        handler.sendEmptyMessageDelayed(18, 1000);
                    }
                    break;
            }
        }
    }
}
