/*
 * Builds a PushPort on Android that keeps the application Context, not the caller's.
 */
package dev.pushport.kmp

import android.app.Activity
import android.content.Context

fun createAndroidPushPort(context: Context, activity: () -> Activity?): PushPort =
    PushPort(AndroidDriver(context.applicationContext, activity))
