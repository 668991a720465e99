/*
 * Forwards each view click to DiceSelectActivity's static option handler, passing the activity
 * captured at construction and the clicked view.
 */
package org.zalvario.games.longnards;

import android.view.View;

class DiceSelectClickListener implements View.OnClickListener {

    final DiceSelectActivity activity;

    DiceSelectClickListener(DiceSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DiceSelectActivity.onOptionClick(activity, v);
    }
}
