/*
 * Stand-in for the StarIO10 SDK's internal set of the interfaces a printer model mounts (the SDK is
 * not served by the registry this project builds from; the app's copy of the SDK's printer-spec
 * table names it interfaces.InterfaceSet). It keeps the flags in the order given, counted from one
 * as the table's comments count them; the table gives twelve, and an empty set mounts none.
 */
package interfaces

class InterfaceSet(vararg mounted: Boolean) {
    val flags: BooleanArray = mounted.copyOf()

    /** True when the set mounts at least one interface. */
    fun isSupported(): Boolean = flags.any { it }
}
