/*
 * Stand-in for the points and offer-wall ad service, which cannot be had here. It answers unpaid:
 * the total is kept in memory and starts at 0, the offer wall earns nothing, and only a test's own
 * call to awardPoints gives points.
 */
package com.waps;

import android.content.Context;

public class AppConnect {
	private static final String CURRENCY = "积分";
	private static AppConnect instance;
	private int points = 0;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > points) {
			notifier.getUpdatePointsFailed("not enough " + CURRENCY);
			return;
		}
		points -= amount;
		notifier.getUpdatePoints(CURRENCY, points);
	}

	/** There is no offer wall here, so nothing is shown and nothing is earned. */
	public void showOffers(Context context) {
	}

	/** For tests only: gives points, as a finished offer would. */
	public void awardPoints(int amount) {
		points += amount;
	}

	/** Releases the service: the next getInstance starts a new one. */
	@Override
	public void finalize() {
		synchronized (AppConnect.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
