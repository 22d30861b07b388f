// Stand-in for the maker's ad SDK (an ad service, not served here): the ad query's answer.
package com.velmefen.adsdk;

public interface AdRandomResultListener {

	void callBack(boolean hasbanner, boolean hasfullscreen);
}
