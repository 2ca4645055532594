package com.alrolio.utilities

import android.os.Bundle
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonSerializer

/**
 * The app's shared Gson. A Bundle is written as a JSON object of its keys and values, so it reads
 * back into a class whose properties carry the same names. Lazy delegates are no data and are left
 * out.
 */
object WixGson {
    val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(Bundle::class.java, JsonSerializer<Bundle> { bundle, _, context ->
            JsonObject().apply { bundle.keySet().forEach { add(it, context.serialize(bundle.get(it))) } }
        })
        .setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes) = f.declaredClass == Lazy::class.java
            override fun shouldSkipClass(clazz: Class<*>) = false
        })
        .create()
}
