/*
 * Sets up a screen from the activity_policy layout and makes that layout's toolbar the action bar.
 */
package com.selnemex.lotsdesi.view.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selnemex.lotsdesi.R

/** Shows the app's privacy policy. */
class PolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        // Has to follow setContentView, because the toolbar is looked up in the layout it
        // inflates.
        setSupportActionBar(findViewById(R.id.toolbar))
    }
}
