/*
 * Click listener holding an untyped target that it casts according to kind: 0 expects RoomInvites,
 * 1 a ChatMentionPanel, anything else a ProfileFragment. A mismatched target throws
 * ClassCastException.
 */
package app.profile;

import android.view.View;

import org.zalvario.games.longnards.rest.SessionService;

public final class RaceClickListener implements
    View.OnClickListener {

    public final int kind;
    public final Object target;

    public RaceClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                RoomInvites invites = (RoomInvites) this.target;

                // Creates a fresh inner GameStateCallback bound to this invites instance and
                // enqueues a state request, passing -1, with that callback.
                RoomInvites.GameStateCallback callback = invites.new GameStateCallback(null);
                SessionService.get().getGameService().requestState(-1).enqueue(callback);
                return;

            case 1:
                ChatMentionPanel.onInsertClick((ChatMentionPanel) this.target, view);
                return;

            default:
                ProfileFragment.showAvatar((ProfileFragment) this.target, view);
                return;
        }
    }
}
