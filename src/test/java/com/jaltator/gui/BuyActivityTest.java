package com.jaltator.gui;

import static org.junit.Assert.*;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.google.android.material.textfield.TextInputLayout;
import com.jaltator.StandInServer;
import com.playerTVPRO.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {

    private BuyActivity buy;
    private EditText name, email, city;
    private AutoCompleteTextView country;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        // Signed in before the activity is built, because the country fetch is already under way
        // once the activity exists.
        StandInServer.signIn();
        buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        // Waits for the fetch so the country field's adapter holds the suggestions before the test
        // reads it.
        StandInServer.waitFor(() -> buy.fetchCountriesTask.isComplete());
        name = ((TextInputLayout) buy.findViewById(R.id.user_name)).getEditText();
        email = ((TextInputLayout) buy.findViewById(R.id.user_email)).getEditText();
        city = ((TextInputLayout) buy.findViewById(R.id.user_city)).getEditText();
        country = buy.findViewById(R.id.user_country);
    }

    /** The stand-in server's stored post for this email, or null. */
    private static JSONObject storedPost(String address) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("/tmp/stub-server-requests.jsonl"));
        // Scans from the last line back, so the newest post for the address wins.
        for (int i = lines.size() - 1; i >= 0; i--) {
            JSONObject post = new JSONObject(lines.get(i));
            if (address.equals(post.optString("email"))) return post;
        }
        return null;
    }

    private void send() throws Exception {
        buy.findViewById(R.id.btn_contact).performClick();
        // A null task means validation stopped the form before any request; waiting on it would
        // throw.
        if (buy.requestInfoTask != null) StandInServer.waitFor(() -> buy.requestInfoTask.isComplete());
    }

    @Test
    public void suggestsCountriesAndSendsForm() throws Exception {
        ListAdapter suggestions = country.getAdapter();
        // Four country suggestions, with Portugal at index 2.
        assertEquals(4, suggestions.getCount());
        assertEquals("Portugal", suggestions.getItem(2).toString());

        // nanoTime makes the address unique, so storedPost can't match a post left by an earlier
        // run.
        String address = "rita." + System.nanoTime() + "@mail.example";
        name.setText("Rita Lopes");
        email.setText(address);
        country.setText("Portugal");
        city.setText("Porto");
        send();

        assertEquals("Your information was sended successfully", ShadowToast.getTextOfLatestToast());
        // The joined text is empty only if all four fields were cleared after the successful send.
        assertEquals("", name.getText().toString() + email.getText() + country.getText() + city.getText());
        JSONObject post = storedPost(address);
        assertEquals("Rita Lopes", post.getString("name"));
        // The typed name Portugal is posted as the code "PT".
        assertEquals("PT", post.getString("country"));
        assertEquals("Porto", post.getString("city"));
    }

    @Test
    public void formValidation() throws Exception {
        String address = "ana." + System.nanoTime() + "@mail.example";
        // "ana@" fails the email check while Spain is a valid country, so the email message is the
        // one shown.
        email.setText("ana@");
        country.setText("Spain");
        send();
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        assertNull(buy.requestInfoTask);

        // names are matched exactly
        email.setText(address);
        country.setText("spain");
        send();
        assertEquals("Please enter a valid country name", ShadowToast.getTextOfLatestToast());
        assertNull(buy.requestInfoTask);
        // The rejected form keeps the email that was typed.
        assertEquals(address, email.getText().toString());

        // no country is allowed, and none is sent
        country.setText("");
        send();
        assertEquals("Your information was sended successfully", ShadowToast.getTextOfLatestToast());
        // The post for this address exists but has no "country" key.
        assertTrue(storedPost(address) != null && !storedPost(address).has("country"));
    }
}
