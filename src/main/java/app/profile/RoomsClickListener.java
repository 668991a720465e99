/*
 * Routes clicks by mode for three fragment types held as an untyped target: 0 opens
 * ObservableRoomsActivity from a RoomInvites, 1 toggles a GlobalChatFragment panel, and any other
 * value calls ChatPanelFragment.onPanelClick.
 */
package app.profile;

import android.content.Intent;
import android.view.View;

import org.zalvario.games.longnards.rest.ui.ObservableRoomsActivity;

public final class RoomsClickListener implements View.OnClickListener 
{
	public final int mode;
	/**
	 * The cast depends on mode, so a target of another type throws ClassCastException when
	 * clicked.
	 */
	public final Object target;

	public RoomsClickListener(Object target, int mode)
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
			ChatPanelFragment.onPanelClick(((ChatPanelFragment)target), view);
			return;
		}
		case 1:
		{
			GlobalChatFragment.togglePanel(((GlobalChatFragment)target), view);
			return;
		}
		case 0:
		{
			RoomInvites fragment = ((RoomInvites)target);
			fragment.startActivity(new Intent(fragment.getActivity(), ObservableRoomsActivity.class));
		}
		}
	}
}
