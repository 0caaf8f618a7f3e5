/*
 * Tests AddFolderDialog shown over a bare FragmentActivity with two fixed batches, Alpha (b1) and
 * Beta (b2). show(flag) opens the dialog and returns the latest Dialog. picker() taps the batch
 * field and returns the AlertDialog list it opens; that list's Done button writes the chosen names
 * back into the field. A valid submit posts folder/store, then folder/update with the returned id
 * f9, and dismisses the dialog. The flag decides which fields appear: 0 shows both, 4 hides the
 * description, 2 hides the batch field.
 */
package com.talnenia.connect.admin.views.content

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.nbs.connect.R
import com.talnenia.connect.TestServer
import com.talnenia.connect.admin.views.Routes
import com.talnenia.connect.data.model.user.Batche
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddFolderDialogTest {
    @get:Rule
    val ts = TestServer()
    private val routes = Routes(ts).on("folder/store", """{"_id":"f9"}""").on("folder/update", "{}")
    /**
     * The batches are built by hand, so the picker lists Alpha first and Beta second.
     */
    private val batches = listOf("b1" to "Alpha", "b2" to "Beta").map { (id, name) -> Batche().apply { _id = id; this.name = name } }

    private fun show(flag: Int): Dialog {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        AddFolderDialog().showDialog(host, "New Folder", flag, batches)
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.view(id: Int) = findViewById<TextView>(id)

    /** Opens the batch picker from tvSelectBatch. */
    private fun Dialog.picker(): AlertDialog {
        view(R.id.tvSelectBatch).performClick()
        // The picker may appear only after the tap is handled; until then the latest dialog is
        // still the folder dialog.
        ts.idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun Dialog.submit(name: String) {
        findViewById<EditText>(R.id.etFolderName).setText(name)
        view(R.id.tvSubmit).performClick()
    }

    @Test
    fun createsTheFolderWithThePickedBatchesAndCloses() {
        val dialog = show(0)
        assertEquals("New Folder", dialog.view(R.id.tvDialogTitle).text.toString())
        val picker = dialog.picker()
        val done = picker.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Done" to "Cancel", done.text.toString() to picker.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        // Position 1 is Beta, so the field reads "Beta" and the update later carries ["b2"].
        picker.listView.performItemClick(null, 1, 1)
        done.performClick()
        assertEquals("Beta", dialog.view(R.id.tvSelectBatch).text.toString())

        dialog.findViewById<EditText>(R.id.etFolderDesc).setText("Week 1")
        dialog.submit("Notes")
        ts.idleUntil { !dialog.isShowing }
        assertEquals("Notes org1 Week 1", routes.to("folder/store").single().run { listOf("name", "orgId", "description").joinToString(" ") { getString(it) } })
        val update = routes.to("folder/update").single()
        assertEquals("f9 Notes [\"b2\"]", listOf("folderId", "name", "batches").joinToString(" ") { update.get(it).toString() })
        assertEquals("Folder Created Successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun flagsHideFieldsAndTheChecksStopASubmit() {
        val noDesc = show(4)
        assertEquals(View.GONE to View.VISIBLE, noDesc.view(R.id.etFolderDesc).visibility to noDesc.view(R.id.tvSelectBatch).visibility)
        // The checks run name first, then batch. Each stops the submit with its own toast and
        // sends nothing.
        noDesc.submit(" ")
        assertEquals("Please enter folder name", ShadowToast.getTextOfLatestToast())
        noDesc.submit("Notes")
        assertEquals("Please select batch", ShadowToast.getTextOfLatestToast())
        noDesc.picker().run {
            listView.performItemClick(null, 0, 0)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        noDesc.submit("Notes")
        ts.idleUntil { !noDesc.isShowing }
        // With the description field hidden, no description key is sent; folder/store has had only
        // this one call so far.
        assertFalse(routes.to("folder/store").single().has("description"))

        val noBatch = show(2)
        assertEquals(View.VISIBLE to View.GONE, noBatch.view(R.id.etFolderDesc).visibility to noBatch.view(R.id.tvSelectBatch).visibility)
        noBatch.submit("Plain")
        ts.idleUntil { !noBatch.isShowing }
        // Both dialogs share one Routes, so folder/update holds the b1 pick from the first dialog
        // and then an empty list from the dialog without a batch field.
        assertEquals(listOf("[\"b1\"]", "[]"), routes.to("folder/update").map { it.get("batches").toString() })
    }
}
