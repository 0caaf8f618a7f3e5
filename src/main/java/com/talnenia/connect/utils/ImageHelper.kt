/*
 * Downloads on a new thread for each call, decodes the bytes with BitmapFactory and posts the
 * bitmap to the main thread, the only thread that may touch the view.
 */
package com.talnenia.connect.utils

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import timber.log.Timber
import java.net.HttpURLConnection
import java.net.URL

/**
 * Loads an image from a URL into an ImageView; on failure the view is left as it is.
 */
class ImageHelper {

    fun loadBannerImage(view: ImageView, url: String) {
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                // use closes the stream even if decoding throws. decodeStream returns null for
                // data it cannot read, and that case is skipped below.
                val bitmap = connection.inputStream.use { BitmapFactory.decodeStream(it) }
                if (bitmap != null) {
                    Handler(Looper.getMainLooper()).post { view.setImageBitmap(bitmap) }
                }
            } catch (e: Exception) {
                // Any exception, including a malformed URL or a network error, is only logged.
                Timber.d(e, "banner not loaded: $url")
            }
        }.start()
    }
}
