// Stand-in for the android-youtube-player library's view, written for this project (not the
// library's code): it plays nothing, it only keeps and shows the id of the video it is asked to load.
package com.pierfrancescosoffritti.androidyoutubeplayer.player

class PlayerUIController {
    /**
     * Both toggles do nothing here, unlike the library, which shows or hides that button in its
     * player controls.
     */
    fun showYouTubeButton(show: Boolean) {}

    fun showFullscreenButton(show: Boolean) {}
}
