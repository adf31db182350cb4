/*
 * Signs a user in against a remote authentication task and, on success, opens SplashActivity.
 * Credentials come from saved preferences for an automatic attempt at start-up, or from the two
 * text fields when the button is pressed. Both paths end in login(). Online, login() stores the
 * credentials and an encrypted expiration date. Offline, it admits the user only while a
 * previously stored date lies in the future. getExpirationDateMillis turns the server's
 * "dd-MM-yyyy" text into epoch milliseconds for both checks.
 */
package com.jaltator.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.playerTVPRO.R;
import com.jaltator.IPTVApplication;
import com.jaltator.gui.utils.PreferenceConnector;
import com.jaltator.net.AuthenticationAsyncTask;
import com.jaltator.util.NetworkUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;

public class LoginActivity extends AppCompatActivity {

    private EditText userNameEditText, passwordEditText;
    private View loadingLayout;
    private Button loginButton;
    /**
     * These fields are read later by login() and its asynchronous callback. They hold either the
     * saved credentials or the trimmed field contents, whichever was set last.
     */
    private String usernameStr = "";
    private String passwordStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        userNameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        loadingLayout = findViewById(R.id.loading_layout);
        loginButton = findViewById(R.id.signInButton);

        final String userName = PreferenceConnector.readString(LoginActivity.this, "USER_NAME", "");

        // Automatic login runs only when a user name was saved earlier and the activity was not
        // opened with change_credentials set to true. When it runs, the saved values are shown in
        // the fields and submitted at once.
        if (!getIntent().getBooleanExtra("change_credentials", false) && !userName.isEmpty()) {
            usernameStr = PreferenceConnector.readString(LoginActivity.this, "USER_NAME", "");
            passwordStr = PreferenceConnector.readString(LoginActivity.this, "PASSWORD", "");
            userNameEditText.setText(usernameStr);
            passwordEditText.setText(passwordStr);

            // Focus moves to the sign-in button so that the name field does not keep it after
            // being filled in programmatically.
            userNameEditText.clearFocus();
            loginButton.requestFocus();
            login();
        }

        // When the intent asks to change credentials, the labels are replaced and no automatic
        // login happens, so the user must type new values.
        if (getIntent().getBooleanExtra("change_credentials", false)) {
            TextView userNameLabel = findViewById(R.id.username_label);
            TextView passwordLabel = findViewById(R.id.password_label);
            userNameLabel.setText("Nuovo Utente");
            passwordLabel.setText("Nuova Password");
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameStr = userNameEditText.getText().toString().trim();
                passwordStr = passwordEditText.getText().toString().trim();
                // Input is trimmed first, so a value made only of spaces counts as empty and no
                // request is sent.
                if (usernameStr.equals("") || passwordStr.equals("")) {
                    Toast.makeText(LoginActivity.this, "Please enter username and password.",
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    login();
                }
            }
        });

        userNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action is consumed here, moving focus on to the password field.
                // Returning false for other actions leaves them to the default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    passwordEditText.requestFocus();
                    return true;
                }
                return false;
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    // Done on the password field hides the soft keyboard and focuses the button.
                    // It does not submit; the user still presses the button.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                    loginButton.requestFocus();
                    return true;
                }
                return false;
            }
        });
    }

    private void login() {
        // With internet access, the server decides and the loading layout stays visible until the
        // callback runs. Without access, only a stored expiration date can let the user in.
        if (NetworkUtil.hasInternetAccess(LoginActivity.this)) {
            loadingLayout.setVisibility(View.VISIBLE);
            new AuthenticationAsyncTask(usernameStr, passwordStr, new AuthenticationAsyncTask.AuthenticationListener() {
                @Override
                public void onResult(String expirationDate) {
                    loadingLayout.setVisibility(View.GONE);
                    // A null result means the credentials were rejected. The password field is
                    // cleared, but the user name is kept for another try.
                    if (expirationDate != null) {
                        long millisExpire = getExpirationDateMillis(expirationDate);
                        // The literal text "null", in any case, means the account has no expiry
                        // and is accepted. Any other date is rejected once its midnight has
                        // passed. For example, "31-12-2030" expires from 00:00 of that day in the
                        // default time zone. An unparseable date gives 0 millis and is treated as
                        // expired.
                        if (!expirationDate.equalsIgnoreCase("null") && millisExpire <= System.currentTimeMillis()) {
                            Toast.makeText(LoginActivity.this, "The account has expired", Toast.LENGTH_SHORT).show();
                        } else {
                            PreferenceConnector.writeString(LoginActivity.this, "USER_NAME", usernameStr);
                            PreferenceConnector.writeString(LoginActivity.this, "PASSWORD", passwordStr);
                            // Only the expiration date is encrypted before storage. The offline
                            // branch decrypts it again with the same helper.
                            String encrypt = IPTVApplication.crypto(Cipher.ENCRYPT_MODE, expirationDate);
                            PreferenceConnector.writeString(LoginActivity.this, "EXPIRATION_DATE", encrypt);
                            moveToNext();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "Username or password incorrect", Toast.LENGTH_SHORT).show();
                        passwordEditText.setText("");
                    }
                }
            }).execute();
        } else {
            String date = PreferenceConnector.readString(LoginActivity.this, "EXPIRATION_DATE", null);
            if (date != null) {
                String expirationDate = IPTVApplication.crypto(Cipher.DECRYPT_MODE, PreferenceConnector.readString(LoginActivity.this, "EXPIRATION_DATE", null));
                // A stored "null" or unparseable date yields 0 here, so offline entry is refused
                // for such accounts.
                if (getExpirationDateMillis(expirationDate) > System.currentTimeMillis()) {
                    moveToNext();
                } else {
                    Toast.makeText(LoginActivity.this, "The account has expired", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(LoginActivity.this, "Can't access the server, please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void moveToNext() {
        Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
        startActivity(intent);
        // finishAffinity closes this activity and any below it in the task, so Back from the
        // splash screen cannot return to the login form.
        finishAffinity();
    }

    /**
     * Parses with pattern dd-MM-yyyy in the default locale and time zone. A null input or a parse
     * failure returns 0, which is earlier than any current time.
     */
    public long getExpirationDateMillis(String expirationDate) {
        long millis = 0;
        if (expirationDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date date;
            try {
                date = sdf.parse(expirationDate);
                millis = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return millis;
    }
}
