/*
 * Callback contract that reports a download's completion, its failure code or its percentage
 * progress.
 */
package com.telterio.destagon_staff.download;

public interface DownloadListener {

    void onDownloadSuccess();

    void onDownloadFailed(int errorCode);

    void onDownloadProgress(int percent);
}
