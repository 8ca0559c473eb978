package config

/**
 * Which set of API hosts the app talks to. Default is the one that app.network2.NetworkConfig
 * chooses for the build.
 */
enum class ApiHosts {
    Default,
}
