package org.zalvario.games.longnards.achieve.streak;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

/**
 * Streak award whose threshold is WIN_STREAK, which is 3 here and not the 2 in the class name.
 */
public final class Streak2Achievement extends Achievement
{
	private static final int WIN_STREAK = 3;

	public Streak2Achievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_2inrow_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_w3;
	}

	@Override
	public boolean isMet(int color, int outcome, ArrayList<GameMove> moves, int[] board, GameStats stats)
	{
		// Needs at least WIN_STREAK (3) wins in a row, and outcome must be non-zero.
		return outcome != 0 && stats.getWinStreak() >= WIN_STREAK;
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_2inrow_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_2inrow_key;
	}
}
