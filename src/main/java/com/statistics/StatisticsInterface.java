package com.statistics;

/**
 * A statistics backend. Arguments are collected with clearArgs and appendArg and sent with
 * sendArgsEvent.
 */
public interface StatisticsInterface {
    void sendEvent(String eventId);

    void sendArgsEvent(String eventId);

    void pay();

    void accountReister();

    void sendArgsCounterEvent(String eventId, int counter);

    void clearArgs();

    void appendArg(String key, String value);

    void startLevel(String level);

    void finishLevel(String level);

    void failLevel(String level);

    void use(String currencyAmount, int amount, int price);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);
}
