/*
 * At game end, with a non-zero outcome, rebuilds the game from Desc.setStartPosition by applying
 * each history entry in order. It returns true as soon as any intermediate position passes
 * hasRunOfSix. Colour 0 checks the raw board with dir 1, and colour 1 checks the
 * Desc.negateRotated view with dir 0.
 */
package org.zalvario.games.longnards.achieve.game;

import java.util.ArrayList;
import java.util.Iterator;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class TankAchievement extends Achievement
{
	public TankAchievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_tank_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_tank;
	}

	@Override
	public boolean isMet(int color, int outcome, ArrayList<GameMove> moves, int[] board, GameStats stats)
	{
		if(outcome != 0)
		{
			// A fresh board is built here, so the replay leaves the final board argument
			// untouched.
			final int positions[] = new int[24];

			Desc.setStartPosition(positions);

			Iterator<GameMove> it = moves.iterator();

			while(it.hasNext())
			{
				GameMove m = it.next();

				applyMove(m, positions);

				if(color == 0)
				{
					if(hasRunOfSix(positions, 1))
						return true;
				}
				else
				{
					if(hasRunOfSix(Desc.negateRotated(positions), 0))
						return true;
				}
			}

			return false;
		}

		return false;
	}

	// looks for six occupied points in a row after the first point of the other side
	private static boolean hasRunOfSix(int pos[], int dir)
	{
		int i = 0;

		while(i < pos.length && ((dir == 0 && pos[i] >= 0) || (dir == 1 && pos[i] <= 0)))
			i++;

		// Steps past the point whose sign stopped the first scan; if no such point was found, i
		// ends beyond the array and the result is false.
		i++;

		int l = 0;

		while(i < pos.length && l < 6)
		{
			if(dir == 0)
			{
				if(pos[i] > 0)
				{
					l++;
				}
				else
				{
					l = 0;
				}
			}
			else
			{
				if(pos[i] < 0)
				{
					l++;
				}
				else
				{
					l = 0;
				}
			}

			i++;
		}

		return l >= 6;
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_tank_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_tank_key;
	}
}
