/*
 * Shows the privacy policy screen by inflating its layout in onCreate; nothing else is set up in
 * this code.
 */
package com.valderix.photoeditorapp.photeditormaker;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private ProgressDialog progressBar;
    WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_activity);
    }

}
