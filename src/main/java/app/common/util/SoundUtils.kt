/*
 * Plays a money.mp3 clip from assets and then reads text aloud with TextToSpeech. The companion
 * holds the shared state: one MediaPlayer, the prepared and loading flags, a lazily created speech
 * engine, and a voice flag loaded from the preference store. playVoiceBroadcast calls prepare,
 * starts the clip only once moneyPrepared is true, and speaks the text when the clip completes.
 * speak can also be called on its own, without the clip.
 */
package app.common.util

import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LanguageUtils
import preference.PreferenceStore

class SoundUtils {
    companion object {
        private var textToSpeech: TextToSpeech? = null
        private var moneyPrepared = false // money.mp3 是否已准备好
        private var moneyLoading = false // 记录目前是不是正在读取，防止重复加载
        private val mediaPlayer = MediaPlayer() // 创建 MediaPlayer 实例

        private var voiceEnabled = true

        fun prepare() {
            loadMoneySound()  //预先加载需要播放的Money.mp3，这个播放完成再去播放第二个
            initTextToSpeech()
        }

        // 从 assets 加载 money.mp3 并准备播放
        private fun loadMoneySound() {
            // moneyLoading is set and never cleared, so the data source is set on the shared
            // player at most once.
            if (moneyPrepared || moneyLoading) return
            moneyLoading = true

            val application = Utils.getApp()
            // Any failure while opening or preparing the file is swallowed here, and moneyPrepared
            // stays false.
            runCatching {
                application
                    .assets
                    .openFd("money.mp3")
                    .use {
                        mediaPlayer.setDataSource(
                            it.fileDescriptor,
                            it.startOffset,
                            it.length
                        )
                    }
                mediaPlayer.prepare()

                mediaPlayer.setOnPreparedListener { player ->
                    moneyPrepared = true
                    // MediaPlayer is prepared, you can start playing audio
                }

            }
        }

        private fun initTextToSpeech() {

            if (textToSpeech == null) {
                // Engine creation is asynchronous; pitch, rate and language are set only after the
                // engine reports SUCCESS.
                textToSpeech = TextToSpeech(Utils.getApp()) { status ->
                    // 初始化成功后设置音调、语速和语言
                    if (status == TextToSpeech.SUCCESS) {
                        textToSpeech!!.setPitch(1.0f)
                        textToSpeech!!.setSpeechRate(0.5f)   // 设置语速
                        val locale =LanguageUtils.getAppliedLanguage()
                        textToSpeech!!.setLanguage(locale)
                    }
                }
            }
        }

        suspend fun initVoiceBroadcastOpenStatus(){
            voiceEnabled = PreferenceStore.get(Utils.getApp(), "preference_key_voice_broadcast", true)
        }

        fun playVoiceBroadcast(text: String) {
            if (!voiceEnabled) {
                return
            }

            prepare()
            // While the clip is not prepared, this call plays nothing, and the text is not spoken
            // either.
            if (moneyPrepared) {
                mediaPlayer.start()

                mediaPlayer.setOnErrorListener { mp, what, extra ->
                    // 处理播放错误
                    true
                }
                // Each call replaces the previous listener, so the clip's completion speaks the
                // most recently passed text.
                mediaPlayer.setOnCompletionListener { player ->
                    // 播放完成后朗读文本
                    speak(text)
                }
            }
        }

        fun speak(text: String) {
            if (!voiceEnabled) {
                return
            }

            initTextToSpeech() // 未初始化时创建

            // QUEUE_FLUSH drops any speech still queued or playing, so the newest text interrupts
            // older text.
            textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "")
        }
    }
}
