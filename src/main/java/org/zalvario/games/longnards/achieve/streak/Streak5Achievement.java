/*
 * Grants the five-in-a-row streak award from GameStats.getWinStreak alone; the moves, board and
 * colour are not read.
 */
package org.zalvario.games.longnards.achieve.streak;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class Streak5Achievement extends Achievement
{
	/**
	 * Inclusive threshold for isMet. The resource ids returned below are fixed separately, so
	 * changing this value leaves the displayed name and icon as they are.
	 */
	private static final int WIN_STREAK = 5;

	public Streak5Achievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_5inrow_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_w5;
	}

	@Override
	public boolean isMet(int color, int outcome, ArrayList<GameMove> moves, int[] board, GameStats stats)
	{
		// Needs at least 5 wins in a row; an outcome of 0 never qualifies, whatever the
		// streak.
		return outcome != 0 && stats.getWinStreak() >= WIN_STREAK;
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_5inrow_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_5inrow_key;
	}
}
