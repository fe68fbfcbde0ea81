/*
 * Queues one download of the given URL with the system DownloadManager and returns its id; the
 * file lands in the public Downloads folder under a name guessed from the URL, and the
 * notification stays after completion.
 */
package com.dorsalia.btms.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

/**
 * Downloads a file the page offers through the system DownloadManager into Downloads.
 */
public class DownloadUtil {
    private final Context context;
    private final String url;

    public DownloadUtil(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public long startDownload() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // With no content disposition or MIME type given, the name comes from the URL alone.
        String fileName = URLUtil.guessFileName(url, null, null);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);
        PLog.d("download " + fileName + " id:" + downloadId);
        return downloadId;
    }
}
