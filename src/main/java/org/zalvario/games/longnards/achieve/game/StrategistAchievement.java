/*
 * Fires when the newest history entry is a checker move by the opponent, found as color ^ 1 so
 * that 0 and 1 swap, and that move moved no checkers.
 */
package org.zalvario.games.longnards.achieve.game;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class StrategistAchievement extends Achievement
{
	public StrategistAchievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_strategist_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_caesar;
	}

	@Override
	public boolean isMetOnMove(int color, ArrayList<GameMove> moves, int[] currentPositions)
	{
		// An empty move list makes this get throw IndexOutOfBoundsException, so callers must pass
		// at least one entry.
		GameMove m = moves.get(moves.size() - 1);

		// the opponent's last move was empty
		return m.isMove() && m.color == (color ^ 0x1) && (m.data == null || m.data.length == 0);
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_strategist_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_strategist_key;
	}
}
