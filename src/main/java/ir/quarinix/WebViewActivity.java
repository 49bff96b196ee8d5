/*
 * Shows one web portal in a WebView with JavaScript enabled and covers it with a loading overlay
 * while pages load. onCreate checks connectivity first: it either loads the portal URL or shows a
 * toast and finishes the activity. It then installs a WebViewClient whose callbacks share the
 * loadingDialog and webView fields. Each page start shows the overlay, and ends the activity if
 * the network is gone or the title equals the fixed error title. Resource loads past 24 percent
 * progress, page finish and load errors hide it.
 */
package ir.quarinix;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class WebViewActivity extends AppCompatActivity{

    RelativeLayout loadingDialog;
    WebView webView;

    /**
     * Returns false when getActiveNetworkInfo yields null, meaning there is no active network;
     * otherwise it reports whether that network is connected.
     */
    private boolean isNetworkConnected () {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        return ( ni != null && ni.isConnected());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.myWebView);
        loadingDialog = findViewById(R.id.myDialog);

        webView.getSettings().setJavaScriptEnabled(true);

        if (isNetworkConnected())
            webView.loadUrl("https://webportal.example");
        else {
            Toast.makeText(this, "لطفا دستگاه خود را به اینترنت متصل کنید.", Toast.LENGTH_SHORT).show();
            this.finish();
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.wtf("in onLoadResource","progress: "+view.getProgress());
                // Progress runs from 0 to 100, so at 25 the overlay is hidden before
                // onPageFinished fires.
                if (view.getProgress() > 24)
                    loadingDialog.setVisibility(View.GONE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.setVisibility(View.GONE);
                Log.wtf("in onPageFinished","progress: "+view.getProgress());
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingDialog.setVisibility(View.VISIBLE);

                // Any exception from these checks, such as a null title reaching equals, is caught
                // and ignored below.
                try {
                    if(!isNetworkConnected()) {
                        view.destroy();
                        Toast.makeText(WebViewActivity.this, "خطایی رخ داد! " +
                                "لطفا دوباره امتحان کنید.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else if(view.getTitle().equals("Webpage not available")) {
                        Toast.makeText(WebViewActivity.this, "خطایی رخ داد! " +
                                "لطفا دوباره امتحان کنید.", Toast.LENGTH_SHORT).show();
                        webView.destroy();
                        finish();
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.wtf("in onReceivedError","progress: "+view.getProgress());

                // Hides the overlay so the error toast and any reload are not hidden under it.
                loadingDialog.setVisibility(View.GONE);
                Toast.makeText(WebViewActivity.this,"خطایی رخ داد!",Toast.LENGTH_SHORT).show();
                // Reloads the start URL unless it failed.
                if (!failingUrl.startsWith("https://webportal.example"))
                    view.loadUrl("https://webportal.example");
            }

        });



    }
}
