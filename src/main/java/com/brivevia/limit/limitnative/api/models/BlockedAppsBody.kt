package com.brivevia.limit.limitnative.api.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// Body data class for the blocked apps request
@JsonClass(generateAdapter = true)
data class BlockedAppsBody(
    @Json(name = "packageNames") val packageNames: List<String>
)
