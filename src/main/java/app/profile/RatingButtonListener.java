/*
 * Sends a click to one of three GameChatFragment handlers by mode: 0 ignores, 1 clears, and any
 * other value opens the profile.
 */
package app.profile;

import android.view.View;

public final class RatingButtonListener implements View.OnClickListener
{
	public final int mode;
	public final GameChatFragment target;
	
	public RatingButtonListener(GameChatFragment target, int mode)
	{
		super();
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onClick(View view)
	{
		switch(this.mode)
		{
		default:
		{
			GameChatFragment.onProfileClick(this.target, view);
			return;
		}
		case 1:
		{
			GameChatFragment.onClearClick(this.target, view);
			return;
		}
		case 0:
		{
			GameChatFragment.onIgnoreClick(this.target, view);
			return;
		}
		}
	}
}
