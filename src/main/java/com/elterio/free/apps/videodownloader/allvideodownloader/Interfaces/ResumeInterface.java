/*
 * MainActivity calls this from its onResume, after super.onResume.
 */
package com.elterio.free.apps.videodownloader.allvideodownloader.Interfaces;

public interface ResumeInterface {
    void onResuming();
}
