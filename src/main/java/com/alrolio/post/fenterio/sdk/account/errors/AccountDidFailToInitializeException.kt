/*
 * Runtime exception for a failed account initialization; its optional description becomes the
 * message.
 */
package com.alrolio.post.fenterio.sdk.account.errors

class AccountDidFailToInitializeException(description: String?): RuntimeException(description)
