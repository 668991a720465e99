package org.zalvario.games.longnards.engine;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Weighted dice implementation for biased random number generation.
 * <p>Each face is chosen with a probability proportional to its weight.</p>
 */
public final class WeightedDice extends Dice {
	/** Flat weight set (1, 1, 1, 1, 1, 1) */
	public static final int FLAT_WEIGHTS[] = { 1, 1, 1, 1, 1, 1 };
	/** Descending order weight set (13, 12, 11, 9, 8, 7) */
	public static final int DESCENDING_WEIGHTS[] = { 13, 12, 11, 9, 8, 7 };
	/** Ascending order weight set (7, 8, 9, 11, 12, 13) */
	public static final int ASCENDING_WEIGHTS[] = { 7, 8, 9, 11, 12, 13 };
	/** Secure Java Random generator */
	private Random random;
	/** Weights for each face (1-6) of the dice */
	private int[] weights;
	/** Last throw results shared by all instances, for tracking repeated values */
	private static int[] lastRoll = new int[2];
	/** Previous throw results of this instance */
	private int[] previousRoll;
	/** Sum of weights for normalization */
	private int totalWeight;
	/** Flag indicating use of "doubles" rule */
	private boolean useDoubleRule;

	/**
	 * The weights array is kept by reference and summed once; a total of zero makes nextInt throw
	 * on the first roll.
	 */
	private WeightedDice(int[] weights) {
		this.weights = weights;
		int length = weights.length;

		for (int i = 0; i < length; i++) {
			totalWeight += weights[i];
		}

		useDoubleRule = true;
		random = new SecureRandom();
		previousRoll = new int[2];
	}

	/**
	 * Creates weighted dice, biased toward larger values.
	 *
	 * @return New dice instance with ascending weights
	 */
	public static WeightedDice ofAscending() {
		return new WeightedDice(ASCENDING_WEIGHTS);
	}

	/**
	 * Creates weighted dice, biased toward smaller values.
	 *
	 * @return New dice instance with descending weights
	 */
	public static WeightedDice ofDescending() {
		return new WeightedDice(DESCENDING_WEIGHTS);
	}

	/**
	 * Creates unweighted dice with equal probability for all faces.
	 *
	 * @return A new dice instance with flat weights
	 */
	public static WeightedDice ofFlat() {
		return new WeightedDice(FLAT_WEIGHTS);
	}

	private int rollWeighted() {
		int result = 0;
		// Draws 1..total and walks the cumulative weights; with ascending weights (total 60), a
		// draw of 20 passes 7 and 15 and stops at 24, giving face 3.
		int targetValue = random.nextInt(totalWeight) + 1;
		int currentWeight = weights[result++];

		// The length bound keeps the walk inside the array; the face returned is one-based.
		while (result < weights.length && currentWeight < targetValue) {
			currentWeight += weights[result++];
		}
		return result;
	}

	/**
	 * Rolls two weighted dice.
	 * <p>A pair equal to the previous roll of this instance or to the last roll of
	 * any instance is rolled again. A double rolled soon after the previous double
	 * may have its first die rerolled.</p>
	 *
	 * @param dices The result of throwing two dices
	 */
	@Override
	public final void rollPair(final int[] dices) {
		// Repeats until the pair differs, in order, from both this instance's previous pair and
		// the last pair of any instance.
		do {
			dices[0] = rollWeighted();
			dices[1] = rollWeighted();
		} while (dices[0] == previousRoll[0] && dices[1] == previousRoll[1]
				|| dices[0] == lastRoll[0] && dices[1] == lastRoll[1]);

		previousRoll[0] = dices[0];
		previousRoll[1] = dices[1];

		// lastRoll is static, so every instance sees the pair just recorded here.
		lastRoll[0] = dices[0];
		lastRoll[1] = dices[1];

		if (useDoubleRule) {
			// Drawn on every roll, even when no double occurs.
			int criticalChance = random.nextInt(6) + 1;

			if (dices[0] == dices[1]) {
				// The smaller sinceDouble is, the likelier a reroll; after sinceDouble reaches 6 a
				// double is always kept. The reroll may give the double again.
				if (sinceDouble < criticalChance) dices[0] = random.nextInt(6) + 1;
				sinceDouble = 1;
			} else {
				sinceDouble++;
			}
		}
	}

	/**
	 * Rolls a single dice face.
	 *
	 * @return Dice face value from 1 to 6 inclusive
	 */
	@Override
	public final int rollOne() {
		return random.nextInt(6) + 1;
	}
}
