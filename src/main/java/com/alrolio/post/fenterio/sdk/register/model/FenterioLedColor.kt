/*
 * The four LED colours a card reader can show while pairing.
 */
package com.alrolio.post.fenterio.sdk.register.model

enum class FenterioLedColor { BLUE, ORANGE, GREEN, RED }
