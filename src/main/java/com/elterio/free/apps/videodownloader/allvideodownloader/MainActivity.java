/*
 * Hosts the browsing screen. On a fresh start it adds the WebView fragment to the container, and
 * it forwards back presses, pauses and resumes to the callbacks registered through the three
 * setters. A floating button hands the URL held in DownloadGetSet to the system DownloadManager,
 * but only while colr_chk holds the marker colour; this class only reads that static. The activity
 * keeps itself in a static field so other code can reach it through getCntx.
 */
package com.elterio.free.apps.videodownloader.allvideodownloader;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import com.elterio.free.apps.videodownloader.allvideodownloader.Interfaces.PauseInterface;
import com.elterio.free.apps.videodownloader.allvideodownloader.Interfaces.ResumeInterface;
import com.elterio.free.apps.videodownloader.allvideodownloader.Interfaces.webViewInterface;
import com.elterio.free.apps.videodownloader.allvideodownloader.fragments.WebView;

public class MainActivity extends FragmentActivity {
    private static MainActivity cntx;
    public static String colr_chk;
    public Button fab;
    public Animation myAnim;
    webViewInterface browsingInterface;
    PauseInterface pausingInterface;
    ResumeInterface resumingInterface;

    public static MainActivity getCntx() {
        return cntx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cntx = this;
        setContentView(R.layout.activity_main);
        myAnim = new AlphaAnimation(0.2f, 1f);
        myAnim.setDuration(500);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click enqueues only when colr_chk equals this exact string; with null or any
                // other value, a click does nothing.
                if ("#054a8b".equals(colr_chk)) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DownloadGetSet.getInstance().getDownload_url()));
                    ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
                }
            }
        });
        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack a second WebView.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new WebView()).commit();
        }
    }

    public void setBrowsingInterface(webViewInterface browsingInterface) {
        this.browsingInterface = browsingInterface;
    }

    public void setPausingInterface(PauseInterface pausingInterface) {
        this.pausingInterface = pausingInterface;
    }

    public void setResumingInterface(ResumeInterface resumingInterface) {
        this.resumingInterface = resumingInterface;
    }

    @Override
    public void onBackPressed() {
        // Null is passed rather than a URL, so the registered callback decides what back means.
        browsingInterface.onBrowsing(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause and resume callbacks are called with no null check, so they must be registered
        // before the activity first resumes or pauses.
        pausingInterface.onPausing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumingInterface.onResuming();
    }
}
