package app.eventflow

import bo.e1_2
import bo.x0_2
import com.fensaren.module_common.model.EventModel

/**
 * Declared in a Kotlin object, so every caller in the process shares this one flow.
 */
object EventFlowHolderB {
    val eventFlow: x0_2<EventModel> = e1_2.b()
}
