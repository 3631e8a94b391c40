/*
 * Calls LimitNative's functions as JavaScript would, through JavaScriptSide's Expo registry, and
 * checks the key-value content provider directly. The first test goes from before to after device
 * ownership: owner checks, installed packages, secure key values, suspension, an async call and
 * finally removing ownership.
 */
package com.brivevia.limit

import android.database.Cursor
import android.net.Uri
import com.brivevia.limit.limitnative.reactnativecomms.KeyValueContentProviderClient
import expo.modules.kotlin.Promise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LimitNativeTest : AppTest() {
    /**
     * Lazy, so the registry is built inside a test after startHost has run.
     */
    private val javaScript by lazy { JavaScriptSide(app) }

    @Test
    fun everyFunctionIsReachedThroughExpoModuleRegistry() {
        val module = javaScript.limitNative
        fun call(name: String, vararg args: Any?) = module.callSync(name, arrayOf(*args))

        assertEquals("Sup", call("hello"))
        assertEquals(Math.PI, module.definition.constantsProvider()["PI"])
        assertEquals(false, call("isDeviceOwner"))
        makeOwner()
        install("app.blocked")
        blocked = setOf("app.blocked")
        assertEquals(true, call("isDeviceOwner"))
        @Suppress("UNCHECKED_CAST")
        val packages = call("getInstalledPackages") as List<Map<String, Any?>>
        assertEquals(setOf("packageName", "appName", "firstInstallTime", "isSystemApp"), packages.first { it["packageName"] == "app.blocked" }.keys)

        call("setSecureKeyValue", "color", "blue")
        assertEquals("blue", call("getSecureKeyValue", "color"))
        call("deleteSecureKeyValue", "color")
        assertNull(call("getSecureKeyValue", "color"))

        // Uses the blocked set and the token from startHost through the test server, and runs in
        // the background, hence the await.
        call("setPackagesSuspended")
        await("blocked app suspended") { suspended("app.blocked") }

        var resolved = false
        // setValueAsync answers through a Promise; a reject becomes an AssertionError carrying its
        // message.
        module.call("setValueAsync", arrayOf("value"), object : Promise {
            override fun resolve(value: Any?) { resolved = true }
            override fun reject(code: String, message: String?, cause: Throwable?) = throw AssertionError(message, cause)
        })
        await("setValueAsync resolved") { resolved }

        call("removeDeviceOwner")
        assertFalse(dpm.isDeviceOwnerApp(app.packageName))
    }

    @Test
    fun keyValueProviderWritesReadsListsAndDeletes() {
        val client = KeyValueContentProviderClient(app)
        client.writeValue("first", "1")
        client.writeValue("second", "2")
        // A second write to the same key replaces the value, so both the read and the listing give
        // 3.
        client.writeValue("second", "3")
        assertEquals("3", client.readValue("second"))
        // The keys URI lists each stored pair as a row of key and value, which rows reads from its
        // first two columns.
        val keys = Uri.parse("content://com.brivevia.SHARED/keys")
        val all = app.contentResolver.query(keys, null, null, null, null)!!.use { rows(it) }
        assertTrue(all.containsAll(listOf("first" to "1", "second" to "3")))
        // deleteValue returns the number of rows removed, here 1.
        assertEquals(1, client.deleteValue("first"))
        assertNull(client.readValue("first"))
    }

    private fun rows(cursor: Cursor) = generateSequence { if (cursor.moveToNext()) cursor.getString(0) to cursor.getString(1) else null }.toList()
}
