package com.brivevia.limit.limitnative.api.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// Data class for the blocked apps response
@JsonClass(generateAdapter = true)
data class BlockedAppsResponse(
    @Json(name = "blockedApps") val blockedApps: List<App>,
)
