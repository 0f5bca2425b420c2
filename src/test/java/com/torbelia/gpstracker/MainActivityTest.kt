/*
 * Drives MainActivity through the launcher's intent and checks what it shows, writes and starts.
 * Database writes stand in for the web's side of each step, such as linking the account or
 * publishing a version. Each write needs idle() before the screen reflects it. The shared database
 * and account state start empty for each test, through the AppTest base.
 */
package com.torbelia.gpstracker

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    @Test
    fun launchShowsTheMainScreen() {
        // A fresh device with no linked account: the screen offers to link it and hides the
        // tracking toggle.
        val activity = launch()

        assertEquals("Tracking inactive", activity.text(R.id.txt_status))
        assertEquals("v1.0.1", activity.text(R.id.txt_version))
        assertEquals("Device ID: $deviceId", activity.text(R.id.txt_device_id))
        assertEquals("Link device", activity.text(R.id.btn_track))
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.btn_toggle).visibility)
    }

    @Test
    fun languageButtonSwitchesBetweenEnglishAndSpanish() {
        // The language change is checked on a newly launched screen, and the choice is stored in
        // app_prefs as a language code.
        launch().click(R.id.btn_language)
        val spanish = launch()
        assertEquals("Seguimiento inactivo", spanish.text(R.id.txt_status))
        assertEquals("es", app.getSharedPreferences("app_prefs", 0).getString("pref_language", null))

        spanish.click(R.id.btn_language)
        // A second tap switches back, so the button toggles between just these two languages.
        assertEquals("Tracking inactive", launch().text(R.id.txt_status))
    }

    @Test
    fun shareButtonSendsTheDeviceIdThroughTheChooser() {
        launch().click(R.id.btn_share_id)

        // The ID is not sent directly; it goes in the EXTRA_INTENT of a chooser.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(deviceId, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun trackButtonOpensTheWebAsAnAppLinkWithTheIdUntilTheAccountIsActive() {
        val activity = launch()
        activity.click(R.id.btn_track)
        val link = shadowOf(app).nextStartedActivity
        assertEquals("https://tracker-web.example/signin?device_id=$deviceId", link.dataString)
        // The flag requires that the link opens in an app that handles it, not a browser.
        assertEquals(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER, link.flags and Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER)

        device.child("activeAccount").setValue(true)
        // The screen reads activeAccount through its listener, which delivers only when the main
        // looper runs.
        idle()
        // Drops the activities started since linking, so the next one read is the second tap's.
        shadowOf(app).clearNextStartedActivities()
        activity.click(R.id.btn_track)
        // Once the account is active, the same button opens the sign-in page without the device
        // ID.
        assertEquals("https://tracker-web.example/signin", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun launchRegistersTheDeviceWithDefaultsOnlyWhereAbsent() {
        launch()
        // The node can be read at once because get() returns a finished task here.
        val node = device.get().result
        assertEquals(deviceId, node.child("deviceId").getValue(String::class.java))
        assertEquals("1.0.1", node.child("appVersion").getValue(String::class.java))
        listOf("model", "manufacturer", "androidVersion", "battery").forEach { assertTrue(it, node.hasChild(it)) }
        assertEquals(false, node.child("activeAccount").getValue(Boolean::class.java))
        // Defaults 5 and 60 seconds; current starts equal to parking because a device starts out
        // stationary.
        assertEquals(listOf(5L, 60L, 60L), listOf("moving", "parking", "current")
            .map { node.child("frequency/$it").getValue(Long::class.java) })

        // Values set before the second launch must survive it, so registration writes only missing
        // children.
        device.updateChildren(mapOf("activeAccount" to true, "frequency/moving" to 10))
        launch()
        val linked = device.get().result
        assertEquals(true, linked.child("activeAccount").getValue(Boolean::class.java))
        assertEquals(10L, linked.child("frequency/moving").getValue(Long::class.java))
    }

    @Test
    fun activeAccountFromTheWebLinksTheScreenAndStartsTracking() {
        grantAllPermissions()
        val activity = launch()
        val dot = activity.requireViewById<View>(R.id.view_account_dot)

        device.child("activeAccount").setValue(true)
        idle()
        assertEquals(activity.getColor(R.color.secondary), dot.backgroundTintList!!.defaultColor)
        assertEquals("Go to web", activity.text(R.id.btn_track))
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.btn_toggle).visibility)
        assertEquals(TrackerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        device.child("activeAccount").setValue(false)
        idle()
        assertEquals(activity.getColor(R.color.error), dot.backgroundTintList!!.defaultColor)
        assertEquals("Link device", activity.text(R.id.btn_track))
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.btn_toggle).visibility)
    }

    @Test
    fun newerVersionsInConfigsShowTheUpdateNotice() {
        val activity = launch()
        val notice = activity.requireViewById<View>(R.id.layout_update)
        val mandatory = activity.requireViewById<View>(R.id.txt_update_mandatory)

        // Newer than the installed 1.0.1, so the notice shows, but it is not mandatory.
        database.getReference("configs").updateChildren(mapOf("trackerAppLastVersion" to "1.0.2"))
        idle()
        assertEquals(View.VISIBLE, notice.visibility)
        assertEquals(View.GONE, mandatory.visibility)

        // A deprecated version equal to the installed one makes the update mandatory.
        database.getReference("configs").updateChildren(mapOf("trackerAppLastDeprecatedVersion" to "1.0.1"))
        idle()
        assertEquals(View.VISIBLE, mandatory.visibility)

        activity.click(R.id.btn_update)
        assertEquals("https://storage.googleapis.com/your-project-id.firebasestorage.app/gps-tracker.apk",
            shadowOf(app).nextStartedActivity.dataString)

        // After recreation, changes in the configuration must reach the new screen's views only.
        controller.recreate()
        database.getReference("configs").updateChildren(mapOf("trackerAppLastVersion" to "1.0.1"))
        idle()
        assertEquals(View.GONE, controller.get().requireViewById<View>(R.id.layout_update).visibility)
        // The destroyed screen keeps its last state, which shows its listener is no longer
        // applied.
        assertEquals("the destroyed screen's views are left alone", View.VISIBLE, notice.visibility)
    }
}
