package app.payment.terminal

/**
 * Removes dots, keeps the first three digits, and returns them only if they form a number from 0
 * to 255; otherwise it returns an empty string.
 */
internal object OctetInputFilter : Function1<String, String> {
    override fun invoke(input: String): String {
        val raw = input.replace(".", "")
        val digits = raw.filter { ch -> ch.isDigit() }.take(3)
        // For example "2a56" keeps "256", which exceeds 255, so the result is empty, and input
        // with no digits also gives empty.
        digits.toIntOrNull()?.let { num ->
            if (num in 0..255) {
                return digits
            }
        }
        return ""
    }
}
