/*
 * At game end, with a non-zero outcome, reads only the final board and returns true when the
 * signed checker total comes out at exactly 1.
 */
package org.zalvario.games.longnards.achieve.game;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class VergeAchievement extends Achievement
{
	public VergeAchievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_verge_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_alone;
	}

	@Override
	public boolean isMet(int color, int outcome, ArrayList<GameMove> moves, int[] board, GameStats stats)
	{
		if(outcome != 0)
		{
			// Each point adds board[i] * dir, so colour 0 counts negative values and colour 1
			// positive ones; for example, a lone point of -1 for colour 0 gives 1 and true. Once
			// the total passes 1 the loop stops.
			int dir = (color == 0) ? -1 : 1;
			int checkersCount = 0;

			for(int i = 0; i < board.length; i++)
			{
				if(board[i] != 0)
					checkersCount += (board[i] * dir);

				if(checkersCount > 1)
					break;
			}

			return checkersCount == 1;
		}

		return false;
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_verge_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_verge_key;
	}
}
