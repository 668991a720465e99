/*
 * Lists the current user's past games from the local UserProvider through a CursorLoader. The
 * loader selects rows whose loser or winner matches the current username, ignoring case.
 * onLoadFinished turns the cursor into GameHistory objects with Cupboard and hands them to the
 * shared GameHistoryAdapter. The loader is started in onCreate and restarted in each onResume, so
 * the list is queried again whenever the fragment returns.
 */
package org.zalvario.games.longnards.rest.ui.chat;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.db.UserProvider;
import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.rest.SessionService;

public final class ProfileLastGamesFragment extends Fragment implements
		LoaderManager.LoaderCallbacks {
	private UserProfileFragment.GameHistoryAdapter gamesAdapter;
	private ListView listView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLoaderManager().initLoader(R.id.loader_last_games, null, this);
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader l = null;
		// Any other id returns a null loader.
		switch (id) {
		case R.id.loader_last_games:
			// Both sides are lowercased: the name here and the columns through lower() in the
			// selection, so "Alice" matches a stored "alice".
			String current = SessionService.get().getCurrentUsername().toLowerCase();
			l = new CursorLoader(getActivity(),
					UserProvider.LAST_GAMES_URI, null,
					"lower(loser)=? or lower(winner)=?",
					new String[]{current, current},
					null);
			break;
		}
		return l;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
								   @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.web_game_history_layout,
				container, false);
		listView = (ListView) rootView.findViewById(R.id.lvProfileLastGames);
		gamesAdapter = new UserProfileFragment.GameHistoryAdapter(getActivity());
		listView.setAdapter(gamesAdapter);
		return rootView;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		Log.d("ImageLoader", "onDestroy " + this);
		getLoaderManager().destroyLoader(R.id.loader_current_user_name);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		// A null or empty cursor leaves the adapter unchanged, so the previous list stays on
		// screen when no games match.
		if (cursor != null && cursor.moveToFirst()) {
			switch (loader.getId()) {
                case R.id.loader_last_games:
                    // The adapter is null until onCreateView; results that arrive earlier are
                    // dropped, and the onResume restart queries again.
                    if (gamesAdapter != null) {
                        List<GameHistory> gameHistories =
                                nl.qbusict.cupboard.CupboardFactory.cupboard()
                                        .withCursor((Cursor) data)
                                        .list(GameHistory.class);
                        gamesAdapter.setUsername(SessionService.get().getCurrentUsername());
                        gamesAdapter.setHistory(gameHistories);
                        gamesAdapter.notifyDataSetChanged();
                    }
                    break;
            }
		}
	}

	@Override
	public final void onLoaderReset(Loader loader) {
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Restarting rather than reusing the loader forces a fresh query, so games stored while
		// the fragment was paused appear.
		getLoaderManager().restartLoader(R.id.loader_last_games, null, this);
	}
}
