/*
 * Declares what the app needs from a game drawing surface: lifecycle hooks, saving and restoring
 * state through a Bundle, showing dice for a color, a center message, a button and toasts, and
 * access to its Android View.
 */
package org.zalvario.games.longnards.grafics;

import android.os.Bundle;
import android.view.View;

import org.zalvario.games.longnards.engine.GameController;

public interface GameDrawable {
    void setController(GameController controller);

    void invalidate();

    void onResume();

    void onDestroy();

    void saveToBundle(Bundle arg0);

    void loadFromBundle(Bundle arg0);

    void destruct();

    void showButton();

    void hideButton();

    void setCenterMessage(String message);

    void timerRefresh();

    View getView();

    void throwDice(int color, int value);

    void drawDice(int color, int value);

    void throwDices(int color, int value1, int value2);

    void drawDices(int color, int value1, int value2);

    void onNewGame();

    void showToast(int resId);
}
