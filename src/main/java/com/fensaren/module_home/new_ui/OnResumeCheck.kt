package com.fensaren.module_home.new_ui

/** Body of the inner coroutine launched from onResume. */
class OnResumeCheck(private val model:NewHomeViewModel) {
    /**
     * Whether the app is now exempt from battery optimization, as the model checks it.
     */
    suspend operator fun invoke(): Boolean = model.isIgnoringBatteryOptimizations()
}
