/*
 * Shared click handler for top-player rows: it reads the row's PlayerHolder from the view tag and
 * opens ProfileActivity for the name shown, with the claim flag set to false.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import org.zalvario.games.longnards.rest.ui.ProfileActivity;

public final class ProfileClickListener implements View.OnClickListener {

    public static final ProfileClickListener INSTANCE = new ProfileClickListener();

    @Override
    public final void onClick(View view) {
        // The tag must be the holder set by TopPlayerAdapter.getView; any other tag fails this
        // cast.
        TopPlayerAdapter.PlayerHolder playerHolder = (TopPlayerAdapter.PlayerHolder) view.getTag();

        Intent intent = new Intent(view.getContext(), ProfileActivity.class);
        intent.putExtra("username argument", playerHolder.nameView.getText());
        intent.putExtra("claim argument", false);
        view.getContext().startActivity(intent);
    }

    private ProfileClickListener() {}
}
