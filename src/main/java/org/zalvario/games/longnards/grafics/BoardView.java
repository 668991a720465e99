package org.zalvario.games.longnards.grafics;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.view.SlideMenu;

/**
 * The controller drives the display through this interface and never uses the concrete view
 * directly.
 */
public interface BoardView {
	
	/**
	 * отобразить бросок
	 * 
	 * @param color
	 * @param d0
	 * @param d1
	 */
	void playMove(int color, int d0, int d1);
	
	/**
	 * отобразить бросок одного кубика
	 * 
	 * @param colorFirst
	 * @param d0
	 */
	void throwDice(int colorFirst, int d0);

	/**
	 * отобразить внешний вид выбраной доски
	 * 
	 * @param background
	 * @param color1
	 * @param color2
	 */
	void setBoardTheme(int background, int color1, int color2);
	
	void onClearSelection();
	
	void refresh();
	
	/**
	 * This is separate from destroy(). An implementation may act on only one of them.
	 */
	void onDestroy();
	
	/**
	 * деактивировать спецкнопку
	 */
	void resetHint();
	
	/**
	 * отобразить сообщение внизу
	 * 
	 * @param string
	 */
	void setBottomMessage(String string);
	
	/**
	 * отобразить сообщение в центре
	 * 
	 * @param message
	 */
	void setCenterMessage(String message);
	
	/**
	 * обеспечить главную ссылку
	 * 
	 * @param controller
	 */
	void setController(GameController controller);

	/**
	 * активировать спецкнопку
	 */
	void activateHint();
	
	/**
	 *  перерисовать
	 */
	void invalidate();
	
	/**
	 * показать тост
	 * 
	 * @param stringId
	 */
	void showToast(int stringId);
	
	/**
	 * боковое меню
	 */
	SlideMenu getSlideMenu();
	
	void onStart();
	
	void onStop();
	
	void onResume();
	
	/**
	 * After this call the view holds no controller, so controller callbacks must stop.
	 */
	void onIdle();
	
	View getView();
	
	/**
	 * restoreState must read the same bundle keys that saveState writes.
	 */
	void saveState(Bundle bundle);
	
	/**
	 * This may be called while an earlier achievement is still on screen.
	 */
	void queueAchievements(List<Achievement> achievements);
	
	void restoreState(Bundle bundle);

	void onFishkaAnimStart();

	void onFishkaAnimEnd();
}
