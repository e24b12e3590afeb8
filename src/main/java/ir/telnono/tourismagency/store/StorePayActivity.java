/*
 * Opens a WebView that POSTs a form body to a URL, both read from the launching intent under the
 * IntentKeys names, and keeps all navigation inside that view. A progress view is shown while each
 * page loads and hidden when it finishes. Back steps through the WebView history before closing
 * the screen, while the toolbar's up button closes it at once.
 */
package ir.telnono.tourismagency.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.telnono.tourismagency.Config;
import ir.telnono.tourismagency.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The pay page inside the app: posts the DATA_POST extra (a form body) to the "url" extra and
 * shows the site's answer, where the user pays the order.
 */
public class StorePayActivity extends AppCompatActivity {
    /**
     * Names of the extras a caller must set when starting this activity.
     */
    public class IntentKeys {
        public static final String URL = "url";
        public static final String DATA_POST = "DATA_POST";
    }

    private WebView webView;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_pay);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.pay);
        ab.setDisplayHomeAsUpEnabled(true);

        // The view with the fab id serves as the loading indicator that the WebViewClient shows
        // and hides.
        progress = findViewById(R.id.fab);
        webView = (WebView) findViewById(R.id.pay_webview);
        // JavaScript and DOM storage are enabled for every page loaded in this view, including the
        // pages it redirects to.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links and redirects (to the bank and back) stay in this view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });

        String url = Config.getIntentString(this, IntentKeys.URL);
        String data = Config.getIntentString(this, IntentKeys.DATA_POST);
        // postUrl sends data as the request body, which WebView expects in x-www-form-urlencoded
        // form; getBytes uses the platform default charset.
        webView.postUrl(url, data.getBytes());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to this activity's inflated
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous payment page first, and leaves the activity only when there is
        // no WebView history left.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes at once, skipping the WebView history that Back walks through.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
