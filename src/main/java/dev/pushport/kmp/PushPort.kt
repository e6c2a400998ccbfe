/*
 * Wraps a platform driver. A mutex binds one configuration during initialization, and every call
 * except status fails until a configuration is stored.
 */
package dev.pushport.kmp

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

public class PushPort internal constructor(private val driver: PushPortDriver) {
    private var configuration: PushPortConfiguration? = null
    private val initialization = Mutex()

    /**
     * Validation runs before the binding check. Repeating an equal configuration calls the driver
     * again. The configuration is stored only after the driver returns, so a failed init leaves
     * the object unbound.
     */
    public suspend fun initialize(configuration: PushPortConfiguration) = initialization.withLock {
        configuration.validate()
        require(this.configuration == null || this.configuration == configuration) { "PushPort is already bound to another configuration" }
        driver.initialize(configuration)
        this.configuration = configuration
    }
    public fun status(): PushPortStatus = driver.status()
    public fun sync() { requireInitialized(); driver.sync() }
    public suspend fun setSubscribed(value: Boolean) { requireInitialized(); driver.setSubscribed(value) }
    public suspend fun setLocale(languageTag: String?) {
        requireInitialized()
        // Accepts null or up to 100 chars: 2–8 letters, then hyphenated 1–8 alphanumeric subtags.
        // For example, de-DE passes, while d-DE and UND fail.
        val valid = languageTag == null || (languageTag.length <= 100 &&
            languageTag.lowercase() != "und" && Regex("[A-Za-z]{2,8}(-[A-Za-z0-9]{1,8})*").matches(languageTag))
        require(valid) { "Use a BCP-47 locale such as de-DE" }
        driver.setLocale(languageTag)
    }
    public suspend fun requestPermission() {
        requireInitialized()
        driver.requestPermission()
    }
    private fun requireInitialized() = check(configuration != null) { "Initialize PushPort first" }
}
