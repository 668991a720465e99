/*
 * Handler-posted chat refresh step, which casts its target according to the kind code. Kind 0
 * re-requests the game chat user list into the GameChatFragment's users callback. Any other kind
 * treats the target as a GlobalChatFragment and resends the global unregister call, but only while
 * that fragment is not resumed.
 */
package app.profile;

import org.zalvario.games.longnards.rest.SessionService;

public final class ChatRefreshRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ChatRefreshRunnable(Object owner, int i) {
        this.kind = i;
        this.target = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                GameChatFragment gameChatFragment = (GameChatFragment) this.target;
                SessionService.get().getGameService().gameChatUsers().enqueue(gameChatFragment.usersCallback);
                return;
            default:
                GlobalChatFragment globalChatFragment = (GlobalChatFragment) this.target;
                if (!globalChatFragment.isResumed())
                    SessionService.get().getChatService().globalUnregister().enqueue(globalChatFragment.globalUnregisterCallback);
                return;
        }
    }
}
