/*
 * Achievement met once the player's lifetime tally reaches ten. isMet reads only GameStats and
 * ignores mode, outcome, moves and dice.
 */
package game.rules;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class Rule10 extends Move.Achievement
{
	@Override public boolean isMet(int mode, Desc.Outcome result, ArrayList<GameMove> gameRecord, int[] diceRolls, GameStats stats)
	{
		// Lose-till-end results count too: 7 plain wins, 2 mars wins and 1 lose-till-end make 10,
		// which meets it.
		final int totalWins =  stats.getWinOverall()
						+ stats.getWinMarsOverall()
						+ stats.getWinHomeMarsOverall()
						+ stats.getWinKoksOverall()
						+ stats.getLoseTillEndOverall();
		return (totalWins >= 10);
	}

	@Override public int getIconRes()
	{
		return R.drawable.achievement_10;
	}

	@Override public int getTitleRes()
	{
		return R.string.achievement10_title;
	}

	@Override public int getSubtitleRes()
	{
		return R.string.achievement10_subtitle;
	}

	@Override public int getDescriptionRes()
	{
		return R.string.achievement10_description;
	}
}
