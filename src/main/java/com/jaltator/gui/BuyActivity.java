/*
 * Collects a name, email, country and city and posts them to the server's request-info endpoint.
 * onCreate wires the two buttons and starts a background fetch of the country list. When that
 * fetch completes, it replaces both the autocomplete adapter and the countries list that is used
 * to turn a typed country name into its code. A contact click hides the keyboard and runs
 * validForm, which copies the four inputs into the user* fields and resolves countryCode; only if
 * that passes does sendContactForm build the POST from those fields. The progress view replaces
 * the content while the request runs, and each of its three outcome listeners swaps them back.
 */
package com.jaltator.gui;

import android.accounts.NetworkErrorException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.playerTVPRO.R;
import com.jaltator.business.FetchCountriesTask;
import com.jaltator.business.NetworkTask;
import com.jaltator.business.RequestInfoTask;
import com.jaltator.vos.CountryVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.videolan.vlc.util.Util;

public class BuyActivity extends BaseActivity {
    /**
     * Visible while no request runs; showProgress and hideProgress toggle it against progress.
     */
    private LinearLayout content;
    private LinearLayout progress;

    private TextInputLayout nameText;
    private TextInputLayout emailText;
    private TextInputLayout cityText;
    private AutoCompleteTextView countryText;

    private Button btnContact;
    private Button btnBack;

    /**
     * Starts as an empty adapter and is replaced wholesale once the countries arrive.
     */
    private ArrayAdapter<CharSequence> countryAdapter;
    /**
     * Set by validForm from the typed country name. It keeps its previous value when the country
     * field is empty, but sendContactForm sends it only when the country text is non-empty.
     */
    private String countryCode = "";

    /**
     * Snapshot of the form taken by validForm; sendContactForm reads these fields rather than the
     * views, so validForm must run first.
     */
    String userName = "";
    String userEmail = "";
    String userCountry = "";
    String userCity = "";

    /**
     * The {@link NetworkTask} used to fetch the countries list.
     */
    protected NetworkTask<Void, Void, ArrayList<CountryVo>> fetchCountriesTask;
    /**
     * Filled by the fetch's completion listener and searched by validateCountry, so until that
     * fetch finishes any non-empty country name is rejected.
     */
    private List<CountryVo> countries = new ArrayList<>();

    /**
     * The {@link NetworkTask} used to invoke the request information service.
     */
    protected NetworkTask<Void, Void, Boolean> requestInfoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        initView(R.layout.activity_buy);

        progress = findViewById(R.id.buy_progress);
        content = findViewById(R.id.buy_content);

        nameText = findViewById(R.id.user_name);
        emailText = findViewById(R.id.user_email);
        countryText = findViewById(R.id.user_country);
        cityText = findViewById(R.id.user_city);

