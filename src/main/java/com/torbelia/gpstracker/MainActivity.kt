/*
 * Drives the tracker's main screen. Start and stop taps start or stop a foreground TrackerService,
 * and a start first passes GPS, permission and battery-optimization checks. The screen reads
 * TrackerService's status and account flows to set its buttons and labels. After anonymous
 * Firebase sign-in, it registers the device under device/<ANDROID_ID> in Realtime Database and
 * forwards that node's activeAccount to TrackerService.setActiveAccount, which in turn drives the
 * account observer and its one-time auto-start. A second listener on configs compares version
 * strings to show an update notice, and both listeners are kept in removeListeners until
 * onDestroy.
 */
package com.torbelia.gpstracker

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.LocationManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.firebase.appcheck.ktx.appCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize
import com.torbelia.gpstracker.databinding.ActivityMainBinding
import java.util.Locale
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    companion object {
        // The account state that the screen last saw. It outlives each screen, so the value that is
        // emitted again when a screen starts or is recreated does not restart stopped tracking.
        private var lastSeenActive = false
    }

    private lateinit var binding: ActivityMainBinding

    /**
     * Taken when the activity is constructed. currentUser is checked on each ensureAnonymousAuth
     * call, so a sign-in that already finished earlier in the process is reused and no new
     * anonymous user is created.
     */
    private val auth = FirebaseAuth.getInstance()

    // The database listeners that this screen added, removed again in onDestroy.
    private val removeListeners = mutableListOf<() -> Unit>()

    /**
     * Read on first use, which is the txtDeviceId line in onCreate, after super.onCreate. The same
     * value keys the database node, the link URL's device_id and the shared text, so all three
     * always agree.
     */
    private val deviceId: String by lazy {
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * A single launcher is shared by the foreground location, notification and background location
     * requests. Only a result that holds the location keys can show the location toast.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] ?: false
        // A missing key counts as not granted. Results from the notification-only or
        // background-only requests hold neither location key, so they reach neither branch below.
        val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false

        // Either grant enters this branch, but hasLocationPermissions insists on fine. A
        // coarse-only grant therefore leaves the next Start tap requesting again. This branch asks
        // about battery and background location; it never starts the service itself.
        if (fineLocationGranted || coarseLocationGranted) {
            checkBatteryOptimizations()
            checkBackgroundLocationPermission()
        } else if (Manifest.permission.ACCESS_FINE_LOCATION in permissions) {
            Toast.makeText(this, getString(R.string.permission_location_required), Toast.LENGTH_SHORT).show()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Runs before onCreate, so the preference is read through newBase, and "en" is used when
        // nothing is stored. Example: a stored "es" becomes Locale("es"), which is made the
        // process default and set on the context the activity is built on, so getString then
        // returns Spanish resources.
        val prefs = newBase.getSharedPreferences("app_prefs", MODE_PRIVATE)
        val lang = prefs.getString("pref_language", "en") ?: "en"
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(locale)
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Firebase App Check con Play Integrity
        Firebase.initialize(this)
        // Initialization and the App Check provider come first, ahead of the auth and database
        // calls made later in onCreate.
        Firebase.appCheck.installAppCheckProviderFactory(
            PlayIntegrityAppCheckProviderFactory.getInstance()
        )
        Log.d("GPS_TRACKER_LOG", "MainActivity: App Check inicializado (Play Integrity)")

        Log.d("GPS_TRACKER_LOG", "MainActivity: onCreate")
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // These three statuses are exactly the ones observeStatus labels as start, so a tap always
        // does what the button says: SEARCHING or TRACKING stop, any other status starts.
        binding.btnToggle.setOnClickListener {
            val currentStatus = TrackerService.status.value
            if (currentStatus == TrackerService.TrackingStatus.IDLE || 
                currentStatus == TrackerService.TrackingStatus.STOPPED ||
                currentStatus == TrackerService.TrackingStatus.UNLINKED) {
                startTracking()
            } else {
                stopTracking()
            }
        }

        binding.btnTrack.setOnClickListener {
            openTrackingUrl()
        }

        binding.btnLanguage.setOnClickListener {
            toggleLanguage()
        }

        binding.btnUpdate.setOnClickListener {
            // Hands a fixed download link to whatever app handles ACTION_VIEW; nothing here checks
            // that such an app exists.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://storage.googleapis.com/your-project-id.firebasestorage.app/gps-tracker.apk"))
            startActivity(intent)
        }

        binding.txtVersion.text = "v${BuildConfig.VERSION_NAME}"
        binding.txtDeviceId.text = getString(R.string.label_device_id, deviceId)

        binding.btnShareId.setOnClickListener {
            shareDeviceId()
        }

        // Both collectors read TrackerService's flows, not the database, so they render at once,
        // before sign-in completes. The database listener that feeds isActiveAccount only starts
        // inside the onReady block below.
        observeStatus()
        observeAccountStatus()

        // Asegurar auth antes de cualquier operación con Firebase
        ensureAnonymousAuth {
            initializeDeviceInRTDB()
            observeAppVersion()
        }
    }

    override fun onDestroy() {
        // Runs every stored remover before the activity goes away, so neither value listener keeps
        // calling into this instance's binding.
        removeListeners.forEach { it() }
        super.onDestroy()
    }

    /**
     * Runs onReady only after a user is signed in. On failure it retries every 5 seconds with no
     * limit while the activity lives; a retry that comes after it is destroyed does nothing.
     */
    private fun ensureAnonymousAuth(onReady: () -> Unit) {
        if (isDestroyed) return
        if (auth.currentUser != null) {
            Log.d("GPS_TRACKER_LOG", "MainActivity: Ya autenticado (uid=${auth.currentUser?.uid})")
            onReady()
            return
        }

        Log.d("GPS_TRACKER_LOG", "MainActivity: Iniciando autenticación anónima...")
        auth.signInAnonymously()
            .addOnSuccessListener { result ->
                Log.d("GPS_TRACKER_LOG", "MainActivity: Auth anónima exitosa (uid=${result.user?.uid})")
                onReady()
            }
            .addOnFailureListener { e ->
                Log.e("GPS_TRACKER_LOG", "MainActivity: Error en auth anónima", e)
                // Reintentar en 5 segundos
                Handler(Looper.getMainLooper()).postDelayed({
                    ensureAnonymousAuth(onReady)
                }, 5000)
            }
    }

    /**
     * Same file, key and default as attachBaseContext, so the toggle starts from the language that
     * is actually applied.
     */
    private fun getCurrentLanguage(): String {
        return getSharedPreferences("app_prefs", MODE_PRIVATE)
            .getString("pref_language", "en") ?: "en"
    }

    private fun toggleLanguage() {
        // Only "en" switches to "es"; any other stored value switches back to "en".
        val newLanguage = if (getCurrentLanguage() == "en") "es" else "en"
        getSharedPreferences("app_prefs", MODE_PRIVATE)
            .edit()
            .putString("pref_language", newLanguage)
            .apply()
        // recreate reruns attachBaseContext, which already sees the new value because apply
        // updates the in-memory preferences at once. The companion lastSeenActive stops the
        // re-emitted account state from auto-starting again.
        recreate()
    }

    private fun isGpsEnabled(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider counts, so a device with just network location enabled is treated
        // as off and gets the settings dialog.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun showGpsDisabledDialog() {
        // Open settings only launches the system location screen; nothing resumes tracking on
        // return, so the user taps Start again.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.gps_disabled_title))
            .setMessage(getString(R.string.gps_disabled_message))
            .setPositiveButton(getString(R.string.gps_disabled_open_settings)) { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton(getString(R.string.gps_disabled_cancel), null)
            .show()
    }

    /**
     * Each gate returns early: GPS off, then location permission. After the user grants
     * permission, tapping again is needed to actually start the service.
     */
    private fun startTracking() {
        Log.d("GPS_TRACKER_LOG", "MainActivity: Botón Start presionado")

        if (!isGpsEnabled()) {
            Log.d("GPS_TRACKER_LOG", "MainActivity: GPS desactivado, mostrando diálogo")
            showGpsDisabledDialog()
            return
        }

        if (!hasLocationPermissions()) {
            Log.d("GPS_TRACKER_LOG", "MainActivity: Faltan permisos de ubicación, solicitando...")
            requestPermissions()
            return
        }

        // Notification permission is asked for on API 33 and above, but tracking starts either
        // way: without it the service still runs, only its notification is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
            }
        }

        // Opens the system exemption prompt on every start while the app is not exempt, and then
        // starts the service without waiting for the user's answer.
        checkBatteryOptimizations()

        Log.d("GPS_TRACKER_LOG", "MainActivity: Iniciando TrackerService")
        val intent = Intent(this, TrackerService::class.java)
        // startForegroundService obliges TrackerService to call startForeground soon after. The
        // button text follows its status flow, not this call.
        startForegroundService(intent)
    }

    private fun stopTracking() {
        Log.d("GPS_TRACKER_LOG", "MainActivity: Botón Stop presionado")
        val intent = Intent(this, TrackerService::class.java)
        // Has no effect if the service is not running; the label changes only when TrackerService
        // publishes a new status.
        stopService(intent)
    }

    private fun openTrackingUrl() {
        // Inactive devices send their id so that the web sign-in can link them.
        val url = if (TrackerService.isActiveAccount.value) {
            "https://tracker-web.example/signin"
        } else {
            "https://tracker-web.example/signin?device_id=$deviceId"
        }

        Log.d("GPS_TRACKER_LOG", "MainActivity: Abriendo URL de seguimiento: $url")

        val uri = Uri.parse(url)
        
        // Intentar abrir con la App Flutter (vía Deep Link/App Link)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes startActivity throw
            // ActivityNotFoundException when only browsers could open the link, so control falls
            // to the plain browser intent below. That flag exists only from API 31, so older
            // devices go straight to the browser intent.
            try {
                val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER
                }
                startActivity(intent)
                return
            } catch (e: ActivityNotFoundException) {
                Log.d("GPS_TRACKER_LOG", "MainActivity: App Flutter no instalada, abriendo navegador")
            }
        }

        // Fallback al navegador
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    /**
     * Requires fine, plus background on API 29 and above. Coarse only, or fine without background,
     * returns false, and startTracking then requests again.
     */
    private fun hasLocationPermissions(): Boolean {
        val fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val background = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
        } else true
        return fine && background
    }

    private fun requestPermissions() {
        // Background location is not in this set; it is requested separately, from the result
        // callback, after a foreground grant. When fine is already held the result comes back
        // granted, which is how a repeat Start tap reaches the background request.
        val permissions = mutableListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        requestPermissionLauncher.launch(permissions.toTypedArray())
    }

    private fun checkBackgroundLocationPermission() {
        // The toast explains the request that follows. Its result returns to the shared launcher
        // without location keys, so nothing more happens there even if it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.permission_background_location), Toast.LENGTH_LONG).show()
                requestPermissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
            }
        }
    }

    private fun checkBatteryOptimizations() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // An app that is already exempt skips the prompt; otherwise the request intent names this
        // package.
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                data = Uri.parse("package:$packageName")
            }
            startActivity(intent)
        }
    }

    private fun observeStatus() {
        lifecycleScope.launch {
            // Collection runs only while the screen is started and restarts on each start. The
            // flow hands its current status to every new collector, so the views catch up after a
            // stop or a recreate.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                TrackerService.status.collect { status ->
                    // Actualizar texto del botón
                    if (status == TrackerService.TrackingStatus.SEARCHING || 
                        status == TrackerService.TrackingStatus.TRACKING) {
                        binding.btnToggle.text = getString(R.string.stop_tracking)
                        binding.btnToggle.backgroundTintList = ContextCompat.getColorStateList(this@MainActivity, R.color.error)
                    } else {
                        binding.btnToggle.text = getString(R.string.start_tracking)
                        binding.btnToggle.backgroundTintList = ContextCompat.getColorStateList(this@MainActivity, R.color.primary)
                    }

                    // Actualizar texto de estado
                    when (status) {
                        // Covers all five statuses. IDLE and STOPPED look identical, and UNLINKED
                        // uses the error color.
                        TrackerService.TrackingStatus.IDLE -> {
                            binding.txtStatus.text = getString(R.string.status_inactive)
                            binding.txtStatus.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.on_background))
                        }
                        TrackerService.TrackingStatus.SEARCHING -> {
                            binding.txtStatus.text = getString(R.string.status_searching)
                            binding.txtStatus.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.primary))
                        }
                        TrackerService.TrackingStatus.TRACKING -> {
                            binding.txtStatus.text = getString(R.string.status_tracking)
                            binding.txtStatus.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.secondary))
                        }
                        TrackerService.TrackingStatus.STOPPED -> {
                            binding.txtStatus.text = getString(R.string.status_stopped)
                            binding.txtStatus.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.on_background))
                        }
                        TrackerService.TrackingStatus.UNLINKED -> {
                            binding.txtStatus.text = getString(R.string.status_unlinked)
                            binding.txtStatus.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.error))
                        }
                    }
                }
            }
        }
    }

    private fun observeAccountStatus() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                TrackerService.isActiveAccount.collect { isActive ->
                    // Actualizar color del indicador
                    val colorRes = if (isActive) R.color.secondary else R.color.error
                    // With the account inactive, btnToggle is hidden, and btnTrack is the only
                    // action, labelled for linking the device instead of opening the web page.
                    binding.viewAccountDot.backgroundTintList = ContextCompat.getColorStateList(this@MainActivity, colorRes)
                    
                    // Actualizar texto del botón principal
                    binding.btnTrack.text = getString(if (isActive) R.string.btn_go_to_web else R.string.btn_link_device)
                    
                    // Mostrar botón de Start/Stop solo si la cuenta está activa
                    binding.btnToggle.visibility = if (isActive) View.VISIBLE else View.GONE

                    // Auto-iniciar tracking si la cuenta ya fue activada y el tracker no está corriendo
                    val currentStatus = TrackerService.status.value
                    // The status is read once per account emission; a later status change does not
                    // re-run this check.
                    val isTrackerIdle = currentStatus == TrackerService.TrackingStatus.IDLE || 
                                        currentStatus == TrackerService.TrackingStatus.STOPPED ||
                                        currentStatus == TrackerService.TrackingStatus.UNLINKED

                    // Only a change to active starts it, so a stop by the user holds.
                    if (isActive && !lastSeenActive && isTrackerIdle) {
                        Log.d("GPS_TRACKER_LOG", "MainActivity: Cuenta detectada como activa, iniciando tracking automáticamente")
                        // startTracking still passes through its GPS and permission gates, so an
                        // auto-start can end in the GPS dialog or a permission request instead of
                        // a running service.
                        startTracking()
                    }
                    // Stored after the check, so the next emission compares against this one.
                    // Example: false, then true while status is IDLE, starts once. A later true,
                    // after a user stop or a language recreate, finds lastSeenActive already true
                    // and does nothing.
                    lastSeenActive = isActive
                }
            }
        }
    }

    private fun initializeDeviceInRTDB() {
        val database = Firebase.database("https://your-project-id-default-rtdb.firebaseio.com/")
        // One node per device, keyed by ANDROID_ID.
        val deviceRef = database.getReference("device/$deviceId")

        // The read decides which defaults are missing. If the read fails, this listener never runs
        // and nothing is written.
        deviceRef.get().addOnSuccessListener { snapshot ->
            val initialData = mutableMapOf<String, Any>(
                "deviceId" to deviceId,
                "appVersion" to BuildConfig.VERSION_NAME,
                "model" to Build.MODEL,
                "manufacturer" to Build.MANUFACTURER,
                "androidVersion" to Build.VERSION.RELEASE,
                "battery" to getBatteryPercentage()
            )

            // Agregar valores por defecto solo si faltan
            if (!snapshot.hasChild("activeAccount")) {
                // An existing activeAccount value is kept, whatever it is.
                initialData["activeAccount"] = false
            }

            // Only the presence of frequency/moving decides this. The whole frequency map is then
            // written, so, for example, a node holding only frequency/parking gets all three
            // defaults and its parking value replaced.
            if (!snapshot.child("frequency").hasChild("moving")) {
                initialData["frequency"] = mapOf(
                    "moving" to 5L,
                    "parking" to 60L,
                    "current" to 60L
                )
            }

            // updateChildren touches only the keys in the map. The descriptive fields and battery
            // are refreshed on every launch, while the node's other children stay as they are.
            deviceRef.updateChildren(initialData)
        }

        // Escuchar en tiempo real si la cuenta fue activada
        val accountListener = deviceRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    // A missing activeAccount child gives null and so false, just as a missing
                    // node does below.
                    val activeFromDb = snapshot.child("activeAccount").getValue(Boolean::class.java) ?: false
                    TrackerService.setActiveAccount(activeFromDb)
                } else {
                    TrackerService.setActiveAccount(false)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("GPS_TRACKER_LOG", "MainActivity: Error al escuchar activeAccount", error.toException())
            }
        })
        // The remover is queued for onDestroy, the only place listeners are removed.
        removeListeners.add { deviceRef.removeEventListener(accountListener) }
    }

    private fun getBatteryPercentage(): Int {
        val batteryManager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // The current charge as a percentage, passed on unchecked to the device node.
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    private fun shareDeviceId() {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, deviceId)
            type = "text/plain"
        }
        // The chooser appears on every share, and only the bare id is sent as plain text.
        val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_id_chooser_title))
        startActivity(shareIntent)
    }

    private fun observeAppVersion() {
        val database = Firebase.database("https://your-project-id-default-rtdb.firebaseio.com/")
        val configsRef = database.getReference("configs")

        // Reruns on every change under configs, so a new version setting takes effect while the
        // screen is open.
        val configsListener = configsRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // When configs is absent, both notice views keep whatever visibility they already
                // had.
                if (snapshot.exists()) {
                    // When a key is missing it falls back to "0.0.0", which never triggers a
                    // notice: against this version, needsUpdate and mandatoryUpdate are both false.
                    val latestVersion = snapshot.child("trackerAppLastVersion").getValue(String::class.java) ?: "0.0.0"
                    val deprecatedVersion = snapshot.child("trackerAppLastDeprecatedVersion").getValue(String::class.java) ?: "0.0.0"
                    // The same version that initializeDeviceInRTDB writes and txtVersion shows.
                    val currentVersion = BuildConfig.VERSION_NAME

                    // Si la versión actual es menor a la última, mostrar aviso
                    val needsUpdate = compareVersions(currentVersion, latestVersion) < 0
                    // Si la versión actual está en o bajo la obsoleta, es obligatorio
                    val mandatoryUpdate = compareVersions(currentVersion, deprecatedVersion) <= 0

                    // Example: current 1.2.0, latest 1.3.0 and deprecated 1.2.0 make needsUpdate
                    // and mandatoryUpdate both true; at current 1.3.0 both are false.
                    binding.layoutUpdate.visibility = if (needsUpdate) View.VISIBLE else View.GONE
                    // Set on its own, apart from layoutUpdate, so it follows only the
                    // deprecated-version test.
                    binding.txtUpdateMandatory.visibility = if (mandatoryUpdate) View.VISIBLE else View.GONE
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("GPS_TRACKER_LOG", "MainActivity: Error al escuchar configs", error.toException())
            }
        })
        removeListeners.add { configsRef.removeEventListener(configsListener) }
    }

    private fun compareVersions(v1: String, v2: String): Int {
        // Non-numeric parts count as 0. Example: "1.2.0-beta" splits into 1, 2 and "0-beta", and
        // the last becomes 0.
        val parts1 = v1.split(".").map { it.toIntOrNull() ?: 0 }
        val parts2 = v2.split(".").map { it.toIntOrNull() ?: 0 }
        // The shorter list is padded with zeros, so "1.2" and "1.2.0" compare equal.
        val maxLength = maxOf(parts1.size, parts2.size)

        for (i in 0 until maxLength) {
            val p1 = parts1.getOrElse(i) { 0 }
            val p2 = parts2.getOrElse(i) { 0 }
            // The first differing part decides, compared as numbers, so "1.10" is greater than
            // "1.9". The result is the negative, zero or positive value from compareTo.
            if (p1 != p2) return p1.compareTo(p2)
        }
        return 0
    }
}
