/*
 * Backs the top race players list, showing name, points, loses and rank for each TopRacePlayer.
 * Rows are inflated once and cache their text views in a PlayerHolder kept as the view tag.
 * ProfileClickListener reads that holder back to open the clicked player's profile by the shown
 * name.
 */
package app.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.model.TopRacePlayer;

public class TopPlayerAdapter extends BaseAdapter {

    public static final int DEFAULT_VALUE = 0;

    private TopRacePlayer[] players = new TopRacePlayer[0];

    public TopRacePlayer[] getPlayers() {
        return players;
    }

    /**
     * Must not be null, since getCount reads its length directly; the list only redraws after
     * notifyDataSetChanged.
     */
    public void setPlayers(TopRacePlayer[] players) {
        this.players = players;
    }

    @Override
    public int getCount() {
        return players.length;
    }

    @Override
    public Object getItem(int i) {
        return players[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PlayerHolder holder;
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), R.layout.rest_list_top_player_item, null);

            holder = new PlayerHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name_label);
            holder.pointsView = (TextView) view.findViewById(R.id.points_label);
            holder.losesView = (TextView) view.findViewById(R.id.loses_label);
            holder.rankView = (TextView) view.findViewById(R.id.rank_label);

            view.setTag(holder);
            // One shared listener serves every row and finds the clicked player through the tag
            // set just above.
            view.setOnClickListener(ProfileClickListener.INSTANCE);
        } else {
            holder = (PlayerHolder) view.getTag();
        }

        TopRacePlayer player = players[i];

        holder.nameView.setText(player.player);
        holder.pointsView.setText(String.valueOf(player.points));
        holder.losesView.setText(String.valueOf(player.loses));
        // The rank comes from the player's no field, not from the row index.
        holder.rankView.setText(String.valueOf(player.no));

        return view;
    }

    static class PlayerHolder {
        TextView nameView;
        TextView pointsView;
        TextView losesView;
        TextView rankView;
    }

}
