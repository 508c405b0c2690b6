/*
 * Robolectric tests of the favourites screen and of DbHandler. serveMedia puts two files in a
 * temporary folder that MediaHost then serves for the media host, so SaveTask's downloads read
 * those bytes. open saves posts before the activity starts, card runs the main looper and scrolls
 * so a holder exists, and tap clicks an icon on a card. Share tests grant or withhold
 * WRITE_EXTERNAL_STORAGE and use started to wait for either the chooser or a toast.
 */
package com.selnemex.lotsdesi

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnemex.lotsdesi.database.DbHandler
import com.selnemex.lotsdesi.model.CallBackPost.Post
import com.selnemex.lotsdesi.view.activity.FavoriteActivity
import com.selnemex.lotsdesi.view.adapter.PostAdapter
import mediahost.MediaHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FavoriteActivityTest {
    /**
     * A new folder for each test; its root becomes the served media folder.
     */
    @get:Rule val host = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * Opened on the app context, so it writes the favorites.db that the activity is expected to
     * read.
     */
    private val db = DbHandler(app)
    /**
     * The titles start with image, gif, text and video so that each post gets its kind of card;
     * only the video post has a videoUrl, and anim.gif is never served.
     */
    private val posts = listOf(
        Post(1, "image post", "pic.jpg", "<b>Funny</b> picture"),
        Post(2, "gif post", "anim.gif", "A gif"),
        Post(3, "text joke", "", "<p>Knock knock</p>"),
        Post(4, "video clip", "", "A video", "clip.mp4")
    )

    @Before
    fun serveMedia() {
        // Creates news/upload/video, which also makes the news/upload folder that the next newFile
        // needs.
        host.newFolder("news", "upload", "video")
        host.newFile("news/upload/pic.jpg").writeBytes(byteArrayOf(1, 2, 3))
        host.newFile("news/upload/video/clip.mp4").writeBytes(byteArrayOf(4, 5, 6, 7))
        // Requests to the media host now read files under host.root by URL path, so
        // /news/upload/pic.jpg returns bytes 1, 2, 3.
        MediaHost.install(host.root)
    }

    private fun open(vararg saved: Post): FavoriteActivity {
        saved.forEach(db::AddtoFavorite)
        // setup drives the activity through create, start, resume and visible, so the list is
        // filled from the rows saved just before.
        return Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
    }

    private fun list(activity: FavoriteActivity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    private fun card(activity: FavoriteActivity, position: Int): android.view.View {
        // Running the looper before and after the scroll lets pending layout finish, so the holder
        // is found; the !! fails the test if it is not.
        shadowOf(Looper.getMainLooper()).idle()
        list(activity).scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list(activity).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(activity: FavoriteActivity, position: Int, id: Int) {
        card(activity, position).findViewById<ImageView>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for SaveTask's download and returns what the activity started, if anything. */
    private fun started(activity: FavoriteActivity): Intent? {
        // The download runs off the main thread, so this polls up to 100 times every 50 ms, about
        // five seconds, and a toast ends the wait early as a failed download.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).peekNextStartedActivity()?.let { return it }
            if (ShadowToast.getLatestToast() != null) return null
            Thread.sleep(50)
        }
        return null
    }

    private fun sharedBytes(activity: FavoriteActivity, position: Int): ByteArray {
        // With the permission already granted, the tap goes straight to the download instead of
        // asking.
        app.grantPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(activity, position, R.id.shareItem)
        val chooser = started(activity)!!
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and reading its stream URI
        // through the content resolver checks that the provider serves the downloaded file.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        return app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    }

    private fun App.grantPermission(permission: String) = shadowOf(this).grantPermissions(permission)

    @Test
    fun listsOneCardOfItsKindForEachFavourite() {
        val activity = open(*posts.toTypedArray())
        // Four favourites give exactly four rows, with no footer while nothing is loading.
        assertEquals(4, list(activity).adapter!!.itemCount)
        val kinds = (0..3).map { card(activity, it).findViewById<TextView>(R.id.titleItem).text.toString() }
        // The title views are expected to show the descriptions without markup, so "<b>Funny</b>
        // picture" reads "Funny picture".
        assertEquals(listOf("Funny picture", "A gif", "Knock knock", "A video"), kinds)
        assertTrue(card(activity, 0).findViewById<TextView>(R.id.textItem).text.startsWith("Funny picture\n"))
        for ((position, file) in listOf(0 to "pic.jpg", 1 to "anim.gif")) {
            val image = card(activity, position).findViewById<com.facebook.drawee.view.SimpleDraweeView>(R.id.imageItem)
            // The Fresco controller's text carries the full URL built from newsImage, for both the
            // image card and the gif card.
            assertTrue(image.controller.toString().contains("uri=https://media-host.example/news/upload/$file,"))
        }
        // The text post has no image, so its image view is gone.
        assertEquals(android.view.View.GONE, card(activity, 2).findViewById<android.view.View>(R.id.imageItem).visibility)
        assertTrue(card(activity, 3).findViewById<android.view.View>(R.id.playerView) != null)
        // With favourites present the empty message stays hidden; the next test checks the
        // opposite case.
        assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(R.id.lyt_no_item).visibility)
    }

    @Test
    fun showsTheMessageWithNoFavourites() {
        val activity = open()
        assertEquals(android.view.View.GONE, list(activity).visibility)
        assertEquals(app.getString(R.string.msg_no_likes), activity.findViewById<TextView>(R.id.no_item_message).text)
    }

    @Test
    fun likeRemovesAndReaddsTheFavourite() {
        val activity = open(posts[0])
        val icon = { card(activity, 0).findViewById<ImageView>(R.id.likeItem).drawable.constantState }
        val snack = { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text }
        // The first tap unlikes: the row leaves the database, a snackbar says so and the icon
        // switches; the second tap writes the row back from the card's post.
        tap(activity, 0, R.id.likeItem)
        assertTrue(db.getFavRow(1).isEmpty())
        assertEquals(app.getString(R.string.favorite_removed), snack())
        assertEquals(ContextCompat.getDrawable(app, R.drawable.liked_not_yet)!!.constantState, icon())
        tap(activity, 0, R.id.likeItem)
        assertEquals("image post", db.getFavRow(1).single().newsTitle)
        assertEquals(ContextCompat.getDrawable(app, R.drawable.liked_already)!!.constantState, icon())
    }

    @Test
    fun textShareSendsTheCardsText() {
        val activity = open(posts[2])
        app.grantPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(activity, 0, R.id.shareItem)
        // Text posts share at once as EXTRA_TEXT with no download, so the started intent can be
        // read without waiting.
        val send = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = card(activity, 0).findViewById<TextView>(R.id.textItem).text.toString()
        // The shared text is the card's text followed by a "For more stuff" line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(text + "\nFor more stuff\n"))
    }

    @Test
    fun imageAndVideoShareTheServedBytes() {
        val activity = open(posts[0], posts[3])
        assertEquals(listOf<Byte>(1, 2, 3), sharedBytes(activity, 0).toList())
        // Drops the first chooser so that started returns the second share's intent.
        shadowOf(activity).clearNextStartedActivities()
        assertEquals(listOf<Byte>(4, 5, 6, 7), sharedBytes(activity, 1).toList())
    }

    @Test
    fun shareWaitsForPermissionAndToldWhenDownloadFails() {
        val activity = open(posts[1])
        // Without the permission the tap only requests it; no download starts, so neither an
        // activity nor a toast follows.
        tap(activity, 0, R.id.shareItem)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(activity).clearNextStartedActivities()
        assertNull(started(activity))
        assertNull(ShadowToast.getLatestToast())
        app.grantPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(activity, 0, R.id.shareItem)
        // anim.gif is not served, so opening its stream throws FileNotFoundException, an
        // IOException, and SaveTask shows download_failed.
        assertNull(started(activity))
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun videoCardPlaysItsVideo() {
        val activity = open(posts[3])
        // The first layout already gave this card the shared player, loaded with the URL from
        // onBind and set to play when ready.
        val view = card(activity, 0).findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.playerView)
        val player = view.player!!
        assertEquals(
            "https://media-host.example/news/upload/video/clip.mp4",
            player.currentMediaItem!!.playbackProperties!!.uri.toString()
        )
        assertTrue(player.playWhenReady)
    }

    @Test
    fun pagingAddsAndDropsTheFooter() {
        val activity = open(*posts.toTypedArray())
        val adapter = list(activity).adapter as PostAdapter
        val pages = mutableListOf<Int>()
        adapter.setOnLoadMoreListener { pages.add(it) }
        adapter.setLoading()
        // setLoading appends a footer row with a progress bar, so 4 posts become 5 items.
        assertEquals(5, adapter.itemCount)
        assertTrue(card(activity, 4).findViewById<android.view.View>(R.id.progressBar) != null)
        adapter.insertData(listOf(Post(5, "text more", "", "More")))
        // insertData removes the footer and adds one post, so the count stays at 5.
        assertEquals(5, adapter.itemCount)
        adapter.setLoading()
        adapter.setLoaded()
        assertEquals(5, adapter.itemCount)
        // Scrolling to the top and then to the last row makes the load-more listener fire, and the
        // check below expects exactly one call, with 0.
        card(activity, 0)
        card(activity, 4)
        assertEquals(listOf(0), pages)
        // resetListData empties the adapter, footer and posts alike.
        adapter.resetListData()
        assertEquals(0, adapter.itemCount)
    }

    @Test
    fun databaseFindsAddsAndRemovesByNid() {
        // Saved directly, without the activity; rows come back in insertion order.
        posts.forEach(db::AddtoFavorite)
        assertEquals(listOf(1L, 2L, 3L, 4L), db.allData.map { it.nid })
        assertEquals("clip.mp4", db.getFavRow(4).single().videoUrl)
        db.RemoveFav(posts[1])
        assertTrue(db.getFavRow(2).isEmpty())
        // Removing nid 2 leaves the others in their original order.
        assertEquals(listOf(1L, 3L, 4L), db.allData.map { it.nid })
    }
}
