/*
 * Stand-in for the StarIO10 SDK's record of why each interface failed while a printer was being
 * opened (named GattSession in the app's copy of the SDK; the SDK is not served by the registry
 * this project builds from): the last error per interface type, null where none was recorded.
 */
package printer.model

import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10Exception

class GattSession {
    private val errors = mutableMapOf<InterfaceType, StarIO10Exception?>()

    fun setErrors(errors: Map<InterfaceType, StarIO10Exception?>) {
        this.errors.clear()
        this.errors.putAll(errors)
    }
}
