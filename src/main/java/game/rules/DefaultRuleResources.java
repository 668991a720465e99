/*
 * An achievement that overrides only its four resource ids, pointing at the first achievement's
 * assets; isMet comes from Move.Achievement.
 */
package game.rules;

import org.zalvario.games.longnards.R;

public class DefaultRuleResources extends Move.Achievement
{

	@Override public int getIconRes()
	{
		return R.drawable.achievement_1;
	}

	@Override public int getTitleRes()
	{
		return R.string.achievement1_title;
	}

	@Override public int getSubtitleRes()
	{
		return R.string.achievement1_subtitle;
	}

	@Override public int getDescriptionRes()
	{
		return R.string.achievement1_description;
	}
}
