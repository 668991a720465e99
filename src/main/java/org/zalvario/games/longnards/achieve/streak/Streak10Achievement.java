/*
 * Grants the ten-in-a-row streak award from GameStats.getWinStreak alone; the moves, board and
 * colour are not read.
 */
package org.zalvario.games.longnards.achieve.streak;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class Streak10Achievement extends Achievement
{
	/**
	 * Required streak length. The name, icon, label and key resources returned below are fixed
	 * separately and do not follow this value.
	 */
	private static final int WIN_STREAK = 10;

	public Streak10Achievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_10inrow_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_w10;
	}

	@Override
	public boolean isMet(int color, int outcome, ArrayList<GameMove> moves, int[] board, GameStats stats)
	{
		// A streak above WIN_STREAK - 1 means at least 10 wins; an outcome of 0 never qualifies,
		// whatever the streak.
		return outcome != 0 && stats.getWinStreak() > WIN_STREAK - 1;
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_10inrow_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_10inrow_key;
	}
}
