/*
 * Robolectric tests of the settings screen's cards and of UtilMethod.sendFeedback. tap clicks a
 * card, runs the main looper and returns the next activity started, and chosen unwraps a chooser's
 * target intent. addEmailApp registers a fake app for a mailto intent, which steers the apps that
 * sendFeedback can offer.
 */
package com.selnemex.lotsdesi

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import com.selnemex.lotsdesi.utils.UtilMethod
import com.selnemex.lotsdesi.view.activity.PolicyActivity
import com.selnemex.lotsdesi.view.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets a freshly built
     * activity.
     */
    private val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    /**
     * The store address expected both at the end of the share text and as the data of the rate
     * intent.
     */
    private val store = "http://play.google.com/store/apps/details?id=com.selnemex.lotsdesi"

    private fun tap(card: Int): Intent? {
        activity.findViewById<CardView>(card).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity also removes the intent it returns, so a second read sees the next
        // one.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * The typed getParcelableExtra overload needs API 33 or higher on the simulated device.
     */
    private fun Intent.chosen() = getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    private fun addEmailApp(name: String) {
        val info = ResolveInfo()
        info.activityInfo = ActivityInfo().apply { packageName = name; this.name = "$name.Compose" }
        shadowOf(activity.packageManager)
            .addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@domain.com", null)), info)
    }

    @Test
    fun shareCardSharesTheStoreLink() {
        val send = tap(R.id.shareCard)!!.chosen()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("Check it out here..\n$store"))
    }

    @Test
    fun rateCardOffersRatingAndFeedback() {
        tap(R.id.rateCard)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The positive button should open the store page; the negative one, clicked next on the
        // same dialog, should start a feedback mail.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val rate = shadowOf(activity).nextStartedActivity
        // Comparing pairs checks the action and the data in a single assertion.
        assertEquals(Intent.ACTION_VIEW to store, rate.action to rate.dataString)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val mail = shadowOf(activity).nextStartedActivity.chosen()
        assertEquals(activity.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }

    @Test
    fun privacyCardOpensThePolicy() {
        // The card's intent must name PolicyActivity; that activity is then built separately to
        // check that its layout shows the policy text exactly once.
        assertEquals(PolicyActivity::class.java.name, tap(R.id.privacyCard)!!.component!!.className)
        val policy = Robolectric.buildActivity(PolicyActivity::class.java).setup().get()
        val found = ArrayList<android.view.View>()
        val policyText = activity.getString(R.string.privacy_policy)
        policy.window.decorView.findViewsWithText(found, policyText, android.view.View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, found.size)
    }

    @Test
    fun feedbackListsOnlyEmailAppsWhenThereAreAny() {
        UtilMethod.sendFeedback(activity, "to@example.com")
        val plain = shadowOf(activity).nextStartedActivity
        // With no email app registered, the chooser wraps a plain message/rfc822 intent that names
        // no package.
        assertEquals("message/rfc822" to null, plain.chosen().type to plain.chosen().`package`)
        listOf("mail.one", "mail.two", "mail.three").forEach(::addEmailApp)
        UtilMethod.sendFeedback(activity, "to@example.com")
        val chooser = shadowOf(activity).nextStartedActivity
        // With three apps, the first becomes the chooser's target and the other two are expected
        // in EXTRA_INITIAL_INTENTS in the order they were added.
        assertEquals("mail.one", chooser.chosen().`package`)
        val initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!
        assertEquals(listOf("mail.two", "mail.three"), initial.map { (it as Intent).`package` })
    }
}
