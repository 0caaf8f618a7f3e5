/*
 * Shows each Videos entry as an embedded YouTube player that starts loading as soon as it is
 * bound. Its row hides the player's YouTube and fullscreen buttons, and tapping it passes the url
 * to onClick.
 */
package com.talnenia.connect.ui.parent.practice.referencefragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.talnenia.connect.data.model.practice.Videos
import com.talnenia.connect.utils.Utils
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_content_videos.view.*

class ContentVideosAdapter(
    private val videos: List<Videos>,
    private val onClick: (String) -> Unit
) :
    RecyclerView.Adapter<ContentVideosAdapter.ViewHolder>() {

    // Only each item's url reaches the holder, and bindData extracts a YouTube video id from it.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        return holder.bindData(videos[position].url)
    }

    override fun getItemCount(): Int {
        return videos.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_content_videos, parent, false),
            onClick
        )
    }

    // Takes a String callback because only urls, not Videos objects, reach the holder.
    class ViewHolder(override val containerView: View, val onClick: (String) -> Unit) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(url: String) {
           containerView.youtube_player_view.playerUIController
               .showYouTubeButton(false)
            // initialize runs on every bind, including for recycled holders; the lambda fires with
            // the player once it is ready, and only then is the url turned into a video id.
            containerView.youtube_player_view
                .initialize(
                    { youTubePlayer ->
                        val videoId = Utils.getVideIdFromUrl(url)

                        // The second argument sets the starting playback position to zero seconds.
                        youTubePlayer.loadVideo(videoId, 0f)
                    },
                    true
                )
            containerView.youtube_player_view.playerUIController
                .showFullscreenButton(false)
            // A row tap reports the same url that was bound, not the extracted id.
            containerView.setOnClickListener { onClick.invoke(url) }
        }

    }
}
