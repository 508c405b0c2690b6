/*
 * Settings screen with three cards, for which the activity itself acts as the click listener.
 * onClick compares the clicked view with each card and routes it to sharing the app through
 * UtilMethod.shareApp, to RateDialog, or to PolicyActivity.
 */
package com.selnemex.lotsdesi.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.selnemex.lotsdesi.R
import com.selnemex.lotsdesi.utils.RateDialog
import com.selnemex.lotsdesi.utils.UtilMethod

class SettingActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<CardView>(R.id.shareCard).setOnClickListener(this)
        findViewById<CardView>(R.id.rateCard).setOnClickListener(this)
        findViewById<CardView>(R.id.privacyCard).setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        // The cards are looked up again on each click and compared by reference; a view matching
        // none of them does nothing.
        if (v == findViewById<CardView>(R.id.shareCard)) {

            // The placeholder is filled with the app name, and shareApp appends the store link
            // after this text.
            val description =
                String.format(
                    "Hi, \nI enjoyed the amazing contents on %s. \n You can enjoy too:",
                    "Desi Memes Jokes"
                )

            UtilMethod.shareApp(this, description)

        } else if (v == findViewById<CardView>(R.id.rateCard)) {

            RateDialog.show(this)

        } else if (v == findViewById<CardView>(R.id.privacyCard)) {


            startActivity(Intent(this, PolicyActivity::class.java))

        }


    }

}
