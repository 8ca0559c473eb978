/*
 * Lets a settings screen pick the app language. The list holds a follow-system entry followed by
 * fixed language names, and selectedLanguageIndex is Compose state that the screen reads and
 * writes. initPage loads the stored index into that state, and saveLanguage applies and stores the
 * selection only when it differs from the stored index. Until initPage has run, the state is 0,
 * the follow-system entry.
 */
package com.fensaren.calrilio.main.view_model

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.StringResourceUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.calrilio.R
import java.util.Locale
import kotlinx.coroutines.launch
import locale.LanguageCodes
import preference.PreferenceStore

class LanguageSettingViewModel(
    private val shopRepository: ShopRepository,
) : ViewModel() {
    /**
     * Index 0 means follow the system, and every other index is also used to look up
     * LanguageCodes.languageCodes, so the order here has to match that list.
     */
    val languages = listOf(
        StringResourceUtils.getString(R.string.settings_follow_system),
        "English",
        "Melayu",
        "Indonesia",
        "Français",
        "עִבְרִית",
        "Türkçe",
        "ภาษาไทย",
        "កម្ពុជា។",
        "عربي",
        "فارسی",
        "中文"
    )

    val selectedLanguageIndex = mutableStateOf(0)

    fun initPage() {
        viewModelScope.launch {
            val context = Utils.getApp()
            // If nothing has been stored yet, the default of 0 selects follow-system.
            val local = PreferenceStore.get(context, "preference_key_language_index",0)
            selectedLanguageIndex.value = local
        }
    }


    fun saveLanguage(context: Context) {
        viewModelScope.launch {
            val appContext = Utils.getApp()
            val local = PreferenceStore.get(appContext, "preference_key_language_index",0)

            // Comparing with the stored index skips re-applying the language when the choice has
            // not changed.
            if (selectedLanguageIndex.value != local) {
                if (selectedLanguageIndex.value == 0) {
                    // 跟随系统
                    LanguageUtils.applySystemLanguage(true)

                } else {
                    // For example, index 2 builds a Locale from LanguageCodes.languageCodes[2].
                    val locale=Locale(
                        LanguageCodes.languageCodes[selectedLanguageIndex.value]
                    )

                    LanguageUtils.applyLanguage(
                        locale,
                        true
                    )
                }
                // The index is stored only after the language has been applied, and it is written
                // through the passed context while reads use the app context.
                PreferenceStore.put(context, "preference_key_language_index",selectedLanguageIndex.value)
            }
        }
    }
}
