/*
 * At game end, with a non-zero outcome, replays the history from Desc.setStartPosition and checks
 * the board after every entry. It returns false the first time the player's checkers occupy all
 * four six-point quarters at once, and true if that never happens.
 */
package org.zalvario.games.longnards.achieve.game;

import java.util.ArrayList;
import java.util.Iterator;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class TurtleAchievement extends Achievement
{
	public TurtleAchievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_turtle_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_turtle;
	}

	@Override
	public boolean isMet(int color, int outcome, ArrayList<GameMove> moves, int[] board, GameStats stats)
	{
		if(outcome != 0)
		{
			final int positions[] = new int[24];

			Desc.setStartPosition(positions);

			Iterator<GameMove> it = moves.iterator();

			while(it.hasNext())
			{
				GameMove m = it.next();

				applyMove(m, positions);

				// number of board quarters holding the player's checkers
				int piles = 0;

				for(int i = 0; i < 4; i++)
				{
					boolean hasAlone = false;

					// Quarter i covers indices 6i to 6i+5, so quarter 2 is 12 to 17; one checker
					// of the player's sign is enough to count it.
					for(int j = i * 6; j < i * 6 + 6; j++)
					{
						if((color == 0 && positions[j] > 0) || (color == 1 && positions[j] < 0))
						{
							hasAlone = true;
							break;
						}
					}

					if(hasAlone)
					{
						piles++;

						if(piles > 3)
							break;
					}
				}

				// A count above 3 means all four quarters are occupied; three or fewer lets the
				// replay continue.
				if(piles > 3)
					return false;
			}

			return true;
		}

		return false;
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_turtle_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_turtle_key;
	}
}
