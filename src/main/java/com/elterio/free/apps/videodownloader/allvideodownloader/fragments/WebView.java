/*
 * Hosts a browser fragment that opens a video search page and watches every resource the page
 * loads. For Dailymotion or Vimeo addresses it fetches the matching embed or player page in a
 * background task and pulls a direct video URL out of that page's inline script config. A found
 * URL is stored both in now_download_url and in the DownloadGetSet singleton. enableButton then
 * restyles MainActivity's floating button on the UI thread to show whether a URL is ready.
 * onCreateView registers the fragment with MainActivity as its browsing, pausing and resuming
 * handler, so back navigation and play or pause requests reach the WebView through onBrowsing,
 * onPausing and onResuming.
 */
package com.elterio.free.apps.videodownloader.allvideodownloader.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rey.material.widget.ProgressView;
import com.elterio.free.apps.videodownloader.allvideodownloader.DownloadGetSet;
import com.elterio.free.apps.videodownloader.allvideodownloader.Interfaces.PauseInterface;
import com.elterio.free.apps.videodownloader.allvideodownloader.Interfaces.ResumeInterface;
import com.elterio.free.apps.videodownloader.allvideodownloader.Interfaces.webViewInterface;
import com.elterio.free.apps.videodownloader.allvideodownloader.MainActivity;
import com.elterio.free.apps.videodownloader.allvideodownloader.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebView extends Fragment implements webViewInterface, PauseInterface, ResumeInterface {

    /**
     * This static field holds the WebView from the most recent onCreateView until the fragment is
     * destroyed.
     */
    @SuppressLint("StaticFieldLeak")
    public static android.webkit.WebView mWebView;
    /**
     * The start page, loaded only when there is no saved WebView state to restore.
     */
    public static String url = "https://www.google.com/search?tbm=vid&q=baby+funny+videos+\"dailymotion\"\"vimeo\"";
    public static String Url_got;
    ProgressView circularProgressBar;
    DownloadGetSet downloadGetSet;
    Document doc;
    FrameLayout dwn_lyt;
    ArrayList<String> arraystring;
    AdView mAdView2;
    Fragment mContent;
    String[] urlParts;
    String[] strjson;
    Elements scriptElements;
    String now_download_url;
    /**
     * Overwritten by each Dailymotion parse; the Vimeo task declares its own local of the same
     * name instead.
     */
    JSONObject config = null;
    int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes while the view is
        // rebuilt, so onCreate does not run again for the retained instance.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            // Writes the WebView's back/forward history into the bundle that onCreateView later
            // hands to restoreState.
            mWebView.saveState(outState);
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only logs; a new view is inflated either way.
        if (getView() != null)
            Log.d("ContentValues", "onCreateView: reusing view");
        final View view = inflater.inflate(R.layout.bowse, container, false);
        dwn_lyt = view.findViewById(R.id.brwsr);
        mAdView2 = view.findViewById(R.id.adView_main2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest);
        mAdView2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner is shown only once an ad loads; a failed load leaves its visibility
                // as the layout set it.
                mAdView2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
        circularProgressBar =view.findViewById(R.id.circular_progress);
        // The singleton holds the latest parsed URL outside this fragment, alongside
        // now_download_url.
        downloadGetSet = DownloadGetSet.getInstance();
        arraystring = new ArrayList<String>();
        mWebView = view.findViewById(R.id.webView1);
        // After a configuration change the page and its history come back from the saved state.
        if (savedInstanceState == null || mWebView.restoreState(savedInstanceState) == null)
            mWebView.loadUrl(url);
        // JavaScript must be on for the injected hide scripts below and for the play and pause
        // calls in onPausing and onResuming.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(android.webkit.WebView view, final String url) {
                circularProgressBar.stop();
            }

            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                Log.e("chkonPageStarted", "chkonPageStarted" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(android.webkit.WebView mwebView, String url) {
                Log.e("chkonLoadResource", "onLoadResource" + url);
                if (!url.contains("google") && url.contains("dailymotion")) {
                    new ParseDailyMotion(url).execute(AsyncTask.SERIAL_EXECUTOR);
                } else if (!url.contains("google") && url.contains("vimeo")) {
                    new ParseVimeo(url).execute(AsyncTask.SERIAL_EXECUTOR);
                }
                // Hide the search page's header and search box elements
                mWebView.loadUrl("javascript:(function() { document.getElementById('hdtb-msb').style.display='none';})()");
                // These scripts run on every loaded resource, not once per page. Each is a
                // separate load, so an element missing on one page only breaks its own script.
                mWebView.loadUrl("javascript:(function() { document.getElementById('tsf').style.display='none';})()");
                mWebView.loadUrl("javascript:(function() { document.getElementById('fprs').style.display='none';})()");
                mWebView.loadUrl("javascript:(function() { document.getElementById('sfcnt').style.display='none';})()");


            }

        });
        ((MainActivity) getContext()).setBrowsingInterface(this);
        ((MainActivity) getContext()).setPausingInterface(this);
        ((MainActivity) getContext()).setResumingInterface(this);
        return view;
    }

    /**
     * Called from both tasks' onPostExecute and posted to the UI thread through MainActivity.
     * colr_chk records the highlight colour while a URL is ready and is null otherwise.
     */
    public void enableButton() {
        MainActivity.getCntx().runOnUiThread(new Runnable() {
            public void run() {
                // The button is lit while the last video parse has produced a URL, else unlit.
                if (now_download_url != null) {
                    MainActivity.getCntx().fab.setBackgroundResource(R.drawable.download);
                    MainActivity.colr_chk = "#054a8b";
                    MainActivity.getCntx().fab.startAnimation(MainActivity.getCntx().myAnim);
                } else {
                    MainActivity.getCntx().fab.setBackgroundResource(android.R.drawable.btn_default);
                    MainActivity.colr_chk = null;
                }

            }
        });
    }

    @Override
    public void onPause() {
        // Ads and the WebView are paused before super.onPause, and onResume resumes them after
        // super.onResume.
        if (mAdView2 != null) {
            mAdView2.pause();
        }
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        if (mAdView2 != null) {
            mAdView2.destroy();
        }
        if (mWebView != null) {
            mWebView.destroy();
            // Clearing the static reference makes onBrowsing, onPausing and onResuming do nothing
            // after destruction.
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdView2 != null) {
            mAdView2.resume();
        }
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ParseDailyMotion extends AsyncTask<Object, Integer, Object> {
        String DailyMotionUrl;

        ParseDailyMotion(String DailyMotionUrl) {
            this.DailyMotionUrl = DailyMotionUrl;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {

                if (DailyMotionUrl.contains("https://www.dailymotion.com/video/")) {


                    String[] mString = DailyMotionUrl.split("/");
                    if (mString[4] != null) {
                        // A new video page: the earlier video's URL no longer applies.
                        now_download_url = null;
                        // The embed page is fetched rather than the watch page because its script
                        // holds the config object parsed below.
                        String download_url = "https://www.dailymotion.com/embed/video/" + mString[4] + "?autoplay=1";
                        doc = Jsoup.connect(download_url).get();

                        scriptElements = doc.getElementsByTag("script");
                        // String.valueOf on Elements joins the HTML of all script tags, so the
                        // config marker is searched across every script at once.
                        String html_content = String.valueOf(scriptElements);

                        try {
                            // Everything after "var config =" and one whitespace character is
                            // handed to the JSON parser.
                            String[] configParts = html_content.split("var config =\\s");
                            config = new JSONObject(configParts[1]);
                            config = config.getJSONObject("metadata");
                            // The fixed "380" quality key and its entry at index 1 are used. If
                            // either is missing, this throws and no URL is set.
                            JSONArray JsonArray = config.getJSONObject("qualities").optJSONArray("380");
                            JSONObject jsonobject = JsonArray.getJSONObject(1);
                            now_download_url = jsonobject.optString("url");
                            downloadGetSet.setDownload_url(now_download_url);
                        } catch (Exception e) {
                            Log.v("DailyMotionParsinError", e.getMessage());
                        }

                    }

                }
            } catch (Exception e) {
            }
            // Network and index errors are swallowed; the task still returns null and
            // onPostExecute still runs.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // This runs even when parsing failed. A video page whose parse failed has reset
            // now_download_url, so the button is unlit.
            enableButton();

        }


    }

    @SuppressLint("StaticFieldLeak")
    public class ParseVimeo extends AsyncTask<Object, Integer, Object> {
        public String VimeoUrl;

        ParseVimeo(String VimeoUrl) {
            this.VimeoUrl = VimeoUrl;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread; enableButton posts its work again through
            // MainActivity.
            enableButton();

        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                if (VimeoUrl != null) {
                    urlParts = VimeoUrl.split("com/");
                }
                String download_url = "https://player.vimeo.com/video/" + urlParts[1];
                // If this fetch throws, the reset below is skipped and the earlier URL stays.
                doc = Jsoup.connect(download_url).get();
                // A player page was found: the earlier video's URL no longer applies.
                now_download_url = null;

                Elements element = doc.getElementsByTag("script");
                // The shared list is cleared per task and then gets one entry per script data
                // node, in page order.
                arraystring.clear();

                for (Element scriptElement : element) {

                    for (DataNode dataNode : scriptElement.dataNodes()) {
                        arraystring.add(dataNode.getWholeData());
                        System.out.println(dataNode.getWholeData());
                    }
                    System.out.println("-------------------");
                }
                // The second collected script body is assumed to hold the config. Fewer than two
                // entries throws and no URL is set.
                strjson = arraystring.get(1).split("var config =\\s");
                JSONObject config = new JSONObject(strjson[1]);
                config = config.getJSONObject("request");
                JSONObject thumbs = new JSONObject(strjson[1]);
                thumbs = thumbs.getJSONObject("video");
                thumbs = thumbs.getJSONObject("thumbs");

                JSONObject files = config.getJSONObject("files");
                JSONArray JsonArray = files.optJSONArray("progressive");
                // The first entry in the "progressive" list is taken. A missing list or an empty
                // list throws and leaves no URL.
                JSONObject jsonobject = JsonArray.getJSONObject(0);
                // optString returns an empty string when "url" is absent. That value is non-null,
                // so enableButton still lights the button.
                now_download_url = jsonobject.optString("url");
                downloadGetSet.setDownload_url(now_download_url);


            } catch (Exception e) {
            }
            return null;
        }
    }

    @Override
    public void onBrowsing(String url) {
        if (url != null) {
            if (mWebView != null) {
                mWebView.loadUrl(url);

            }
        } else {
            if (mWebView != null) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        }
    }

    @Override
    public void onPausing() {

        if (mWebView != null) {
            // Pauses the first video element on the page. With no video element the script fails
            // inside the page, and the empty callback ignores the result.
            mWebView.evaluateJavascript("javascript:document.querySelector('video').pause();", new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                }
            });
        }
    }

    @Override
    public void onResuming() {

        if (mWebView != null) {
            // Mirrors onPausing, starting playback of the first video element.
            mWebView.evaluateJavascript("javascript:document.querySelector('video').play();", new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                }
            });
        }
    }
}
