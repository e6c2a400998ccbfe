/*
 * Tests the Android PushPort built by createAndroidPushPort under Robolectric, using a real
 * Activity as both the context and the source of the current activity. Each test drives suspend
 * calls through runBlocking, then checks the port's status(), the activity's recorded permission
 * requests or a thrown exception. One group covers the normal jobs, and the other covers the
 * rules: validation, binding to one configuration, retry after failure, and the need to initialize
 * first.
 */
package dev.pushport.kmp

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushPortTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own activity and port.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The lambda is the current-activity provider; requestPermissionNeedsAnActiveActivity swaps it
     * for one that can return null.
     */
    private val pushPort = createAndroidPushPort(activity) { activity }
    private val configuration = PushPortConfiguration("123e4567-e89b-42d3-a456-426614174000")

    /**
     * Returns the same pushPort, so chained calls and later status() reads hit the initialized
     * instance.
     */
    private fun initialized() = pushPort.also { runBlocking { it.initialize(configuration) } }
    /**
     * The lambda is noinline because it is captured inside runBlocking within assertThrows;
     * reified T supplies the expected exception class.
     */
    private inline fun <reified T : Throwable> fails(noinline call: suspend () -> Unit) =
        assertThrows(T::class.java) { runBlocking { call() } }

    // One test a job, through createAndroidPushPort and the SDK stand-in.

    @Test fun initializeReportsConfiguredWithInstallationAndToken() {
        val status = initialized().status()
        assertTrue(status.configured && status.hasToken)
        assertNotNull(status.installationId)
    }
    @Test fun statusBeforeInitializeIsUnconfiguredAndSubscribed() {
        assertFalse(pushPort.status().configured)
        assertTrue(pushPort.status().subscribed)
    }
    @Test fun syncRecordsTime() { initialized().sync(); assertNotNull(pushPort.status().lastSyncedAt) }
    @Test fun unsubscribe() = runBlocking { initialized().setSubscribed(false); assertFalse(pushPort.status().subscribed) }
    @Test fun setLocale() = runBlocking { initialized().setLocale("de-DE"); assertEquals("de-DE", pushPort.status().locale) }
    @Test fun requestPermissionAsksTheActivity() = runBlocking {
        initialized().requestPermission()
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // notificationsEnabled follows the live grant state. It flips once the permission is
        // granted, with no further port call.
        assertFalse(pushPort.status().notificationsEnabled)
        shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        assertTrue(pushPort.status().notificationsEnabled)
    }
    /**
     * Positional fields follow the JSON order, and the unknown "extra" key must not break
     * decoding.
     */
    @Test fun decodeIgnoresUnknownFields() = assertEquals(
        PushPortStatus(true, "i1", false, true, true, "de-DE", 5, "timeout"),
        BridgeStatus.decode("""{"configured":true,"installationId":"i1","subscribed":false,"hasToken":true,
            "notificationsEnabled":true,"locale":"de-DE","lastSyncedAt":5,"syncError":"timeout","extra":[1]}"""),
    )

    // The rules the jobs rest on.

    @Test fun configurationRefusesUppercaseAppIdAndPlainHttp() {
        fails<IllegalArgumentException> { pushPort.initialize(configuration.copy(appId = configuration.appId.uppercase())) }
        fails<IllegalArgumentException> { pushPort.initialize(configuration.copy(serverUrl = "http://push.example")) }
        // A rejected configuration leaves the port unconfigured.
        assertFalse(pushPort.status().configured)
    }
    @Test fun bindingAllowsOnlyAnEqualConfiguration() {
        // Re-initializing with an equal copy is accepted, while a differing appleEnvironment is
        // refused.
        runBlocking { initialized().initialize(configuration.copy()) }
        fails<IllegalArgumentException> { pushPort.initialize(configuration.copy(appleEnvironment = AppleEnvironment.SANDBOX)) }
    }
    @Test fun failedInitializeCanBeRetried() = runBlocking {
        val real = AndroidDriver(activity) { activity }
        var failing = true
        // Kotlin delegation forwards every driver member except initialize to the real driver.
        val port = PushPort(object : PushPortDriver by real {
            override suspend fun initialize(configuration: PushPortConfiguration) {
                // The flag is cleared before error() throws IllegalStateException, so only the
                // first call fails.
                if (failing) { failing = false; error("driver failed") }
                real.initialize(configuration)
            }
        })
        fails<IllegalStateException> { port.initialize(configuration) }
        // A different configuration is accepted here, so the failed attempt did not bind the port.
        port.initialize(configuration.copy(appleEnvironment = AppleEnvironment.SANDBOX))
        assertTrue(port.status().configured)
    }
    @Test fun everyCallButStatusNeedsInitialize() {
        fails<IllegalStateException> { pushPort.sync() }
        fails<IllegalStateException> { pushPort.setSubscribed(false) }
        fails<IllegalStateException> { pushPort.setLocale(null) }
        fails<IllegalStateException> { pushPort.requestPermission() }
    }
    @Test fun localeRefusesMalformedTagsAndNullClears() = runBlocking {
        initialized().setLocale("de-DE")
        for (tag in listOf("und", "d", "de_DE")) fails<IllegalArgumentException> { pushPort.setLocale(tag) }
        pushPort.setLocale(null)
        assertNull(pushPort.status().locale)
    }
    @Test fun requestPermissionNeedsAnActiveActivity() = runBlocking {
        var current: Activity? = null
        val port = createAndroidPushPort(activity) { current }
        port.initialize(configuration)
        fails<IllegalStateException> { port.requestPermission() }
        // Finishing the activity makes it present but inactive, and that case is refused too.
        current = activity.apply { finish() }
        fails<IllegalStateException> { port.requestPermission() }
        // Neither refusal reached the activity.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }
    @Test fun decodeRefusesMalformedJson() { fails<SerializationException> { BridgeStatus.decode("{\"configured\":") } }
}
