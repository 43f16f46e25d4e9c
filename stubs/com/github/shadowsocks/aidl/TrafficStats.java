/*
 * Stand-in for the VPN core (the tunnel and its proxy engine are not rebuilt): rates in bytes per
 * second and totals in bytes since the connection began.
 */
package com.github.shadowsocks.aidl;

public class TrafficStats {
    private final long mTxRate;
    private final long mRxRate;
    private final long mTxTotal;
    private final long mRxTotal;

    public TrafficStats(long txRate, long rxRate, long txTotal, long rxTotal) {
        mTxRate = txRate;
        mRxRate = rxRate;
        mTxTotal = txTotal;
        mRxTotal = rxTotal;
    }

    public long getTxRate() {
        return mTxRate;
    }

    public long getRxRate() {
        return mRxRate;
    }

    public long getTxTotal() {
        return mTxTotal;
    }

    public long getRxTotal() {
        return mRxTotal;
    }

    @Override
    public String toString() {
        return "TrafficStats(txRate=" + mTxRate + ", rxRate=" + mRxRate + ", txTotal=" + mTxTotal + ", rxTotal=" + mRxTotal + ")";
    }
}
