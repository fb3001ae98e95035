package com.calledex.internetspeedtest

import android.view.View

/**
 * Runs one speed test off the UI thread, then on it ends the run: start is enabled again, the
 * results show and the idle screen comes back.
 */
class StartTestRunnable(private val activity: MainActivity, private val view: View) : Runnable {
    override fun run() {
        activity.speedTestRunning = true
        activity.startTestSequence()
        activity.runOnUiThread {
            activity.speedTestRunning = false
            view.isEnabled = true
            activity.showResults()
            activity.shouldAnimate = true
            activity.resetLayout()
        }
    }
}
