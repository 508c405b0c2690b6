package com.selnemex.lotsdesi.utils

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.selnemex.lotsdesi.R

/** Asks the user to rate the app in the store, or to send feedback instead. */
object RateDialog {

    fun show(activity: AppCompatActivity) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.rate_app)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate) { _, _ -> UtilMethod.rateApp(activity) }
            .setNegativeButton(R.string.feedback) { _, _ ->
                UtilMethod.sendFeedback(activity, activity.getString(R.string.feedback_email))
            }
            .create()
        UtilMethod.safeAlertShow(dialog)
    }
}
