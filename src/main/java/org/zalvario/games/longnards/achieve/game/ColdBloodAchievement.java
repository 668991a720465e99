/*
 * At game end, with a non-zero outcome, walks the whole history and returns true only if every
 * bear-off the player made started from one of two points fixed per colour. Opponent entries and
 * dice entries are ignored, so a player who never bore off also qualifies.
 */
package org.zalvario.games.longnards.achieve.game;

import java.util.ArrayList;
import java.util.Iterator;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class ColdBloodAchievement extends Achievement
{
	public ColdBloodAchievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_cold_blood_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_ice;
	}

	@Override
	public boolean isMet(int color, int outcome, ArrayList<GameMove> moves, int[] board, GameStats stats)
	{
		if(outcome != 0)
		{
			Iterator<GameMove> it = moves.iterator();

			while(it.hasNext())
			{
				GameMove m = it.next();

				if(m.isMove() && m.color == color)
				{
					int dat[] = m.data;

					boolean mustBeBeer = false;

					// The allowed source points are 23 and 22 for colour 0 and 11 and 10 for
					// colour 1; for example, colour 1 bearing off from 9 makes the result false.
					int buffHead = color == 0 ? 23 : 11;
					int buffHead2 = color == 0 ? 22 : 10;

					// data holds from/to pairs; 24 as target means bearing off
					for(int i = 0; i < dat.length; i += 2)
					{
						if(dat[i + 1] == 24)
						{
							if(dat[i] != buffHead && dat[i] != buffHead2)
							{
								mustBeBeer = true;
								break;
							}
						}
					}

					if(mustBeBeer)
						return false;
				}
			}

			return true;
		}

		return false;
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_cold_blood_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_cold_blood_key;
	}
}
