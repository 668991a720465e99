/*
 * Animates one checker between two board cells over 500 ms and publishes its position through the
 * static AnimationState and BoardAnimator fields. A caller constructs it with logical cells, which
 * are mapped to screen indices when the board is mirrored, and then calls start, which fixes the
 * endpoints and the path shape. computePosition evaluates that path from elapsed time. A delayed
 * finishTask reports the move to callback and stops the handler loop, while onFinish or cancel
 * clear the shared flags.
 */
package org.zalvario.games.longnards.grafics;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.engine.Desc;

public final class FishkaAnimator {

    private static final Object LOCK = new Object();

    private boolean mirrored;
    private int direction;
    private int fromCell;
    private int toCell;
    private int fromIndex;
    private int toIndex;

    double startX;
    double startY;

    private long mStartTime;
    private boolean player;
    /**
     * Reused for every computePosition result, so all callers hold the same object.
     */
    private PointF position;

    private final int screenWidth;
    private final int screenHeight;

    private double arcRadius;
    private double arcCenterX;
    private double arcOffsetY;
    private double arcRatio;
    double startAngle;
    double endAngle;
    private double arcHeight;
    private int motionType;
    private Handler callback;
    double endY;
    double endX;
    private boolean running;

    private Handler mHandler;

    public FishkaAnimator(int from, int to, Handler callback, int direction,
                          boolean player, boolean mirrored) {
        this.screenWidth = BoardRenderer.screenWidth;
        this.screenHeight = BoardRenderer.screenHeight;
        this.fromCell = from;
        this.toCell = to;
        this.mirrored = mirrored;

        if (mirrored) {
            fromIndex = Desc.flipPosition(from);
            toIndex = Desc.flipPosition(to);
        } else {
            fromIndex = from;
            toIndex = to;
        }
        this.callback = callback;

        this.direction = direction;
        this.player = player;
        // Handler() binds to the constructing thread's Looper, so construction needs a thread that
        // has one; the update loop and the finish task run there.
        mHandler = new Handler();
        position = new PointF();
    }

    public final boolean getPlayer() {
        return player;
    }

    public final int getToCell() {
        return toCell;
    }

    public final PointF computePosition() {
        final long time = SystemClock.uptimeMillis();
        // Progress goes from 0 to 1 over 500 ms; from then on the position is pinned to the end
        // point, truncated to whole pixels.
        final float t = (float) (time - mStartTime) / 500.0F;

        if (t >= 1.0f) {
            position.x = (int)endX;
            position.y = (int)endY;
        } else {
            switch (motionType) {
                case MotionType.ARC:
                    // Ellipse with horizontal semi-axis arcRadius and vertical semi-axis
                    // arcHeight; for fromIndex below 13, y is mirrored back because start solved
                    // the arc in flipped coordinates.
                    double angle = startAngle + t * (endAngle - startAngle);
                    position.x = (float)((double) arcRadius * Math.cos(angle) + (double) arcCenterX);
                    position.y = (float)((double) arcHeight * Math.sin(angle) + (double) arcOffsetY);
                    if (fromIndex < 13)
                        position.y = screenHeight - position.y;
                    break;
                case MotionType.LINEAR:
                    // With start 100,200, end 300,400 and t 0.5 this gives 200,300.
                    position.x = (int)(startX + (endX - startX) * t);
                    position.y = (int)(startY + (endY - startY) * t);
                    break;
                default:
                    break;
            }
        }
        return position;
    }

