/*
 * Shared click handler for race-game rows: it reads the RaceGameHolder stored as the view tag and
 * opens ProfileActivity for the opponent shown in that row, with the claim flag set to false.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import org.zalvario.games.longnards.rest.ui.ProfileActivity;

public final class ProfileLinkListener implements View.OnClickListener {

    public static final ProfileLinkListener INSTANCE = new ProfileLinkListener();

    @Override
    public final void onClick(View view) {
        // The tag must be the holder set by RaceGameAdapter.getView; any other tag fails this
        // cast.
        RaceGameAdapter.RaceGameHolder gameHolder = (RaceGameAdapter.RaceGameHolder) view.getTag();

        Intent intent = new Intent(view.getContext(), ProfileActivity.class);
        intent.putExtra("username argument", gameHolder.opponentView.getText());
        intent.putExtra("claim argument", false);
        view.getContext().startActivity(intent);
    }

    private ProfileLinkListener() {}

}
