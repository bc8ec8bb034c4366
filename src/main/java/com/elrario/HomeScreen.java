/*
 * Shows one website inside a WebView and switches between the page, a progress panel and an error
 * panel. The start address is built in, unless the "url" extra holds an http or https address.
 * Every load carries two extra request headers. OpenWebClient drives the panel switch through the
 * shared ERROR_HANDLE flag: error callbacks set it and load the bundled error page, onPageStarted
 * resets it and shows progress, and onPageFinished reads it to decide whether the WebView becomes
 * visible. backupurl keeps the last real address for the retry button, and onResume loads any
 * address that Setting saved under "durl".
 */
package com.elrario;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class HomeScreen extends AppCompatActivity implements View.OnClickListener {

    int loadingFirst = 0;
    String urlMain = "portal.example/";
    /**
     * Start address, replaced in onCreate by a valid "url" extra; the logo button and onResume
     * reload it.
     */
    String website = "http://"+urlMain;
    WebView webview;
    String webjobseeker = "http://portal.example/";
    /**
     * Set when a page title reports 404, and cleared by onBackPressed after it steps back.
     */
    boolean is404Eror = false;
    /**
     * Last address other than the error page, recorded in onPageStarted; the retry button reloads
     * it. It starts without a scheme.
     */
    String backupurl = urlMain;
    /**
     * The "durl" value seen at the previous onResume, so onResume can tell a value that was just
     * cleared from one that was already empty.
     */
    String checkedUrl = "";
    /**
     * Load state read by onPageFinished: 0 means a normal load, 1 means the load failed and the
     * WebView stays hidden, and 2 means the title reported 404. Each onPageStarted resets it to 0.
     */
    int ERROR_HANDLE = 0;
    RelativeLayout rlerror,rlerror2;
    TextView error;
    LinearLayout mHeader;
    ImageView mRetry;
    ImageView localLogo;
    ProgressBar mProgress;
    FloatingActionButton fab;
    boolean mErrorHappen;
    WebSettings webSettings;
    /**
     * Counts long presses on the WebView; the third one opens Setting and resets the count.
     */
    int press = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        if(intent.getStringExtra("url")!=null && isWebUrl(intent.getStringExtra("url")))
            website = intent.getStringExtra("url");


        mErrorHappen = false;
        // initWeb must run first, because setupWebView and the client setup below use the webview
        // it looks up.
        initWeb();
        setupWebView();
        webview.setWebViewClient(new OpenWebClient());
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                CharSequence pnotfound = "404";
                // A page whose title contains "404" counts as not found: the message panel shows
                // "404" and the bundled error page replaces the page.
                if(title.contains(pnotfound)){
                    displayError(pnotfound.toString());
                    ERROR_HANDLE=2;
                    is404Eror =true;
                    view.stopLoading();
                    view.loadUrl("file:///android_asset/error-page.html", getHeader());
                }
            }
        });

        webview.loadUrl(website, getHeader());

        webview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                webview.getWindowVisibleDisplayFrame(r);
                int screenHeight = webview.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

            }
        });

    }
    /**
     * Binds the views, hides the header, and routes the retry, logo and fab clicks to onClick in
     * this activity.
     */
    void initWeb(){
        rlerror = findViewById(R.id.rlerror);
        rlerror2 = findViewById(R.id.rlerror2);
        error = findViewById(R.id.error);
        webview = findViewById(R.id.webview);
        webSettings = webview.getSettings();
        mRetry = findViewById(R.id.retry);
        localLogo = findViewById(R.id.local_logo);
        mProgress = findViewById(R.id.progres);
        mHeader = findViewById(R.id.header);
        mHeader.setVisibility(View.GONE);
        mRetry.setOnClickListener(this);
        localLogo.setOnClickListener(this);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                press++;
                // The check is press > 2, so presses 1 and 2 do nothing and press 3 opens Setting.
                // Returning true consumes the long press.
                if(press>2){
                    Intent intent = new Intent(HomeScreen.this, Setting.class);
                    startActivity(intent);
                    press = 0;
                }
                return true;
            }
        });
    }

    /**
     * Gives the app cache 5 MB (1024 * 1024 * 5 = 5,242,880 bytes) in the app's cache directory
     * and enables JavaScript. The WebView starts hidden.
     */
    void setupWebView(){
        webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 5);
        webview.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // It stays hidden until onPageFinished runs with ERROR_HANDLE at 0 or 2.
        webview.setVisibility(View.GONE);
    }


    private class OpenWebClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mErrorHappen = true;
            ERROR_HANDLE = 1;
            view.stopLoading();
            view.loadUrl("file:///android_asset/error-page.html", getHeader());
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This callback also fires for images and scripts. Only main-frame failures replace
            // the page, so one broken resource does not hide the whole page.
            if(!request.isForMainFrame()) return;
            ERROR_HANDLE=1;
            view.stopLoading();
            view.loadUrl("file:///android_asset/error-page.html", getHeader());

        }

        /**
         * Asks the user what to do with a certificate error. "continue" resumes the load; "cancel"
         * aborts it and shows the error page. The load waits on the handler until a button is
         * chosen.
         */
        @Override
        public void onReceivedSslError(final WebView view,final SslErrorHandler handler,SslError error){
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    ERROR_HANDLE =1;
                    view.stopLoading();
                    view.loadUrl("file:///android_asset/error-page.html", getHeader());
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // whatsapp links go to another app through ACTION_VIEW. Every other link is loaded
            // here with getHeader(), so each navigation carries the extra headers. Returning true
            // means the WebView does not load the link itself.
            if(url!=null && url.startsWith("whatsapp://")){
                try {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no app for the link: the page stays
                }
            }else
                view.loadUrl(url, getHeader());
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A start that follows an error hides the WebView. The flag then returns to 0, so the
            // next finish decides visibility again.
            if(ERROR_HANDLE>0){
                webview.setVisibility(View.GONE);
            }
            ERROR_HANDLE=0;
            displayProgress();
            // The error page is skipped here, so retry reloads the address that failed, not the
            // error page.
            if(!url.equals("file:///android_asset/error-page.html"))
                backupurl = url;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Case 0 clears the panels and shows the page. Case 1 keeps the page hidden. Case 2
            // shows the page, which by then is the bundled 404 error page.
            switch (ERROR_HANDLE){
                case 0:{
                    displayNone();
                    webview.setVisibility(View.VISIBLE);
                    break;
                }
                case 1:{
                    // error
                    webview.setVisibility(View.GONE);
                    break;
                }
                case 2:{
                    // 404
                    displayNone();
                    webview.setVisibility(View.VISIBLE);
                    break;
                }
                default:break;
            }

            if(url.contains(urlMain))
            {
                mHeader.setVisibility(View.GONE);
            }
            else {
                mHeader.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Shows the outer panel with the spinner, and hides the inner panel, the message and retry.
     */
    void displayProgress(){
        rlerror.setVisibility(View.VISIBLE);
        rlerror2.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mRetry.setVisibility(View.GONE);
    }
    /**
     * Hides every overlay view; the caller decides whether the WebView is shown.
     */
    void displayNone(){
        loadingFirst = 0;
        rlerror.setVisibility(View.GONE);
        rlerror2.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mRetry.setVisibility(View.GONE);

    }
    /**
     * Shows the message and the retry button, and hides the spinner and the WebView.
     */
    void displayError(String message){
        rlerror.setVisibility(View.VISIBLE);
        rlerror2.setVisibility(View.VISIBLE);
        error.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        error.setText(message);
        mRetry.setVisibility(View.VISIBLE);
        webview.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.retry:{
                mErrorHappen = false;
                webview.loadUrl(backupurl,getHeader());
                break;
            }
            case R.id.local_logo:{
                webview.loadUrl(website,getHeader());
                break;
            }
            case R.id.fab:{
                mErrorHappen= false;
                webview.loadUrl(webjobseeker,getHeader());
                break;
            }
            default:break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch(item.getItemId()) {
            case android.R.id.home:
                if(webview.canGoBack()){
                    webview.goBack();
                }
                else
                    finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onBackPressed() {
        if(webview.canGoBack()){
            // When an error is flagged and the header is visible, it steps back two entries, past
            // the error page entry; otherwise it steps back one.
            if((ERROR_HANDLE>0 || is404Eror) && mHeader.getVisibility()==View.VISIBLE) {
                webview.goBack();
                webview.goBack();
                is404Eror = false;
            }else
                webview.goBack();
        } else
            super.onBackPressed();
    }

    private boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Builds a new map on each call. The version value comes from Splash.APP_VERSION.
     */
    private Map<String, String> getHeader() {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("x-app", "android");
        extraHeaders.put("x-app-version", Splash.APP_VERSION);
        return extraHeaders;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An unset key reads as "". A saved address is loaded again on every resume. An empty
        // value reloads the start address only when the previous value was not empty. For example,
        // after "clear all" in Setting the value changes from an address to "" and the start
        // address loads; on the next resume "" equals "" and the current page stays. On the first
        // resume both are "", so nothing extra loads.
        String data = new ShareData(this).getSharedVal("durl");
        if(!data.equalsIgnoreCase("")){
            Toast.makeText(HomeScreen.this,"Checking ...   "+data,Toast.LENGTH_LONG).show();
            webview.loadUrl(data,getHeader());
        }else if(!checkedUrl.equals(data)) // the address was cleared: back to the start
            webview.loadUrl(website,getHeader());
        checkedUrl = data;
    }
}
