/*
 * Fires when the player's newest dice roll and the player's earlier rolls make three doubles in a
 * row, found by looking backwards through the history from the latest entry.
 */
package org.zalvario.games.longnards.achieve.game;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class LuckMasterAchievement extends Achievement
{
	public LuckMasterAchievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_luck_master_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_l3;
	}

	@Override
	public boolean isMetOnMove(int color, ArrayList<GameMove> moves, int[] currentPositions)
	{
		GameMove m = moves.get(moves.size() - 1);

		if(m.color == color && m.isDices())
		{
			if(m.data[0] == m.data[1])
			{
				// count this player's doubles rolled in a row
				int dc = 1;

				// Opponent entries and moves are skipped, and the first own roll that is not a
				// double ends the count; for example, own rolls 2-3, 6-6, 4-4 (newest last) give
				// dc 2, so the result is false.
				for(int i = moves.size() - 2; i >= 0; i--)
				{
					if(moves.get(i).isDices() && moves.get(i).color == color)
					{
						if(moves.get(i).data[0] == moves.get(i).data[1])
						{
							dc++;

							if(dc >= 3)
								break;
						}
						else
						{
							break;
						}
					}
				}

				return dc >= 3;
			}
		}

		return false;
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_luck_master_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_luck_master_key;
	}
}
