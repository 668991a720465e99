/*
 * Plain mutable holder for one move state: byte arrays of 24 and 4 entries, a color, a state code
 * and a list of integer moves.
 */
package org.zalvario.games.longnards.game.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MoveState {
    public byte[] description = new byte[24];
    public byte[] dices = new byte[4];
    public byte color;
    public byte stateCode;
    public List<Integer> moves;
    public MoveState() {
        // The moves list starts empty with room for 8 entries and grows beyond that as needed.
        moves = new ArrayList<>(8);
    }

    @Override
    public String toString() {
        return "State{" +
                "desc=" + Arrays.toString(description) +
                ", dices=" + Arrays.toString(dices) +
                ", color=" + color +
                ", state=" + stateCode +
                ", moves=" + moves +
                '}';
    }
}
