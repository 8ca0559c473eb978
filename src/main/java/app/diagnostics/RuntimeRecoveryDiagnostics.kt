/*
 * Records lifecycle, action and crash events for the app's main process and forwards each one to
 * the error reporter and Crashlytics. Every event is stamped with shared process fields and queued
 * in a bounded channel. A single background coroutine drains that channel. It first reports what
 * the previous process last persisted and how it exited, then overwrites a one-entry marker in
 * shared preferences for each event it takes. install must run first, because sendEvent discards
 * everything until install sets enabled. Activity ids are carried through saved state, so a
 * restored activity can be linked to the one it replaced.
 */
package app.diagnostics

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONObject
import reporting.ErrorReporter
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong

object RuntimeRecoveryDiagnostics : Application.ActivityLifecycleCallbacks {
    private const val exitHistoryLimit = 8

    /**
     * Only install sets this, and only in the process named after the package. Until then
     * sendEvent returns without queuing.
     */
    @Volatile var enabled = false
    /**
     * A fresh random id each time the object is loaded, so it tells one process lifetime from
     * another.
     */
    val bootId = UUID.randomUUID().toString()
    val pid = Process.myPid()
    val startWallMs = System.currentTimeMillis()
    /**
     * Incremented by every baseFields call, including events that are later dropped from the
     * channel. Gaps in the reported sequence therefore reveal lost events.
     */
    val sequence = AtomicLong()
    val droppedEvents = AtomicLong()
    /**
     * Weak keys let destroyed activities be collected even if onActivityDestroyed never removes
     * them.
     */
    val activityIds = WeakHashMap<Activity, String>()
    /**
     * When the 128 slots are full, the oldest queued event is discarded, and the callback counts
     * each discard in droppedEvents.
     */
    private val eventChannel = Channel<Map<String, Any?>>(
        capacity = 128,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    ) { droppedEvents.incrementAndGet() }

    /**
     * Holds the id of the last resumed activity and is not cleared on pause. Events from outside
     * activities therefore carry the most recent foreground activity.
     */
    @Volatile var activityId = ""
    @Volatile var lastAction = "process_start"
    @Volatile var lastActionWallMs = startWallMs
    @Volatile private var markerPrefs: SharedPreferences? = null

    /**
     * lastAction is updated before sendEvent, so this event's own base fields already show the new
     * action. The "action" key overrides any caller field with that name.
     */
    fun recordAction(name: String, fields: Map<String, Any?> = emptyMap()) {
        lastAction = name
        lastActionWallMs = System.currentTimeMillis()
        sendEvent("action", fields + ("action" to name))
    }

    fun recordActivityEvent(
        activity: Activity,
        name: String,
        fields: Map<String, Any?> = emptyMap()
    ) {
        // In the merge, caller fields override these keys, and the whole map then overrides
        // baseFields. This activity's id therefore replaces the global activityId in the event.
        sendEvent(
            name,
            mapOf(
                "activity_id" to activityIdOf(activity),
                "activity" to activity.javaClass.name,
                "task_id" to activity.taskId,
                "changing_configuration" to activity.isChangingConfigurations,
                "finishing" to activity.isFinishing,
                "task_root" to activity.isTaskRoot,
                "orientation" to activity.resources.configuration.orientation,
                "ui_mode" to activity.resources.configuration.uiMode,
                "font_scale" to activity.resources.configuration.fontScale,
                "width_dp" to activity.resources.configuration.screenWidthDp,
                "height_dp" to activity.resources.configuration.screenHeightDp,
                "density_dpi" to activity.resources.configuration.densityDpi
            ) + fields
        )
    }

    /**
     * Lazily assigns a random id that stays the same for the life of the activity instance.
     */
    fun activityIdOf(activity: Activity): String =
        activityIds.getOrPut(activity) { UUID.randomUUID().toString() }

    /**
     * Each call takes a new sequence number and reads the volatile action and activity fields at
     * that moment.
     */
    fun baseFields(event: String): Map<String, Any> = mapOf(
        "schema" to 1,
        "event" to event,
        "boot_id" to bootId,
        "pid" to pid,
        "started_wall_ms" to startWallMs,
        "wall_ms" to System.currentTimeMillis(),
        "elapsed_ms" to SystemClock.elapsedRealtime(),
        "sequence" to sequence.incrementAndGet(),
        "last_action" to lastAction,
        "last_action_wall_ms" to lastActionWallMs,
        "activity_id" to activityId
    )

