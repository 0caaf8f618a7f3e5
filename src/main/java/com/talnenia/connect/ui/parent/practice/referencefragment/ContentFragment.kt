/*
 * Loads and lists the reference content for one subtopic. onViewCreated reads the subtopic id from
 * the arguments, asks DashBoardViewModel to fetch it, and fills rv_books from contentData each
 * time it emits. Errors are only logged.
 */
package com.talnenia.connect.ui.parent.practice.referencefragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.nbs.connect.R
import com.talnenia.connect.data.model.practice.ContentVideos
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import kotlinx.android.synthetic.main.fragment_content.*
import org.koin.android.ext.android.inject
import timber.log.Timber

class ContentFragment : Fragment() {
    private lateinit var mAdapter:ContentAdapter
    private val contentViewModel:DashBoardViewModel by inject()
    private val ARG_SUBTOPIC = "subtopic"
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments!! throws if the fragment was created without a bundle; a missing subtopic key
        // yields null, which skips the fetch while the observers are still attached.
        val subTopicId =arguments!!.getString(ARG_SUBTOPIC)
        subTopicId ?.let {
            contentViewModel.getContentForSubTopicId(subTopicId)
        }
        contentViewModel.contentData.observe(viewLifecycleOwner,  Observer<ContentVideos> { contentVideos ->
            mAdapter =  ContentAdapter(contentVideos.content) { }
            rv_books.layoutManager = LinearLayoutManager(context)
            rv_books.adapter = mAdapter

        })
        contentViewModel.subjectError().observe(viewLifecycleOwner, Observer { list ->
            Timber.d("list $list")
        })
    }
}
