/*
 * When invoked, sets loadingState on the given view model to true.
 */
package com.fensaren.module_webview.view_model

class SetLoadingFlagLambda(private val viewModel: CommonWebViewViewModel) :
    Function0<Unit> {
    override operator fun invoke() {
        viewModel.loadingState.value = true
    }
}
