/*
 * Static helpers that start other apps on the user's behalf: sharing a message with the app's
 * store link, opening the store page, showing a dialog without letting a show failure propagate,
 * and composing a feedback email. shareApp and rateApp both build their link through appUrl. The
 * feedback path builds a full ACTION_SEND intent first, then hands it to emailOnlyChooserIntent,
 * which copies it once per installed mail handler and wraps the copies in a chooser.
 */
package com.selnemex.lotsdesi.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Parcelable
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Stack

/**
 * Every helper lives in the companion object, so callers use UtilMethod.shareApp and the rest
 * without creating an instance.
 */
class UtilMethod {

    companion object {

        /** Shares the app's play store link along with the given description */
        fun shareApp(context: AppCompatActivity, description: String) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(
                Intent.EXTRA_TEXT, "$description\nCheck it out here..\n" + appUrl(context)
            )
            // Wrapping in a chooser makes the system show the app picker every time instead of
            // going straight to a default handler.
            context.startActivity(Intent.createChooser(shareIntent, "Share the fun"))
        }

        /** Redirects to the play store */
        fun rateApp(context: AppCompatActivity) {
            val uri = Uri.parse(appUrl(context))
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // When no app can open the link, the exception is only printed, so the call returns
            // with nothing opened.
            try {
                context.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        /** Creates the app's url in the play store */
        private fun appUrl(context: AppCompatActivity): String {
            // The package name is appended as the id value, so the link follows the package name
            // of the running build.
            return "http://play.google.com/store/apps/details?id=" + context.packageName
        }

        /** Shows the dialog if it is not already showing, ignoring any RuntimeException thrown while showing it */
        fun safeAlertShow(dialog: AlertDialog?) {
            // Passing null or a dialog that is already visible makes this a no-op, so callers can
            // invoke it repeatedly.
            if (dialog != null && !dialog.isShowing) {
                // Any RuntimeException thrown by show() is caught here, so the caller carries on
                // as if the dialog had been shown.
                try {
                    dialog.show()
                } catch (e: RuntimeException) {
                    val error = StringWriter()
                    e.printStackTrace(PrintWriter(error))
                }
            }
        }

        /** Opens a new feedback email addressed to the given email id **/
        fun sendFeedback(context: Context, to: String) {
            val emailIntent = Intent(Intent.ACTION_SEND)

            // For a single recipient
            val recipients = arrayOf(to)
            val cc = arrayOf("")

            // Email address
            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients)
            emailIntent.putExtra(Intent.EXTRA_CC, cc)

            // Email Subject
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + "Desi Memes Jokes")

            // Email Body
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Your feedback")
            emailIntent.type = "message/rfc822"


            // The recipients, subject and body set above ride along in every per-app copy made by
            // emailOnlyChooserIntent.
            val sendIntent: Intent = emailOnlyChooserIntent(context, emailIntent)

            try {
                context.startActivity(sendIntent)
            } catch (ex: ActivityNotFoundException) {
                // Reached when the chooser cannot be started; the user gets a short toast instead
                // of a crash.
                Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT)
                    .show()
            }

        }

        /**
         * Trick to filter only mail apps in sharing sheet.
         */
        private fun emailOnlyChooserIntent(
            context: Context,
            original: Intent
        ): Intent {
            // This mailto intent is only a query for apps that handle mail; its address is never
            // sent, because the copies are built from the original intent.
            val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@domain.com", null))
            val resInfo: List<ResolveInfo> = context.packageManager.queryIntentActivities(emailIntent, 0)
            val intentList = Stack<Intent>()
            for (info in resInfo) {
                // Each copy keeps all extras of the original and is pinned to one package, so only
                // mail apps end up in the list.
                val intent = Intent(original)
                intent.setPackage(info.activityInfo.packageName)
                intentList.add(intent)
            }
            if (!intentList.isEmpty()) {
                // The first match becomes the chooser's main intent and the rest go in
                // EXTRA_INITIAL_INTENTS; for example, three mail apps give one main target plus
                // two initial ones.
                val chooserIntent = Intent.createChooser(intentList.removeAt(0), "Send feedback")
                chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    intentList.toTypedArray<Parcelable>()
                )
                return chooserIntent
            }
            // With no mail handler found, the original intent goes into an unfiltered chooser.
            return Intent.createChooser(original, "Send feedback")
        }
    }
}