    fun sendEvent(name: String, fields: Map<String, Any?> = emptyMap()) {
        if (!enabled) return
        // Non-suspending; when the buffer is full the oldest event is dropped.
        eventChannel.trySend(baseFields(name) + fields)
    }

    fun install(app: Application) {
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Below API P the name comes from the running-process list. If that list is null or lacks
        // this pid, processName is null and install returns early.
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            activityManager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
        }
        // Secondary processes and repeated calls both stop here. Only the first call in the main
        // process registers callbacks.
        if (processName != app.packageName || enabled) return
        enabled = true
        app.registerActivityLifecycleCallbacks(this)
        // Captured synchronously, so the process_start event gets install-time timestamps and a
        // sequence number lower than process_initialized.
        val processStartFields = baseFields("process_start")
        markerPrefs = app.getSharedPreferences("runtime_recovery_diagnostics", Context.MODE_PRIVATE)

        // Reports the previous process's marker and exit history, then persists a marker for each queued event.
        val persistence = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        // The previous marker is read before the channel loop starts, so no new marker can
        // overwrite it first. Events sent meanwhile wait in the channel.
        persistence.launch {
            val prefs = app.getSharedPreferences("runtime_recovery_diagnostics", Context.MODE_PRIVATE)
            // A missing or unparsable marker becomes an empty object. The opt calls then yield ""
            // and 0, which makes matchesProcess fail.
            val previous = runCatching { JSONObject(prefs.getString("last_marker", "{}") ?: "{}") }
                .getOrDefault(JSONObject())
            reportRecovery(
                processStartFields + mapOf(
                    "previous_boot_id" to previous.optString("boot_id"),
                    "previous_pid" to previous.optInt("pid"),
                    "previous_event" to previous.optString("event"),
                    "previous_action" to previous.optString("last_action"),
                    "previous_action_wall_ms" to previous.optLong("last_action_wall_ms"),
                    "previous_activity_id" to previous.optString("activity_id"),
                    "previous_wall_ms" to previous.optLong("wall_ms"),
                    "sdk" to Build.VERSION.SDK_INT,
                    "app_version" to runCatching {
                        // A null versionName becomes "", and any lookup exception reports
                        // "unknown".
                        app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty()
                    }.getOrDefault("unknown")
                )
            )
            inspectExitHistory(activityManager, app.packageName, previous)
            // The channel is never closed, so this loop runs for the whole process lifetime.
            for (event in eventChannel) {
                persistMarkerAndReport(event)
            }
        }
        // Queued after the coroutine launches, so it is persisted once the startup reports finish.
        sendEvent("process_initialized")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        recordActivityEvent(
            activity,
            "activity_created",
            mapOf(
                "has_saved_state" to (savedInstanceState != null),
                "previous_activity_id" to (savedInstanceState?.getString("op_diag_activity") ?: ""),
                "previous_boot_id" to (savedInstanceState?.getString("op_diag_boot") ?: ""),
                "origin" to RecoveryDiagnosticsHelper.restorationOrigin(
                    savedInstanceState != null,
                    savedInstanceState?.getString("op_diag_boot"),
                    bootId
                )
            )
        )
    }

    override fun onActivityStarted(activity: Activity) {
        recordActivityEvent(activity, "activity_started")
    }

    override fun onActivityResumed(activity: Activity) {
        // Set before the event, so later events from anywhere carry this activity's id in their
        // base fields.
        activityId = activityIdOf(activity)
        recordActivityEvent(activity, "activity_resumed")
    }

    override fun onActivityPaused(activity: Activity) {
        recordActivityEvent(activity, "activity_paused")
    }

    override fun onActivityStopped(activity: Activity) {
        recordActivityEvent(activity, "activity_stopped")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // These keys are read back in onActivityCreated to link a recreated activity to this one.
        outState.putString("op_diag_boot", bootId)
        outState.putString("op_diag_activity", activityIdOf(activity))
        recordActivityEvent(activity, "activity_saved")
    }

    override fun onActivityDestroyed(activity: Activity) {
        recordActivityEvent(activity, "activity_destroyed")
        // Removed after the event is sent, so the destroyed event still carries the same id.
        activityIds.remove(activity)
    }

    /**
     * The two runCatching blocks are independent, so a failure in the reporter doesn't stop the
     * Crashlytics keys, and all exceptions are swallowed. A missing last_action is recorded as the
     * text "null".
     */
    private fun reportRecovery(fields: Map<String, Any?>) {
        runCatching {
            ErrorReporter.report(
                "RuntimeRecoveryDiag",
                fields,
                isDebug = true,
                upload = true
            )
        }
        runCatching {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("recovery_boot_id", bootId)
            crashlytics.setCustomKey("recovery_last_action", fields["last_action"].toString())
            fields["activity_id"]?.let { crashlytics.setCustomKey("recovery_activity_id", it.toString()) }
            crashlytics.log("RuntimeRecoveryDiag ${fields["event"]} seq=${fields["sequence"]}")
        }
    }

    private fun inspectExitHistory(
        activityManager: ActivityManager,
        processName: String?,
        previous: JSONObject
    ) {
        // Before API R, only the unavailability is reported and no history is read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            reportRecovery(baseFields("process_exit_history") + mapOf("availability" to "requires_api_30"))
            return
        }
        runCatching {
            // The package name is passed as the filter, pid 0 asks for every pid, and at most
            // eight records come back.
            val history = activityManager.getHistoricalProcessExitReasons(
                processName,
                0,
                exitHistoryLimit
            )
            // Keeps only exits whose process name equals the package name, the main process this
            // object runs in.
            val ownExits = history.filter { it.processName == processName }
            val previousExit = ownExits.firstOrNull {
                RecoveryDiagnosticsHelper.matchesProcess(
                    it.pid,
                    it.timestamp,
                    previous.optInt("pid"),
                    previous.optLong("started_wall_ms"),
                    startWallMs
                )
            }
            reportRecovery(
                baseFields("process_exit_history") + mapOf(
                    "availability" to "available",
                    "matched_previous_process" to (previousExit != null),
                    "previous_boot_id" to previous.optString("boot_id")
                )
            )
            (if (previousExit != null) listOf(previousExit) else ownExits.take(3)).forEach { exit ->
                reportRecovery(
                    baseFields("process_exit") + mapOf(
                        "exit_pid" to exit.pid,
                        "exit_wall_ms" to exit.timestamp,
                        "reason" to exit.reason,
                        "reason_label" to RecoveryDiagnosticsHelper.reasonLabel(exit.reason),
                        "status" to exit.status,
                        "importance" to exit.importance,
                        "pss_kb" to exit.pss,
                        "rss_kb" to exit.rss,
                        "matched_previous_process" to (exit === previousExit),
                        "previous_boot_id" to previous.optString("boot_id")
                    )
                )
            }
        }.onFailure {
            // Only the exception class is reported, for example when the history call throws.
            reportRecovery(
                baseFields("process_exit_history") + mapOf(
                    "availability" to "read_failed",
                    "error_type" to it.javaClass.name
                )
            )
        }
    }

    /**
     * A new Throwable captures the caller's current stack without throwing. The snapshot is
     * recorded as an action and becomes the lastAction.
     */
    fun recordStackSnapshot(activity: Activity, action: String) {
        recordAction(
            action,
            mapOf(
                "activity_id" to activityIdOf(activity),
                "app_frames" to RecoveryDiagnosticsHelper.appFrames(Throwable())
            )
        )
    }

    /**
     * Persists the marker and reports the event on the calling thread, since the process may end
     * before the channel is drained. Nothing is recorded unless install has enabled the object.
     */
    fun recordUncaughtException(throwable: Throwable) {
        if (!enabled) return
        val event = baseFields("uncaught_exception") + mapOf(
            "exception_class" to throwable.javaClass.name,
            "app_frames" to RecoveryDiagnosticsHelper.appFrames(throwable)
        )
        persistMarkerAndReport(event)
    }

    /**
     * Persists the event's marker, then reports the event with whether the marker was written.
     */
    private fun persistMarkerAndReport(event: Map<String, Any?>) {
        val marker = JSONObject()
        // Only these keys are copied, and absent or null values are skipped. The marker
        // stays small and holds what the next process reads back.
        listOf(
            "boot_id",
            "pid",
            "started_wall_ms",
            "wall_ms",
            "event",
            "last_action",
            "last_action_wall_ms",
            "activity_id"
        ).forEach { key -> event[key]?.let { marker.put(key, it) } }
        // commit writes synchronously. Each event replaces the marker, so after a death it
        // describes the last event processed. Exceptions become false.
        val persisted = runCatching {
            markerPrefs?.edit()?.putString("last_marker", marker.toString())?.commit() ?: false
        }.getOrDefault(false)
        // dropped_events is cumulative for the process, not per event.
        reportRecovery(event + mapOf("marker_persisted" to persisted, "dropped_events" to droppedEvents.get()))
    }
}
