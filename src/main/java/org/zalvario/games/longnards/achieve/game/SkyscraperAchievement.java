/*
 * After each of the player's own checker moves, scans the whole board for a point holding seven or
 * more of the player's checkers. Positive counts are read for colour 0 and negative counts for
 * colour 1; any other colour value never matches.
 */
package org.zalvario.games.longnards.achieve.game;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class SkyscraperAchievement extends Achievement
{
	public SkyscraperAchievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_skyscraper_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_pyramid_alt;
	}

	@Override
	public boolean isMetOnMove(int color, ArrayList<GameMove> moves, int[] currentPositions)
	{
		GameMove m = moves.get(moves.size() - 1);

		if(m.isMove())
		{
			if(m.color == color)
			{
				// seven or more checkers on one point other than the head
				for(int i = 0; i < currentPositions.length; i++)
				{
					if(color == 0)
					{
						// Index 0 is skipped for colour 0 and index 12 for colour 1, so a tall
						// stack on that point does not count.
						if(currentPositions[i] >= 7 && i != 0)
							return true;
					}
					else if(color == 1)
					{
						if(currentPositions[i] <= -7 && i != 12)
							return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_skyscraper_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_skyscraper_key;
	}
}