        btnContact = findViewById(R.id.btn_contact);
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (validForm()) {
                    sendContactForm();
                }
            }
        });
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // An empty adapter keeps the autocomplete attached to something before the country list
        // arrives.
        countryAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, new CharSequence[0]);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryText.setAdapter(countryAdapter);

        // Started after all views are bound, because the completion listener touches countryText.
        loadCountriesList();
    }

    /**
     * This method puts the user interface in progress state.
     */
    protected void showProgress() {
        content.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * This method puts the user interface in end progress state.
     */
    protected void hideProgress() {
        progress.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * Runs FetchCountriesTask against the server base URL with no request parameters. Both failure
     * listeners only show a toast, so the adapter stays empty and any typed country then fails
     * validation.
     */
    private void loadCountriesList() {
        String url = getURLServer() + "/api/v1/countries/list";

        fetchCountriesTask = new FetchCountriesTask(url, new ArrayList<NameValuePair>());

        fetchCountriesTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<ArrayList<CountryVo>>() {
            public void onComplete(ArrayList<CountryVo> items) {
                // The value objects are kept for the name-to-code lookup; the adapter built below
                // holds only the names, in the same order.
                countries = items;

                CharSequence[] _countries = new CharSequence[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    _countries [i] = items.get(i).getName();
                }
                // A fresh adapter is attached instead of filling the old one, which was created
                // over a fixed empty array.
                countryAdapter = new ArrayAdapter<CharSequence>(BuyActivity.this, android.R.layout.simple_spinner_item, _countries);
                countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                countryText.setAdapter(countryAdapter);
            }
        });

        fetchCountriesTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
            public void onException(Exception exception) {
                Util.toaster(BuyActivity.this, getString(R.string.error_generic));
            }
        });

        fetchCountriesTask.setOnNetworkUnavailableListener(new NetworkTask.OnNetworkUnavailableListener() {
            @Override
            public void onNetworkException(final NetworkErrorException ex) {
                Util.toaster(BuyActivity.this, getString(R.string.error_internet_connection));
            }
        });

        fetchCountriesTask.execute();
    }

    /**
     * Email is mandatory, name and city are not checked, and country is checked only when typed.
     * Example: a valid email with country "France" present in countries sets countryCode to its
     * code and returns true; "france" fails, because the match is case-sensitive.
     */
    private boolean validForm() {
        userName = nameText.getEditText().getText().toString();
        userEmail = emailText.getEditText().getText().toString();
        userCountry = countryText.getText().toString();
        userCity = cityText.getEditText().getText().toString();

        boolean valid = true;

        if (!Util.isValidEmail(userEmail)) {
            Util.toaster(this, "Please enter a valid email address");
            emailText.requestFocus();
            valid = false;
        }

        // The country check runs only after the email passed, so one click shows at most one
        // toast.
        if (valid && !TextUtils.isEmpty(userCountry)) {
            countryCode = validateCountry(userCountry);
            if (TextUtils.isEmpty(countryCode)) {
                Util.toaster(this, "Please enter a valid country name");
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Scans linearly for a name equal to the typed text and returns the first match's code. It
     * returns the empty string when the list is empty or nothing matches, and validForm treats
     * that as invalid.
     */
    private String validateCountry(String countryText) {
        if (countries.size() == 0) return "";

        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getName().equals(countryText)) {
                return countries.get(i).getCode();
            }
        }

        return "";
    }

    /**
     * Email is always sent; name, country and city are added only when non-empty, and the country
     * goes out as its code, not its name.
     */
    private void sendContactForm() {

        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();

        postData.add(new BasicNameValuePair("email", userEmail));
        if (!TextUtils.isEmpty(userName)) postData.add(new BasicNameValuePair("name", userName));
        if (!TextUtils.isEmpty(userCountry)) postData.add(new BasicNameValuePair("country", countryCode));
        if (!TextUtils.isEmpty(userCity)) postData.add(new BasicNameValuePair("city", userCity));


        String url = getURLServer() + "/api/v1/request/info";
        requestInfoTask = new RequestInfoTask(url, postData);

        requestInfoTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Boolean> () {
            public void onComplete(Boolean res) {
                // Any completed request, whatever its Boolean result, resets all four fields and
                // moves focus back to the name field for the next entry.
                hideProgress();
                nameText.getEditText().setText("");
                emailText.getEditText().setText("");
                countryText.setText("");
                cityText.getEditText().setText("");
                nameText.getEditText().requestFocus();

                Util.toaster(BuyActivity.this, "Your information was sended successfully");

            }
        });

        requestInfoTask.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {
            public void onException(Exception exception) {
                hideProgress();
                Util.toaster(BuyActivity.this, getString(R.string.error_generic));
            }
        });

        requestInfoTask.setOnNetworkUnavailableListener(new NetworkTask.OnNetworkUnavailableListener() {
            @Override
            public void onNetworkException(final NetworkErrorException ex) {
                hideProgress();
                Util.toaster(BuyActivity.this, getString(R.string.error_internet_connection));
            }
        });

        // Progress is shown before execute, so the content is already hidden by the time any
        // listener calls hideProgress.
        showProgress();
        requestInfoTask.execute();

    }
}
