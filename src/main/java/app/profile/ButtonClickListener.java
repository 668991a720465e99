/*
 * Routes clicks from several GameChatFragment views through one listener class, picking the
 * handler from the integer given at construction. Codes 0 and 2 call the fragment's static avatar
 * and challenge handlers. Code 1 calls shouldShowAds on the hosting activity. Every other code
 * falls through to the input-action handler.
 */
package app.profile;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.zalvario.games.longnards.rest.ui.RestGameActivity;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final GameChatFragment chatFragment;

    public ButtonClickListener(GameChatFragment gameChatFragment, int i) {
        this.action = i;
        this.chatFragment = gameChatFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        GameChatFragment gameChatFragment = this.chatFragment;
        switch (i) {
            case 0:
                GameChatFragment.onAvatarClick(gameChatFragment, view);
                return;
            case 1:
                FragmentActivity activity = gameChatFragment.getActivity();
                // Does nothing when the fragment is detached or hosted by a different activity
                // type.
                if (activity != null && (activity instanceof RestGameActivity)) {
                    ((RestGameActivity) activity).shouldShowAds();
                    return;
                }
                return;
            case 2:
                GameChatFragment.onChallengeClick(gameChatFragment, view);
                return;
            default:
                GameChatFragment.onInputActionClick(gameChatFragment, view);
                return;
        }
    }
}
