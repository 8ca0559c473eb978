package com.fensaren.module_home.new_ui

/** Body of the inner coroutine launched from onResume. */
class OnResumeCheck(private val model:NewHomeViewModel) {
    /**
     * Returns whatever checkOnResume reports for model, without interpreting it.
     */
    suspend operator fun invoke(): Boolean = NewHomeViewModel.checkOnResume(model)
}
