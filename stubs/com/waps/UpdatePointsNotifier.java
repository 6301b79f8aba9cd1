/*
 * Stand-in for the callback interface of the points and offer-wall ad service, which cannot be
 * had here. AppConnect (also a stand-in) reports the points total through it.
 */
package com.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
