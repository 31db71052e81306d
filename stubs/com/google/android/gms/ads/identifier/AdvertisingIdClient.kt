// Stand-in for Google Play services' AdvertisingIdClient, an ad service not rebuilt here.
package com.google.android.gms.ads.identifier

import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import java.io.IOException
import java.util.UUID

class AdvertisingIdClient {
    class Info(val id: String)

    companion object {
        fun getAdvertisingIdInfo(context: Context): Info {
            check(Looper.myLooper() != Looper.getMainLooper()) { "Called from the main thread" }
            try {
                context.packageManager.getPackageInfo("com.google.android.gms", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                throw IOException("Google Play services is not installed")
            }
            val preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE)
            val id = preferences.getString("id", null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString("id", it).apply() }
            return Info(id)
        }
    }
}
