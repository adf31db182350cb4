/*
 * Dialog for editing the server URL kept under the "UrlServer" key in the default shared
 * preferences. The text field starts with the stored value, or the built-in default when none is
 * stored. The update button saves non-empty text with a synchronous commit. Empty text is not
 * saved; the user gets a toast and focus moves back to the field. Cancel only closes the dialog.
 */
package com.jaltator.gui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.playerTVPRO.R;

import org.videolan.vlc.util.Util;

public class CustomDialogFragment extends DialogFragment {

    private TextView serverUrl;
    private SharedPreferences mSettings;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_server, null);
        builder.setView(v);

        serverUrl = (TextView) v.findViewById(R.id.server_url);
        // This default is shown only when "UrlServer" has never been written. Cancelling with it
        // displayed stores nothing.
        serverUrl.setText(mSettings.getString("UrlServer", "http://server.example/iptvadmin"));

        builder.setTitle("Server url")
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // A blank field leaves the stored value as it was. The AlertDialog button
                        // still dismisses the dialog either way.
                        if(!TextUtils.isEmpty(serverUrl.getText())){
                            SharedPreferences.Editor editor = mSettings.edit();
                            editor.putString("UrlServer", serverUrl.getText().toString());
                            // commit writes synchronously, so the new URL is already stored when
                            // the click handler returns.
                            editor.commit();
                        }else {
                            Util.toaster(getActivity(),"Enter a valid url");
                            serverUrl.requestFocus();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });

        return builder.create();
    }

}
