/*
 * Describes one installed package: its name, label, first install time and system-app flag.
 */
package com.brivevia.limit.limitnative

data class PackageDetails (
    val packageName: String,
    val appName: String? = null,
    val firstInstallTime: Long,
    val isSystemApp: Boolean,
)
