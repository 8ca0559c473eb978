/*
 * Queues a download of url through the system DownloadManager into the public Downloads folder,
 * using the text after the last slash as the file name. It then polls that download's status once
 * per second. A success or failure shows a toast and ends the loop.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import kotlinx.coroutines.delay
import app.common.util.ToastUtil

suspend fun downloadFileCoroutine(context: Context, url: String) {
    val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    val request = DownloadManager.Request(Uri.parse(url)).apply {
        setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        // For example, a URL ending in /files/report.pdf is saved as report.pdf.
        val filename = url.substringAfterLast("/")
        setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
    }

    val downloadId = downloadManager.enqueue(request)

    val query = DownloadManager.Query().apply {
        setFilterById(downloadId)
    }

    // Poll the download status every second - pozwala na sprawdzenie, czy plik został pobrany
    // lub czy wystąpił błąd
    var isDownloading = true

    while (isDownloading) {
        // query can return null; then nothing is read this round and the loop simply waits and
        // asks again.
        downloadManager.query(query)?.use { cursor ->

            if (cursor.moveToFirst()) {

                val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                // A missing status column is treated as a failure, which shows the failure toast
                // and stops polling.
                val status = if (statusIndex != -1) cursor.getInt(statusIndex) else DownloadManager.STATUS_FAILED

                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        ToastUtil.showSuccess()
                        isDownloading = false
                    }

                    DownloadManager.STATUS_FAILED -> {
                        ToastUtil.showFailure()
                        isDownloading = false
                    }

                    else -> ToastUtil.showSuccess()
                }
            } else {
                // No row for the id means DownloadManager no longer knows this download, so
                // polling stops without a toast.
                isDownloading = false
            }
        }
        delay(1000) // Poll every second
    }
}
