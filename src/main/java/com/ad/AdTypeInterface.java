package com.ad;

import android.app.Activity;

/**
 * One kind of ad of a network (rewarded video, splash, ...); each call takes the ad code id.
 */
public interface AdTypeInterface {
	void init(Activity activity);

	int adType();

	int loadAD(String ad_code_id);

	boolean checkADLoaded(String ad_code_id);

	int showAD(String ad_code_id);

	int clickAD(String ad_code_id);

	int closeAD(String ad_code_id);
}
