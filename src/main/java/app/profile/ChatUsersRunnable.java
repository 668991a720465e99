/*
 * Runnable that performs one of two deferred jobs chosen by kind: enqueue the global chat users
 * request again, or enable a setup fragment's buttons.
 */
package app.profile;

import org.zalvario.games.longnards.rest.SessionService;

public final class ChatUsersRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public ChatUsersRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 requires the target to be a UsersCallback, or the cast throws; the owning
                // fragment's usersCallback is what gets enqueued.
                GlobalChatFragment chatFragment = ((GlobalChatFragment.UsersCallback) target).fragment;
                SessionService.get().getChatService().getGlobalUsersShort().enqueue(chatFragment.usersCallback);
                return;
            default:
                GameSetupFragment.enableButtons((GameSetupFragment) this.target);
                return;
        }
    }
}
