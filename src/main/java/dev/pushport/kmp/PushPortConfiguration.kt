/*
 * Holds the app ID, server URL and Apple environment; validate() throws IllegalArgumentException
 * on a malformed ID or URL.
 */
package dev.pushport.kmp

data class PushPortConfiguration(
    val appId: String,
    val serverUrl: String = "https://push-gateway.example",
    val appleEnvironment: AppleEnvironment = AppleEnvironment.PRODUCTION,
) {
    internal fun validate() {
        // Needs lowercase hex in 8-4-4-4-12 groups, so uppercase IDs fail.
        require(Regex("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}").matches(appId)) {
            "Use the canonical App ID from PushPort"
        }
        require(serverUrl.startsWith("https://") && serverUrl.length <= 2048) {
            "Use an HTTPS PushPort server URL"
        }
    }
}
