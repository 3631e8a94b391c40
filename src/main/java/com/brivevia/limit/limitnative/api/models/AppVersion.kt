package com.brivevia.limit.limitnative.api.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// models that come from the API
@JsonClass(generateAdapter = true)
data class AppVersion(
    @Json(name = "package") val packageId: String,
    @Json(name = "versionCode") val versionCode: Int,
    @Json(name = "url") val url: String
)
