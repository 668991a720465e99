/*
 * Checks the current board on any call, whatever the last entry was, for fifteen points that each
 * hold exactly one of the player's checkers, counting from index 0 until the first point where the
 * player has two or more.
 */
package org.zalvario.games.longnards.achieve.game;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class GreedyAchievement extends Achievement
{
	public GreedyAchievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_greedy_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_builder;
	}

	@Override
	public boolean isMetOnMove(int color, ArrayList<GameMove> moves, int[] currentPositions)
	{
		// counts single checkers until the first point holding more than one
		if(color == 0)
		{
			int pc = 0;

			for(int pos : currentPositions)
			{
				// Empty points and points of the other sign are passed over without stopping or
				// counting.
				if(pos == 1)
					pc++;
				else if(pos > 1)
					break;
			}

			return pc >= 15;
		}
		else
		{
			int pc = 0;

			for(int pos : currentPositions)
			{
				if(pos == -1)
					pc++;
				else if(pos < -1)
					break;
			}

			return pc >= 15;
		}
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_greedy_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_greedy_key;
	}
}
