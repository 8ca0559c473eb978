/*
 * Stand-in for the StarIO10 SDK's three capability flags of a model in its model table (the SDK is
 * not served by the registry this project builds from): kept in the order the table gives them,
 * counted from one.
 */
package printer.connection

data class PrinterCapabilities(
    val flag1: Boolean,
    val flag2: Boolean,
    val flag3: Boolean,
)
