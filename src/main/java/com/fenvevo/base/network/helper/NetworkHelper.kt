/*
 * Maps an exception to an ApiResponse.Error: timeouts, unknown hosts and refused connections get a
 * server-connection message, and every other exception gets a generic one.
 */
package com.fenvevo.base.network.helper

import com.fenvevo.base.network.model.ApiResponse
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun <T> handleUnexpectedError(ex: Exception): ApiResponse.Error<T> {
    return when (ex) {
        is SocketTimeoutException,
        is UnknownHostException,
        is ConnectException -> ApiResponse.Error("Error connecting with the server")
        else -> ApiResponse.Error("Unknown error")
    }
}
