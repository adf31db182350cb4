/*
 * Activity that only shows the archive layout and adds no behaviour of its own.
 */
package com.jaltator.gui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.playerTVPRO.R;

public class ArchiveActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);


    }
}
