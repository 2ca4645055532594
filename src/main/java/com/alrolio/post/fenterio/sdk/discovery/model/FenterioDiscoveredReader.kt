package com.alrolio.post.fenterio.sdk.discovery.model

/**
 * A card reader found by discovery; its name is what the SDK selects it by.
 */
data class FenterioDiscoveredReader(val name: String)
