/*
 * Shows page content from native code in a full-screen web view over a grey layer with a centred
 * spinner. Content can arrive before or after the view exists. loadHTMLAndBaseURL always stores it
 * and loads it at once if the web view is built; otherwise onCreateView loads the stored pair.
 * Links in the page are intercepted: those containing "close" or "click" go to the
 * P3NActionListener instead of loading, and all others load normally. clearHTML blanks the page
 * between uses.
 */
package com.lormetro.pfgamelibsx.p3n;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class PFP3NFragment extends Fragment {

    private static final String LOG_TAG="PFP3NFragment";

    /**
     * Set by PFP3NController when it builds the fragment; while this is null, close and click
     * links are swallowed with no action.
     */
    private P3NActionListener mActionListener = null;
    private WebView mWebView;
    private String mHTMLToDisplay = null;
    private String mBaseURL = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView( LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState )
	{
        Log.d(LOG_TAG, "PFP3NFragment::onCreateView called");
		super.onCreateView(inflater, container, savedInstanceState);

        RelativeLayout layout = new RelativeLayout(inflater.getContext());
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                         RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams( frameLayoutParams );

        layout.setBackgroundColor(Color.parseColor("#7D7D7D"));

        // The spinner is added first, so the transparent web view, added later and drawn on top,
        // lets it show through until the page paints.
        ProgressBar progressBar = new ProgressBar(inflater.getContext());
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams( progressParams );
        layout.addView(progressBar);

        mWebView = new WebView(inflater.getContext());
        LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                 RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams( webviewParams );

        // transparent
        mWebView.setBackgroundColor(0);
        mWebView.setWebViewClient( new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // The whole URL is checked as a substring, close before click, so a URL containing
                // both counts as close. Returning true keeps the web view from navigating to the
                // link.
                boolean value = true;
                if( url.contains("close") ) {
                    if( mActionListener != null ) {
                        mActionListener.onCloseRequested();
                    }
                } else if( url.contains("click") ) {
                    if( mActionListener != null ) {
                        Log.d(LOG_TAG, "Click url: " + url);
                        mActionListener.onAppDetailRequested( url, "play");
                    }
                } else {
                    value = false;
                }

                return value;
            }
        } );
        layout.addView(mWebView);

        // Loads content stored by an earlier loadHTMLAndBaseURL only when both strings are
        // non-empty; otherwise both are dropped, and a later loadHTMLAndBaseURL must supply them
        // again.
        if ((mWebView != null) && (mHTMLToDisplay != null) && (!mHTMLToDisplay.isEmpty()) && (mBaseURL != null) && (!mBaseURL.isEmpty()) )
        {
            mWebView.loadDataWithBaseURL(mBaseURL, mHTMLToDisplay, "text/html", null, null);
        }
        else
        {
            if(mWebView == null)
            {
                Log.d(LOG_TAG, "Could not load html because web view is null, will be loaded in loadHTMLAndBaseURL");
            }
            else
            {
                Log.d(LOG_TAG, "Could not load html as is not valid, will be loaded in loadHTMLAndBaseURL. mHTMLToDisplay: " + mHTMLToDisplay + ", mBaseURL: " + mBaseURL);
            }

            mHTMLToDisplay = null;
            mBaseURL = null;
        }
		return layout;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Gives the web view input focus each time the fragment resumes.
        mWebView.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setActionListener(P3NActionListener listener) {
        mActionListener = listener;
    }

    public static interface P3NActionListener {
        public void onCloseRequested();
        public void onAppDetailRequested(String url, String storeCode);
    }

    public void loadHTMLAndBaseURL(String html, String baseUrl)
    {
        // Stored even when the view is missing, so onCreateView can load them later.
        mBaseURL = baseUrl;
        mHTMLToDisplay = html;

        Log.d(LOG_TAG, "Setting HTML string and base url from native call");

        if( mWebView == null )
        {
            Log.d(LOG_TAG, "Could not load html because the web view is null");
        }
        else
        {
            // The base URL resolves relative links in the HTML, loaded as text/html.
            mWebView.loadDataWithBaseURL(mBaseURL, mHTMLToDisplay, "text/html", null, null);
        }
    }

    public void clearHTML()
    {
        Log.d(LOG_TAG, "Clearing mBaseURL, mHTMLToDisplay, and unloading mWebView");
        mBaseURL = null;
        mHTMLToDisplay = null;
        // Loading about:blank unloads the current page but keeps the web view for reuse.
        mWebView.loadUrl("about:blank");
    }
}
