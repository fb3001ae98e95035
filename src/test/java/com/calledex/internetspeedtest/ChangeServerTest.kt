package com.calledex.internetspeedtest

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChangeServerTest {

    @Test
    fun theDialogListsSearchesAndChangesTheServer() {
        val standIn = startStandIn()
        val activity = launch().get()
        waitUntil { activity.serverName.text.toString() == "Harbor Fiber" }
        standIn.stop()

        activity.serverName.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.serverRecyclerView)
        // Rows are laid out on the main looper, hence the wait for all five.
        waitUntil { list.childCount == 5 }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
        // Rows run by distance from the client place set in startStandIn, and the two tied at 0.81
        // km keep their list order.
        assertEquals(listOf("Harbor Fiber", "Bluewave Telecom", "Norte Net", "Meseta Data", "Seine Connect"), rows.map { text(it, R.id.sponserName) })
        assertEquals(listOf("0.81 km", "0.81 km", "273.92 km", "503.41 km", "1453.83 km"), rows.map { text(it, R.id.distance) })
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE), rows.map { it.findViewById<View>(R.id.selection).visibility })

        val search = dialog.findViewById<EditText>(R.id.userInput)
        search.setText("nomatch")
        assertEquals(0, list.adapter!!.itemCount)
        // LISB is in neither Lisbon sponsor's name, so the search must match locations too and
        // ignore case; setText filters at once, so itemCount needs no wait.
        search.setText("LISB")
        assertEquals(2, list.adapter!!.itemCount)
        search.setText("wave")
        waitUntil { list.childCount == 1 }

        list.getChildAt(0).performClick()
        assertEquals("Bluewave Telecom", activity.serverName.text.toString())
        assertFalse(dialog.isShowing)
    }
}
