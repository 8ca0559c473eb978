/*
 * Holds two app-wide strings that other code reads but cannot assign.
 */
package app.print2

object AppConfig {
    var code = "10009"
        private set
    var text = ""
        private set
}
