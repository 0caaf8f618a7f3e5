/*
 * Lists Content items by title, one item_content row each; tapping the row or its know_more view
 * calls the same onClick with that row's Content.
 */
package com.talnenia.connect.ui.parent.practice.referencefragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.practice.Content
import kotlinx.android.extensions.LayoutContainer

class ContentAdapter(
    private val contents: List<Content>,
    private val onClick: (Content) -> Unit
) :
    RecyclerView.Adapter<ContentAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position indexes straight into contents, so count and bind stay consistent only while
        // that list does not change size without notifying the adapter.
        return holder.bindData(contents[position])
    }

    override fun getItemCount(): Int {
        return contents.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_content, parent, false),
            onClick
        )
    }

    class ViewHolder(override val containerView: View, val onClick: (Content) -> Unit) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(content: Content) {
            containerView.findViewById<RegularTextView>(R.id.content_name).text =
                content.title

            // Listeners are set again on every bind, so a recycled row always reports the Content
            // it currently shows.
            containerView.setOnClickListener { onClick.invoke(content) }
            containerView.findViewById<RegularTextView>(R.id.know_more)
                .setOnClickListener { onClick.invoke(content) }
        }

    }
}
