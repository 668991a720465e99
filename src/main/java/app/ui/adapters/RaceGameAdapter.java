/*
 * Backs a list of race games, showing each game's opponent, points and a win-type label. Each row
 * view is inflated once, and its text views are cached in a RaceGameHolder stored as the view tag.
 * ProfileLinkListener later reads that same holder back to open the opponent's profile.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.rest.model.RaceGame;

public class RaceGameAdapter extends BaseAdapter {

    public static final int DEFAULT_VALUE = 0;

    private RaceGame[] games = new RaceGame[0];

    public RaceGame[] getGames() {
        return games;
    }

    /**
     * Only swaps the backing array; the list redraws after the caller invokes
     * notifyDataSetChanged.
     */
    public void setGames(RaceGame[] games) {
        this.games = games;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list shows no rows.
        return games == null ? 0 : games.length;
    }

    @Override
    public Object getItem(int i) {
        return games[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RaceGameHolder holder;
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.rest_list_race_game_item, null);

            holder = new RaceGameHolder();
            holder.typeView = (TextView) view.findViewById(R.id.type_label);
            holder.opponentView = (TextView) view.findViewById(R.id.opponent_label);
            holder.pointsView = (TextView) view.findViewById(R.id.points_label);

            // Storing the holder as the tag lets recycled views skip findViewById, and it lets
            // ProfileLinkListener reach the opponent view.
            view.setTag(holder);
            view.setOnClickListener(ProfileLinkListener.INSTANCE);
        } else {
            holder = (RaceGameHolder) view.getTag();
        }

        RaceGame raceGame = games[i];

        holder.opponentView.setText(raceGame.opponent);
        holder.pointsView.setText(String.valueOf(raceGame.points));

        // A missing type is shown as standard. The chain maps each listed type to its own string,
        // and any other value, such as STANDARD, falls through to type_standard.
        GameHistory.WinType type = raceGame.type == null ? GameHistory.WinType.STANDARD : raceGame.type;
        holder.typeView.setText(
                type == GameHistory.WinType.LOSE
                        ? R.string.type_lose
                        : type == GameHistory.WinType.HOME_MARS
                        ? R.string.type_home_mars
                        : type == GameHistory.WinType.MARS
                        ? R.string.type_mars
                        : type == GameHistory.WinType.LEAVE
                        ? R.string.type_leave
                        : type == GameHistory.WinType.KOKS
                        ? R.string.type_koks
                        : R.string.type_standard);

        return view;
    }

    static class RaceGameHolder {
        TextView opponentView;
        TextView typeView;
        TextView pointsView;
    }

}
