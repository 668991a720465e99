package org.zalvario.games.longnards.achieve.game;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.rest.model.GameMove;

/**
 * Checked only right after the player's own move; needs six of the player's points right after the
 * opponent's first point.
 */
public final class BlockHeadAchievement extends Achievement
{
	public BlockHeadAchievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_block_head_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_head;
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

			// opponent still on its head point, blocked right in front of it
			if(pos[0] > 0)
			{
				int l = 0;
				int i = 1;

				// Examines points 1 to 5, stopping at the first open one, and keeps going while the player's points continue
				// past them, so a longer wall still counts.
				while(i < 6 || pos[i] < 0)
				{
					if(pos[i] < 0)
						l++;
					else
						break;

					i++;
				}

				return l >= 6;
			}
		}

		return false;
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_block_head_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_block_head_key;
	}
}
