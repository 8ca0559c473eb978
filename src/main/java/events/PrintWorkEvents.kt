package events

import com.fensaren.export_db.entity.PrintWorkListEntity
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Print work that carries custom data (a label or other printer-side job) instead of receipt models,
 * handed on to whoever prints it when the work is resent from the print work list.
 */
object PrintWorkEvents {

    private val customData: MutableSharedFlow<PrintWorkListEntity> = MutableSharedFlow(extraBufferCapacity = 16)

    fun customDataFlow(): MutableSharedFlow<PrintWorkListEntity> = customData
}
