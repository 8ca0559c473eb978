package util

/** True only when this value is present and true. */
fun Boolean?.isTrue(): Boolean = this == true
