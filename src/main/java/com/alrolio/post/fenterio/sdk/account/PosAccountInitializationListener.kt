/*
 * Callback contract for account setup, with separate success and failure methods for
 * initialization and for account-information retrieval. Every argument is nullable.
 */
package com.alrolio.post.fenterio.sdk.account

import com.fenterio.commerce.ECCError
import com.fenterio.commerce.ECLAccountInformation
import com.fenterio.commerce.ECLAccountInterface

interface PosAccountInitializationListener {
    fun accountDidInitialize(account: ECLAccountInterface?)

    fun accountInformationRetrievalDidSucceed(account: ECLAccountInterface?, accountInformation: ECLAccountInformation?)

    fun accountInformationRetrievalDidFail(account: ECLAccountInterface?, error: ECCError?)

    fun accountDidFailToInitialize(account: ECLAccountInterface?, error: ECCError?)
}
