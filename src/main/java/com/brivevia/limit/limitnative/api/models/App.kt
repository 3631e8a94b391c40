package com.brivevia.limit.limitnative.api.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// Represents a single app (just the packageName) from the API
@JsonClass(generateAdapter = true)
data class App(
    @Json(name = "packageName") val packageName: String,
)
