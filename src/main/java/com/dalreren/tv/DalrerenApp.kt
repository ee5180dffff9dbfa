/*
 * Initializes the favorites and settings stores at process start, before any activity or screen
 * reads them.
 */
package com.dalreren.tv

import android.app.Application

import com.dalreren.tv.data.local.FavoritesManager
import com.dalreren.tv.data.local.SettingsManager

class DalrerenApp : Application() {
    override fun onCreate() {
        super.onCreate()
        FavoritesManager.init(this)
        SettingsManager.init(this)
    }
}
