package org.zalvario.games.longnards.achieve.streak;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

/**
 * Streak award whose threshold is _moves, which is 3 here and not the 2 in the class name.
 */
public final class Streak2Achievement extends Achievement
{
	private static final int _moves = 3;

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
	public boolean isMet(int color, int longnardsMoves, ArrayList<GameMove> moves, int[] currentPositions, GameStats stats)
	{
		// Needs at least _moves (3) wins in a row, and longnardsMoves must be non-zero.
		return longnardsMoves != 0 && stats.getWinStreak() >= _moves;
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
