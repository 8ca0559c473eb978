package ext

/** This value, with a missing one taken as false. */
fun Boolean?.orFalse(): Boolean = this ?: false
