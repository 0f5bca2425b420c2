package com.torbelia.gpstracker

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test

/**
 * The app's start on these machines, not a test (README): launches MainActivity as the launcher does,
 * on a device with an ANDROID_ID, lets the main looper run and prints what the main screen shows.
 */
class AppStart : AppTest() {

    @Test
    fun start() {
        fun show(view: View) {
            // Recurses into containers without printing them; only leaf views with an id are
            // listed.
            if (view is ViewGroup) return (0 until view.childCount).forEach { show(view.getChildAt(it)) }
            if (view.id == View.NO_ID) return
            // Falls back to the content description, then blank.
            val label = (view as? TextView)?.text ?: view.contentDescription ?: ""
            val shown = if (view.isShown) "shown" else "hidden"
            println("%-22s %-7s %s".format(view.resources.getResourceEntryName(view.id), shown, label))
        }
        show(launch().requireViewById(android.R.id.content))
    }
}
