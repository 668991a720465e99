/*
 * Callbacks a host activity implements so the game-over dialog can start a new game or return to
 * the main menu.
 */
package org.zalvario.games.longnards;

public interface GameOverListener {

	public void onNewGameSelected();
	public void onMainMenuSelected();	
}
