/*
 * Sends a click to one of three GameChatFragment handlers by mode: 0 toggles the panel, 1
 * attaches, and any other value opens friends.
 */
package app.profile;

import android.view.View;

public final class RatingClickListener implements View.OnClickListener
{
	public final int mode;
	public final GameChatFragment target;

	public RatingClickListener(GameChatFragment target, int mode)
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
			GameChatFragment.onFriendClick(this.target, view);
			return;
		}
		case 1:
		{
			GameChatFragment.onAttachClick(this.target, view);
			return;
		}
		case 0:
		{
			GameChatFragment.onTogglePanelClick(this.target, view);
			return;
		}
		}
	}
}
