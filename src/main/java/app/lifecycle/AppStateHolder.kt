/*
 * Counts started activities and publishes Foreground when the count leaves zero and Background
 * when it returns to zero, through a shared StateFlow that stays null until
 * registerLifecycleCallbacks has run and an activity has started.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.fensaren.module_common.AppState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Tracks whether the app is in the foreground or background.
 */
object AppStateHolder {
    val appState: MutableStateFlow<AppState?> = MutableStateFlow(null)

    fun registerLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(ActivityStateTracker())
    }

    class ActivityStateTracker : Application.ActivityLifecycleCallbacks {
        private var foregroundCount = 0

        override fun onActivityStarted(activity: Activity) {
            // The post-increment compares the old count, so only the zero-to-one step emits
            // Foreground.
            if (foregroundCount++ == 0) appState.value = AppState.Foreground
        }

        override fun onActivityStopped(activity: Activity) {
            // The pre-decrement checks the new count, so stopping the last started activity (1 to
            // 0) emits Background.
            if (--foregroundCount == 0) appState.value = AppState.Background
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}
