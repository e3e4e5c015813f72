/*
 * Shows a web page inside the app, taking its URL and toolbar title from the host activity's
 * intent extras. The WebViewClient keeps mUrl on the page last started, so the retry view and
 * saved state return to the current page. Only http and https links load in place. A mailto link
 * goes to IntentNavigator.sendEmail, and other schemes are dropped. When a page finishes with no
 * network, the WebView is hidden behind a retry view that reloads mUrl on tap.
 */
package yoga.ui.fragment.common;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.marqode.yogaplus.R;

import java.lang.reflect.Method;

import yoga.ui.widget.CustomTextView;
import yoga.util.IntentNavigator;
import yoga.util.NetworkUtils;

public class InAppBrowserFragment extends Fragment implements View.OnClickListener {

    private static final String EXT_TITLE = "title";
    private static final String EXT_URL = "url";
    private ItemHolder mItemHolder;
    private String mTitle, mUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_in_app_browser, container, false);

        // Read from the activity's intent, not fragment arguments, so the host must carry the
        // "url" and "title" extras; a missing extra leaves the field null.
        mUrl = getActivity().getIntent().getStringExtra(EXT_URL);
        mTitle = getActivity().getIntent().getStringExtra(EXT_TITLE);

        mItemHolder = new ItemHolder(rootView);

        mItemHolder.noInternetConnections.setOnClickListener(this);

        mItemHolder.webView.setWebChromeClient(new WebChromeClient());
        mItemHolder.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start rewrites mUrl, so followed links become the page that retry and
                // onSaveInstanceState use.
                mUrl = url;
                // Each load start hides the retry view and shows the WebView again, undoing what
                // onPageFinished did after a failed load.
                mItemHolder.noInternetConnections.setVisibility(View.GONE);
                mItemHolder.webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Connectivity is checked only when a page finishes; with no network the WebView
                // is swapped for the retry view until the next load starts.
                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    mItemHolder.noInternetConnections.setVisibility(View.VISIBLE);
                    mItemHolder.webView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean rv;
                // Returning false lets the WebView load http and https links itself, while true
                // cancels the load. For example, a "tel:" link returns true and nothing opens, and
                // a mailto link is parsed and its recipient, subject and body are passed on.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    if (url.startsWith("mailto:")) {
                        MailTo mt = MailTo.parse(url);
                        IntentNavigator.sendEmail(getActivity(), mt.getTo(), mt.getSubject(), mt.getBody());
                    }
                    rv = true;
                } else {
                    rv = false;
                }
                return rv;
            }

        });
        // Wide viewport with overview mode makes pages start zoomed out to fit the view width.
        mItemHolder.webView.getSettings().setJavaScriptEnabled(true);
        mItemHolder.webView.getSettings().setLoadWithOverviewMode(true);
        mItemHolder.webView.getSettings().setUseWideViewPort(true);
        mItemHolder.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mItemHolder.toolbar.setNavigationIcon(R.drawable.ic_back_black);
        mItemHolder.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon closes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });

        feelFragment();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mItemHolder != null && mItemHolder.webView != null) {
            // The page is replaced with a blank one, then WebView.onPause is called by reflection.
            // Any exception from the lookup or call is ignored, so teardown continues.
            mItemHolder.webView.loadUrl("about:blank");

            try {
                Method m = Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null);
                m.invoke(mItemHolder.webView, (Object[]) null);
            } catch (Exception e) {
                // This didn't work, do nothing
            }
        }
    }

    /**
     * Called from onCreateView with intent values and again from onActivityCreated with restored
     * ones, so after recreation the restored page is the one left loading.
     */
    private void feelFragment() {
        mItemHolder.webView.loadUrl(mUrl);
        mItemHolder.title.setText(mTitle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(EXT_TITLE);
            mUrl = savedInstanceState.getString(EXT_URL);
            feelFragment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXT_TITLE, mTitle);
        outState.putString(EXT_URL, mUrl);
    }

    @Override
    public void onClick(View v) {
        // Tapping the retry view reloads the last started URL; if the network is still down,
        // onPageFinished shows the retry view again.
        if (v.getId() == mItemHolder.noInternetConnections.getId()) {
            mItemHolder.webView.loadUrl(mUrl);
        }
    }

    private class ItemHolder {

        public CustomTextView title;
        public CustomTextView noInternetConnections;
        public WebView webView;
        public Toolbar toolbar;

        public ItemHolder(View view) {
            title = view.findViewById(R.id.title);
            noInternetConnections = view.findViewById(R.id.no_internet_connections);
            webView = view.findViewById(R.id.web_view);
            toolbar = view.findViewById(R.id.toolbar);
        }
    }

}
