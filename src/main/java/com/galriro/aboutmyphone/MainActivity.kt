/*
 * Shows the device's advertising ID in a card and lets the user share it, copy it or reload it.
 * The ID is stored in an observable delegated property. Each assignment launches a UI coroutine
 * that writes the new value into the google_ad_id text view. A load first clears the value, then
 * fetches the ID on a background pool. It then either assigns the ID on the UI thread or shows a
 * snackbar with the error. Share and copy read whatever the property holds, so they see the
 * cleared value while a load is still running.
 */
package com.galriro.aboutmyphone

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.CommonPool
import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.asReference

class MainActivity : AppCompatActivity() {
    /**
     * Every set pushes the value to the view on the UI dispatcher, so assignments may come from
     * any thread. The delegate keeps a strong reference to the activity.
     */
    class GoogleAdIdDelegate(initialValue: String, private val activity: MainActivity): ObservableProperty<String>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            launch(UI) {
                val textView: TextView = activity.findViewById(R.id.google_ad_id)
                textView.text = newValue
            }
        }
    }
    /**
     * Setting the initial value does not call afterChange. So no view lookup happens before
     * setContentView.
     */
    private val googleAdIdDelegate: GoogleAdIdDelegate = GoogleAdIdDelegate("", this)
    private var googleAdId: String by this.googleAdIdDelegate

    private fun sendShareIntent() {
        val sendIntent: Intent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // This uses the current value, which is empty while a reload is pending.
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.googleAdId)
        sendIntent.type = "text/plain"

        startActivity(Intent.createChooser(sendIntent, resources.getText(R.string.share)))
    }

    private fun copyAdIdToClipboard() {
        val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label comes from the google_ad_id string resource, and the content is the
        // current ID.
        val clipData: ClipData = ClipData.newPlainText(resources.getText(R.string.google_ad_id), this.googleAdId)

        clipboard.setPrimaryClip(clipData)
    }

    private fun loadGoogleAdId() {
        // Clearing the value first empties the text view, so an older ID is not shown, copied or
        // shared during the reload.
        this.googleAdId = ""
        // The activity and the view are wrapped with asReference before the coroutines start. The
        // coroutines reach them only through these Refs, not by capturing them directly.
        val context: Ref<Context> = this.asReference()
        val textView: TextView = findViewById(R.id.google_ad_id)
        val view: Ref<View> = textView.asReference()
        async<Unit>(UI) {
            // The lookup runs off the main thread and yields either the info or the exception
            val googleAdIdTask = async(CommonPool) {
                try {
                    // This lookup runs on CommonPool, and context() is also read on that pool
                    // thread.
                    AdvertisingIdClient.getAdvertisingIdInfo(context())
                } catch (e: Exception) {
                    // Returning the exception as a value keeps the outer coroutine from failing.
                    // It also lets the when below branch on the result type.
                    e
                }
            }
            // This resumes on the UI thread. Assigning the ID updates the text view through the
            // delegate.
            when (val googleAdIdResult = googleAdIdTask.await()) {
                is AdvertisingIdClient.Info -> {
                    googleAdId = googleAdIdResult.id
                }
                is Throwable -> {
                    // This is the only place a failure is reported. The text view keeps the empty
                    // value set at the start of the load.
                    Snackbar.make(view(), "Failed to load Google Ad Id: ${googleAdIdResult.localizedMessage}", Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.setOnClickListener { _ ->
            sendShareIntent()
        }

        // Tapping anywhere on the card copies the ID. A snackbar anchored to the tapped view then
        // confirms the copy.
        val googleAdIdContainer: CardView = findViewById(R.id.google_ad_id_container)
        googleAdIdContainer.setOnClickListener { view ->
            copyAdIdToClipboard()
            Snackbar.make(view, "Google Ad Id has copied to clipboard", Snackbar.LENGTH_LONG).show()
        }

        val reloadButton: Button = findViewById(R.id.reload)
        reloadButton.setOnClickListener { _ ->
            loadGoogleAdId()
        }

        // The ID is loaded on every creation, including recreation, because the property is not
        // saved in savedInstanceState.
        loadGoogleAdId()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        return when (item.itemId) {
            // The Unit result of each action is mapped to true to mark the item as handled. Any
            // other id is passed to the superclass.
            R.id.action_share -> sendShareIntent().let { true }
            R.id.action_copy -> copyAdIdToClipboard().let { true }
            R.id.action_reload -> loadGoogleAdId().let { true }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
