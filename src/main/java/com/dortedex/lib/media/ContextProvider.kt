package com.dortedex.lib.media

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Gives the library the application context. Registered in the manifest, so Android creates it
 * (and sets [context]) before the application's onCreate. It serves no data.
 */
class ContextProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        ContextProvider.context = requireNotNull(getContext()).applicationContext
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<out String>?) = 0

    companion object {
        lateinit var context: Context
            private set
    }
}
