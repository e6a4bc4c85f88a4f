/*
 * Holds one process-wide download URL in an eagerly created singleton. Code that finds a video
 * link stores it here, and MainActivity's download button reads it back.
 */
package com.elterio.free.apps.videodownloader.allvideodownloader;

public class DownloadGetSet {
    private static final DownloadGetSet instance = new DownloadGetSet();
    private String download_url;

    public static DownloadGetSet getInstance() {
        return instance;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }
}
