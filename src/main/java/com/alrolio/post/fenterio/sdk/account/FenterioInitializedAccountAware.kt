/*
 * Exposes the initialized account directly, plus flows that emit the account and its information,
 * both nullable.
 */
package com.alrolio.post.fenterio.sdk.account

import com.fenterio.commerce.ECLAccountInformation
import com.fenterio.commerce.ECLAccountInterface
import kotlinx.coroutines.flow.Flow

interface FenterioInitializedAccountAware {
    val account: ECLAccountInterface

    fun accountFlow(): Flow<ECLAccountInterface?>

    fun accountInformationFlow(): Flow<ECLAccountInformation?>
}
