package com.alrolio.utilities

import android.os.Bundle
import com.alrolio.notifications.storage.models.WixNotificationPayload
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonObject
import com.google.gson.JsonSerializer

/**
 * The app's shared Gson. A Bundle is written as a JSON object of its keys and values, so it reads
 * back into a class whose properties carry the same names. Lazy delegates are no data and are left
 * out. A payload is read into a copy of the empty one, so keys it lacks stay empty and its lazy
 * description is set up.
 */
object WixGson {
    val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(Bundle::class.java, JsonSerializer<Bundle> { bundle, _, context ->
            JsonObject().apply { bundle.keySet().forEach { add(it, context.serialize(bundle.get(it))) } }
        })
        .registerTypeAdapter(WixNotificationPayload::class.java, InstanceCreator { WixNotificationPayload.EMPTY_INVALID_PAYLOAD.copy() })
        .setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes) = f.declaredClass == Lazy::class.java
            override fun shouldSkipClass(clazz: Class<*>) = false
        })
        .create()
}
