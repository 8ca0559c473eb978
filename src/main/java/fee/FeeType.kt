/*
 * Holds the string codes that name fee kinds: percent, amount and fixed amount.
 */
package fee

object FeeType {
    val percentType = "percent"
    val amountType = "amount"
    val fixedAmountType = "fixed_amount"
}
