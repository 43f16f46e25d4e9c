package com.statistics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans each statistics call out to every registered backend, in registration order.
 */
public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static StatisticsManager mInstance = null;
    private final List<StatisticsInterface> mStatisticsObjs = new ArrayList<>();

    public static StatisticsManager getInstance() {
        if (mInstance == null) {
            mInstance = new StatisticsManager();
        }

        return mInstance;
    }

    /**
     * An object already registered is not added again, so it never gets an event twice.
     */
    public void AddStatisticsObj(StatisticsInterface obj) {
        if (!mStatisticsObjs.contains(obj)) {
            mStatisticsObjs.add(obj);
            Log.e(TAG, "AddStatisticsObj:" + obj.getClass().getSimpleName());
        }
    }

    public static void clearArgs() {
        for (StatisticsInterface obj : getInstance().mStatisticsObjs) {
            obj.clearArgs();
        }
    }

    public static void appendArg(String key, String value) {
        for (StatisticsInterface obj : getInstance().mStatisticsObjs) {
            obj.appendArg(key, value);
        }
    }

    public static void sendArgsEvent(String eventId) {
        for (StatisticsInterface obj : getInstance().mStatisticsObjs) {
            obj.sendArgsEvent(eventId);
        }
    }
}
