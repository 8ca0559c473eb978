/*
 * Holds the state of a notification-sound settings screen as Compose state: a master switch, a
 * volume, and per-channel enabled flags and sound choices grouped into event sections. At
 * construction every channel starts from the default persisted models; loadSettings then
 * overwrites that state from the JSON stored in CacheStore. saveSettings goes the other way: it
 * snapshots the state into a SoundSettingPersistModel, stores it as JSON, pushes it to
 * NotificationSoundPlayer and emits the master flag on SecondaryEventSource. playPreview plays one
 * option and tracks the playing channel in playingChannel until playback finishes.
 */
package com.fensaren.calrilio.main.view_model

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.utils.NotificationSoundChannelConfig
import com.fensaren.module_common.utils.SoundChannelId
import com.fensaren.calrilio.R
import com.fensaren.calrilio.main.store_manage.model.SoundChannelPersistModel
import com.fensaren.calrilio.main.store_manage.model.SoundChannelUiState
import com.fensaren.calrilio.main.store_manage.model.SoundEventSectionUiState
import com.fensaren.calrilio.main.store_manage.model.SoundOption
import com.fensaren.calrilio.main.store_manage.model.SoundSettingPersistModel
import com.fensaren.calrilio.main.store_manage.model.defaultChannelPersistModels
import com.fensaren.project_common.cache.CacheStore
import secondaryevent.SecondaryEventSource
import app.utils.NotificationSoundPlayer
import app.utils.ResourceHelper
import app.common.util.ToastUtil
import kotlinx.coroutines.launch

/**
 * Both readSavedModelFromPrefs and saveSettings use this key, so changing it makes stored settings
 * unreadable and every channel reverts to its defaults.
 */
private const val PREF_KEY_SOUND_SETTING = "preference_key_sound_setting"

class SoundSettingViewModel : ViewModel() {
    /**
     * Resolved once when the view model is built, so the labels keep the language that was active
     * at construction.
     */
    val optionLabels: List<String> = listOf(
        ResourceHelper.getString(R.string.sound_option_1),
        ResourceHelper.getString(R.string.sound_option_2),
        ResourceHelper.getString(R.string.sound_option_3),
        ResourceHelper.getString(R.string.sound_option_4),
        ResourceHelper.getString(R.string.sound_option_5)
    )

    /**
     * Until loadSettings finishes, these hold the starting values true and 70, not the stored
     * ones.
     */
    val masterEnabled = mutableStateOf(true)
    val volume = mutableStateOf(70f)
    /**
     * The channel objects here are built once and never replaced. Loading and saving only read or
     * write their inner state holders, so the UI can keep references to them.
     */
    val sections: List<SoundEventSectionUiState> = listOf(
        SoundEventSectionUiState(
            titleRes = R.string.sound_event_new_order_title,
            descriptionRes = R.string.sound_event_new_order_desc,
            channels = listOf(
                createChannelUiState(
                    id = SoundChannelId.NEW_ORDER_IN_STORE_POS,
                    titleRes = R.string.sound_channel_other_in_store_pos_title,
                    subtitleRes = R.string.sound_channel_other_in_store_pos_subtitle
                ),
                createChannelUiState(
                    id = SoundChannelId.NEW_ORDER_GUEST_IN_STORE,
                    titleRes = R.string.sound_channel_guest_orders_title,
                    subtitleRes = R.string.sound_channel_guest_orders_new_order_subtitle
                ),
                createChannelUiState(
                    id = SoundChannelId.NEW_ORDER_ONLINE,
                    titleRes = R.string.sound_channel_online_title,
                    subtitleRes = R.string.sound_channel_online_subtitle
                )
            )
        ),
        SoundEventSectionUiState(
            titleRes = R.string.sound_event_add_items_title,
            descriptionRes = R.string.sound_event_add_items_desc,
            channels = listOf(
                createChannelUiState(
                    id = SoundChannelId.ADD_ITEMS_IN_STORE_POS,
                    titleRes = R.string.sound_channel_other_in_store_pos_title,
                    subtitleRes = R.string.sound_channel_other_in_store_pos_subtitle
                ),
                createChannelUiState(
                    id = SoundChannelId.ADD_ITEMS_GUEST_IN_STORE,
                    titleRes = R.string.sound_channel_guest_orders_title,
                    subtitleRes = R.string.sound_channel_guest_orders_qr_subtitle
                )
            )
        ),
        SoundEventSectionUiState(
            titleRes = R.string.sound_event_order_ready_title,
            descriptionRes = R.string.sound_event_order_ready_desc,
            channels = listOf(
                createChannelUiState(
                    id = SoundChannelId.ORDER_READY_KDS,
                    titleRes = R.string.sound_channel_kds_order_ready_title,
                    subtitleRes = R.string.sound_channel_kds_order_ready_subtitle
                )
            )
        ),
        SoundEventSectionUiState(
            titleRes = R.string.sound_event_call_waiter_title,
            descriptionRes = R.string.sound_event_call_waiter_desc,
            channels = listOf(
                createChannelUiState(
                    id = SoundChannelId.CALL_WAITER_GUEST_IN_STORE,
                    titleRes = R.string.sound_channel_guest_orders_title,
                    subtitleRes = R.string.sound_channel_guest_orders_qr_subtitle
                )
            )
        )
    )

    /**
     * Runs in viewModelScope and returns at once, so the UI shows the defaults until the coroutine
     * applies the saved model.
     */
    fun loadSettings() {
        viewModelScope.launch {
            val saved = readSavedModelFromPrefs()
            applySavedModel(saved)
        }
    }

