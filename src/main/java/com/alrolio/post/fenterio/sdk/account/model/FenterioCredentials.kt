package com.alrolio.post.fenterio.sdk.account.model

import com.fenterio.commerce.ECLServerType

/**
 * The credentials of one payment gateway account; the bridge maintenance (BMS) login is common to
 * both gateways.
 */
sealed class FenterioCredentials {
    abstract val bmsUsername: String
    abstract val bmsPassword: String
}

/**
 * Converge account: merchant, user and PIN, and the partner and vendor app that sends them.
 */
data class ConvergeCredentials(
    override val bmsUsername: String,
    override val bmsPassword: String,
    val serverType: ECLServerType,
    val merchantId: String,
    val userId: String,
    val pin: String,
    val partnerAppId: String,
    val vendorId: String,
    val vendorAppName: String,
    val vendorAppVersion: String,
) : FenterioCredentials()

/**
 * Unified Gateway account: userId is the merchant alias and userPassword its secret key.
 */
data class UnifiedGatewayCredentials(
    override val bmsUsername: String,
    override val bmsPassword: String,
    val serverType: ECLServerType?,
    val userId: String,
    val userPassword: String,
    val terminalId: String,
    val accountId: String,
    val processorAccount: String,
    val vendorAppName: String,
    val vendorAppVersion: String,
) : FenterioCredentials()
