package app.printer

/** A callback that takes no arguments, such as a print job's success or failure handler. */
fun interface NoArgAction {
    operator fun invoke()
}
