/*
 * Robolectric tests that drive MainActivity and its WebView fragment end to end. Each test resets
 * the shared download URL and colour flag, serves fixture pages from a temporary folder through
 * VideoSiteServer, and launches the activity. It then feeds resource URLs to the fragment's
 * WebViewClient. The assertions check that known video pages fill DownloadGetSet and light the
 * button, and that other pages leave both unset. They also check that the button enqueues only a
 * found link, and that back, pause and resume reach the web view.
 */
package com.elterio.free.apps.videodownloader.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.elterio.free.apps.videodownloader.allvideodownloader.fragments.WebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import sites.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String MP4 = "https://cdn.example.com/clip.mp4";
    @Rule
    public TemporaryFolder sites = new TemporaryFolder();
    VideoSiteServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView fragment;
    ShadowWebView webView;
    WebViewClient client;

    @Before
    public void launch() throws Exception {
        // Both are statics that outlive a single test in the same JVM, so a value left by one test
        // would skew the next test's null and lit() checks.
        DownloadGetSet.getInstance().setDownload_url(null);
        MainActivity.colr_chk = null;
        // Runs AsyncTask work inline on the calling thread, so any background work the fragment
        // starts has finished before the following assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new VideoSiteServer(sites.getRoot());
        server.start();
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // and its callbacks are set before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        webView = shadowOf(WebView.mWebView);
        client = webView.getWebViewClient();
    }

    @After
    public void stopSites() {
        server.stop();
    }

    Animatable spinner() {
        return (Animatable) activity.findViewById(R.id.circular_progress).getBackground();
    }

    void page(String path, String html) throws Exception {
        File file = new File(sites.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), html.getBytes("UTF-8"));
    }

    /**
     * Hands the URL to the client as a loaded resource, then drains the main looper so that posted
     * UI changes, such as the button background, have run.
     */
    void report(String url) {
        client.onLoadResource(WebView.mWebView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True only when the button background comes from the download drawable and the colour flag
     * also holds the value the click handler checks.
     */
    boolean lit() {
        return shadowOf(activity.fab.getBackground()).getCreatedFromResId() == R.drawable.download
                && "#054a8b".equals(MainActivity.colr_chk);
    }

    void dailymotionPage(String id, String config) throws Exception {
        page("www.dailymotion.com/embed/video/" + id, "<html><head><script>var config = " + config + ";</script></head></html>");
    }

    @Test
    public void opensMainScreenWithBrowser() {
        assertSame(fragment, activity.browsingInterface);
        assertSame(fragment, activity.pausingInterface);
        assertSame(fragment, activity.resumingInterface);
        assertEquals(WebView.url, webView.getLastLoadedUrl());
        assertTrue(WebView.mWebView.getSettings().getJavaScriptEnabled());
        assertTrue(spinner().isRunning());
    }

    @Test
    public void pageFinishedStopsSpinner() {
        client.onPageFinished(WebView.mWebView, WebView.url);
        // Advances the main looper's clock by two seconds so that any delayed spinner stop has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(spinner().isRunning());
    }

    @Test
    public void loadedResourceHidesSearchParts() {
        report("https://www.gstatic.com/a.css");
        assertEquals("javascript:(function() { document.getElementById('sfcnt').style.display='none';})()", webView.getLastLoadedUrl());
    }

    @Test
    public void findsDailymotionVideo() throws Exception {
        // Quality 380 lists an m3u8 entry before the mp4 one, and the assertion expects MP4, the
        // second entry's URL.
        dailymotionPage("x7abc", "{\"metadata\":{\"qualities\":{\"380\":[{\"type\":\"application/x-mpegURL\",\"url\":\"https://cdn.example.com/clip.m3u8\"},{\"type\":\"video/mp4\",\"url\":\"" + MP4 + "\"}]}}}");
        report("https://www.dailymotion.com/video/x7abc");
        assertEquals(MP4, DownloadGetSet.getInstance().getDownload_url());
        assertTrue(lit());
    }

    @Test
    public void findsVimeoVideo() throws Exception {
        // The config sits in the second script tag and carries a 640 thumbnail; vimeo.com/76979871
        // is looked up at player.vimeo.com/video/76979871.
        page("player.vimeo.com/video/76979871", "<html><script>var a = 1;</script><script>var config = {\"request\":{\"files\":{\"progressive\":[{\"url\":\"" + MP4 + "\"}]}},\"video\":{\"thumbs\":{\"640\":\"t.jpg\"}}};</script></html>");
        report("https://vimeo.com/76979871");
        assertEquals(MP4, DownloadGetSet.getInstance().getDownload_url());
        assertTrue(lit());
    }

    @Test
    public void pagesWithoutVideoLeaveButtonUnlit() throws Exception {
        // Three negative cases: an embed page with no config variable, a Vimeo config whose thumbs
        // map is empty, and a Dailymotion URL wrapped in a redirect whose embed page would
        // otherwise yield MP4.
        page("www.dailymotion.com/embed/video/x2", "<html><script>var other = {};</script></html>");
        report("https://www.dailymotion.com/video/x2");
        page("player.vimeo.com/video/5", "<html><script>var config = {\"request\":{\"files\":{\"progressive\":[{\"url\":\"" + MP4 + "\"}]}},\"video\":{\"thumbs\":{}}};</script></html>");
        report("https://vimeo.com/5");
        dailymotionPage("x3", "{\"metadata\":{\"qualities\":{\"380\":[{},{\"url\":\"" + MP4 + "\"}]}}}");
        report("https://www.google.com/url?q=https://www.dailymotion.com/video/x3");
        assertNull(DownloadGetSet.getInstance().getDownload_url());
        assertFalse(lit());
    }

    @Test
    public void downloadButtonDownloadsFoundVideo() throws Exception {
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing has been found yet, so the colour flag is still null and a click enqueues
        // nothing.
        activity.fab.performClick();
        assertEquals(0, shadowOf(downloads).getRequestCount());
        dailymotionPage("x9", "{\"metadata\":{\"qualities\":{\"380\":[{},{\"url\":\"" + MP4 + "\"}]}}}");
        report("https://www.dailymotion.com/video/x9");
        activity.fab.performClick();
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(MP4, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // A later page without a video must clear the lit state, so the click after it leaves the
        // request count at 1.
        page("www.dailymotion.com/embed/video/x10", "<html><script>var other = {};</script></html>");
        report("https://www.dailymotion.com/video/x10");
        activity.fab.performClick();
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    void back() {
        // Both events are sent because the activity handles back on the up event of a tracked down
        // event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backGoesBackThenFinishes() {
        // After recreation the web view still reports x9 as current; the first back steps to
        // WebView.url, and the second finds no history left and finishes the activity.
        webView.pushEntryToHistory(WebView.url);
        webView.pushEntryToHistory("https://www.dailymotion.com/video/x9");
        controller.recreate();
        activity = controller.get();
        assertEquals("https://www.dailymotion.com/video/x9", WebView.mWebView.getOriginalUrl());
        back();
        assertEquals(WebView.url, WebView.mWebView.getOriginalUrl());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browsingInterfaceOpensPage() {
        activity.browsingInterface.onBrowsing("https://vimeo.com/watch");
        assertEquals("https://vimeo.com/watch", webView.getLastLoadedUrl());
    }

    @Test
    public void pauseAndResumeDriveVideo() {
        // Pausing must pause the web view and evaluate a script that pauses the page's video;
        // resuming reverses both, with play() evaluated last.
        controller.pause();
        assertEquals("javascript:document.querySelector('video').pause();", webView.getLastEvaluatedJavascript());
        assertTrue(webView.wasOnPauseCalled());
        controller.resume();
        assertTrue(webView.wasOnResumeCalled());
        assertEquals("javascript:document.querySelector('video').play();", webView.getLastEvaluatedJavascript());
    }

    @Test
    public void loadedAdShows() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView_main2).getVisibility());
    }
}
