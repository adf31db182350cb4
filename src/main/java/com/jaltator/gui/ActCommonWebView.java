/*
 * Shows the page named by the "urlWebView" intent extra in a WebView that keeps all link
 * navigation inside itself. A progress dialog appears when the first resource starts loading and
 * is dismissed when a page finishes or the activity is destroyed. The close button stays hidden
 * for the first ten seconds.
 */
package com.jaltator.gui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.playerTVPRO.R;
import com.jaltator.gui.utils.CustomeProgressDialog;

public class ActCommonWebView extends AppCompatActivity {

    private WebView WebViewLayout;
    private Context context;
    private CustomeProgressDialog customeProgressDialog;
    private ImageView ImgCrossWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        context = this;

        // getExtras() returns null when the intent has no extras, so the launching code has to put
        // "urlWebView".
        String urlWebView = getIntent().getExtras().getString("urlWebView");

        WebViewLayout =  findViewById(R.id.WebViewLayout);
        ImgCrossWebView =  findViewById(R.id.ImgCrossWebView);
        ImgCrossWebView.setVisibility(View.GONE);

        ImgCrossWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The delay is 10000 ms, so the close button becomes usable ten seconds after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImgCrossWebView.setVisibility(View.VISIBLE);
            }
        }, 10000);

        startWebView(urlWebView);
    }

    private void startWebView(String URL) {
        WebViewLayout.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps clicked links in this WebView
                // instead of passing them to another app.
                view.loadUrl(url);
                return true;
            }

            public void onLoadResource(WebView view, String url) {
                // The null check creates the dialog only once. Nothing here sets the field back to
                // null, so later page loads in the same activity do not show it again.
                if (customeProgressDialog == null) {
                    customeProgressDialog = new CustomeProgressDialog(context, R.layout.custom_progess_dialog);
                    ProgressBar progressBar = customeProgressDialog.findViewById(R.id.progressBarDialog);
                    // Tints the spinner drawable with the app colour; SRC_IN keeps the spinner's
                    // shape and replaces its colour.
                    progressBar.getIndeterminateDrawable().setColorFilter(getColor(context, R.color.radio_button_stroke_bg), PorterDuff.Mode.SRC_IN);
                    customeProgressDialog.setCancelable(true);
                    customeProgressDialog.show();
                }
            }

            public int getColor(Context context, int id) {
                // ContextCompat.getColor is used from API 23; below that the
                // Resources.getColor(int) form is called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return ContextCompat.getColor(context, id);
                } else {
                    return context.getResources().getColor(id);
                }
            }

            public void onPageFinished(WebView view, String url) {
                try {
                    // The dialog may never have been created if no resource loaded, hence the null
                    // check.
                    if (customeProgressDialog != null && customeProgressDialog.isShowing()) {
                        customeProgressDialog.dismiss();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        WebViewLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebViewLayout.getSettings().setJavaScriptEnabled(true);
        WebViewLayout.loadUrl(URL);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dismissing here keeps the dialog from outliving the window of the destroyed
            // activity.
            if (customeProgressDialog != null && customeProgressDialog.isShowing()) {
                customeProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
