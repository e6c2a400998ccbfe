package dev.pushport.kmp

import kotlinx.serialization.Serializable

/**
 * On-device status snapshot of the PushPort SDK.
 */
@Serializable
data class PushPortStatus(
    val configured: Boolean = false,
    val installationId: String? = null,
    val subscribed: Boolean = true,
    val hasToken: Boolean = false,
    val notificationsEnabled: Boolean = false,
    val locale: String? = null,
    /** Time of the last successful sync. Null until the first sync. */
    val lastSyncedAt: Long? = null,
    /** Error from the last failed sync, or null. */
    val syncError: String? = null,
)
