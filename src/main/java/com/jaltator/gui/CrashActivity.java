/*
 * Shows the text passed in the launching intent's "error" extra in a single text view, with
 * nothing else on screen.
 */
package com.jaltator.gui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.playerTVPRO.R;

public class CrashActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);

        ((TextView)findViewById(R.id.textView)).setText(getIntent().getStringExtra("error"));
    }
}
