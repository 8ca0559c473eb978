/*
 * Callback that sets the view model's loadingState value to true.
 */
package com.fensaren.module_webview.view_model

class SetFlagTrueLambda(private val viewModel: CommonWebViewViewModel) : Function0<Unit> {
    override operator fun invoke() {
        viewModel.loadingState.value = true
    }
}
