/*
 * Runtime exception for failed account-information retrieval; its optional description becomes the
 * message.
 */
package com.alrolio.post.fenterio.sdk.account.errors

class AccountInformationRetrievalDidFailException(description: String?): RuntimeException(description)
