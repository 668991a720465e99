/*
 * Hosts the activity's game FrameLayout, obtained from AbstractGameActivity.getFrameLayout, inside
 * a fresh FrameLayout built each time the fragment view is created. onActivityCreated fetches the
 * container and attaches it. On later view recreations, onCreateView attaches the already-known
 * container straight away.
 */
package org.zalvario.games.longnards.rest.ui.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.zalvario.games.longnards.AbstractGameActivity;

public final class GameRestFragment extends Fragment {

	private FrameLayout gameContainer;
	private FrameLayout rootLayout;

	public GameRestFragment() {
		super();
		Log.d("GameRestFragment", "constructor " + this);
	}

	private void attachContainer() {
		// A view may have only one parent, and addView rejects a child that already has one. So
		// the container is first removed from any earlier parent, such as the root of a previous
		// view, unless it is already in this root.
		if (gameContainer.getParent() == rootLayout) {
			return;
		}
		if (gameContainer.getParent() instanceof ViewGroup) {
			((ViewGroup) gameContainer.getParent()).removeView(gameContainer);
		}
		rootLayout.addView(gameContainer);
	}

	@Override
	public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
		Log.d("GameRestFragment", "onActivityCreated " + this);
		super.onActivityCreated(savedInstanceState);
		gameContainer = ((AbstractGameActivity) getActivity()).getFrameLayout();
		attachContainer();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("GameRestFragment", "onCreate " + this);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
								   @Nullable Bundle savedInstanceState) {
		Log.d("GameRestFragment", "onCreateView " + this);
		rootLayout = new FrameLayout(getActivity());
		// On the first creation the container is still null here; it is attached later in
		// onActivityCreated.
		if (gameContainer != null) {
			attachContainer();
		}
		return rootLayout;
	}
}
