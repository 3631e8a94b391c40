/*
 * Moshi-generated wrapper that parses the API's appVersions array into AppVersion entries.
 */
package com.brivevia.limit.limitnative.api.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppVersionResponse(
    @Json(name = "appVersions") val appVersions: List<AppVersion>
)
