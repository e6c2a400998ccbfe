// Stand-in for the PushPort Android SDK, which is served nowhere. It keeps the installation's state in the
// app's SharedPreferences. The push-token service and the push server can't be reached here: init gives the
// installation a random token once, and sync only records its time.
package dev.pushport.sdk

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import java.util.UUID

class PushPortConfig(val appId: String, val serverUrl: String)

class Status(
    val configured: Boolean, val installationId: String?, val subscribed: Boolean, val fcmToken: String?,
    val notificationsEnabled: Boolean, val locale: String?, val lastSyncedAt: Long?, val syncError: String?,
)

object PushPort {
    private fun prefs(context: Context) = context.getSharedPreferences("dev.pushport.sdk", Context.MODE_PRIVATE)

    fun init(context: Context, config: PushPortConfig) = prefs(context).run {
        edit().putString("appId", config.appId).putString("serverUrl", config.serverUrl)
            .putString("installationId", getString("installationId", null) ?: UUID.randomUUID().toString())
            .putString("fcmToken", getString("fcmToken", null) ?: UUID.randomUUID().toString()).apply()
    }
    fun status(context: Context) = prefs(context).run {
        Status(contains("appId"), getString("installationId", null), getBoolean("subscribed", true), getString("fcmToken", null),
            context.checkSelfPermission(POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED, getString("locale", null),
            if (contains("lastSyncedAt")) getLong("lastSyncedAt", 0) else null, null)
    }
    fun sync(context: Context) = prefs(context).edit().putLong("lastSyncedAt", System.currentTimeMillis()).apply()
    fun setSubscribed(context: Context, value: Boolean) = prefs(context).edit().putBoolean("subscribed", value).apply()
    fun setLocale(context: Context, languageTag: String?) = prefs(context).edit().putString("locale", languageTag).apply()
    fun requestNotificationPermission(activity: Activity) = activity.requestPermissions(arrayOf(POST_NOTIFICATIONS), 0)
}
