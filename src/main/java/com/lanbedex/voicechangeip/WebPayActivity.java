/*
 * Opens a PayPal checkout in a WebView: the activity reads the "user" and "price" extras from its
 * intent, picks the hosted button for that price and POSTs a form to PayPal's webscr endpoint.
 */
package com.lanbedex.voicechangeip;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;

public class WebPayActivity extends AppCompatActivity
{
    public WebView webView;
    public boolean pageLoaded = false;

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        LanbedexApplication.logTrace("tagvc-paypal","Paypal screen");
        getWindow().setNavigationBarColor(Color.BLACK);
        setContentView(R.layout.webview);

        webView = (WebView)findViewById(R.id.webview);
        webView.setWebChromeClient(new PayChromeClient(this));
        webView.setWebViewClient(new PayWebViewClient(this,this));

        Intent intent = getIntent();
        String user = intent.getStringExtra("user");
        String price = intent.getStringExtra("price");
        // Prices other than "5", "10" and "20" keep this initial button id.
        String buttonId = "";

        // Each price has its own PayPal hosted button
        if (price.contentEquals("5"))
            buttonId = "HOSTED_BUTTON_ID_5";
        else if (price.contentEquals("10"))
            buttonId = "HOSTED_BUTTON_ID_10";
        else if (price.contentEquals("20"))
            buttonId = "HOSTED_BUTTON_ID_20";

        // The form carries the chosen button, the _s-xclick command and the user in the custom
        // field.
        String postData = "hosted_button_id=" + buttonId + "&cmd=_s-xclick&custom=" + user;

        // JavaScript is switched on before postUrl, so the loaded page can run its scripts.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.postUrl("https://www.paypal.com/cgi-bin/webscr", postData.getBytes(StandardCharsets.UTF_8));
        // Back presses go to PayBackCallback, tied to this activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new PayBackCallback(this));
    }
}
