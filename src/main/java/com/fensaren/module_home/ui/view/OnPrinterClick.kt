/*
 * Binds a printer entity to a click handler, so calling it with no arguments passes that entity
 * on.
 */
package com.fensaren.module_home.ui.view

import com.fensaren.export_db.entity.PrinterEntity

class OnPrinterClick(
    val onClick: (PrinterEntity) -> Unit,
    val entity: PrinterEntity,
) : () -> Unit {
    override fun invoke() {
        onClick(entity)
    }
}
