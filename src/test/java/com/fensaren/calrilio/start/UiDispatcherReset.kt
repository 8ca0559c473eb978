package com.fensaren.calrilio.start

import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Compose's main-thread dispatcher, AndroidUiDispatcher.Main, is made once per JVM. When it is
 * handed work it posts one message to the main looper (and one Choreographer frame callback) and
 * sets a flag, and it posts nothing more until that message has run. Robolectric empties the main
 * looper between tests: a test that ends while such a message waits leaves the flag set, and in
 * every later test of the JVM nothing sent to the dispatcher runs (a paged list collected by
 * collectAsLazyPagingItems hands each page over on it, so the page never loads).
 *
 * [reset] puts the dispatcher back as a fresh JVM has it: what earlier tests left in it is
 * dropped (their screens are gone) and the flags are cleared, so the next work posts again, and
 * its Choreographer no longer waits on a frame that was lost.
 * Only Compose's global snapshot applier (GlobalSnapshotManager, one per JVM, no screen's) stays,
 * and [resume] hands it to the main looper again once the test's environment is up: dropped, it would
 * never run again, no state written outside a composition would be applied in any later test, and
 * a Compose test would never see its app idle.
 * CalriLioTestRunner calls [reset] before each test and [resume] after Robolectric's set-up.
 */
object UiDispatcherReset {
    private fun field(name: String) =
        AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }

    private fun dispatcher() = (field("Main\$delegate").get(null) as Lazy<*>).takeIf { it.isInitialized() }
        ?.let { AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher }

    @JvmStatic
    fun reset() {
        val dispatcher = dispatcher() ?: return
        synchronized(field("lock").get(dispatcher)) {
            (field("toRunTrampolined").get(dispatcher) as MutableCollection<*>).retainAll { "GlobalSnapshotManager" in it.toString() }
            (field("toRunOnFrame").get(dispatcher) as MutableCollection<*>).clear()
            field("scheduledTrampolineDispatch").setBoolean(dispatcher, false)
            field("scheduledFrameDispatch").setBoolean(dispatcher, false)
        }
        // The dispatcher's Choreographer (the frame clock of every window's recomposer) is as old:
        // a frame an earlier test scheduled, whose message the emptied looper lost, would leave it
        // "scheduled" and asking for no frame again, so no screen would recompose.
        val choreographer = field("choreographer").get(dispatcher)
        android.view.Choreographer::class.java.getDeclaredField("mFrameScheduled").apply { isAccessible = true }.setBoolean(choreographer, false)
    }

    @JvmStatic
    fun resume() {
        val dispatcher = dispatcher() ?: return
        if ((field("toRunTrampolined").get(dispatcher) as Collection<*>).isNotEmpty()) dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
    }
}
