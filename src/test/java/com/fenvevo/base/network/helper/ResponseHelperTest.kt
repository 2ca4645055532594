/*
 * Checks the Retrofit extension getResponseFromBody and handleUnexpectedError. A body becomes
 * success data. A null body or an unparseable error body becomes a fixed message. A JSON error
 * body yields its message field, and exceptions map to messages by type. The name passed in, here
 * Receipt, appears in the malformed-body message.
 */
package com.fenvevo.base.network.helper

import com.fenvevo.base.network.model.ApiResponse
import java.net.ConnectException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response

class ResponseHelperTest {

    /**
     * The cast is unchecked, so a success result fails the test with a ClassCastException.
     */
    private fun errorMessage(response: ApiResponse<String>) = (response as ApiResponse.Error).message

    @Test
    fun apiResponseBecomesSuccessOrError() {
        assertEquals("receipt", Response.success("receipt").getResponseFromBody("Receipt").dataOrNull())
        assertEquals(
            "Server returned a malformed Receipt response",
            errorMessage(Response.success<String>(null).getResponseFromBody("Receipt")),
        )
        assertEquals(
            "Card declined",
            errorMessage(Response.error<String>(402, """{"message":"Card declined"}""".toResponseBody()).getResponseFromBody("Receipt")),
        )
        assertEquals(
            "Parsing server error response failed",
            errorMessage(Response.error<String>(500, "<html/>".toResponseBody()).getResponseFromBody("Receipt")),
        )
        assertEquals("Error connecting with the server", handleUnexpectedError<String>(ConnectException()).message)
        assertEquals("Unknown error", handleUnexpectedError<String>(IllegalStateException()).message)
    }
}
