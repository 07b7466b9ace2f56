package com.free.jzds.ui.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.free.jzds.R;

/**
 * Shows the web page at the "url" extra, which Start passes on from the remote config.
 */
public class Target extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_target);

        WebView web = findViewById(R.id.web);
        // Keeps links and redirects inside this WebView instead of handing them to a browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("url"));
    }

}
