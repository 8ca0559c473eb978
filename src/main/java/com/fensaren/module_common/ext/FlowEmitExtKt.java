/*
 * Emits a value into a coroutine flow and may write a debug log line first. Whether to log comes
 * from a global flag or, failing that, from the tags of the current log entry. The line names the
 * event and the calling site. The value is then forwarded to the flow, and the coroutine
 * suspension marker is passed back unchanged.
 */
package com.fensaren.module_common.ext;

import com.fensaren.module_common.model.EventModel;

import java.util.Collection;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.flow.MutableSharedFlow;

import config.DebugFlags;

import logging.ErrorReporter;

public abstract class FlowEmitExtKt {
    public static final Object emitLogged(MutableSharedFlow flow, Object value, Continuation<? super Unit> continuation) {
        // Without the global flag, only log when the active entry (func 2) has a tag matching this call
        boolean shouldLog = !DebugFlags.isRelease();
        if (!shouldLog) {
            ErrorReporter.AnalyticsLogEntry companion = ErrorReporter.Companion;
            if (companion.getEntry().getFuncID() == 2) {
                Iterable iterable = (Iterable) companion.getEntry().getTags();
                // An empty tag collection skips the scan and leaves shouldLog false; an iterable
                // that is not a Collection is always scanned.
                if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                    Iterator it = iterable.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            // The scan stops at the first tag that passes this check, so later
                            // tags are never examined.
                            if (StringsKt.contains("emitWithIndication", (String) it.next(), false)) {
                                shouldLog = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        if (shouldLog) {
            // EventModel values are logged by their event name and anything else by
            // String.valueOf, so a null value prints as "null" and a null event name prints as an
            // empty string.
            String event = value instanceof EventModel ? ((EventModel) value).getEvent() : String.valueOf(value);
            ErrorReporter.AnalyticsLogEntry companion = ErrorReporter.Companion;
            // The line is written before the emit, so it appears even if the emit then suspends or
            // throws.
            ErrorReporter.AnalyticsLogEntry.log$default(companion, "DEBUG.emit", "--> emit " + (event == null ? "" : event) + " in " + companion.getCaller(2), null, null, true, false, 44, null);
        }
        Object emit = flow.emit(value, continuation);
        // If emit suspended, the COROUTINE_SUSPENDED marker must be returned as is so the caller
        // suspends too; any other result is replaced by Unit.
        return emit == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? emit : Unit.INSTANCE;
    }
}
