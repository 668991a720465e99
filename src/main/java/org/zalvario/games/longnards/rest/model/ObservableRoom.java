package org.zalvario.games.longnards.rest.model;

/**
 * A game in progress that others may watch: the game's state (guid, player1, player2) and the
 * kind of room it is played in (0 other, 1 masters, 2 private room).
 */
public class ObservableRoom extends GameState {
    /**
     * 0 (other) unless set.
     */
    public int kind;
}
