/*
 * Rolls a single die for the whole app through one shared instance and one shared Random.
 */
package org.zalvario.games.longnards.random;

import java.util.Random;

/**
 * Generates dice values locally.
 */
public class DiceRandomize {

	public static final DiceRandomize instance = new DiceRandomize();
	final private Random rand = new Random();

	private DiceRandomize() {
	}

	public int generateDice() {
		// nextInt(6) returns 0 to 5, so adding 1 gives 1 to 6.
		int res = 1 + rand.nextInt(6);
		return res;
	}
}
