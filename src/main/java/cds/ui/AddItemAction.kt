/*
 * Opens the CDS detail screen with mode 0 and a new CDSModel.
 */
package cds.ui

import app.navigation.ModuleNavigator
import com.fensaren.data.cds.model.CDSModel

internal object AddItemAction: () -> Unit {
    override fun invoke() {
        ModuleNavigator.openCdsDetail(0, CDSModel())
    }
}
