/*
 * Achievement met at 1000 points, where points are the larger of the overall tally and a
 * per-category sum plus streak bonus.
 */
package game.rules;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class Rule1000 extends Move.Achievement
{
	@Override public boolean isMet(int mode, Desc.Outcome result, ArrayList<GameMove> gameRecord, int[] diceRolls, GameStats stats)
	{
		final int totalWins = stats.getWinOverall()
										+ stats.getWinMarsOverall()
										+ stats.getWinHomeMarsOverall()
										+ stats.getWinKoksOverall()
										+ stats.getLoseTillEndOverall();
		final long totalScore = stats.getWin()
										+ stats.getWinMars()
										+ stats.getWinHomeMars()
										+ stats.getWinKoks();

		// Example: tally 900, category sum 950, bonus 60 gives max(900, 1010) = 1010, which meets
		// it; the bonus only helps the second term.
		final long currentScore = Math.max(totalWins, totalScore + stats.getWinStreakBonus());
		return currentScore >= 1000L;
	}

	@Override public int getIconRes()
	{
		return R.drawable.achievement_1000;
	}

	@Override public int getTitleRes()
	{
		return R.string.achievement1000_title;
	}

	@Override public int getSubtitleRes()
	{
		return R.string.achievement1000_subtitle;
	}

	@Override public int getDescriptionRes()
	{
		return R.string.achievement1000_description;
	}
}