    // Falls back to the default channels when nothing is stored or the stored JSON cannot be parsed.
    private suspend fun readSavedModelFromPrefs(): SoundSettingPersistModel {
        // Falls back to "" when the key is missing, which the blank check below treats as "use
        // defaults".
        val raw = CacheStore.getValue(
            Utils.getApp(),
            PREF_KEY_SOUND_SETTING,
            ""
        ) as String
        return if (raw.isBlank()) {
            SoundSettingPersistModel(channels = defaultChannelPersistModels())
        } else {
            runCatching { GsonUtils.fromJson(raw, SoundSettingPersistModel::class.java) }.getOrNull()
                ?: SoundSettingPersistModel(channels = defaultChannelPersistModels())
        }
    }

    /**
     * Writes straight into the existing state holders instead of rebuilding sections, so observers
     * recompose in place.
     */
    private fun applySavedModel(saved: SoundSettingPersistModel) {
        masterEnabled.value = saved.masterEnabled
        volume.value = saved.volume.toFloat()
        val channelSettings = saved.channels.orEmpty()
        // Only channels listed in sections are updated. Stored entries for any other key are
        // ignored.
        sections.forEach { section ->
            section.channels.forEach { channelState ->
                val channelPersist = channelSettings[channelState.id.name]
                    ?: defaultChannelPersistModels()[channelState.id.name]
                    ?: SoundChannelPersistModel()
                channelState.enabled.value = channelPersist.enabled
                // Clamps corrupt or outdated indices. A stored index above
                // SoundOption.entries.lastIndex becomes that last index, and a negative one
                // becomes 0.
                channelState.selectedSoundIndex.value =
                    channelPersist.soundIndex.coerceIn(0, SoundOption.entries.lastIndex)
            }
        }
    }

    /**
     * Called while sections is being initialized, so it can rely only on
     * defaultChannelPersistModels and not on any saved data.
     */
    private fun createChannelUiState(
        id: SoundChannelId,
        titleRes: Int,
        subtitleRes: Int
    ): SoundChannelUiState {
        val defaultSetting = defaultChannelPersistModels()[id.name] ?: SoundChannelPersistModel()
        return SoundChannelUiState(
            id = id,
            titleRes = titleRes,
            subtitleRes = subtitleRes,
            enabled = mutableStateOf(defaultSetting.enabled),
            selectedSoundIndex = mutableStateOf(defaultSetting.soundIndex)
        )
    }

    /**
     * Holds the channel whose preview is playing, or null when none is, so the UI can mark one row
     * as playing.
     */
    val playingChannel = mutableStateOf<SoundChannelId?>(null)

    /**
     * Setting playingChannel before starting playback lets the UI show the playing state
     * immediately. The volume is passed as a whole number, truncated, so 70.9f plays at 70.
     */
    fun playPreview(channelId: SoundChannelId, selectedIndex: Int) {
        val option = SoundOption.fromIndex(selectedIndex)
        playingChannel.value = channelId

        NotificationSoundPlayer.playEffect(option.assetFileName, volume.value.toInt()) {
            // The guard keeps a finished preview from clearing a newer one. For example, if A is
            // previewed and then B starts before A ends, A's callback sees B and leaves it set.
            if (playingChannel.value == channelId) {
                playingChannel.value = null
            }
        }
    }

    override fun onCleared() {
        // Only the UI flag is reset here. Any playback already started by NotificationSoundPlayer
        // is not stopped by this method.
        playingChannel.value = null
        super.onCleared()
    }

    fun saveSettings(context: Context) {
        viewModelScope.launch {
            // Reads the state at the start of the coroutine, so the stored JSON reflects the
            // values shown when saving began.
            val isMasterEnabled = masterEnabled.value
            val volumeValue = volume.value.toInt()
            // Flattens all sections into one map keyed by enum name. This is the same key format
            // applySavedModel looks up.
            val channelsMap = sections
                .flatMap { it.channels }
                .associate { channel ->
                    channel.id.name to SoundChannelPersistModel(
                        enabled = channel.enabled.value,
                        soundIndex = channel.selectedSoundIndex.value
                    )
                }

            val model = SoundSettingPersistModel(
                masterEnabled = isMasterEnabled,
                volume = volumeValue,
                channels = channelsMap
            )
            val json = GsonUtils.toJson(model)
            // The settings are persisted before the player is configured, so the stored values and
            // the applied values come from the same model.
            CacheStore.putValue(context, PREF_KEY_SOUND_SETTING, json)

            applyNativeChannelSettings(model)
            // Emits the live masterEnabled value rather than the isMasterEnabled snapshot.
            SecondaryEventSource.eventFlow.emit(masterEnabled.value)
            ToastUtil.showPlainRes(R.string.common_save_success)
        }
    }

    /**
     * Converts each persisted channel into a NotificationSoundChannelConfig, keeping the map's
     * order. The master flag and volume are read from the live state, not from the model's fields.
     */
    private fun applyNativeChannelSettings(model: SoundSettingPersistModel) {
        val channels = model.channels.orEmpty()
        // A LinkedHashMap keeps the channels in the iteration order of model.channels.
        val configs = linkedMapOf<String, NotificationSoundChannelConfig>()

        channels.forEach { (channelName, channelSetting) ->
            configs[channelName] = NotificationSoundChannelConfig(
                enabled = channelSetting.enabled,
                soundIndex = channelSetting.soundIndex
            )
        }

        NotificationSoundPlayer.configure(
            masterEnabled.value,
            volume.value.toInt(),
            configs
        )
    }
}
