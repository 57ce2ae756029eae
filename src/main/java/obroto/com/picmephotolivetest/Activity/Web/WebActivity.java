package obroto.com.picmephotolivetest.Activity.Web;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obroto.com.picmephotolivetest.ApiUrls;
import obroto.com.picmephotolivetest.R;

/**
 * The instructions page ("使用说明"), shown in a WebView. Its starters pass no extras.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = findViewById(R.id.webView);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ApiUrls.baseUrl + ApiUrls.instructionsPagePath);
    }
}
