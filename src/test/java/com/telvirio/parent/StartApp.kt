package com.telvirio.parent

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): the stand-in backend on a free localhost port, the app's server address
 * pointed at it, then the manifest's launcher activity run in Robolectric; prints its screen.
 * Not a test: run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : Robo() {
    @Test fun start() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val a = Robolectric.buildActivity(cls, Intent(launch)).setup().get()
        waitUntil { true }
        println("== ${cls.simpleName} against ${backend.url} ==")
        println(screen(a))
    }
}
