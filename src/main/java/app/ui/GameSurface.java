/*
 * Common contract for the game view whichever backend draws it, implemented by the OpenGL and
 * Canvas views that AppSettings.createGameView returns. Callers drive setup, dice and status
 * updates, lifecycle calls and Bundle save and restore through it without knowing which backend is
 * in use.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.view.SlideMenu;

public interface GameSurface {

    SlideMenu getSlideMenu();

    View getView();

    void setRenderer(GameController gameController);

    void reset();

    void clearSelection();

    void stop();

    void setMode(int mode);

    void refresh();


    void setMenuItems(List<org.zalvario.games.longnards.achieve.Achievement> items);

    void pause();

    void requestRender();

    void prepare();

    void invalidate();

    void startAnimation();

    void setStatus(String status);

    void setLabel(String text);

    void onResume();

    void setSize(int width, int height);

    void updateDice(int firstDice, int secondDice, int turnInt);

    void setDiceValue(int first, int second, int moves);


    void saveState(Bundle bundle);

    void restoreState(Bundle in);

    void dispose();

    void onDestroy();
}
