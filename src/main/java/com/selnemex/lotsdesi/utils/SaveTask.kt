/*
 * Downloads one post's media file off the main thread into the app's external files folder, then,
 * back on the main thread, shows a toast if that failed or, for a share, starts a chooser with a
 * content URI for the file. A title starting with "video" selects the video folder and videoUrl;
 * any other title selects newsImage.
 */
package com.selnemex.lotsdesi.utils

import android.content.Intent
import android.os.AsyncTask
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.selnemex.lotsdesi.R
import com.selnemex.lotsdesi.model.CallBackPost
import com.selnemex.lotsdesi.model.Event
import com.selnemex.lotsdesi.model.MediaType
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.net.URL

/**
 * Downloads a post's image, GIF or video into the app's files, then, for [Event.SHARE], offers it
 * to the app that the user picks. A failed download is told in a toast.
 */
class SaveTask(private val activity: AppCompatActivity, private val eventName: String) :
    AsyncTask<CallBackPost.Post, Void, File?>() {

    override fun doInBackground(vararg posts: CallBackPost.Post): File? {
        val post = posts[0]
        // Only posts[0] is used; a title "video clip" with videoUrl "clip.mp4" downloads from
        // .../upload/video/clip.mp4.
        val url = if (post.newsTitle.startsWith(MediaType.VIDEO.toString().lowercase()))
            "https://media-host.example/news/upload/video/" + post.videoUrl
        else
            "https://media-host.example/news/upload/" + post.newsImage
        return try {
            // The file takes the URL's last path segment as its name, so a later download of the
            // same name writes over it.
            val file = File(activity.getExternalFilesDir(null), url.substringAfterLast('/'))
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            file
        } catch (e: IOException) {
            Timber.e(e, "download of %s failed", url)
            null
        }
    }

    override fun onPostExecute(file: File?) {
        // For any event name other than SHARE, a finished download only stays on disk.
        if (file == null) {
            Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show()
        } else if (eventName == Event.SHARE.toString()) {
            // The authority is the package name plus ".provider", and FileProvider only grants
            // URIs for an authority declared with that exact name.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "*/*"
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_via)))
        }
    }
}
