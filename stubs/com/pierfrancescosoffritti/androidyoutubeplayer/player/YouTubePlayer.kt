// Stand-in for the android-youtube-player library's view, written for this project (not the
// library's code): it plays nothing, it only keeps and shows the id of the video it is asked to load.
package com.pierfrancescosoffritti.androidyoutubeplayer.player

import android.widget.TextView

class YouTubePlayer(private val videoText: TextView) {
    var videoId: String? = null
        private set

    /**
     * startSeconds is ignored and nothing plays; the library loads the video and plays it from
     * that time.
     */
    fun loadVideo(videoId: String, startSeconds: Float) {
        this.videoId = videoId
        videoText.text = videoId
    }
}
