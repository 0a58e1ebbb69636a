/*
 * Shows a remote page in a WebView. The address is the configured misc domain plus the device's
 * default language and country as query parameters.
 */
package mobi.lorbevik.battery.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.config.AppConfig;

public class TermsAndPrivacyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_and_privacy);

        // Read once at creation. A default locale of en_US gives language "en" and country "US"; a
        // locale without a country gives "".
        String country= Locale.getDefault().getCountry() ;
        String language = Locale.getDefault().getLanguage() ;

        WebView webView = (WebView)findViewById(R.id.l1);
        assert webView != null;
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load followed links itself instead of handing
                // them to another app.
                return false;
            }
        });
        webView.setHorizontalScrollBarEnabled(false);

        webView.loadUrl(AppConfig.getConfig(this).getDomain().getMisc()+"/about/privacy?channel=supobattery&language="+language+"&country="+country);
    }
}
