/*
 * Parses a JSON status string into PushPortStatus and skips keys the type lacks.
 */
package dev.pushport.kmp

import kotlinx.serialization.json.Json

public object BridgeStatus {
    private val json = Json { ignoreUnknownKeys = true }
    public fun decode(value: String): PushPortStatus = json.decodeFromString(value)
}
