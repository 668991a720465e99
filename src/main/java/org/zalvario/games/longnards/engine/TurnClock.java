/*
 * Holds static state shared by a timed game: per-color seconds for the current turn and total time
 * left, player names, status text and flags. formatTimes builds display strings only while
 * clockEnabled is set, setTime fills one color's slot, and clear resets names and text to empty
 * strings, numbers and flags to zero or false, and turnIndex to -1.
 */
package org.zalvario.games.longnards.engine;

public final class TurnClock {
	public static volatile int[] turnSeconds = new int[2];
	public static volatile int[] timeLeft = new int[2];
	public static int turnIndex;
	public static String blackName;
	public static String whiteName;
	public static String statusText;
	public static boolean paused = false;
	public static boolean finished = false;
	public static int timeout = 0;
	public static boolean clockEnabled = false;
	public static boolean clockExpired = false;

	// returns {"m:ss" of the time left, two-digit seconds of the turn}, or null without a clock
	public static String[] formatTimes(int color) {
		if (!clockEnabled) {
			return null;
		}
		// Only the seconds are padded; e.g. 125 seconds left gives "2:05" and a turn value of 7
		// gives "07".
		String remaining = timeLeft[color] / 60 + ":";
		int secs = timeLeft[color] % 60;
		remaining = remaining + (secs < 10 ? "0" + secs : secs);
		int turnSecs = turnSeconds[color];
		String perTurn = "" + (turnSecs < 10 ? "0" + turnSecs : turnSecs);
		return new String[] { remaining, perTurn };
	}

	public static void setTime(int index, int perTurnSeconds, int totalSeconds) {
		// index selects the color slot and must be 0 or 1, as in formatTimes.
		turnSeconds[index] = perTurnSeconds;
		timeLeft[index] = totalSeconds;
	}

	public static void clear() {
		whiteName = "";
		blackName = "";
		statusText = "";
		turnIndex = -1;
		paused = false;
		finished = false;
		timeout = 0;
		clockExpired = false;
		clockEnabled = false;
		turnSeconds[0] = 0;
		turnSeconds[1] = 0;
		timeLeft[0] = 0;
		timeLeft[1] = 0;
	}
}
