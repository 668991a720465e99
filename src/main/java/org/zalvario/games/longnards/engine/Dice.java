package org.zalvario.games.longnards.engine;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Base class for dice rolling functionality in the game.
 * Provides basic dice rolling operations with customizable behavior
 * for specialized dice implementations.
 */
public class Dice {
	/** Secure random generator for dice rolls */
	private Random random;

	/** Number of rolls since the last double */
	protected int sinceDouble;

	public Dice() {
		random = new SecureRandom();
		// Starts at 7, above any 1..6 draw, so the first double is never rerolled.
		sinceDouble = 7;
	}

	/**
	 * Rolls two dice and stores the results in the provided array.
	 * Implementation details:
	 * <ul>
	 *     <li>Generates two random numbers between 1 and 6</li>
	 *     <li>Stores results in the provided array</li>
	 * </ul>
	 *
	 * @param results Array to store the dice roll results (must be length 2)
	 */
	public void rollPair(int[] results) {
		results[0] = random.nextInt(6) + 1;
		results[1] = random.nextInt(6) + 1;

		// Drawn before the double check, so each call uses three draws.
		int rand = random.nextInt(6) + 1;

		// A double rolled soon after the previous one may have its first die rerolled
		if (results[0] == results[1]) {
			// Right after a double (sinceDouble 1), any draw of 2..6 rerolls; the rerolled die is
			// not checked again.
			if (sinceDouble < rand) results[0] = random.nextInt(6) + 1;
			sinceDouble = 1;
		} else {
			sinceDouble++;
		}
	}

	/**
	 * Rolls a single dice.
	 *
	 * @return A random number between 1 and 6 inclusive
	 */
	public int rollOne() {
		return random.nextInt(6) + 1;
	}
}
