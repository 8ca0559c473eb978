package boolext

/** This value, with a missing one taken as false. */
fun Boolean?.orDefault(): Boolean = this ?: false
