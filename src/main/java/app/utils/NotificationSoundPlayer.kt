/*
 * Plays notification tones from the app's assets. Channel sounds go through one reusable
 * MediaPlayer, and one-shot effects use a separate player that is thrown away after each use. The
 * master switch, the 0–100 volume and the channel-to-sound map come from configure, applyConfig or
 * the cached JSON read by loadSettings. They are kept in volatile fields shared by callers and the
 * background scope. playChannel finds the channel's config and passes its asset to playAsset,
 * which either replays the prepared asset or prepares it in the background and then starts it on
 * the main thread.
 */
package app.utils

import android.media.MediaPlayer
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.utils.NotificationSoundChannelConfig
import com.fensaren.module_common.utils.NotificationSoundConfig
import com.fensaren.module_common.utils.SoundChannelId
import com.fensaren.project_common.cache.CacheStore
import soundconfig.DefaultSoundChannels
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 提示音播放器：支持主开关、总音量，以及通知通道->资源映射。
 */
object NotificationSoundPlayer {
    private var player: MediaPlayer? = null
    private var effectPlayer: MediaPlayer? = null
    private var effectOnFinish: (() -> Unit)? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later plays still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * prepared and currentAsset together describe what player holds, and both must match before
     * the player is reused.
     */
    @Volatile private var prepared = false
    @Volatile private var busy = false
    @Volatile private var currentAsset: String? = null
    @Volatile private var enabled = true
    /**
     * applyConfig keeps this within 0–100, and it becomes a 0.0–1.0 gain when applied, so 70 gives
     * 0.7.
     */
    @Volatile private var volume: Int = 70 // 0-100
    /**
     * This starts from the defaults, so channel lookups succeed before any settings are loaded.
     */
    @Volatile private var channelConfigs: Map<String, NotificationSoundChannelConfig> = DefaultSoundChannels.defaults()

