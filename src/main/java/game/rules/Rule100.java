/*
 * Achievement met once the player's lifetime tally reaches one hundred; only the GameStats
 * argument affects isMet.
 */
package game.rules;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class Rule100 extends Move.Achievement
{
	@Override public boolean isMet(int mode, Desc.Outcome result, ArrayList<GameMove> record, int[] rolls, GameStats stats)
	{
		// Four overall win counters plus overall lose-till-end; e.g. 90 wins, 5 koks wins and 5
		// lose-till-end give 100, which meets it.
		final int totalWins = stats.getWinOverall()
						+ stats.getWinMarsOverall()
						+ stats.getWinHomeMarsOverall()
						+ stats.getWinKoksOverall()
						+ stats.getLoseTillEndOverall();
		return totalWins >= 100;
	}

	@Override public int getIconRes()
	{
		return R.drawable.achievement_100;
	}

	@Override public int getTitleRes()
	{
		return R.string.achievement100_title;
	}

	@Override public int getSubtitleRes()
	{
		return R.string.achievement100_subtitle;
	}

	@Override public int getDescriptionRes()
	{
		return R.string.achievement100_description;
	}
}
