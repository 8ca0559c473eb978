package fee

val percentType = "percent"
val amountType = "amount"
val fixedAmountType = "fixed_amount"
