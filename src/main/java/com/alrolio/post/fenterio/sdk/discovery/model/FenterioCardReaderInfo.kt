/*
 * Holds a card reader's model, name, firmware version and serial number as plain strings.
 */
package com.alrolio.post.fenterio.sdk.discovery.model

data class FenterioCardReaderInfo(
        val model: String,
        val name: String,
        val firmwareVersion: String,
        val serialNumber: String,
)
