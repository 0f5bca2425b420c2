package com.torbelia.gpstracker

import android.Manifest
import android.app.Application
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts each test on an empty database with ANDROID_ID set, as on a device, and the tracker idle. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val deviceId = "3f9c2a7b1e4d6a08"
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Same URL as the service: the stub keeps a separate tree per URL.
     */
    protected val database get() = Firebase.database("https://your-project-id-default-rtdb.firebaseio.com/")
    protected val device get() = database.getReference("device/$deviceId")
    private val controllers = mutableListOf<ActivityController<MainActivity>>()
    protected val controller get() = controllers.last()

    @Before
    fun resetState() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
        // The stub's trees live in a static map across tests, so every node, configs included, is
        // cleared.
        database.getReference("").setValue(null)
        // Inactive start, so a service created in a test stops itself unless the test links the
        // account.
        TrackerService.setActiveAccount(false)
        // status is IDLE only until the service first runs, and this process outlives each test.
        @Suppress("UNCHECKED_CAST")
        (TrackerService::class.java.getDeclaredField("_status").apply { isAccessible = true }.get(null)
            as MutableStateFlow<TrackerService.TrackingStatus>).value = TrackerService.TrackingStatus.IDLE
        // Runs the listener callbacks the reset posted.
        idle()
    }

    /** Closes every screen that the test launched, as each one reacts to the shared account state. */
    @After
    fun closeActivities() {
        controllers.forEach { it.pause().stop().destroy() }
    }

    /** Launches MainActivity from the launcher's intent and lets its start-up work run. */
    protected fun launch(): MainActivity {
        // setup runs create, start, postCreate, resume and makes the window visible.
        controllers += Robolectric.buildActivity(MainActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        idle()
        return controller.get()
    }

    protected fun grantAllPermissions() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS
    )

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun MainActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    protected fun MainActivity.click(id: Int) {
        requireViewById<View>(id).performClick()
        // Idles so the handlers' posted work is done before asserting.
        idle()
    }
}
