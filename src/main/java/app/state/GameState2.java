/*
 * Mutable holder for one state snapshot: a 24-byte description, a 4-byte dices array, color and
 * state bytes, and a moves list, all public fields, which toString renders as a single line.
 */
package app.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameState2 {
    public byte[] description;
    public byte[] dices;
    public byte color;
    public byte state;
    public List<Integer> moves;

    public GameState2() {
        // Array sizes are fixed here; the list capacity of 8 is only an initial size and grows as
        // moves are added.
        this.description = new byte[24];
        this.dices = new byte[4];
        this.moves = new ArrayList<>(8);
    }

    @Override
    public String toString() {
        return "State{" +
                "desc=" + Arrays.toString(description) +
                ", dices=" + Arrays.toString(dices) +
                ", color=" + color +
                ", state=" + state +
                ", moves=" + moves +
                '}';
    }
}
