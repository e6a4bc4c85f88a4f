/*
 * MainActivity calls this from its onPause, after super.onPause.
 */
package com.elterio.free.apps.videodownloader.allvideodownloader.Interfaces;

public interface PauseInterface {
    void onPausing();
}
