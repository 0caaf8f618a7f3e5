/*
 * Drives AddContentActivity under Robolectric against TestServer. Routes gives a canned JSON reply
 * for each path and records the bodies the screen posts there. open() builds the screen and waits
 * until the batch list shows check boxes, so every test must first answer a batch fetch. A folder
 * is created in two calls: folder/store returns the new id f9, and folder/update must then carry
 * f9 as folderId together with the ticked batch ids.
 */
package com.talnenia.connect.admin.views.content

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.nbs.connect.R
import com.talnenia.connect.TestServer
import com.talnenia.connect.admin.views.Routes
import com.talnenia.connect.admin.views.role
import com.talnenia.connect.admin.views.rows
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddContentActivityTest {
    @get:Rule
    val ts = TestServer()
    private val routes = Routes(ts).on("folder/store", """{"_id":"f9"}""").on("folder/update", "{}")

    /**
     * The check boxes of the batch rows, top to bottom; each box's text is the batch name.
     */
    private fun AddContentActivity.boxes() = findViewById<RecyclerView>(R.id.rvBatches).rows().map { it.findViewById<CheckBox>(R.id.cbBatch) }

    private fun open(): AddContentActivity {
        val activity = Robolectric.buildActivity(AddContentActivity::class.java).setup().get()
        ts.idleUntil { activity.boxes().isNotEmpty() }
        return activity
    }

    private fun AddContentActivity.submit(name: String) {
        findViewById<EditText>(R.id.etFolderName).setText(name)
        findViewById<View>(R.id.btSubmit).performClick()
    }

    @Test
    fun createsTheFolderForThePickedBatchesAndCloses() {
        // The org reply wraps the batches in a "batches" object keyed by _id. Ticking only the
        // second box (Beta) must send ["b2"].
        routes.on("batch/org", """{"batches":[{"_id":"b1","name":"Alpha"},{"_id":"b2","name":"Beta"}]}""")
        val activity = open()
        assertEquals("org1", routes.to("batch/org")[0].getString("orgId"))
        val boxes = activity.boxes()
        assertEquals(listOf("Alpha", "Beta"), boxes.map { it.text.toString() })
        boxes[1].performClick()
        activity.submit("Notes")
        ts.idleUntil { activity.isFinishing }
        assertEquals("Notes/org1", routes.to("folder/store").single().run { getString("name") + "/" + getString("orgId") })
        val update = routes.to("folder/update").single()
        assertEquals("f9 Notes org1 [\"b2\"]", listOf("folderId", "name", "orgId", "batches").joinToString(" ") { update.get(it).toString() })
        assertEquals("Folder Created Successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun facultyBatchesAndNothingSentWithoutANameOrABatch() {
        // Under role(3) the screen asks batch/faculty instead. That reply is a bare array keyed by
        // id rather than _id.
        role(3)
        routes.on("batch/faculty", """[{"id":"f1","name":"Fac A"},{"id":"f2","name":"Fac B"}]""")
        val activity = open()
        assertEquals("org1", routes.to("batch/faculty")[0].getString("orgId"))
        // Trace: first no box is ticked, then the name is blank, then the box is clicked twice so
        // it ends ticked. Only the last submit may reach the server, so folder/store is hit once
        // and batches is ["f1"].
        activity.submit("Notes")
        val box = activity.boxes()[0]
        box.performClick()
        activity.submit(" ")
        box.performClick()
        box.performClick()
        activity.submit("Notes")
        ts.idleUntil { activity.isFinishing }
        assertEquals(1, routes.to("folder/store").size)
        assertEquals("[\"f1\"]", routes.to("folder/update").single().get("batches").toString())
    }
}
