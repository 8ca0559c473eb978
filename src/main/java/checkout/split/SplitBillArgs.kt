package checkout.split

/**
 * What a confirmed split of the bill is saved with: the time it was confirmed, sent as the
 * split's edit time (the server refuses a split of a bill that changed since, code 12038).
 */
class SplitBillArgs private constructor(val editAt: Long) {
    companion object {
        fun create(): SplitBillArgs = SplitBillArgs(System.currentTimeMillis())
    }
}
