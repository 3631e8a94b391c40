package com.brivevia.limit

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent

import com.brivevia.limit.limitnative.DevicePolicyManagerUtils

/**
 * The app's device admin component. Once enabled, it locks the device's settings down.
 */
class DeviceOwnerReceiver : DeviceAdminReceiver() {
    override fun onEnabled(context: Context, intent: Intent) {
        super.onEnabled(context, intent)
        DevicePolicyManagerUtils(context).lockDownDevice()
    }
}
