package com.fensaren.calrilio.start

import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor

/**
 * Compose's main-thread dispatcher, AndroidUiDispatcher.Main, is made once per JVM. When it is
 * handed work it posts one message to the main looper (and one Choreographer frame callback) and
 * sets a flag, and it posts nothing more until that message has run. Robolectric empties the main
 * looper between tests: a test that ends while such a message waits leaves the flag set, and in
 * every later test of the JVM nothing sent to the dispatcher runs (a paged list collected by
 * collectAsLazyPagingItems hands each page over on it, so the page never loads).
 *
 * [reset] puts the dispatcher back as a fresh JVM has it: what earlier tests left in it is
 * dropped (their screens are gone) and the flags are cleared, so the next work posts again.
 * CalriLioTestRunner calls it before each test.
 */
object UiDispatcherReset {
    @JvmStatic
    fun reset() {
        val type = AndroidUiDispatcher::class.java
        fun field(name: String) = type.getDeclaredField(name).apply { isAccessible = true }
        if (!(field("Main\$delegate").get(null) as Lazy<*>).isInitialized()) return
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        synchronized(field("lock").get(dispatcher)) {
            (field("toRunTrampolined").get(dispatcher) as MutableCollection<*>).clear()
            (field("toRunOnFrame").get(dispatcher) as MutableCollection<*>).clear()
            field("scheduledTrampolineDispatch").setBoolean(dispatcher, false)
            field("scheduledFrameDispatch").setBoolean(dispatcher, false)
        }
    }
}
