package com.fensaren.calrilio.main.store_manage.fragment

import androidx.lifecycle.ViewModelProvider
import app.navigation.ModuleNavigator
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.calrilio.main.view_model.LanguageSettingViewModel
import com.fensaren.calrilio.start.CalriLioTestRunner
import com.fensaren.calrilio.start.MainScreenTestBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import preference.PreferenceStore

/**
 * The language setting page, opened by its route (/module_app/language_setting) on the main screen:
 * choosing French applies it to the app and stores its index for the next start.
 */
@RunWith(CalriLioTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LanguageSettingTest : MainScreenTestBase() {

    @Test
    fun choosingALanguageAppliesAndStoresIt() {
        PreferenceStore.put(app, "preference_key_language_index", 0)
        val main = openMainScreen()
        awaitReady(main)

        val page = ModuleNavigator.getLanguageSettingFragment()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val viewModel = ViewModelProvider(page)[LanguageSettingViewModel::class.java]
        assertEquals(0, viewModel.selectedLanguageIndex.value)

        viewModel.selectedLanguageIndex.value = viewModel.languages.indexOf("Français")
        viewModel.saveLanguage(main)

        awaitStepping("the stored language") {
            PreferenceStore.get(app, "preference_key_language_index", 0).takeIf { it == 4 }
        }
        // The app's resources take the new locale once the configuration update has gone through.
        awaitStepping("the app in French") { LanguageUtils.getAppContextLanguage().language.takeIf { it == "fr" } }
    }
}
