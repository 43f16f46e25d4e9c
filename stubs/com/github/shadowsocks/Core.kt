/*
 * Stand-in for the VPN core. The tunnel and its proxy engine are a device and a server that
 * commands other machines, so they are not rebuilt; the rest is done for real here: the states
 * reported to connected callbacks, the VPN time left (kept in the app's storage, counting down
 * while connected) and the traffic read from the device's byte counters.
 */
package com.github.shadowsocks

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.utils.SoPorter
import org.json.JSONObject
import kotlin.reflect.KClass
import android.net.TrafficStats as DeviceTrafficStats

object Core {
    private const val TAG = "Core"
    private const val KEY_EXECUTE_TIME = "executeTimeMs"
    private const val TICK_MS = 1000L

    lateinit var app: Application
    val deviceStorage: Context get() = app

    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val callbacks = mutableListOf<ShadowsocksConnection.Callback>()
    private var profile: Profile? = null
    private var state = BaseService.State.Idle
    private var txStart = 0L
    private var rxStart = 0L
    private var txLast = 0L
    private var rxLast = 0L
    private var chargedAt = 0L

    private val tick = object : Runnable {
        override fun run() {
            charge()
            reportTraffic()
            val left = readExecuteTime(0)
            if (left <= 0) {
                Log.e(TAG, "execute time used up")
                stopService()
            } else {
                handler.postDelayed(this, minOf(TICK_MS, left))
            }
        }
    }

    fun init(app: Application, mainActivityClass: KClass<out Any>, onStart: Runnable, onStop: Runnable) {
        this.app = app
        SoPorter.portSo(app)
    }

    fun connect(callback: ShadowsocksConnection.Callback) {
        callbacks.add(callback)
        // Hands over an empty service object on the next main-loop turn, with no binding; the real
        // connection binds the VPN service and passes its binder.
        handler.post { callback.onServiceConnected(object : IShadowsocksService {}) }
    }

    fun disconnect(callback: ShadowsocksConnection.Callback) {
        callbacks.remove(callback)
    }

    fun switchProfile(profile: Profile) {
        this.profile = profile
    }

    fun startService(withJavaDnsResolver: Boolean) {
        val name = profile?.name ?: ""
        val restart = state == BaseService.State.Connected
        if (restart) charge()
        if (readExecuteTime(0) <= 0) {
            handler.removeCallbacks(tick)
            changeState(BaseService.State.Stopped, name, "no VPN time left")
            return
        }
        val error = checkIndividual()
        if (error != null) {
            handler.removeCallbacks(tick)
            changeState(BaseService.State.Stopped, name, error)
            return
        }
        // Moves straight from Connecting to Connected with no tunnel opened; the real core starts
        // its VPN service and reports these states as it comes up.
        changeState(BaseService.State.Connecting, name, "")
        changeState(BaseService.State.Connected, name, "")
        txStart = deviceCounter(DeviceTrafficStats.getTotalTxBytes())
        rxStart = deviceCounter(DeviceTrafficStats.getTotalRxBytes())
        txLast = txStart
        rxLast = rxStart
        if (restart) return
        chargedAt = SystemClock.uptimeMillis()
        handler.postDelayed(tick, minOf(TICK_MS, readExecuteTime(0)))
    }

    fun reloadService() {
        if (state != BaseService.State.Connected) return
        val name = profile?.name ?: ""
        val error = checkIndividual()
        if (error != null) {
            charge()
            handler.removeCallbacks(tick)
            changeState(BaseService.State.Stopped, name, error)
            return
        }
        changeState(BaseService.State.Connected, name, "")
    }

    fun stopService() {
        if (state != BaseService.State.Connecting && state != BaseService.State.Connected) return
        if (state == BaseService.State.Connected) charge()
        handler.removeCallbacks(tick)
        val name = profile?.name ?: ""
        changeState(BaseService.State.Stopping, name, "")
        changeState(BaseService.State.Stopped, name, "")
    }

    fun readExecuteTime(default: Long): Long = prefs().getLong(KEY_EXECUTE_TIME, default)

    fun writeExecuteTime(timeMs: Long) {
        prefs().edit().putLong(KEY_EXECUTE_TIME, timeMs).apply()
    }

    fun renew(state: BaseService.State, addMs: Long) {
        Log.e(TAG, "renew state:$state addMs:$addMs")
        writeExecuteTime(readExecuteTime(0) + addMs)
    }

    /** Takes the connected time since the last charge off the time left. */
    private fun charge() {
        val now = SystemClock.uptimeMillis()
        writeExecuteTime(maxOf(readExecuteTime(0) - (now - chargedAt), 0))
        chargedAt = now
    }

    private fun prefs() = deviceStorage.getSharedPreferences("core", Context.MODE_PRIVATE)

    /** Null when the profile's engine config is a JSON object, else the parse error. */
    private fun checkIndividual(): String? = try {
        JSONObject(profile?.individual ?: "")
        null
    } catch (e: Exception) {
        e.message ?: e.toString()
    }

    private fun changeState(newState: BaseService.State, name: String, msg: String) {
        state = newState
        Log.e(TAG, "state:$newState name:$name msg:$msg")
        for (callback in callbacks.toList()) handler.post { callback.stateChanged(newState, name, msg) }
    }

    private fun deviceCounter(bytes: Long) = if (bytes == DeviceTrafficStats.UNSUPPORTED.toLong()) 0L else bytes

    private fun reportTraffic() {
        // Reads the whole device's byte counters, since no tunnel exists here; the real core
        // reports the proxy's own traffic.
        val tx = deviceCounter(DeviceTrafficStats.getTotalTxBytes())
        val rx = deviceCounter(DeviceTrafficStats.getTotalRxBytes())
        val stats = TrafficStats((tx - txLast) * 1000 / TICK_MS, (rx - rxLast) * 1000 / TICK_MS, tx - txStart, rx - rxStart)
        txLast = tx
        rxLast = rx
        val id = profile?.id ?: 0L
        for (callback in callbacks.toList()) callback.trafficUpdated(id, stats)
    }
}
