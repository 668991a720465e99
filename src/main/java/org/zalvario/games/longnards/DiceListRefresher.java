/*
 * Runnable that, when run, passes the list given at construction together with the activity's dice
 * options to the activity renderer's setDices.
 */
package org.zalvario.games.longnards;

import java.util.List;

class DiceListRefresher implements Runnable {
    final DiceSelectActivity activity;
    final List list;

    DiceListRefresher(DiceSelectActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    public void run() {
        activity.renderer.setDices(activity.diceOptions, this.list);
    }
}
