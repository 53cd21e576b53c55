/*
 * Shows a Twitter profile page in a WebView with JavaScript enabled. Its client keeps tapped links
 * inside the same WebView. The back key first steps back through the WebView's page history. Only
 * when there is no history left does it fall through to the activity's normal key handling.
 */
package rw.hhlinks.gumamurugo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class TwitterActivity extends AppCompatActivity {

    private WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webview = findViewById(R.id.webform);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("https://twitter.com/RwandaHealth");
        webview.setWebViewClient(new MyWebViewClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack())
        {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The URL loads in the same view, and returning true stops it from being handed to an
            // external browser.
            view.loadUrl(url);
            return true;
        }
    }
}
