/*
 * Runs the foreground service that sends GPS fixes for one device and changes how often it asks
 * for them. onCreate opens device/<ANDROID_ID>, subscribes to its frequency child and watches the
 * shared account flag. onStartCommand enters the foreground and makes the first location request.
 * Each fix in onLocationChanged is written to the device node and refreshes the notification. The
 * interval in force comes from `moving` and the two stored second counts. frequencyListener and a
 * change in movement both re-request updates at that interval.
 */
package com.torbelia.gpstracker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.text.format.DateFormat
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Foreground service that sends GPS fixes to device/<ANDROID_ID>, every frequency.moving seconds while
 * moving and every frequency.parking seconds while standing still. It runs only for a linked account.
 */
class TrackerService : Service(), LocationListener {

    /**
     * SEARCHING is set at start, TRACKING on each accepted fix, UNLINKED when the account turns
     * inactive, and STOPPED on destroy unless already UNLINKED. IDLE is only the initial value.
     */
    enum class TrackingStatus { IDLE, SEARCHING, TRACKING, STOPPED, UNLINKED }

    companion object {
        private const val CHANNEL_ID = "tracker_channel"
        private const val NOTIFICATION_ID = 1
        // Fixes faster than this, in metres per second, count as moving.
        private const val MOVING_SPEED = 1f

        /**
         * Lives in the companion, so screens read it whether or not a service instance exists, and
         * the last value outlasts the service.
         */
        private val _status = MutableStateFlow(TrackingStatus.IDLE)
        val status: StateFlow<TrackingStatus> = _status.asStateFlow()

        /**
         * Written from outside through setActiveAccount and only read here; the service stops
         * itself once it is false.
         */
        private val _isActiveAccount = MutableStateFlow(false)
        val isActiveAccount: StateFlow<Boolean> = _isActiveAccount.asStateFlow()

        fun setActiveAccount(active: Boolean) {
            _isActiveAccount.value = active
        }
    }

    /**
     * Runs on the main thread; SupervisorJob keeps one failed child from cancelling the others,
     * and onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var locationManager: LocationManager
    private lateinit var deviceRef: DatabaseReference

    // The defaults that MainActivity writes, until the device node's own values are read.
    private var movingSeconds = 5L
    private var parkingSeconds = 60L
    /**
     * Starts false, so the first request uses parkingSeconds, 60 by default.
     */
    private var moving = false

    private val frequencyListener = object : ValueEventListener {
        // Each fix rewrites frequency/current, so updates are asked for again only when the interval changes.
        override fun onDataChange(snapshot: DataSnapshot) {
            // Example: while parked at 60 s, a new moving value of 7 leaves currentSeconds at 60,
            // so no new request is made.
            val before = currentSeconds()
            // A missing or null child keeps the value already held.
            movingSeconds = snapshot.child("moving").getValue(Long::class.java) ?: movingSeconds
            parkingSeconds = snapshot.child("parking").getValue(Long::class.java) ?: parkingSeconds
            if (currentSeconds() != before) requestUpdates()
        }

        override fun onCancelled(error: DatabaseError) {
            Log.w("GPS_TRACKER_LOG", "TrackerService: Error al escuchar frequency", error.toException())
        }
    }

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Log.d("GPS_TRACKER_LOG", "TrackerService: onCreate")
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The device path is keyed by this ID, so every reader and writer of the node must use the
        // same value.
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        deviceRef = Firebase.database("https://your-project-id-default-rtdb.firebaseio.com/")
            .getReference("device/$deviceId")

        // Created in onCreate, which runs before onStartCommand posts the foreground notification
        // on this channel.
        val channel = NotificationChannel(
            CHANNEL_ID, getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW
        )
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        // The first value arrives later on the main looper and may change the interval of the
        // request made in onStartCommand.
        deviceRef.child("frequency").addValueEventListener(frequencyListener)

        // Stops as soon as the account is found unlinked, whether at the start or while tracking.
        scope.launch {
            // Suspends until the flag is false; if it is already false when the service is
            // created, this returns at once.
            isActiveAccount.first { !it }
            Log.d("GPS_TRACKER_LOG", "TrackerService: Cuenta no activa, deteniendo")
            _status.value = TrackingStatus.UNLINKED
            // stopSelf leads to onDestroy, which keeps UNLINKED rather than overwriting it with
            // STOPPED.
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = buildNotification(getString(R.string.notification_content))
        // From Android Q on, the foreground start declares the location type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        _status.value = TrackingStatus.SEARCHING
        requestUpdates()
        // Not restarted on its own after the process is killed; a new start command is needed.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        Log.d("GPS_TRACKER_LOG", "TrackerService: onDestroy")
        // Stops the request made in requestUpdates; the listener and the scope are released next.
        locationManager.removeUpdates(this)
        deviceRef.child("frequency").removeEventListener(frequencyListener)
        scope.cancel()
        // Keeps the unlink reason visible to the screens after the service is gone.
        if (_status.value != TrackingStatus.UNLINKED) {
            _status.value = TrackingStatus.STOPPED
        }
        super.onDestroy()
    }

    override fun onLocationChanged(location: Location) {
        // Fixes that arrive after an unlink, before the stop takes effect, are dropped.
        if (!isActiveAccount.value) return

        // A strict comparison: a speed of exactly 1.0 m/s still counts as stationary.
        val isMoving = location.speed > MOVING_SPEED
        if (isMoving != moving) {
            moving = isMoving
            requestUpdates()
        }
        _status.value = TrackingStatus.TRACKING

        // Writes only these keys and leaves the node's other children as they are;
        // "frequency/current" goes to the nested child.
        deviceRef.updateChildren(
            mapOf(
                "latitude" to location.latitude,
                "longitude" to location.longitude,
                "accuracy" to location.accuracy,
                "speed" to location.speed,
                "time" to location.time,
                "battery" to getBatteryPercentage(),
                "frequency/current" to currentSeconds()
            )
        )

        val state = getString(if (moving) R.string.status_moving else R.string.status_stationary)
        // Formats the fix time with the device's 12- or 24-hour setting.
        val lastSent = getString(R.string.status_last_sent, DateFormat.getTimeFormat(this).format(Date(location.time)))
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Uses the foreground notification's ID, so it replaces that notification rather than
        // adding one.
        notificationManager.notify(NOTIFICATION_ID, buildNotification("$state · $lastSent"))
    }

    private fun currentSeconds() = if (moving) movingSeconds else parkingSeconds

    /** Asks the GPS provider for fixes at the interval in force; a new request replaces the last. */
    private fun requestUpdates() {
        // The interval is given in milliseconds with no minimum distance: 60 s becomes 60000 ms.
        // Callbacks come on the main looper.
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER, currentSeconds() * 1000, 0f, this, Looper.getMainLooper()
        )
    }

    private fun buildNotification(text: String): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.notification_title))
            .setContentText(text)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .build()

    private fun getBatteryPercentage(): Int {
        val batteryManager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // The capacity property is the remaining charge as a percentage.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }
}
