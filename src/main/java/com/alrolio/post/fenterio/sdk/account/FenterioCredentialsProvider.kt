/*
 * Declares a suspending source of Fenterio credentials that may return null.
 */
package com.alrolio.post.fenterio.sdk.account

import com.alrolio.post.fenterio.sdk.account.model.FenterioCredentials

interface FenterioCredentialsProvider {
    suspend fun getCredentials(): FenterioCredentials?
}
