/*
 * A file-private function object that takes a String and ignores it.
 */
package app.address.ui

private object NoOpStringConsumer : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
