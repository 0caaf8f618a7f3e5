// Stand-in for the android-youtube-player library's view, written for this project (not the
// library's code): it plays nothing, it only keeps and shows the id of the video it is asked to load.
package com.pierfrancescosoffritti.androidyoutubeplayer.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

class YouTubePlayerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val videoText = TextView(context).also { addView(it) }

    val playerUIController = PlayerUIController()

    /**
     * Calls onInitSuccess at once and ignores handleNetworkEvents, unlike the library, which
     * reports success only after its web player has loaded.
     */
    fun initialize(listener: YouTubePlayerInitListener, handleNetworkEvents: Boolean) {
        listener.onInitSuccess(YouTubePlayer(videoText))
    }
}
