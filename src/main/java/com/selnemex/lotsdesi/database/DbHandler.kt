/*
 * Stores favourite posts in one SQLite table of five columns with no uniqueness on nid.
 * AddtoFavorite and RemoveFav write through the writable database, while allData and getFavRow
 * both go through the private query, which rebuilds each row as a Post by column position.
 */
package com.selnemex.lotsdesi.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.selnemex.lotsdesi.model.CallBackPost

/** Keeps the user's favourite posts on the device. */
class DbHandler(context: Context) : SQLiteOpenHelper(context, "favorites.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // The column order here is what query relies on: with a null column list the cursor
        // returns them in this order, read as indexes 0 to 4.
        db.execSQL(
            "CREATE TABLE favorites (nid INTEGER, newsTitle TEXT, newsImage TEXT, " +
                    "newsDescription TEXT, videoUrl TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Every favourite, oldest first. */
    val allData: List<CallBackPost.Post>
        get() = query(null, null)

    /** The favourites with the given nid. */
    fun getFavRow(nid: Long): List<CallBackPost.Post> = query("nid = ?", arrayOf(nid.toString()))

    /**
     * Nothing checks for an nid already stored, so saving the same post twice adds a second row
     * and getFavRow then returns both.
     */
    fun AddtoFavorite(post: CallBackPost.Post) {
        val values = ContentValues()
        values.put("nid", post.nid)
        values.put("newsTitle", post.newsTitle)
        values.put("newsImage", post.newsImage)
        values.put("newsDescription", post.newsDescription)
        values.put("videoUrl", post.videoUrl)
        writableDatabase.insert("favorites", null, values)
    }

    fun RemoveFav(post: CallBackPost.Post) {
        // Matches on nid alone, so every row with that nid goes, duplicates included, and the
        // post's other fields play no part.
        writableDatabase.delete("favorites", "nid = ?", arrayOf(post.nid.toString()))
    }

    private fun query(selection: String?, args: Array<String>?): MutableList<CallBackPost.Post> {
        val posts = ArrayList<CallBackPost.Post>()
        // Ordering by rowid gives insertion order, and use closes the cursor even when building a
        // Post throws.
        readableDatabase.query("favorites", null, selection, args, null, null, "rowid").use {
            while (it.moveToNext()) {
                posts.add(
                    CallBackPost.Post(
                        it.getLong(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4)
                    )
                )
            }
        }
        return posts
    }
}
