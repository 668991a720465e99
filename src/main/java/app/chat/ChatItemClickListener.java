/*
 * Click handler for the chat panel's buttons: action 0 clears the message input, and any other
 * action value opens the smiles dialog.
 */
package app.chat;

import android.view.View;

public final class ChatItemClickListener implements View.OnClickListener {
    public final int action;
    public final BoardController panel;

    public ChatItemClickListener(BoardController boardController, int i) {
        this.action = i;
        this.panel = boardController;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                BoardController.clearInput(panel, view);
                return;
            default:
                BoardController.onSmilesClick(panel, view);
                return;
        }
    }
}
