/*
 * Declares the platform operations PushPort delegates to after its own checks.
 */
package dev.pushport.kmp

internal interface PushPortDriver {
    suspend fun initialize(configuration: PushPortConfiguration)
    fun status(): PushPortStatus
    fun sync()
    suspend fun setSubscribed(value: Boolean)
    suspend fun setLocale(languageTag: String?)
    suspend fun requestPermission()
}
