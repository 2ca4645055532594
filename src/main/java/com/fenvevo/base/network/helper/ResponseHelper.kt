/*
 * Turns a Retrofit Response into an ApiResponse: a successful response with a body becomes
 * Success, and anything else becomes Error, with a message taken from the error body's JSON or a
 * fixed fallback.
 */
package com.fenvevo.base.network.helper

import com.fenvevo.base.network.model.ApiResponse
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

@Throws(IOException::class)
fun <T> Response<T>.getErrorFromResponse(): ApiResponse.Error<T> =
    errorBody()?.run {
        try {
            // string() reads the whole error body and can throw IOException. A body that is not
            // JSON, or that lacks a "message" key, raises JSONException and gets the
            // parsing-failure message instead.
            ApiResponse.Error<T>(JSONObject(string()).getString("message"))
        } catch (exception: JSONException) {
            ApiResponse.Error<T>("Parsing server error response failed")
        }
    } ?: ApiResponse.Error("Server returned invalid error response.")

@Throws(IOException::class)
fun <T> Response<T>.getResponseFromBody(
    errorMessageClass: String?,
): ApiResponse<T> =
    if (isSuccessful) {
        with(body()) {
            // A successful response with no body, such as a 204, becomes an Error. A null
            // errorMessageClass is printed as the word "null" in the message.
            if (this != null) ApiResponse.Success(this) else ApiResponse.Error("Server returned a malformed $errorMessageClass response")
        }
    } else {
        getErrorFromResponse()
    }
