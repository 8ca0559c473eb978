package util

/** True only when this value is present and true. */
fun Boolean?.isTrue(): Boolean = this == true

/** This value as a plain Boolean, a missing one taken as false. */
fun Boolean?.toBooleanValue(): Boolean = this == true