    private fun onPlayerError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Returning true marks the error as handled, and clearing prepared makes the next
        // playAsset rebuild the player instead of restarting it.
        prepared = false
        return true
    }

    private fun onEffectCompletion(mp: MediaPlayer, onFinish: (() -> Unit)?, m: MediaPlayer) {
        mp.release()
        // The field is cleared only if a newer effect has not replaced this player.
        if (effectPlayer === mp) {
            effectPlayer = null
            effectOnFinish = null
        }
        if (onFinish != null) {
            // onFinish always runs on the main dispatcher.
            scope.launch(Dispatchers.Main) { onFinish() }
        }
    }

    /**
     * @param masterEnabled 主开关
     * @param volumeLevel 0-100
     * @param channels 通道映射（key为通道名，value为ChannelConfig）
     */
    fun configure(
        masterEnabled: Boolean,
        volumeLevel: Int,
        channels: Map<String, NotificationSoundChannelConfig> = this.channelConfigs
    ) {
        // An empty map would leave no channels at all, so the defaults are used instead.
        val snapshot = if (channels.isEmpty()) DefaultSoundChannels.defaults() else channels
        applyConfig(NotificationSoundConfig(masterEnabled, volumeLevel, snapshot))
    }

    fun applyConfig(config: NotificationSoundConfig) {
        enabled = config.masterEnabled
        volume = config.volume.coerceIn(0, 100)
        // A null map and null entries are dropped. The remaining entries override defaults with
        // the same key, so defaults {A, B} plus saved {B'} give {A, B'}.
        val newMap = (config.channels ?: emptyMap())
            .mapNotNull { (k, v) -> if (v != null) k to v else null }
            .toMap()
        channelConfigs = if (newMap.isEmpty()) DefaultSoundChannels.defaults() else DefaultSoundChannels.defaults() + newMap
        applyVolume()
    }

    private fun applyVolume() {
        // Only the main player is adjusted here; an effect player takes its gain when it is
        // created.
        val gain = volume.coerceIn(0, 100) / 100f
        runCatching { player?.setVolume(gain, gain) }
    }

    fun getVolume(): Int = volume

    /** 加载音效设置后预加载默认提示音 sound_1.mp3（不检查主开关，也不开始播放） */
    fun playDefaultSound() {
        scope.launch {
            // 确保音量/开关配置已从缓存加载
            loadSettings()
            // This runs after loadSettings in the same coroutine, so the prepared player gets the
            // saved volume.
            loadAndPrepare("sound_1.mp3")
        }
    }

    /**
     * 从缓存加载音效设置，确保本地 volume/enabled/channelConfigs 与保存的值一致。
     */
    suspend fun loadSettings() {
        val application = Utils.getApp()
        val json = CacheStore.get(
            application,
            "preference_key_sound_setting",
            ""
        )
        if (json.isNotBlank()) {
            // A parse error is swallowed, so a corrupt cache falls back to the defaults instead of
            // throwing.
            val cfg = runCatching { GsonUtils.fromJson(json, NotificationSoundConfig::class.java) }.getOrNull()
            if (cfg != null) {
                applyConfig(cfg)
                return
            }
        }
        // 没有缓存或解析失败，回落到默认
        applyConfig(NotificationSoundConfig(channels = DefaultSoundChannels.defaults()))
    }

    fun playAsset(assetFileName: String) {
        if (!enabled) return
        // Resolving first means the name compared with currentAsset uses the same fallback that
        // loadAndPrepare stores.
        val target = resolveAssetName(assetFileName)
        // 如果已准备且同一资源，直接重播
        if (prepared && currentAsset == target && player != null) {
            restart()
            return
        }

        scope.launch {
            loadAndPrepare(target)
            // enabled is checked again because the switch may have been turned off during
            // preparation; restart does nothing if preparation failed.
            withContext(Dispatchers.Main) {
                // 等待 prepare 完成后再播放（prepared 会由 loadAndPrepare 内部设置）
                if (enabled) {
                    restart()
                }
            }
        }
    }

    fun playChannel(channelId: SoundChannelId) {
        if (!enabled) return
        // Falls back to the channel's default entry, and does nothing if neither map has one.
        val cfg = channelConfigs[channelId.name] ?: DefaultSoundChannels.defaults()[channelId.name] ?: return
        if (!cfg.enabled) return
        playAsset(DefaultSoundChannels.assetFileName(cfg.soundIndex))
    }

    @Synchronized
    private fun loadAndPrepare(assetFileName: String) {
        if (busy) return
        // Skips the rebuild when the same asset is already prepared.
        if (prepared && currentAsset == assetFileName && player != null) return
        busy = true
        runCatching {
            player?.release()
            player = MediaPlayer()
            // These are cleared before loading, so a failure partway through leaves no stale
            // match.
            prepared = false
            currentAsset = null
            val safeName = resolveAssetName(assetFileName)
            Utils.getApp().assets.openFd(safeName).use { afd ->
                player?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            }
            player?.prepare()
            // Applied after prepare so the new player uses the current volume.
            applyVolume()
            player?.setOnErrorListener { mp, what, extra -> onPlayerError(mp, what, extra) }
            prepared = true
            currentAsset = safeName
        }.onFailure {
            prepared = false
            currentAsset = null
        }
        busy = false
    }

    /**
     * 播放短音效并自动回收，带完成回调。
     */
    fun playEffect(assetFileName: String, volumeOverride: Int?, onFinish: (() -> Unit)?) {
        runCatching {
            // 停掉上一次效果音，避免叠加
            val previousFinish = effectOnFinish
            effectOnFinish = null
            effectPlayer?.release()
            previousFinish?.let { scope.launch(Dispatchers.Main) { it() } }
            val safeName = resolveAssetName(assetFileName)
            // volumeOverride applies to this effect only and is clamped, so 150 gives a gain of
            // 1.0.
            val gain = (volumeOverride ?: volume).coerceIn(0, 100) / 100f
            val mp = MediaPlayer()
            val afd = Utils.getApp().assets.openFd(safeName)
            mp.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            mp.setVolume(gain, gain)
            mp.prepare()
            mp.setOnCompletionListener { m -> onEffectCompletion(mp, onFinish, m) }
            mp.start()
            // Assigned after start so that onEffectCompletion can compare by identity.
            effectPlayer = mp
            effectOnFinish = onFinish
        }.onFailure {
            // 出错也要回调
            onFinish?.let { scope.launch(Dispatchers.Main) { it() } }
        }
    }

    fun release() {
        // Errors are ignored, and the fields are reset regardless, so the next play builds a fresh
        // player.
        runCatching { player?.release() }
        player = null
        prepared = false
        busy = false
        currentAsset = null
        runCatching { effectPlayer?.release() }
        effectPlayer = null
    }

    /**
     * 确保 assets 下存在指定资源，否则回落到 sound_1.mp3。
     */
    private fun resolveAssetName(assetFileName: String): String {
        return runCatching {
            // Opening and closing the descriptor only tests that the asset can be opened; any
            // failure returns the fallback name.
            Utils.getApp().assets.openFd(assetFileName).use { }
            assetFileName
        }.getOrElse { "sound_1.mp3" }
    }

    private fun restart() {
        val p = player ?: return
        if (!prepared) return
        runCatching {
            // The volume is applied again so that any change made since preparation takes effect.
            applyVolume()
            p.seekTo(0)
            p.start()
        }
    }
}
