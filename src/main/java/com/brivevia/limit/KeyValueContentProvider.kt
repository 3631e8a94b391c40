/*
 * Exposes one SharedPreferences file as string key/value pairs through content URIs. The
 * UriMatcher routes "keys/<name>" to a single entry and "keys" to the whole set; query answers
 * both with a two-column cursor, while insert, update and delete act only on single-key URIs.
 * update reuses insert, so both add or overwrite a key. Writes use apply(), which updates the
 * in-memory values at once and writes to disk asynchronously.
 */
package com.brivevia.limit

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class KeyValueContentProvider : ContentProvider() {

    companion object {
        const val AUTHORITY = "com.brivevia.SHARED"
        val BASE_CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY")
        private const val KEY_VALUE = 1
        private const val KEY_VALUES = 2

        /**
         * The "*" matches exactly one path segment, so a URI like keys/a/b matches neither pattern
         * and is handled as unmatched.
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(AUTHORITY, "keys/*", KEY_VALUE)
            addURI(AUTHORITY, "keys", KEY_VALUES)
        }
    }

    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(): Boolean {
        // The system calls onCreate before any query, insert, update or delete, so the lateinit
        // field is set before use.
        sharedPreferences = context!!.getSharedPreferences("LIMIT_SHARED_PREFS", Context.MODE_PRIVATE)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return when (uriMatcher.match(uri)) {
            KEY_VALUE -> {
                val key = uri.lastPathSegment
                // A missing key still produces one row, with a null value, rather than an empty
                // cursor.
                val value = sharedPreferences.getString(key, null)
                val cursor = MatrixCursor(arrayOf("key", "value"))
                cursor.addRow(arrayOf(key, value))
                cursor
            }

            KEY_VALUES -> {
                val map = sharedPreferences.all
                val cursor = MatrixCursor(arrayOf("key", "value"))
                for ((key, value) in map) {
                    // Every stored type is turned into text; for example, a Boolean true comes
                    // back as "true".
                    cursor.addRow(arrayOf(key, "$value"))
                }
                cursor
            }

            else -> null
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return when (uriMatcher.match(uri)) {
            KEY_VALUE -> {
                val key = uri.lastPathSegment
                // A null ContentValues or a missing "value" entry passes null to putString, which
                // removes the key.
                val value = values?.getAsString("value")
                sharedPreferences.edit().putString(key, value).apply()

                Uri.withAppendedPath(BASE_CONTENT_URI, "keys/$key")
            }

            else -> null
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return when (uriMatcher.match(uri)) {
            KEY_VALUE -> {
                val key = uri.lastPathSegment
                sharedPreferences.edit().remove(key).apply()
                // Returns 1 even when the key did not exist.
                1
            }

            else -> 0
        }
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return when (uriMatcher.match(uri)) {
            KEY_VALUE -> {
                insert(uri, values)
                1
            }

            else -> 0
        }
    }

    override fun getType(uri: Uri): String? {
        return null
    }
}
