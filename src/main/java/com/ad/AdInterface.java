package com.ad;

import java.util.List;
import java.util.Map;

/**
 * An ad network as AdManager drives it: its ad entries by key and the ad types that show them.
 */
public interface AdInterface {
	Map<String, AdManager.AdData> getAdDatas();

	List<AdTypeInterface> getAdTypeObjs();

	String getClassName();

	void startShowAd();

	/**
	 * AdManager appends the ad type to this name.
	 */
	String getAdStateTypeEventName();

	String getAdLoadResultEventName();
}
