package org.zalvario.games.longnards.engine;

import android.content.SharedPreferences;

import org.zalvario.games.longnards.settings.AppSettings;
import static org.zalvario.games.longnards.engine.Desc.Outcome.*;

/**
 * Singleton class for tracking and storing different game statistics.
 * Manages win/loss counts, streaks, and various winning scenarios.
 */
public final class GameStats {
	/** Singleton instance of GameStats */
	private static GameStats instance;
	/** Count of "overall", "mars", "home mars" and "koks" wins, and the win streak */
	private long wins, marsWins, homeMarsWins, koksWins, winStreak;
	/** Streaks of "koks", "mars" and "home mars" wins */
	private int koksStreak, marsStreak, homeMarsStreak;
	/** Global game statistics for "overall", "koks", "mars" and "home mars" wins */
	private int overallWins, koksOverallWins, marsOverallWins, homeMarsOverallWins;
	/** Count of total losses */
	private long losses;

	/**
	 * Incremented by recordLoss only when its flag is false.
	 */
	private int loseTillEndOverall;

	private SharedPreferences prefs;

	private GameStats() {
		boolean changed = false;
		// AppSettings must be initialised first, since prefs come from it.
		prefs = AppSettings.getInstance().getHitablePreferences();

		wins = prefs.getLong("win", 0);
		marsWins = prefs.getLong("win_mars", 0);
		homeMarsWins = prefs.getLong("win_home_mars", 0);
		koksWins = prefs.getLong("win_koks", 0);
		winStreak = prefs.getLong("win_streak", 0);
		koksStreak = prefs.getInt("win_koks_streak", 0);
		marsStreak = prefs.getInt("win_mars_streak", 0);
		homeMarsStreak = prefs.getInt("win_home_mars_streak", 0);

		overallWins = prefs.getInt("win_overall", 0);
		koksOverallWins = prefs.getInt("win_koks_overall", 0);
		marsOverallWins = prefs.getInt("win_mars_overall", 0);
		homeMarsOverallWins = prefs.getInt("win_home_mars_overall", 0);

		losses = prefs.getLong("loose", 0);
		loseTillEndOverall = prefs.getInt("lose_till_end_overall", 0);

		// A zero overall count with nonzero per-type wins is taken from the per-type count and
		// saved once; longs are narrowed to int.
		if (overallWins == 0 && wins != 0) {
			overallWins = (int) wins;
			changed = true;
		}
		if (marsOverallWins == 0 && marsWins != 0) {
			marsOverallWins = (int) marsWins;
			changed = true;
		}
		if (homeMarsOverallWins == 0 && homeMarsWins != 0) {
			homeMarsOverallWins = (int) homeMarsWins;
			changed = true;
		}
		if (koksOverallWins == 0 && koksWins != 0) {
			koksOverallWins = (int) koksWins;
			changed = true;
		}

		if (changed) {
			save();
		}
	}

	/**
	 * Returns null until init has been called.
	 */
	public static GameStats getInstance() {
		return instance;
	}

	public static void init() {
		instance = new GameStats();
	}

	private void save() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("win", wins);
		editor.putLong("win_mars", marsWins);
		editor.putLong("win_home_mars", homeMarsWins);
		editor.putLong("win_koks", koksWins);
		editor.putInt("win_overall", overallWins);
		editor.putInt("win_mars_overall", marsOverallWins);
		editor.putInt("win_home_mars_overall", homeMarsOverallWins);
		editor.putInt("win_koks_overall", koksOverallWins);
		editor.putLong("win_streak", winStreak);
		editor.putInt("win_mars_streak", marsStreak);
		editor.putInt("win_home_mars_streak", homeMarsStreak);
		editor.putInt("win_koks_streak", koksStreak);
		editor.putLong("loose", losses);
		editor.putInt("lose_till_end_overall", loseTillEndOverall);
		// apply writes asynchronously, so a reader right after may not yet see the stored values.
		editor.apply();
	}

	public final int getHomeMarsOverallWins() {
		return homeMarsOverallWins;
	}

	public final int getMarsStreak() {
		return marsStreak;
	}

	public final int getOverallWins() {
		return overallWins;
	}

	public final long getWinStreak() {
		return winStreak;
	}

	public final int getLoseTillEndOverall() {
		return loseTillEndOverall;
	}

	public final long getWins() {
		return wins;
	}

	public final int getMarsOverallWins() {
		return marsOverallWins;
	}

	public final long getLosses() {
		return losses;
	}

	public final long getMarsWins() {
		return marsWins;
	}

	/**
	 * Records a loss for the current player and updates various statistics.
	 * <p>Updates:</p>
	 * <ul>
	 *     <li>Overall loss count by 1</li>
	 *     <li>Losses till game ended</li>
	 *     <li>Resets win streaks</li>
	 * </ul>
	 *
	 * @param isLoseTillEnd {@code false} to also count the loss in the lose-till-end total
	 */
	public final void recordLoss(boolean isLoseTillEnd) {
		// In case of a loss all win streaks are reset
		SharedPreferences.Editor editor = prefs.edit();
		// Pre-increment stores the new loss count.
		editor.putLong("loose", ++losses);
		winStreak = koksStreak = marsStreak = homeMarsStreak = 0;

		editor.putLong("win_streak", 0);
		editor.putInt("win_koks_streak", 0);
		editor.putInt("win_mars_streak", 0);
		editor.putInt("win_home_mars_streak", 0);

		// The lose-till-end total grows only when the flag is false.
		if (!isLoseTillEnd) {
			editor.putInt("lose_till_end_overall", ++loseTillEndOverall);
		}

		editor.apply();
	}

	public final int getKoksOverallWins() {
		return koksOverallWins;
	}

	/**
	 * Record a player win.
	 * <p>Updates:</p>
	 * <ul>
	 *     <li>Various win counts based on the victory type</li>
	 *     <li>Overall win count by 1</li>
	 *     <li>Regular and overall win streaks</li>
	 * </ul>
	 *
	 * @param hitable The one-based win type
	 */
	public final void recordWin(int hitable) {
		// Every win type extends the streak, and it is never reset here.
		winStreak++;

		// The argument is one-based: 1 maps to the first Outcome constant; 0 or a value above the
		// count throws.
		switch (Desc.Outcome.values()[hitable - 1]) {
			// Only this branch counts toward wins and overallWins; other types raise only their
			// own counters.
			case OPEN:
				wins++;
				overallWins++;
				marsStreak = koksStreak = homeMarsStreak = 0;
				break;
			case BLOCKED:
				marsStreak++;
				koksStreak = homeMarsStreak = 0;
				marsWins++;
				marsOverallWins++;
				break;
			case SECONDARY:
				marsStreak = koksStreak = 0;
				homeMarsStreak++;
				homeMarsWins++;
				homeMarsOverallWins++;
				break;
			case PRIMARY:
				marsStreak = homeMarsStreak = 0;
				koksStreak++;
				koksWins++;
				koksOverallWins++;
				break;
			default:
				break;
		}
		save();
	}

	public final long getHomeMarsWins() {
		return homeMarsWins;
	}

	/**
	 * Streaks and overall totals are kept, so after reset the constructor may later refill
	 * nothing, as overall counts stay nonzero.
	 */
	public final void reset() {
		losses = 0L;
		wins = 0L;
		marsWins = 0L;
		koksWins = 0L;
		homeMarsWins = 0L;
		save();
	}

	public final long getKoksWins() {
		return koksWins;
	}
}
