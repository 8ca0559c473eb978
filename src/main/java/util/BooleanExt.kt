package util

/** True only when this value is present and true. */
fun Boolean?.isTrue(): Boolean = this == true

/** True when this amount is present and not zero (BooleanUtils.hasValue). */
fun Number?.hasValue(): Boolean = BooleanUtils.hasValue(this)
