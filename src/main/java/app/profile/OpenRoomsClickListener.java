/*
 * Click listener on a setup fragment: kind 0 forwards to its state-request handler, and every
 * other kind opens the observable rooms screen.
 */
package app.profile;

import android.content.Intent;
import android.view.View;

import org.zalvario.games.longnards.rest.ui.ObservableRoomsActivity;

public final class OpenRoomsClickListener implements View.OnClickListener {

    public final int kind;
    public final GameSetupFragment fragment;

    public OpenRoomsClickListener(GameSetupFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                GameSetupFragment.onRequestStateClick(fragment, view);
                return;

            default:
                // Uses the fragment's activity as the Intent context, so the fragment must still
                // be attached when the click arrives.
                fragment.startActivity(new Intent(fragment.getActivity(), ObservableRoomsActivity.class));
                return;
        }
    }


}
