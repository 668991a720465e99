/*
 * Fires when the player's newest entry is a dice roll showing a double and the player's own
 * previous roll was also a double. Only the last history entry triggers the check, so the player's
 * first roll of the game can never qualify.
 */
package org.zalvario.games.longnards.achieve.game;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class LuckAchievement extends Achievement
{
	public LuckAchievement()
	{
		super();
	}

	@Override
	public int getNameRes()
	{
		return R.string.achieve_luck_name;
	}

	@Override
	public int getIconRes()
	{
		return R.drawable.achieve_l2;
	}

	@Override
	public boolean isMetOnMove(int color, ArrayList<GameMove> moves, int[] currentPositions)
	{
		GameMove m = moves.get(moves.size() - 1);

		if(m.color == color && m.isDices())
		{
			if(m.data[0] == m.data[1])
			{
				// the player's previous roll must also be a double
				for(int i = moves.size() - 2; i >= 0; i--)
				{
					// Opponent entries and non-dice entries between the two rolls are skipped.
					if(moves.get(i).color == color && moves.get(i).isDices())
					{
						return moves.get(i).data[0] == moves.get(i).data[1];
					}
				}

				return false;
			}
		}

		return false;
	}

	@Override
	public int getLabelRes()
	{
		return R.string.achieve_luck_label;
	}

	@Override
	public int getKeyRes()
	{
		return R.string.achieve_luck_key;
	}
}
