/*
 * Callback that opens a URL; MainActivity passes null on a back press.
 */
package com.elterio.free.apps.videodownloader.allvideodownloader.Interfaces;

public interface webViewInterface {
    void onBrowsing(String url);
}
