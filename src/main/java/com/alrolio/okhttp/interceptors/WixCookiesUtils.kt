package com.alrolio.okhttp.interceptors

/**
 * The value of the cookie called name in a cookie string such as "a=1; b=2", or null when it is
 * missing or the string is null.
 */
fun String?.findCookie(name: String): String? =
    this?.split(";")?.map { it.trim() }?.firstOrNull { it.startsWith("$name=") }?.substringAfter("=")
