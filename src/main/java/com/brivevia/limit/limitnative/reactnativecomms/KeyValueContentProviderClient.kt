package com.brivevia.limit.limitnative.reactnativecomms

import android.content.ContentValues
import android.content.Context
import android.net.Uri

class KeyValueContentProviderClient(private val context: Context) {

    companion object {
        /**
         * Must match the provider's declared authority, or the resolver finds no provider.
         */
        const val AUTHORITY = "com.brivevia.SHARED"
        val BASE_CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY")
    }

    /**
     * Write a value to the content provider
     * @param key The key to store the value under
     * @param value The value to store
     * @return The URI of the inserted record, or null if insertion failed
     */
    fun writeValue(key: String, value: String): Uri? {
        // The key is taken as already encoded, so a '/' in it adds path segments.
        val uri = Uri.withAppendedPath(BASE_CONTENT_URI, "keys/$key")
        val contentValues = ContentValues().apply {
            put("value", value)
        }
        return context.contentResolver.insert(uri, contentValues)
    }

    /**
     * Read a value from the content provider
     * @param key The key to read the value for
     * @return The value stored for the key, or null if not found
     */
    fun readValue(key: String): String? {
        val uri = Uri.withAppendedPath(BASE_CONTENT_URI, "keys/$key")
        // A null cursor yields null, and use closes the cursor on every path.
        return context.contentResolver.query(
            uri,
            null,
            null,
            null,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Only the first row is read; a cursor without a value column throws.
                val valueIndex = cursor.getColumnIndexOrThrow("value")
                cursor.getString(valueIndex)
            } else {
                null
            }
        }
    }

    /**
     * Delete a value from the content provider
     * @param key The key to delete
     * @return Number of rows deleted
     */
    fun deleteValue(key: String): Int {
        val uri = Uri.withAppendedPath(BASE_CONTENT_URI, "keys/$key")
        return context.contentResolver.delete(uri, null, null)
    }
}
