/*
 * Shows a web page whose address comes from the launching intent's "url" extra, in a WebView with
 * JavaScript enabled; without that extra the view stays empty.
 */
package com.alvedor.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.apps149.johnnypizza.R;
import com.alvedor.base.BaseActivity2;

public class LegalActivity extends BaseActivity2{

    String url;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);

         webView = (WebView) findViewById(R.id.help_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        url= getIntent().getStringExtra("url");


        if(url!=null) {
            webView.loadUrl(url);
        }

    }
}
