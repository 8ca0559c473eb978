package config

/**
 * Which set of API hosts the app talks to. Default is the one that app.network2.NetworkConfig
 * chooses for the build. The companion holds what the login screens draw for it.
 */
enum class ApiHosts {
    Default;

    companion object {
        /** ARGB mask laid over the login background picture. */
        const val backgroundMaskColor = 0x998BAE66

        /** ARGB mask laid over the picture in the login card's left panel. */
        const val panelMaskColor = 0xCC193906

        /** Whether the login screens link the user agreement and the privacy policy. */
        const val showAgreement = true
    }
}
