package app.uistate

import bo.e1_2
import bo.n1_2
import bo.x0_2
import bo.y0_2
import com.fensaren.module_common.model.EventModel

object UiStateHolder {
    /**
     * Declared in a Kotlin object, so these values are shared process-wide.
     */
    val intState: y0_2<Int> = n1_2.a(0)
    val boolState: y0_2<Boolean> = n1_2.a(false)
    val eventFlow: x0_2<EventModel> = e1_2.b()

}
