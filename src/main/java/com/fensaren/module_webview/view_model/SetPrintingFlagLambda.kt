/*
 * Each invocation writes true into the view model's loadingState value.
 */
package com.fensaren.module_webview.view_model

class SetPrintingFlagLambda(private val viewModel: CommonWebViewViewModel) :
    Function0<Unit> {
    override operator fun invoke() {
        viewModel.loadingState.value = true
    }
}
