/*
 * After each of the player's own checker moves, checks whether the board holds six points in a row
 * of negative sign beyond the first positive point. Only the newest history entry is read, and
 * colour 0's board goes through Desc.negateRotated so one scan serves both colours.
 */
package org.zalvario.games.longnards.achieve.game;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class BlockAchievement extends Achievement
{
	public BlockAchievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_block_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_wall;
	}

	@Override
	public boolean isMetOnMove(int color, ArrayList<GameMove> moves, int[] currentPositions)
	{
		GameMove m = moves.get(moves.size() - 1);

		if(m.color == color && m.isMove())
		{
			int[] pos = currentPositions;

			if(color == 0)
				pos = Desc.negateRotated(pos);

			int i = 0;

			// Skips empty and negative points up to the first positive one; if there is none, i
			// ends at the array length and the result is false.
			while(i < pos.length && pos[i] <= 0)
				i++;

			// six blocked points in a row ahead of the opponent's first checker
			int l = 0;

			while(i < pos.length && l < 6)
			{
				if(pos[i] < 0)
					l++;
				else
					l = 0;

				i++;
			}

			return l >= 6;
		}

		return false;
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_block_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_block_key;
	}
}
