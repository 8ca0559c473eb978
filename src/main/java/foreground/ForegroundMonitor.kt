package foreground

import app.lifecycle.AppStateHolder

/**
 * The app's foreground state as AppStateHolder tracks it. [reset] forgets the last state (back to
 * null, as before the first activity started), so the next Foreground that arrives is handled as
 * a fresh one (AppStateCollector syncs the printers on it); TokenStatusEventCollector
 * resets it when a refused token sends the till back to the home page.
 */
object ForegroundMonitor {

    fun reset() {
        AppStateHolder.appState.value = null
    }
}
