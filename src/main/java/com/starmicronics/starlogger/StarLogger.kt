/*
 * Forwards log setup and messages to a native library. Both init and log load that library first,
 * and a flag ensures loadLibrary runs only once.
 */
package com.starmicronics.starlogger

object StarLogger {
    private var libraryLoaded: Boolean = false

    private external fun initFromJni(directoryPath: String)
    private external fun logFromJni(message: String)

    fun loadLibrary() {
        if (!libraryLoaded) {
            System.loadLibrary("StarLogger")

            libraryLoaded = true
        }
    }

    fun init(directoryPath: String) {
        loadLibrary()

        initFromJni(directoryPath)
    }

    fun log(message: String) {
        loadLibrary()

        logFromJni(message)
    }
}
