/*
 * RecyclerView adapter over a fixed chapter list: each row inflates item_chapter and shows the
 * label, the row's 1-based number and the chapter's name.
 */
package com.talnenia.connect.ui.parent.practice.fullcourse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.talnenia.connect.data.model.practice.Chapter

/**
 * Lists chapter names, each prefixed with the label and its number, e.g. "Chapter 1: Algebra".
 */
class ChapterAdapter(
    private val list: List<Chapter>,
    private val context: Context,
    private val label: String
) :
    RecyclerView.Adapter<ChapterAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing attachToRoot false lets RecyclerView add the row itself, while the parent's
        // layout params still apply to it.
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_chapter, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position counts from 0, hence the +1: the third row with label "Unit" and name "Optics"
        // reads "Unit 3: Optics". The number follows list order, not any field of Chapter.
        holder.chapterName.text = "$label ${position + 1}: ${list[position].name}"
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder, so binding does not search the view tree again.
         */
        val chapterName: TextView = itemView.findViewById(R.id.chapter_name)
    }
}
