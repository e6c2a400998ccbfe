/*
 * Adapts the shared driver contract to the Android SDK. Each call passes the stored Context, and a
 * foreground Activity is looked up only when permission must be requested.
 */
package dev.pushport.kmp

import android.app.Activity
import android.content.Context
import dev.pushport.sdk.PushPortConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dev.pushport.sdk.PushPort as SdkPushPort

internal class AndroidDriver(private val context: Context, private val activity: () -> Activity?) : PushPortDriver {
    override suspend fun initialize(configuration: PushPortConfiguration) {
        SdkPushPort.init(context, PushPortConfig(configuration.appId, configuration.serverUrl))
    }
    override fun status(): PushPortStatus =
        SdkPushPort.status(context).run { PushPortStatus(configured, installationId, subscribed, fcmToken != null, notificationsEnabled, locale, lastSyncedAt, syncError) }
    override fun sync() = SdkPushPort.sync(context)
    override suspend fun setSubscribed(value: Boolean) = SdkPushPort.setSubscribed(context, value)
    override suspend fun setLocale(languageTag: String?) = SdkPushPort.setLocale(context, languageTag)
    /**
     * Switches to the main dispatcher (immediately if already on it) because the Activity is read
     * and used there; a missing, finishing or destroyed Activity throws IllegalStateException.
     */
    override suspend fun requestPermission() = withContext(Dispatchers.Main.immediate) {
        val current = activity() ?: error("A foreground Activity is required to request notification permission")
        check(!current.isFinishing && !current.isDestroyed) { "The Activity is no longer active" }
        SdkPushPort.requestNotificationPermission(current)
    }
}
