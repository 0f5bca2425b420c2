/*
 * Runs TrackerService together with MainActivity: it grants permissions, links the account through
 * the database and taps the toggle. The service is then built from the intent that the screen
 * started, because the started intent is only recorded and not run. Simulated fixes then go
 * through the service's location listener. The tests check what reaches the device node, the
 * notification and the screen's status text.
 */
package com.torbelia.gpstracker

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class TrackerServiceTest : AppTest() {

    /**
     * The application's manager, the same one the service registers with, so simulated fixes reach
     * it.
     */
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** A linked device, GPS on (the default) and every permission granted: a tap on btn_toggle starts tracking. */
    private fun startTracking(): Pair<MainActivity, ServiceController<TrackerService>> {
        grantAllPermissions()
        val activity = launch()
        device.child("activeAccount").setValue(true)
        idle()
        // Drains the recorded starts, including the one made automatically when the account turned
        // active, so the next start read is the toggle's.
        while (shadowOf(app).nextStartedService != null) { /* the automatic start as the account turned active */ }

        activity.click(R.id.btn_toggle)
        val intent = shadowOf(app).nextStartedService
        assertEquals(TrackerService::class.java.name, intent.component!!.className)
        // Flags 0 and start ID 1; create runs onCreate, then startCommand enters the foreground
        // and requests updates.
        val service = Robolectric.buildService(TrackerService::class.java, intent).create().startCommand(0, 1)
        // Delivers the first frequency value, 5 and 60 by default, to the service's listener.
        idle()
        return activity to service
    }

    private fun fix(speed: Float, time: Long) = shadowOf(locationManager).simulateLocation(
        Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.4168; longitude = -3.7038; accuracy = 8f; this.speed = speed; this.time = time
            // Keeps elapsed real time in step with time: 1_000_000 ms is 1e12 ns.
            elapsedRealtimeNanos = time * 1_000_000
        }
    ).also { idle() }

    @Test
    fun toggleStartsTheServiceInTheForeground() {
        val (activity, service) = startTracking()

        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("GPS Tracker is running", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Searching for GPS…", activity.text(R.id.txt_status))
        assertEquals("Stop tracking", activity.text(R.id.btn_toggle))
    }

    @Test
    fun fixesReachTheDeviceNodeAtTheIntervalOfTheMovement() {
        val (activity, _) = startTracking()

        // Speed 0 keeps the service stationary, so current stays at parking's 60.
        fix(speed = 0f, time = 1_000_000)
        assertEquals("Tracking active", activity.text(R.id.txt_status))
        val node = device.get().result
        assertEquals(40.4168, node.child("latitude").getValue(Double::class.java)!!, 1e-9)
        assertEquals(1_000_000L, node.child("time").getValue(Long::class.java))
        assertEquals(60L, node.child("frequency/current").getValue(Long::class.java))

        // moving becomes 7 while stationary, so the interval stays 60. The 12 m/s fix then turns
        // moving on and re-requests at 7 s, and it writes current as 7.
        device.child("frequency/moving").setValue(7)
        fix(speed = 12f, time = 1_061_000)
        assertEquals(7L, device.get().result.child("frequency/current").getValue(Long::class.java))
        val text = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .last().extras.getString(Notification.EXTRA_TEXT)!!
        // The notification now shows the moving state and the time of the last sent fix.
        assertTrue(text, text.startsWith("Moving · Last sent: "))
    }

    @Test
    fun toggleAgainStopsTheService() {
        val (activity, service) = startTracking()

        activity.click(R.id.btn_toggle)
        // The screen only asks for a stop; the test destroys the service itself so that the status
        // becomes STOPPED.
        assertEquals(TrackerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        idle()
        assertEquals("Tracking stopped", activity.text(R.id.txt_status))
        assertEquals("Start tracking", activity.text(R.id.btn_toggle))

        // Leaving the screen and coming back must not start the service again after a stop by the
        // user.
        controller.pause().stop().restart().resume()
        idle()
        assertEquals("leaving and coming back keeps the stop", null, shadowOf(app).nextStartedService)
    }

    @Test
    fun unlinkingTheAccountStopsTracking() {
        val (activity, service) = startTracking()

        // The service's own watcher sees the flag go false, sets UNLINKED and calls stopSelf.
        device.child("activeAccount").setValue(false)
        idle()
        assertEquals(TrackerService.TrackingStatus.UNLINKED, TrackerService.status.value)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertEquals("Device unlinked", activity.text(R.id.txt_status))
    }

    @Test
    fun gpsOffShowsTheDialogThatOpensLocationSettings() {
        val activity = launch()
        // With GPS off, linking the account shows the dialog instead of starting tracking.
        shadowOf(activity.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        device.child("activeAccount").setValue(true)
        idle()

        (ShadowDialog.getLatestDialog() as AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun permissionsAreAskedForInTurnAndADenialShowsTheToast() {
        val activity = launch()
        device.child("activeAccount").setValue(true)
        idle()
        fun answer(result: Int): List<String> {
            val request = shadowOf(activity).lastRequestedPermission
            // Answers the last request directly with the same result for each permission asked
            // for.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { result })
            idle()
            return request.requestedPermissions.toList()
        }

        // The first request includes fine location, and denying it shows the toast.
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in answer(PackageManager.PERMISSION_DENIED))
        assertEquals("Location permission is required for tracking.", ShadowToast.getTextOfLatestToast())

        activity.click(R.id.btn_toggle)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app).clearNextStartedActivities()
        // Once location is granted, the battery-optimization screen opens first, and background
        // location is asked for after it.
        answer(PackageManager.PERMISSION_GRANTED)
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).nextStartedActivity.action)
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), answer(PackageManager.PERMISSION_GRANTED))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        activity.click(R.id.btn_toggle)
        val toasts = ShadowToast.shownToastCount()
        // Denying notifications shows no toast, and tracking still starts.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), answer(PackageManager.PERMISSION_DENIED))
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertEquals(TrackerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
