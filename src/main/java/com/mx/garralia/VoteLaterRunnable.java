/*
 * Increments the stored browser_vote_later_counts. Once the count reaches 2 it sets
 * browser_is_voted to 1; otherwise it lowers browser_vote_total_days by browser_vote_later_days.
 */
package com.mx.garralia;

import com.mx.garralia.preferences.BrowserPreferences;

final class VoteLaterRunnable implements Runnable {
	private VoteDismissListener owner;

	VoteLaterRunnable(VoteDismissListener dismissListener) {
		this.owner = dismissListener;
	}

	@Override
	public final void run() {
		int i = 1;
		int laterCounts = Integer.parseInt(BrowserPreferences.getInstance().getString("browser_vote_later_counts",
				BrowserPreferences.getInstance().voteLaterCountsDefault));
		BrowserPreferences.getInstance().putString("browser_vote_later_counts", "" + (laterCounts + 1));

		// A stored 0 becomes 1, and total days of 10 with later days of 3 become 7; a stored 1
		// becomes 2 and sets the flag. Counts are strings, so non-numeric text makes parseInt
		// throw.
		if (laterCounts + 1 >= 2) {
			BrowserPreferences.getInstance().putInt("browser_is_voted", i);
			return;
		}

		int nextLaterDays = Integer.parseInt(BrowserPreferences.getInstance().getString("browser_vote_later_days",
				BrowserPreferences.getInstance().voteLaterDaysDefault));
		int totalDays = BrowserPreferences.getInstance().getInt("browser_vote_total_days",
				BrowserPreferences.getInstance().voteTotalDaysDefault) - nextLaterDays;
		BrowserPreferences.getInstance().putInt("browser_vote_total_days", totalDays);
	}
}