    /**
     * Unlike onFinish, also drops every pending callback, which stops the 15 ms loop and the
     * finish report.
     */
    public final void cancel() {
        AppLog.d("FishkaAnimator", "cancel");
        synchronized (LOCK) {
            running = false;
            AnimationState.visible = false;
            BoardAnimator.animating = false;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Publishes the current position under the lock for callers that run no handler loop; does
     * nothing once stopped.
     */
    public final void syncPosition() {
        synchronized (LOCK) {
            if (running) {
                computePosition();
                AnimationState.x = position.x;
                AnimationState.y = position.y;
            }
        }
    }

    public final boolean isAlive() {
        return running;
    }

    public final void onFinish() {
        AppLog.d("FishkaAnimator", "onFinish");
        synchronized (LOCK) {
            running = false;
            AnimationState.visible = false;
            BoardAnimator.animating = false;
        }
    }

    private Runnable positionUpdater = new Runnable() {

        @Override
        public final void run() {
            PointF p = computePosition();
            AnimationState.x = p.x;
            AnimationState.y = p.y;

            callback.sendEmptyMessage(0);
            mHandler.postDelayed(this, 15L);
        }
    };

    public final void start() {
        AppLog.d("FishkaAnimator", "start " + fromCell + " >> " + toCell + " player:" + player);

        synchronized (LOCK) {
            running = true;
            mStartTime = SystemClock.uptimeMillis();
            AnimationState.pointerIndex = fromCell;
            BoardAnimator.targetPosition = toCell;
            BoardAnimator.finished = false;
            BoardAnimator.animating = true;

            // The start slot is one past the larger of the white and black counts that Desc gives
            // for cell minus one.
            int nfishka = Math.max(Desc.getWhiteAt(fromCell - 1), Desc.getBlackAt(fromCell - 1));
            startX = BoardRenderer.getColumnX(fromIndex);
            startY = BoardRenderer.getSlotY(fromIndex, nfishka + 1);

            AnimationState.color = Desc.getCurrentColor();

            // Cell 0 ends at a corner point instead of a column: bottom right when white moves
            // unmirrored or black moves mirrored, otherwise top left.
            if (toCell == 0) {
                if ((Desc.isWhiteTurn() && !mirrored) || (Desc.isBlackTurn() && mirrored)) {
                    endX = screenWidth - BoardRenderer.cellSize / 2;
                    endY = screenHeight - 2 * BoardRenderer.cellSize;
                } else {
                    endX = BoardRenderer.cellSize / 2;
                    endY = BoardRenderer.cellSize;
                }
            } else {
                endX = BoardRenderer.getColumnX(toIndex);
                int whiteFishkaCount = Desc.getWhiteAt(toCell - 1);
                int blackFishkaCount = Desc.getBlackAt(toCell - 1);
                int nf = Math.max(whiteFishkaCount, blackFishkaCount);

                endY = BoardRenderer.getSlotY(toIndex, nf + 1);
            }

            AnimationState.visible = true;

            // Arc path when both cells lie in the same half of the board, or when the target is cell 0
            if (toIndex < 13 && fromIndex < 13 ||
                    toIndex > 12 && fromIndex > 12 || toCell == 0) {

                motionType = MotionType.ARC;

                // Mirroring the lower half lets the arc be solved as if both points were in the
                // upper half; the flip is undone further down.
                if (fromIndex < 13) {
                    startY = screenHeight - startY;
                    endY = screenHeight - endY;
                }

                // The horizontal gap capped at a third of the screen, raised half a cell above
                // both endpoints when not already above them, keeps arcHeight squared minus each y
                // squared positive for the square roots below.
                arcHeight = Math.min(Math.abs(startX - endX), screenHeight / 3);

                if (arcHeight <= Math.max(startY, endY))
                    arcHeight = Math.max(startY, endY) + BoardRenderer.cellSize / 2;

                // Equal heights use a circle at y startY: from x 100 to 300 the centre is 200, the
                // radius 100, and arcHeight is capped at 200.
                if (startY == endY) {
                    arcCenterX = (startX + endX) / 2d;
                    arcRadius = Math.abs(startX - endX) / 2d;
                    arcRatio = 1d;
                    arcHeight = Math.min(arcRadius * 2, arcHeight);
                    arcOffsetY = startY;
                } else {
                    // Otherwise the ellipse is centred at y 0, where the squared horizontal
                    // distance to the centre is proportional to arcHeight squared minus y squared.
                    // arcCenterX therefore splits the gap by the square root of arcRatio, and
                    // arcRadius follows from the ellipse equation at the start point.
                    arcRatio = Math.abs((arcHeight * arcHeight - startY * startY) /
                            (arcHeight * arcHeight - endY * endY));
                    arcCenterX = (startX + endX * Math.sqrt(arcRatio)) / (1d + Math.sqrt(arcRatio));
                    arcRadius = (arcHeight * Math.abs(startX - arcCenterX))
                            / Math.sqrt(arcHeight * arcHeight - startY * startY);
                    arcOffsetY = 0d;
                }

                // Each angle has a tangent of arcRadius times y over arcHeight times the x
                // distance to the centre; the point left of the centre takes pi minus the
                // arctangent, and the other branch swaps which end does.
                if (startX < endX) {
                    startAngle = Math.PI - Math.atan(arcRadius * (startY - arcOffsetY)
                            / ((arcCenterX - startX) * arcHeight));
                    endAngle = Math.atan(arcRadius * (endY - arcOffsetY)
                            / ((endX - arcCenterX) * arcHeight));
                } else {
                    startAngle = Math.atan(arcRadius * (startY - arcOffsetY)
                            / ((startX - arcCenterX) * arcHeight));
                    endAngle = Math.PI - Math.atan(arcRadius * (endY - arcOffsetY)
                            / ((arcCenterX - endX) * arcHeight));
                }

                if (fromIndex < 13) {
                    startY = screenHeight - startY;
                    endY = screenHeight - endY;
                }

            } else {
                motionType = MotionType.LINEAR;
            }
        }

        // With OpenGL no loop starts here, and this class moves AnimationState only through
        // syncPosition; otherwise the first frame is published at once.
        if (!GameSettings.getInstance().isOpenGl()) {
            callback.sendEmptyMessage(0);
            positionUpdater.run();
        }

        mHandler.postDelayed(finishTask, 615L);
    }

    static final class MotionType {
        public static final int ARC = 1;
        public static final int LINEAR = 2;

        protected MotionType() {
        }
    }

    /**
     * Fires 615 ms after start, past the end of the motion, and leaves running and the shared
     * flags for onFinish or cancel to clear.
     */
    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            AppLog.d("FishkaAnimator", "finish");
            BoardAnimator.finished = true;
            if (player) {
                Message message = callback.obtainMessage();
                message.what = 6;
                message.arg1 = AnimationState.color;
                message.arg2 = toCell;
                callback.sendMessage(message);
            } else {
                int who = direction == 1 ? 0 : 1;

                Message message = callback.obtainMessage();
                message.what = 4;
                message.arg1 = who;
                message.arg2 = toCell;
                callback.sendMessage(message);
            }
            mHandler.removeCallbacksAndMessages(null);
        }
    };

    public final int getFromCell() {
        return fromCell;
    }
}
