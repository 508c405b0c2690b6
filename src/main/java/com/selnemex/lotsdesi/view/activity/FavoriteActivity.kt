/*
 * Lists the posts stored in the local favorites database and lets the user share them or unlike
 * them. onCreate initializes EmojiCompat, inflates the layout, reads every favorite once into
 * data, and then shows either the empty-state view or a recycler backed by PostAdapter. The
 * adapter reports all clicks to one listener: SHARE goes to shareMedia only when write-storage
 * permission is granted, and LIKE toggles the post's row in DbHandler and swaps the heart icon. A
 * toggle changes the database and the icon only; data is not reloaded, so the list keeps its rows
 * until the activity is recreated.
 */
package com.selnemex.lotsdesi.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.provider.FontRequest
import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.FontRequestEmojiCompatConfig
import com.google.android.material.snackbar.Snackbar
import com.selnemex.lotsdesi.R
import com.selnemex.lotsdesi.database.DbHandler
import com.selnemex.lotsdesi.model.CallBackPost
import com.selnemex.lotsdesi.model.Event
import com.selnemex.lotsdesi.model.MediaType
import com.selnemex.lotsdesi.utils.CenterLayoutManager
import com.selnemex.lotsdesi.utils.PermissionMethod
import com.selnemex.lotsdesi.utils.SaveTask
import com.selnemex.lotsdesi.view.adapter.ExoPlayerRecyclerView
import com.selnemex.lotsdesi.view.adapter.PostAdapter
import timber.log.Timber

/** Shows user's favorites */
class FavoriteActivity : AppCompatActivity() {
    /**
     * Because this is true, initEmojiCompat takes the bundled-font branch and no font download is
     * requested.
     */
    private val USE_BUNDLED_EMOJI = true
    /**
     * Stays null when there are no favorites, because setView is never called in that case.
     */
    private var postAdapter: PostAdapter? = null
    /**
     * A snapshot of all favorites taken in onCreate; the adapter receives this same list.
     */
    private var data: List<CallBackPost.Post> = arrayListOf()
    /**
     * Assigned in onCreate before setView registers the listener that uses it.
     */
    private lateinit var databaseHandler: DbHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so emoji-aware views in the layout find EmojiCompat already
        // configured.
        initEmojiCompat()
        setContentView(R.layout.activity_likes)
        setSupportActionBar(findViewById(R.id.toolbar))

        databaseHandler = DbHandler(applicationContext)
        data = databaseHandler.allData
        Timber.d("likes: %s", data.size)
        // With no rows, only the empty-state message is shown and no adapter is created.
        if (data.isEmpty()) {
            showNoItemView(true)
        } else {
            setView()
        }
    }


    private fun setView() {
        val layoutManager = CenterLayoutManager(this)
        findViewById<ExoPlayerRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // The adapter gets the recycler view itself as well as the data.
        postAdapter =
            PostAdapter(this, findViewById(R.id.recyclerView), data)
        findViewById<ExoPlayerRecyclerView>(R.id.recyclerView).adapter = postAdapter
        postAdapter!!.setOnItemClickListener(object : PostAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View?,
                obj: CallBackPost.Post,
                event: Event,
                mediaType: MediaType
            ) {
                // If the permission check returns false, the share click does nothing here.
                if (event == Event.SHARE)
                    if (PermissionMethod.isWriteStoragePermissionGranted(this@FavoriteActivity))
                        shareMedia(view, obj, event, mediaType)
                if (event == Event.LIKE) {

                    // An empty result means the post is not stored yet; otherwise the first
                    // returned row is checked below.
                    val favorite = databaseHandler.getFavRow(obj.nid)

                    if (favorite.isEmpty()) {
                        // For LIKE the clicked view must be an ImageView, or the cast below throws
                        // ClassCastException.
                        databaseHandler.AddtoFavorite(obj)
                        Snackbar.make(
                            findViewById(android.R.id.content),
                            R.string.favorite_added,
                            Snackbar.LENGTH_SHORT
                        ).show()
                        (view as ImageView).setImageDrawable(
                            ContextCompat.getDrawable(
                                applicationContext,
                                R.drawable.liked_already
                            )
                        )
                    } else if (favorite[0].nid == obj.nid) {

                        // Removal happens only when the first stored row's nid equals the clicked
                        // post's nid.
                        databaseHandler.RemoveFav(obj)
                        Snackbar.make(
                            findViewById(android.R.id.content),
                            R.string.favorite_removed,
                            Snackbar.LENGTH_SHORT
                        ).show()
                        (view as ImageView).setImageDrawable(
                            ContextCompat.getDrawable(
                                applicationContext,
                                R.drawable.liked_not_yet
                            )
                        )
                    }
                }
            }
        })
    }

    private fun shareMedia(view: View?, obj: CallBackPost.Post, event: Event?, mediaType: MediaType) {
        // Image, GIF and video posts all go to SaveTask the same way, with the event name as its
        // second argument.
        if (mediaType == MediaType.IMAGE || mediaType == MediaType.GIF) {
            // start download async task
            SaveTask(this, event.toString()).execute(obj)
        } else if (mediaType == MediaType.VIDEO) {
            // start download async task
            SaveTask(this, event.toString()).execute(obj)
        } else if (mediaType == MediaType.TEXT) {
            // Text posts are shared straight from the clicked view, which must be a TextView; no
            // chooser is used, so the system picks how to resolve ACTION_SEND.
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                (view as TextView).text.toString() + "\n" + "For more stuff\n" + "Desi Memes Jokes"
                        + " - " + "https://share.example/app"
            )
            shareIntent.type = "text/plain"
            startActivity(shareIntent)
        }
    }

    /** If there is no item to show, display a message to user. */
    private fun showNoItemView(show: Boolean) {
        // The message text is set on every call, so it is correct whichever way show goes.
        val lytNoItem = findViewById<View>(R.id.lyt_no_item)
        findViewById<TextView>(R.id.no_item_message).setText(R.string.msg_no_likes)
        // Exactly one of the recycler and the empty-state layout is visible after each call.
        if (show) {
            findViewById<ExoPlayerRecyclerView>(R.id.recyclerView).visibility = View.GONE
            lytNoItem.visibility = View.VISIBLE
        } else {
            findViewById<ExoPlayerRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            lytNoItem.visibility = View.GONE
        }
    }

    private fun initEmojiCompat() {
        val config: EmojiCompat.Config
        if (USE_BUNDLED_EMOJI) {
            config = BundledEmojiCompatConfig(applicationContext)
        } else {
        
            // Describes a downloadable emoji font from a font provider, checked against the
            // certificate array; it is used only when USE_BUNDLED_EMOJI is false.
            val fontRequest = FontRequest(
                // The authority for the font provider
                "com.google.android.gms.fonts",
                // The package for the font provider
                "com.google.android.gms",
                // Font family name
                "Noto Color Emoji Compat",
                // List of certificate hashes
                R.array.com_google_android_gms_fonts_certs
            )

            config = FontRequestEmojiCompatConfig(applicationContext, fontRequest)
        }
        // setReplaceAll(true) makes EmojiCompat draw every emoji it supports, not only those the
        // system font lacks; the init callback only logs.
        config.setReplaceAll(true)
            .registerInitCallback(object : EmojiCompat.InitCallback() {
                override fun onInitialized() {
                    Timber.i("EmojiCompat initialized")
                }
            })
        EmojiCompat.init(config)
    }

}
