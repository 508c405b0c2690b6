package com.selnemex.lotsdesi

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import timber.log.Timber

/** Starts the libraries that the screens use before any of them opens. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this)
        Timber.plant(Timber.DebugTree())
    }
}
