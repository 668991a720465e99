/*
 * At game end, with a non-zero outcome, totals calcMovePoints over all checker moves, subtracting
 * the player's moves and adding the opponent's, and returns true once the opponent's lead has
 * reached 30.
 */
package org.zalvario.games.longnards.achieve.game;

import java.util.ArrayList;
import java.util.Iterator;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class WillAchievement extends Achievement
{
	public WillAchievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_will_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_will;
	}

	@Override
	public boolean isMet(int color, int outcome, ArrayList<GameMove> moves, int[] board, GameStats stats)
	{
		if(outcome != 0)
		{
			// Bit 1 marks a move by the player and bit 2 a move by the opponent since the last
			// check.
			int dirCount = 0;
			// running point difference in the opponent's favour
			int p = 0;
			Iterator<GameMove> it = moves.iterator();

			while(it.hasNext())
			{
				GameMove m = it.next();

				if(m.isMove())
				{
					if(m.color == color)
					{
						dirCount |= 0x1;
						p -= m.calcMovePoints();
					}
					else
					{
						dirCount |= 0x2;
						p += m.calcMovePoints();
					}
				}

				// checked only once both sides have moved
				if(dirCount == 0x3)
				{
					// Stopping here keeps a lead of 30 that later moves could shrink; for example,
					// player 10 then opponent 45 gives p 35 and true.
					if(p >= 30)
						break;

					dirCount = 0;
				}
			}

			return p >= 30;
		}

		return false;
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_will_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_will_key;
	}
}
