/*
 * Lists the Apple push environments a configuration can select.
 */
package dev.pushport.kmp

enum class AppleEnvironment { SANDBOX, PRODUCTION }
