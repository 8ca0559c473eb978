/*
 * Stand-in for the StarIO10 SDK's callback through which the status monitor reports a failed
 * exchange to the printer it watches (the SDK is not served by the registry this project builds
 * from).
 */
package printer.session

import com.starmicronics.stario10.StarIO10Exception

interface PrinterCallback {
    fun onError(e: StarIO10Exception)
}
