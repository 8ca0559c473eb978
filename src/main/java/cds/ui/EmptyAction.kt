package cds.ui

// Click action that does nothing.
internal object EmptyAction: () -> Unit {
    /**
     * Given to the grid background so a tap there runs nothing.
     */
    override fun invoke() {
    }
}
