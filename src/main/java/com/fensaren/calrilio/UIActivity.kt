package com.fensaren.calrilio

import android.os.Bundle
import androidx.activity.compose.setContent
import com.fensaren.module_common.ui.base.BaseActivity
import app.ui.test.UiTestSingletons

/**
 * Shows whatever UiTestSingletons.uiTestLambda holds at onCreate as its whole Compose content.
 */
class UIActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * The shared UI test content is loaded here as the content of UIActivity
         */
        setContent(content = UiTestSingletons.uiTestLambda)
    }
}
