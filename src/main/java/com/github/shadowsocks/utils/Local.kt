/*
 * Keeps one boolean flag, useLocalNativeSo, in the private "local" preferences of
 * Core.deviceStorage; it reads as false until set.
 */
package com.github.shadowsocks.utils

import android.content.Context
import android.content.SharedPreferences
import com.github.shadowsocks.Core

object Local {

    private val sp: SharedPreferences
        get() {
            return Core.deviceStorage.getSharedPreferences(
                "local",
                Context.MODE_PRIVATE
            )
        }

    var useLocalNativeSo: Boolean
        get() {
           return sp.getBoolean("useLocalNativeSo",false)
        }
        set(value) {
            // apply() saves asynchronously, but later reads see the new value at once.
            sp.edit().putBoolean("useLocalNativeSo",value).apply()
        }
}
