package com.calledex.internetspeedtest

import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BackPressTest {

    @Test
    fun backShowsTheRateDialogWhoseNoFinishesAndYesOpensTheStore() {
        val activity = launch().get()
        activity.onBackPressed()
        // Runs queued main-looper work first, so a dialog shown from it is in place before
        // getLatestDialog looks.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        dialog.findViewById<android.view.View>(R.id.btn_yes).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=com.calledex.internetspeedtest"), store.data)
        assertFalse(activity.isFinishing)

        dialog.findViewById<android.view.View>(R.id.btn_no).performClick()
        assertTrue(activity.isFinishing)
    }
}
