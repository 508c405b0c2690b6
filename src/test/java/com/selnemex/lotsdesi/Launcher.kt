/*
 * Acts as a runner rather than a check: it serves media from the folder named by media.host.dir,
 * or from "media" when that property is unset. It then asks the package manager for this package's
 * activities that match MAIN with LAUNCHER and builds each one through its lifecycle. texts walks
 * the window's view tree depth first and collects the visible, non-empty texts printed under each
 * title.
 */
package com.selnemex.lotsdesi

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import mediahost.MediaHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The start: does the launcher's part on the phone that Robolectric plays. Starts each of the
 * app's MAIN/LAUNCHER activities and prints its title and the texts that it shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        MediaHost.install(File(System.getProperty(MediaHost.DIR_PROPERTY, "media")))
        val app = RuntimeEnvironment.getApplication()
        // setPackage limits the query to activities declared by this app.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        for (info in app.packageManager.queryIntentActivities(launcher, 0)) {
            // The class is loaded by the name in the resolved info, so the cast to an Activity
            // class is unchecked.
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.activityInfo.name) as Class<Activity>
            // Each activity gets a copy of the launcher intent with its class set, as a launcher
            // would send it.
            val activity = Robolectric.buildActivity(type, Intent(launcher).setClassName(app, type.name)).setup().get()
            println("== ${activity.title}")
            texts(activity.window.decorView).forEach { println("  $it") }
        }
    }

    private fun texts(view: View): List<CharSequence> = when {
        // A hidden or gone view drops its whole subtree, so texts inside a hidden group are never
        // printed.
        view.visibility != View.VISIBLE -> listOf()
        // Buttons and edit fields are TextViews too, so their texts are printed as well.
        view is TextView -> listOf(view.text).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
}
