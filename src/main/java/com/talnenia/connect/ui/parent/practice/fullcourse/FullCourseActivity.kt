/*
 * Shows one subject's chapters. onCreate reads the name and _id extras from the launching intent
 * and sets the toolbar title. It then fills a recently studied strip from the list stored in Hawk
 * under recently_studied, or hides that strip and retitles its heading when the list is missing or
 * empty. Last, it calls setUpRecyclerView, which asks AskDoubtViewModel for the subject's chapters
 * and builds the list when its LiveData emits. subjectId must be set before that call, and
 * mAdapter exists only after the first emission.
 */
package com.talnenia.connect.ui.parent.practice.fullcourse

import android.os.Bundle
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.customviews.BoldTextView
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class FullCourseActivity : AppCompatActivity() {

    private val toolbarHelper: ToolbarHelper by inject()
    private val utils: Utils by inject()
    private val imageHelper: ImageHelper by inject()
    private var subjectId: String = ""
    private val askDoubtViewModel: AskDoubtViewModel by inject()
    /**
     * Assigned only inside the chapter observer, so reading it before the first emission throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: ChapterAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_course)
        val courseName = intent.getStringExtra("name")
        toolbarHelper.setToolbarBackButton(this, courseName, false)
        // Both non-null assertions throw if the activity is started without extras or without an
        // _id string.
        subjectId = intent.extras!!.getString("_id")!!
        val progressbar = findViewById<ProgressBar>(R.id.item_practice_view_subject_pb_completed)
        progressbar.progress = 84

        val recentlyStudied = Hawk.get<List<String>>("recently_studied")
        if (recentlyStudied != null && recentlyStudied.isNotEmpty()) {
            val imageView: ImageView = findViewById(R.id.bannerImageview)
            imageHelper.loadBannerImage(imageView,"https://images.unsplash.com/photo-1502038971589-c21cc5121366?ixlib=rb-1.2.1&ixid=eyJhcHBfaWQiOjEyMDd9&auto=format&fit=crop&w=500&q=60"
            )

            val subjectName = findViewById<BoldTextView>(R.id.subjectName)
            subjectName.text = recentlyStudied[0]
            try {
                // A one-entry list throws IndexOutOfBoundsException here, which the catch turns
                // into hiding cardView2; an empty second entry skips this block and leaves the
                // card as laid out.
                if (recentlyStudied[1]?.isNotEmpty() == true) {
                    val subjectName2 = findViewById<BoldTextView>(R.id.subjectName2)
                    subjectName2.text = recentlyStudied[1]

                    val imageView2: ImageView = findViewById(R.id.bannerImageview2)
                    imageHelper.loadBannerImage(imageView2,"https://images.unsplash.com/photo-1527409335569-f0e5c91fa707?ixlib=rb-1.2.1&ixid=eyJhcHBfaWQiOjEyMDd9&auto=format&fit=crop&w=500&q=60"
                    )
                }
            } catch (e: Exception) {
                // No second recently studied subject: hide its card
                e.printStackTrace()
                findViewById<CardView>(R.id.cardView2).visibility = View.GONE
            }
        } else {
            // With no recent subjects, the heading is reused as the chapter list title and the
            // horizontal strip is removed.
            val recent_text = findViewById<BoldTextView>(R.id.recent_heading)
            recent_text.text = "Chapters"
            findViewById<HorizontalScrollView>(R.id.hsv).visibility = View.GONE
        }
        setUpRecyclerView(subjectId)
    }

    private fun setUpRecyclerView(subjectId: String) {
        askDoubtViewModel.getChaptersInASubject(subjectId)
        // Every emission builds a new ChapterAdapter and reattaches it; the progress bar and
        // false_layout stay visible until the first list arrives.
        askDoubtViewModel.chapterList().observe(this, androidx.lifecycle.Observer { list ->
            mAdapter = ChapterAdapter(list, this, "Chapter")
            findViewById<RecyclerView>(R.id.chaptersRecyclerview).layoutManager =
                LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.chaptersRecyclerview).adapter = mAdapter
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            findViewById<View>(R.id.false_layout).visibility = View.GONE
        })
    }
}
