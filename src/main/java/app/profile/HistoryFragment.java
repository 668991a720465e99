/*
 * Fragment that lists the current user's game history. A CursorLoader with id 5 queries
 * UserProvider for rows where the lowercased username matches either the loser or the winner
 * column. When the load finishes, the cursor is mapped to GameHistory objects and pushed into the
 * HistoryAdapter created in onCreateView. The loader starts in onCreate and restarts in every
 * onResume, so the list is queried again each time the fragment resumes.
 */
package app.profile;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.db.UserProvider;
import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.rest.SessionService;

import binders.ViewBinder;
import mapping.CursorMapper;

public class HistoryFragment extends Fragment implements androidx.loader.app.LoaderManager.LoaderCallbacks {
    /**
     * Null until onCreateView runs; onLoadFinished skips the update while it is null.
     */
    private ProfileFragment.HistoryAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        // initLoader reuses an existing loader 5 if one exists; otherwise it calls onCreateLoader.
        LoaderManager.getInstance(this).initLoader(5, null, this);
    }

    @Override
    public androidx.loader.content.Loader onCreateLoader(int loaderID, @Nullable Bundle args) {
        switch (loaderID) {
            case 5:
                // Lowercasing here together with lower() in the selection makes matching
                // case-insensitive. The name is bound twice, once for each placeholder.
                String username = SessionService.get().getCurrentUsername().toLowerCase();
                return new CursorLoader(
                        getActivity(),
                        UserProvider.CONTENT_URI,
                        null,
                        "lower(loser)=? or lower(winner)=?",
                        new String[]{
                                username,
                                username
                        },
                        null
                );
        }
        // Any other loader id yields no loader.
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        ListView historyList = view.findViewById(R.id.history_list);

        adapter = new ProfileFragment.HistoryAdapter(inflater.getContext(), new ViewBinder());
        historyList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ImageLoader", "onDestroy " + this);
        LoaderManager.getInstance(this).destroyLoader(1);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // A null or empty cursor leaves the adapter showing its previous data.
        if (cursor != null && cursor.moveToFirst()) {
            switch (loader.getId()) {
                case 5:
                    if (adapter != null) {
                        List<GameHistory> list = CursorMapper.get().withCursor(cursor).list(GameHistory.class);

                        // The adapter gets the username in its original case, not the lowercased
                        // value used in the query.
                        adapter.setUsername(SessionService.get().getCurrentUsername());
                        adapter.setHistory(list);
                        adapter.notifyDataSetChanged();
                    }

                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader drops the previous load and queries again, so games recorded while the
        // fragment was paused appear.
        LoaderManager.getInstance(this).restartLoader(5, null, this);
    }
}
