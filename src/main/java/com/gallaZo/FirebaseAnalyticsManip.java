/*
 * Forwards analytics calls from a shared statistics interface to Firebase Analytics and writes a
 * Log.e line for each call. applicationInit initialises FirebaseApp. activityInit registers this
 * object with the StatisticsManager singleton and stores the FirebaseAnalytics instance that the
 * Firebase-backed methods read, so it must run before them. Event parameters build up in a static
 * Bundle through clearArgs and appendArg and are sent with sendArgsEvent. The level, page, item,
 * payment, register and counter calls only write a log line.
 */
package com.gallaZo;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.manager.service.SDKClass;
import com.statistics.StatisticsInterface;
import com.statistics.StatisticsManager;

public class FirebaseAnalyticsManip extends SDKClass implements StatisticsInterface {
    private static final String TAG = "FirebaseAnalyticsManip";

    /**
     * Static, so it is shared by every instance. It stays null until activityInit runs, and
     * setUserProperty, sendEvent or sendArgsEvent called before then throw NullPointerException.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the parameters for the next sendArgsEvent. Sending does not clear them, so callers use
     * clearArgs between events. For example, appendArg("a","1"), sendArgsEvent("e1"),
     * appendArg("b","2"), sendArgsEvent("e2") sends both a and b with e2.
     */
    private static Bundle m_args = new Bundle();

    @Override
    public void activityInit(Context context) {
        StatisticsManager.getInstance().AddStatisticsObj(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void applicationInit(Application context, boolean isMainProcess) {
        FirebaseApp.initializeApp(context);
    }

    private static void setUserProperty(String key, String value) {
        Log.e(TAG, "setUserProperty key:" + key + " value:" + value);
        mFirebaseAnalytics.setUserProperty(key, value);
    }

    @Override
    public void sendEvent(String eventId) {
        Log.e(TAG, "sendEvent" + " event =" + eventId);
        // A null bundle logs the event with no parameters.
        mFirebaseAnalytics.logEvent(eventId, null);
    }


    @Override
    public void sendArgsEvent(String eventId) {
        Log.e(TAG, "sendArgsEvent" + " event =" + eventId);
        mFirebaseAnalytics.logEvent(eventId, m_args);
    }

    @Override
    public void pay() {
        Log.e(TAG, "pay");
    }

    @Override
    public void accountReister() {
        Log.e(TAG, "accountReister");
    }


    @Override
    public void sendArgsCounterEvent(String eventId, int counter) {
        Log.e(TAG, "sendArgsCounterEvent" + " event =" + eventId + "counter=" + counter);
    }


    @Override
    public void clearArgs() {
        Log.e(TAG, "clearArgs");
        m_args.clear();
    }

    @Override
    public void appendArg(String key, String value) {
        Log.e(TAG, "appendArg" + " =" + key + "value=" + value);
        // putString replaces any existing value under the same key, so a repeated key keeps only
        // its last value.
        m_args.putString(key, value);
    }

    public int argCount() {
        Log.e(TAG, "argCount" + " =" + m_args.size());
        return m_args.size();
    }

    @Override
    public void startLevel(String level) {
        Log.e(TAG, "startLevel" + " level=" + level);
    }

    @Override
    public void finishLevel(String level) {
        Log.e(TAG, "finishLevel" + " level=" + level);
    }

    @Override
    public void failLevel(String level) {
        Log.e(TAG, "failLevel" + " level=" + level);
    }

    @Override
    public void use(String currencyAmount, int amount, int price) {
        Log.e(TAG, "use" + " item=" + currencyAmount + "number=" + amount + "price=" + price);
    }

    @Override
    public void onPageStart(String pageName) {
        Log.e(TAG, "onPageStart" + " viewName=" + pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        Log.e(TAG, "onPageEnd" + " viewName=" + pageName);
    }


}
