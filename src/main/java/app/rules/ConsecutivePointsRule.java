/*
 * Grants an achievement for a finished game if, at any moment while its moves are replayed, six
 * points in a row of one sign appear after the first point of the other sign. check starts from a
 * 24-point board with every point at zero. After each entry is applied with the inherited
 * applyMove, it tests the board and stops at the first hit.
 */
package app.rules;

import java.util.ArrayList;

import achievements.Achievement;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class ConsecutivePointsRule extends Achievement {

    /**
     * home becomes the first point holding the sign opposite to color's. If there is none, home
     * equals b.length and the result is false. After home, chain counts consecutive points of
     * color's sign, resets at each gap and stops once it reaches six.
     */
    private boolean hasSixInRow(int[] b, int color) {
        int home = 0;
        for (; home < b.length; home++) {
            if (
                    color == 0 && b[home] < 0
                            || color == 1 && b[home] > 0
                            ) break;
        }
        int chain = 0;
        for (int i = home + 1; i < b.length && chain < 6; i++) {
            if (color == 0 ? b[i] > 0 : b[i] < 0) chain++;
            else chain = 0;
        }
        return chain >= 6;
    }

    @Override
    public int getIconRes() {
        return R.drawable.trophy_50;
    }

    @Override
    public int getTitleRes() {
        return R.string.achievement_consecutive_points_title;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.achievement_consecutive_points_desc;
    }

    @Override
    public int getHintRes() {
        return R.string.achievement_consecutive_points_hint;
    }

    @Override
    public boolean check(int color, Desc.Outcome outcome, ArrayList<GameMove> moves, int[] finalBoard, GameStats gameStats) {
        if (outcome == null) return false;
        int[] b = new int[24];
        for (GameMove move : moves) {
            applyMove(move, b);
            // For color 0 the raw board is searched for six negative points after the first
            // positive one. For color 1 the mirrored board is searched for six positive points
            // after the first negative one.
            if (color == 0 ? hasSixInRow(b, 1) : hasSixInRow(Desc.mirrorBoard(b), 0)) {
                return true;
            }
        }
        return false;
    }

}
