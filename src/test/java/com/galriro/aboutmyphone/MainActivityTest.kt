/*
 * Drives MainActivity under Robolectric and checks the toolbar menu, the Google ad id card and the
 * reload, copy and share actions. Tests that register the AdIdService shadow get a fixed id from
 * AdvertisingIdClient; without it the lookup fails and a failure snackbar is expected. Each test
 * calls launch first, because every helper reads views from the activity it builds. The id arrives
 * after launch, so waitForText keeps idling the main looper until a view's text meets a condition
 * or ten seconds pass.
 */
package com.galriro.aboutmyphone

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Stand-in for Google Play services' ad id service, which Robolectric's device lacks. */
@Implements(AdvertisingIdClient::class)
class AdIdService {
    companion object {
        const val ID = "38400000-8cf0-11bd-b23e-10b96e40000d"

        /**
         * JvmStatic puts this method on the class itself, where it replaces AdvertisingIdClient's
         * static lookup; false is the limit-ad-tracking flag.
         */
        @JvmStatic @Implementation
        fun getAdvertisingIdInfo(context: Context) = AdvertisingIdClient.Info(ID, false)
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    /**
     * Shadow of the main looper, used to run the main-thread work the activity queues.
     */
    private val mainLooper = shadowOf(Looper.getMainLooper())

    private fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)?.text?.toString()
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    private fun menu() = activity.findViewById<Toolbar>(R.id.toolbar).menu
    /**
     * Returns the last text read even if the deadline passes first, so the caller's assertion
     * reports what was actually shown.
     */
    private fun waitForText(id: Int, until: (String?) -> Boolean): String? {
        val end = System.currentTimeMillis() + 10000
        while (!until(text(id)) && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            mainLooper.idle()
        }
        return text(id)
    }

    /**
     * The card text is empty until an id is shown, so any non-empty text counts as loaded.
     */
    private fun shownAdId() = waitForText(R.id.google_ad_id) { it != "" }
    /**
     * The snackbar's text view exists only while a snackbar is shown, so text returns null until
     * then.
     */
    private fun snackbar() = waitForText(com.google.android.material.R.id.snackbar_text) { it != null }

    @Test
    fun launcherScreenOpensWithToolbarMenu() {
        launch()
        mainLooper.idle()
        assertEquals(listOf("Share", "Copy", "Reload"), (0 until menu().size()).map { menu().getItem(it).title.toString() })
    }

    @Test @Config(shadows = [AdIdService::class])
    fun showsAdIdInCard() {
        launch()
        assertEquals(AdIdService.ID, shownAdId())
    }

    @Test
    fun failureShowsSnackbarAndLeavesCardEmpty() {
        launch()
        // The expected message ends in null, and the card must stay empty after the failure.
        assertEquals("Failed to load Google Ad Id: null", snackbar())
        assertEquals("", text(R.id.google_ad_id))
    }

    @Test @Config(shadows = [AdIdService::class])
    fun buttonAndMenuReloadClearThenShowIdAgain() {
        launch()
        val id = shownAdId()
        for (reload in listOf({ click(R.id.reload) }, { menu().performIdentifierAction(R.id.action_reload, 0) })) {
            reload()
            // Running a single queued task lets the test see the cleared card before it polls for
            // the reloaded id.
            mainLooper.runOneTask()
            assertEquals("", text(R.id.google_ad_id))
            assertEquals(id, shownAdId())
        }
    }

    @Test @Config(shadows = [AdIdService::class])
    fun cardAndMenuCopyIdToClipboard() {
        launch()
        val id = shownAdId()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        click(R.id.google_ad_id_container)
        assertEquals("Google Ad Id has copied to clipboard", snackbar())
        assertEquals("Google Ad Id", clipboard.primaryClip!!.description.label)
        assertEquals(id, clipboard.primaryClip!!.getItemAt(0).text)
        // Emptying the clipboard means the next check passes only if the menu action copies the id
        // again.
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""))
        menu().performIdentifierAction(R.id.action_copy, 0)
        assertEquals(id, clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test @Config(shadows = [AdIdService::class])
    fun fabAndMenuShareId() {
        launch()
        val id = shownAdId()
        for (share in listOf({ click(R.id.fab) }, { menu().performIdentifierAction(R.id.action_share, 0) })) {
            share()
            // nextStartedActivity removes the intent it returns, so the second loop pass sees only
            // the chooser started from the menu.
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("text/plain", send.type)
            assertEquals(id, send.getStringExtra(Intent.EXTRA_TEXT))
        }
    }
}
