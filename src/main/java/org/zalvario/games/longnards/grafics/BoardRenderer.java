/*
 * Draws a long nardy board on an Android Canvas and maps touches back to board points, using only
 * static state shared across calls. updateLayout must run first: it stores the screen size,
 * derives cellSize and the offsets that every geometry method uses, and builds the paints.
 * loadBitmaps returns at once while cellSize is still zero. getColumnX and getSlotY supply the
 * shared geometry, so the stacks drawn by drawCheckers, the chips from drawGlows and the hit boxes
 * in findCellAt line up with each other. findCellAt feeds resolveDrop, which writes the move into
 * Desc; the draw methods then read Desc, BoardAnimator and TurnClock to paint the next frame.
 */
package org.zalvario.games.longnards.grafics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.BoardCell;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.TurnClock;
import org.zalvario.games.longnards.settings.FishkaPrefs;
import org.zalvario.games.longnards.settings.FontManager;

/**
 * Every member is static, so there is one layout per process: a later updateLayout with another
 * size replaces the geometry, paints and zones for every caller.
 */
public final class BoardRenderer {
    /* Размер поля, клетки */
    public static int cellSize;
    
    /* Пропорции стрелки */
    public static int arrowWidth;
    
    /* Небольшой отступ игрового поля сверху */
    public static int boardOffset;
    
    /* высота экрана */
    public static int screenHeight = 0;
    
    // ширина экрана
    public static int screenWidth = 0;
    
    /* Шрифт для текста */
    public static Typeface fontTypeface;

    /**
     * Full-size light checker decoded from FishkaPrefs' big piece id; loadBitmaps scales it into
     * checkerLight when the small sprite doesn't match cellSize.
     */
    public static Bitmap lightCheckerBase;
    /**
     * Full-size dark checker, scaled into checkerDark under the same rule as the light one.
     */
    public static Bitmap darkCheckerBase;
    /**
     * Light checker sprite drawn on points, in the borne-off stack, as the turn marker and beside
     * names; after loadBitmaps its width is either exactly cellSize or within 5 px of it.
     */
    public static Bitmap checkerLight;
    /**
     * Dark checker sprite, sized by the same rule as checkerLight.
     */
    public static Bitmap checkerDark;
    /**
     * Yellow chip that drawGlows lays over movable points, possible destinations and the bear-off
     * corner; its width is used to centre it on a column.
     */
    public static Bitmap chipYellow;
    /**
     * Letter icon that drawLetter paints only while letterVisible is true.
     */
    public static Bitmap letterBitmap;
    public static boolean letterVisible;
    /**
     * Glow drawn behind label text by drawLabelWithBackground; it is loaded in updateLayout, so
     * labels can't be drawn before that has run.
     */
    private static Drawable glowDrawable;
    
    /**
     * Diameter of the glow circle, five thirds of cellSize; set only when createGlowBitmap runs.
     */
    public static int glowSize;
    /**
     * Set by loadBitmaps: a circle of radius cellSize on a square of side 2·cellSize, fully opaque
     * in its inner half and fading towards alpha 0x1F at its rim.
     */
    public static Bitmap glowBitmap;
    
    /**
     * Set by updateLayout and loadBitmaps; createButtonBitmap reads drawables and dimensions
     * through it, and while it is null updateLayout rebuilds everything even if the size is
     * unchanged.
     */
    public static Resources appResources = null;
    /**
     * Zero alpha with DST_IN mode, as set in updateLayout, means anything drawn with this paint
     * erases the pixels beneath it.
     */
    private static Paint clearPaint = new Paint();
    
    /**
     * Touch zone near the lower right used for bearing off when white moves on an unrotated board
     * or black on a rotated one; updateLayout recomputes it, drawRejectMarks tests it.
     */
    public static Rect rightZoneRect = new Rect();

    /**
     * Matching bear-off zone near the upper left, used in the opposite turn and rotation cases.
     */
    public static Rect leftZoneRect = new Rect();

    /**
     * Centre of the board area, leaving out the right column of width cellSize; drawCenterText
     * centres warnings on it.
     */
    private static Point centerPoint = new Point();
    
    /**
     * textPaint draws names and clocks and drawPlayerInfo rescales its size in place;
     * selectionPaint is a 6 px translucent stroke.
     */
    public static Paint textPaint, selectionPaint;
    
    /**
     * All built in updateLayout: highlightPaint draws chips at alpha 0x78, the bold and stroke
     * pair fill and outline labels, the warning pair fill and outline centre text; the four text
     * paints share size, fake bold and typeface.
     */
    private static Paint highlightPaint, plainPaint, boldTextPaint, warningTextPaint, textStrokePaint, warningStrokePaint;
    
    /**
     * 
     * @param x        x coordinate
     * @param y        y coordinate
     * @param rotated  is rotated view
     * @return ячейка под точкой касания или null
     */
    public static BoardCell findCellAt(int x, int y, boolean rotated) {
        // Each point gets a tall box one cell wide around its column centre, running from the
        // board edge past the last checker of its stack, but never shorter than two fifths of the
        // screen height. A BoardCell whose no is still zero at the end means nothing was hit.
        BoardCell result = new BoardCell();
        
        // Counts come from the board as it is shown, rotated or not, so the boxes follow the
        // stacks on screen; the point number is mapped back to logical numbering at the end.
        final int[] board = Desc.getActiveBoard(rotated);
                
        // левая половина доски
        for (int i = 0; i < 3; i++) {
            
            // левая сторона - ячейки 9 8 7
            final int dx = (int) ((i + 0.5) * cellSize);
            // Same two-fifths-of-height limit that drawStackUp, drawStackDown and getSlotY use
            // before they squeeze a stack, so tall stacks still lie inside their box.
            final int maxSlotHeight = (int) (screenHeight / 2.5);
            // For an 800 px wide screen cellSize is 50 and the left quarter line is (800-50)/4 =
            // 187; with i = 0, point 9 spans x 187..237 and point 10 spans 137..187, and each
            // further i moves both boxes one cell outward.
            Rect r = new Rect((screenWidth - cellSize) / 4 + dx - cellSize / 2, 
                    Math.min(getSlotY(9 - i, board[9 - i - 1]) - cellSize / 2, screenHeight - maxSlotHeight + boardOffset), 
                    (screenWidth - cellSize) / 4 + dx + cellSize / 2, 
                    screenHeight + boardOffset);
            // Rect.contains includes the left and top edges but excludes the right and bottom, so
            // the shared edge x = 237 belongs to only one of two neighbouring points; the first
            // matching box ends the search.
            if (r.contains(x, y)) {
                result.no = 9 - i;
                result.rect = r;
                break;
            }
            
            // левая сторона - ячейки 10 11 12
            r = new Rect((screenWidth - cellSize) / 4 - dx - cellSize / 2, 
                    Math.min(getSlotY(i + 10, board[i + 10 - 1]) - cellSize / 2, screenHeight - maxSlotHeight + boardOffset),
                    (screenWidth - cellSize) / 4 - dx + cellSize / 2, 
                    screenHeight + boardOffset);
            if (r.contains(x, y)) {
                result.no = i + 10;
                result.rect = r;
                break;
            }
            
            // левая сторона - ячейки 16 17 18
            r = new Rect((screenWidth - cellSize) / 4 + dx - cellSize / 2,
                    -boardOffset,
                    (screenWidth - cellSize) / 4 + dx + cellSize / 2, 
                    Math.max(getSlotY(i + 16, board[i + 16 - 1]) + (cellSize*3  / 2), maxSlotHeight - boardOffset));
            // Top-row boxes start at -boardOffset, which lies above the screen when boardOffset is
            // positive, and reach down to a cell past their last checker's centre.
            if (r.contains(x, y)) {
                result.no = i + 16;
                result.rect = r;
                break;
            }
            
            // левая сторона ячейки 15 14 13
            r = new Rect(
                    (screenWidth - cellSize) / 4 - dx - cellSize / 2,
                    -boardOffset,
                    (screenWidth - cellSize) / 4 - dx + cellSize / 2, 
                    Math.max(getSlotY(15 - i, board[15 - i - 1]) + (cellSize*3  / 2), maxSlotHeight - boardOffset));
            if (r.contains(x, y)) {
                result.no = 15 - i;
                result.rect = r;
                break;
            }
        }
        // если нет попадания в ячейки левой половины
        if (result.no == 0) {
            // правая половина доски
            for (int i = 0; i < 3; i++) {
                // правая сторона - ячейки  3 2 1
                final int dx = (int) ((i + 0.5) * cellSize);
                final int maxSlotHeight = (int) (screenHeight / 2.5);
                // The right half mirrors the left around (screenWidth - cellSize)*3/4, which is
                // 562 for an 800 px screen: point 3 spans 562..612 and point 4 spans 512..562.
                Rect r = new Rect((screenWidth - cellSize) * 3 / 4 + dx - cellSize / 2, 
                        Math.min(getSlotY(3 - i - 1, board[3 - i - 1]) - cellSize / 2, screenHeight - maxSlotHeight + boardOffset), 
                        (screenWidth - cellSize) * 3 / 4 + dx + cellSize / 2, 
                        screenHeight + boardOffset);
                if (r.contains(x, y)) {
                    result.no = 3 - i;
                    result.rect = r;
                    break;
                }
                
                // правая сторона - ячейки 4 5 6
                r = new Rect((screenWidth - cellSize) * 3 / 4 - dx - cellSize / 2, 
                        Math.min(getSlotY(i + 4, board[i + 4 - 1]) - cellSize / 2, screenHeight - maxSlotHeight + boardOffset),
                        (screenWidth - cellSize) * 3 / 4 - dx + cellSize / 2, 
                        screenHeight + boardOffset);
                if (r.contains(x, y)) {
                    result.no = i + 4;
                    result.rect = r;
                    break;
                }
                
                // правая сторона - ячейки 22 23 24 
                r = new Rect((screenWidth - cellSize) * 3 / 4 + dx - cellSize / 2,
                        -boardOffset,
                        (screenWidth - cellSize) * 3 / 4 + dx + cellSize / 2, 
                        Math.max(getSlotY(i + 22, board[i + 22 - 1]) + (cellSize*3  / 2), maxSlotHeight - boardOffset));
                if (r.contains(x, y)) {
                    result.no = i + 22;
                    result.rect = r;
                    break;
                }
                
                // правая сторона - ячейки 21 20 19 
                r = new Rect((screenWidth - cellSize) * 3 / 4 - dx - cellSize / 2,
                        -boardOffset,
                        (screenWidth - cellSize) * 3 / 4 - dx + cellSize / 2, 
                        Math.max(getSlotY(21 - i - 1, board[21 - i - 1]) + (cellSize*3  / 2), maxSlotHeight - boardOffset));
                if (r.contains(x, y)) {
                    result.no = 21 - i;
                    result.rect = r;
                    break;
                }
            }
        }
        // A touch outside all 24 boxes yields null, which resolveDrop treats as a possible
        // bear-off.
        if (result.no == 0)
            return null;
        // On a rotated board the on-screen number is converted back to Desc's own numbering.
        if (rotated)
            result.no = Desc.flipPosition(result.no);
        return result;
    }

    /**
     * Отрисовываем закоченные шашки на доске
     *
     * @param canvas - канва для отрисовки
     * @param rotated - повернуть или нет
     */
    public static void drawCheckers(Canvas canvas, boolean rotated) {

        // When rotated, Desc.rotateBoards is called before rotatedWhites and rotatedBlacks are
        // read, so those arrays match the current position on every frame.
        final int[] whites, blacks;
        if (rotated) {
            Desc.rotateBoards();
            whites = Desc.rotatedWhites;
            blacks = Desc.rotatedBlacks;
        } else {
            whites = Desc.getWhites();
            blacks = Desc.getBlacks();
        }

        // While a checker is selected but not dragged it is counted once more on its own point,
        // for the side to move; a drop that fails in resolveDrop also adds one back with addWhite
        // or addBlack.
        final int dragged;
        if (BoardAnimator.selected && !BoardAnimator.dragged)
            dragged = rotated ? Desc.flipPosition(BoardAnimator.selectedCell) : BoardAnimator.selectedCell;
        else
            dragged = 0;

        // OPTIMIZE drawStackUp
        // низ доски
        for (int i = 1; i <= 12; i++) {
            // рисуем черные шашки
            int count = blacks[i - 1];
            // dragged is 0 when no extra is needed, and no point is numbered 0, so no count
            // changes then.
            if (i == dragged && Desc.isBlackTurn())
                count += 1;
            if (count > 0) {
                // Points 1..12 form the bottom row and stack upward from the lower edge.
                drawStackUp(canvas, checkerDark, count, getColumnX(i));
            }

            // рисуем белые шашки
            count = whites[i - 1];
            if (i == dragged && Desc.isWhiteTurn())
                count += 1;
            if (count > 0) {
                drawStackUp(canvas, checkerLight, count, getColumnX(i));
            }
        }

        // верх доски
        for (int i = 13; i <= 24; i++) {
            // рисуем черные шашки
            int count = blacks[i - 1];
            if (i == dragged && Desc.isBlackTurn())
                count++;
            if (count > 0) {
                // Points 13..24 form the top row and stack downward from the upper edge.
                drawStackDown(canvas, checkerDark, count, getColumnX(i));
            }
            // рисуем белые шашки
            count = whites[i - 1];
            if (i == dragged && Desc.isWhiteTurn())
                count++;
            if (count > 0) {
                drawStackDown(canvas, checkerLight, count, getColumnX(i));
            }
        }

        // отображаем выброшенные шашки у правого края экрана
        final int dx = screenWidth - cellSize;
        // Borne-off checkers go in the right column; n1 stacks down from the top and n2 up from
        // the bottom, and rotation swaps which colour is on top.
        final int n1, n2;
        final Bitmap b1, b2;
        if (rotated) {
            n1 = Desc.whiteOff;
            n2 = Desc.blackOff;
            b1 = checkerLight;
            b2 = checkerDark;
        } else {
            n1 = Desc.blackOff;
            n2 = Desc.whiteOff;
            b1 = checkerDark;
            b2 = checkerLight;
        }
        if (n1 > 0) {
            // OPTIMIZE the division is present also in getSlotY
            final int step = cellSize * n1 <= screenHeight / 2.5 ? cellSize : (int) ((screenHeight / 2.5 - cellSize) / (n1 - 1));
            for (int i = 0; i < n1; i++) {
                // The top stack starts 3 px below the screen top; the bottom one below ends 3 px
                // above the lower edge.
                canvas.drawBitmap(b1, dx, 3 + step * i, null);
            }
        }
        if (n2 > 0) {
            // OPTIMIZE the division is present also in getSlotY
            final int step = cellSize * n2 <= screenHeight / 2.5 ? cellSize : (int) ((screenHeight / 2.5 - cellSize) / (n2 - 1));
            for (int i = 0; i < n2; i++) {
                canvas.drawBitmap(b2, dx, screenHeight - cellSize - 3 - step * i, null);
            }
        }

        // отображаем чья сейчас очередь ходить
        if (Desc.isWhiteTurn()) {
            // Turn marker at the right edge, centred on the screen's middle line between the two
            // borne-off stacks.
            canvas.drawBitmap(checkerLight, screenWidth - checkerLight.getWidth(), screenHeight / 2 - cellSize / 2, null);
        } else {
            canvas.drawBitmap(checkerDark, screenWidth - checkerDark.getWidth(), screenHeight / 2 - cellSize / 2, null);
        }
    }

    /**
     * загрузка битмеров из ресурсов
     * @param context
     */
    public static void loadBitmaps(Context context) {
        
        //не было вызовов от движка о только что установленных размерах поля
        if (cellSize == 0)
            return;
        
        // Reached only after updateLayout has set cellSize; every bitmap below is sized from it.
        appResources = context.getResources();
        
        //============ Вид фишек
        Resources res = context.getResources();
        // Index 0 holds the light piece and index 1 the dark one, both for the big and the small
        // sets.
        int ids[] = FishkaPrefs.getBigPieceIds();
        lightCheckerBase = decodeBitmap(res, ids[0]);
        darkCheckerBase = decodeBitmap(res, ids[1]);
        
        Resources res2 = context.getResources();
        ids = FishkaPrefs.getSmallPieceIds();
        checkerLight = decodeBitmap(res2, ids[0]);
        checkerDark = decodeBitmap(res2, ids[1]);

        // If the small sprite is more than 5 px off cellSize (say 64 px against 50), both checkers
        // are redrawn from the big bases into cellSize squares.
        if (cellSize != 0 && Math.abs(checkerLight.getWidth() - cellSize) > 5) {
            //генерация и нарезка подложки фишки по размеру доски
            final Bitmap cl = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
            final Rect scaleTo = new Rect(0, 0, cellSize, cellSize);
            // Width is used for both sides, so a square is taken from the top-left of the base
            // image.
            final Rect scaleFrom = new Rect(0, 0, lightCheckerBase.getWidth(), lightCheckerBase.getWidth());
            Canvas canvas = new Canvas(cl);
            // textPaint is non-null here, since cellSize is only set by updateLayout, which
            // creates it.
            canvas.drawBitmap(lightCheckerBase, scaleFrom, scaleTo, textPaint);
            checkerLight = cl;

            //генерация и нарезка подложки фишки по размеру доски
            Bitmap cd = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(cd);
            canvas.drawBitmap(darkCheckerBase, scaleFrom, scaleTo, textPaint);
            checkerDark = cd;
        }
        
        //============= желтая фишка с логотипом для подсветки ходов
        chipYellow = BitmapFactory.decodeResource(appResources, R.drawable.fishka_yellow);
        
        letterBitmap = BitmapFactory.decodeResource(appResources, R.drawable.letter);
        
        //============= Битмап для свечения
        final Bitmap bitmap = Bitmap.createBitmap(cellSize * 2, cellSize * 2, Bitmap.Config.ARGB_8888);
        Paint glowPaint = new Paint();
        glowPaint.setColor(0xffffffff);
        glowPaint.setStyle(Paint.Style.FILL);
        
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(cellSize, cellSize, cellSize, glowPaint);
        
        final int colors2[] = {0xFF000000, 0x1F000000};
        final float stops2[] = {0.5f, 1.0f};
        RadialGradient radialGradient2 = new RadialGradient(cellSize, cellSize, cellSize, colors2, stops2, Shader.TileMode.CLAMP);
        
        glowPaint.setShader(radialGradient2);
        // DST_IN keeps the circle's pixels scaled by the gradient's alpha: unchanged up to half
        // the radius, falling to 0x1F, about 12 %, at the rim; pixels outside the circle stay
        // transparent.
        glowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), glowPaint);
        
        glowBitmap = bitmap;
    }
    
    /** Поворот изображения на определеный угол
     * 
     * @param bitmap
     * @param angle
     * @return
     */
    public static Bitmap rotateBitmap (final Bitmap bitmap, int angle){
        
        // Returns the input unchanged for angle 0 or a null bitmap; otherwise a new filtered
        // bitmap rotated about its centre.
        if (angle == 0 || bitmap == null)
            return bitmap;
        
        final Matrix matrix = new Matrix();
        matrix.setRotate(angle, bitmap.getWidth() / (float)2, bitmap.getHeight() / (float)2);
        try
        {
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            
            if (bitmap != resizedBitmap)
                return resizedBitmap;
            else 
                return bitmap;
        }
        catch (OutOfMemoryError ex)
        {
            // Running out of memory falls back to the unrotated source, so callers still get a
            // drawable bitmap.
            return bitmap;
        }
        
        
    }
    
    /**
     * Рисуем значок письма на канве
     * @param canvas в котором нужно отрисовать
     */
    public static void drawLetter(final Canvas canvas) {
        if (letterVisible)  {
            // In portrait the icon sits at the right edge just above a square board of side
            // screenWidth, with a margin of screenWidth/15 + 8; in landscape it takes the lower
            // right corner.
            if (screenHeight > screenWidth) {
                canvas.drawBitmap(letterBitmap, screenWidth - letterBitmap.getWidth(), screenHeight - screenWidth - screenWidth/15 - 8 - letterBitmap.getHeight(), null);
            } else {
                canvas.drawBitmap(letterBitmap, screenWidth - letterBitmap.getWidth(), screenHeight - letterBitmap.getHeight(), null);
            }
        }
    }
    
    /** Рисование стопки вниз */
    private static void drawStackDown(Canvas canvas, Bitmap bitmap, int count, int cx) {
        // Centres count checkers on cx going down from cellSize - boardOffset, one cell apart
        // while they fit in two fifths of the height; otherwise the spacing becomes (limit -
        // cellSize)/(count - 1), so the last centre stays limit - cellSize below the first.
        final int skyHeight = (int) (screenHeight / 2.5);
        final int startY = cellSize - boardOffset;
        // One checker takes the first branch whenever cellSize fits within the limit, so the
        // integer divisor count - 1 is at least 1 in the second branch.
        final int stackHeight =  cellSize*count <= skyHeight ? cellSize : (skyHeight - cellSize) / (count-1);
        for (int i=0; i<count; i++){
            canvas.drawBitmap(bitmap, cx - bitmap.getWidth() / 2, startY + stackHeight*i - bitmap.getHeight() / 2, null);
        }
    }
    
    /** Рисование стрелки для выбрасывания за поле */
    private static void drawMoveHint(Canvas canvas, boolean isRoted) {
        // Green arrow drawn in the lower right zone pointing right for white on an unrotated board
        // or black on a rotated one, else in the upper left zone pointing left; arrowWidth sets
        // the depth of the head.
        final Path p = new Path();
        Rect r;
        
        if ((Desc.isWhiteTurn() && !isRoted) || (Desc.isBlackTurn() && isRoted)) {
            // Same rectangle as the landscape rightZoneRect built in updateLayout.
            r = new Rect((screenWidth - cellSize)*3/4 + cellSize*3, screenHeight / 2 + cellSize, 
                    screenWidth - cellSize/2, screenHeight - cellSize);
            
            p.moveTo(r.left, r.top); 
            p.lineTo(r.left, r.bottom);
            p.lineTo(r.right - arrowWidth, r.bottom);
            p.lineTo(r.right, (r.bottom + r.top) / 2);
            p.lineTo(r.right - arrowWidth, r.top);
            p.lineTo(r.left, r.top);
            
        } else {
            r =new Rect(0 , cellSize, (screenWidth -cellSize) / 4 - cellSize*3, screenHeight / 2 - cellSize);
            
            p.moveTo(r.left + arrowWidth, r.top);
            p.lineTo(r.left, (r.bottom + r.top) / 2);
            p.lineTo(r.left + arrowWidth, r.bottom);
            p.lineTo(r.right, r.bottom);
            p.lineTo(r.right, (r.bottom + r.top) / 2);
            p.lineTo(r.right, r.top);
            p.lineTo(r.left + arrowWidth, r.top);
        }
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF00FF00);
        canvas.drawPath(p, paint);
    }
    
    /**
     * @return ширина игрового поля (возьмет ширину экрана и уменьшит ее)
     */
    public static int getBoardWidth() {
        // Landscape leaves out the right column of width cellSize, where borne-off stacks, the
        // turn marker and the clocks are drawn.
        if (screenWidth > screenHeight) {
            return screenWidth - cellSize;
        } else {
            return screenWidth;
        }
    }

    /**
     * Proceed input number to power of two
     * 
     * @param n
     * @return
     */
    public static int nextPowerOfTwo(int n) {
        // Takes the ceiling of log2(n) and raises 2 to it, so 83 becomes 128.
        return (int) Math.pow(2, (int) Math.ceil(Math.log(n) / Math.log(2)));
    }
    
    /**
     * Отдает смещение слота
     *
     * @param i
     *          - номер слота
     * @param slot
     *          - значение слота
     * @return - отступ слота
     */
    public static int getSlotY(int i, int slot) {
        // Returns the y centre of the outermost checker in a stack of slot checkers on point i,
        // matching drawStackUp and drawStackDown. With height 480, width 800: cellSize 50,
        // boardOffset 9, limit 192; point 5 with 3 checkers gives 480-50+9-100 = 339, and with 6
        // the spacing is 142/5 = 28, giving 299.
        final int fullSlot = (int) (screenHeight / 2.5);
        final int height;
        // A slot of 0 takes this branch and yields a point one cell past the first checker, which
        // drawGlows turns back into the first checker's position.
        if (cellSize * slot <= fullSlot)
            height = cellSize;
        else
            height = (fullSlot - cellSize) / (slot - 1);
        
        // Points below 13 lie on the bottom row, so the stack grows upward from the lower edge.
        if (i < 13) {
            return screenHeight - cellSize + boardOffset
                    - height * (slot - 1);
        } else {
            return height * (slot - 1) + (cellSize - boardOffset);
        }
    }

    /**
     * Проверяет корректность хода
     *
     * @param x - координата Х места куда перетащили
     * @param y - координата Y места куда перетащили
     * @param ownWhites - массив для подсчета очков при выбрасывании шашки
     * @param rotated - повернута ли игровая дочска или нет
     * @return - точки которые прошел ход.
     */
    public static int resolveDrop(int x, int y, int ownWhites[], boolean rotated) {
        // null means the drop missed every point's box.
        BoardCell to = BoardRenderer.findCellAt(x, y, rotated);
        int throughPoints = 0;
        if (to == null) {
            // Посмотрим не выкинул ли он шашки за границы игрового поля
            final Rect rejectZone;
            // Bear-off drop zone: the lower two fifths right of the board, or the upper two fifths
            // left of it, chosen by the same turn and rotation rule as drawMoveHint.
            if ((Desc.isWhiteTurn() && !rotated) || (Desc.isBlackTurn() && rotated))
                rejectZone = new Rect((screenWidth - cellSize) * 3 / 4 + cellSize * 3, screenHeight * 3 / 5, screenWidth, screenHeight);
            else
                rejectZone = new Rect(0, 0, (screenWidth - cellSize) / 4 - cellSize * 3, screenHeight * 2 / 5);

            // Даем возможность выкинуть шашки за игровое поле (1 - ход черных, 0 - ход белых)
            if (Desc.getCurrentColor() == 1) {
                // A bear-off needs the selected checker to have a single move and the drop to land
                // in the zone; the borne-off counter only grows here when the checker was dragged,
                // and destination 0 records the move as off the board.
                if (Desc.hasSingleMove(BoardAnimator.selectedCell) && rejectZone.contains(x, y)) {
                    if (BoardAnimator.dragged)
                        Desc.blackOff++;
                    Desc.addPlayerMove(BoardAnimator.selectedCell, 0);
                    // For black the point is shifted by twelve before nearestSum: 5 becomes 17 and
                    // 15 becomes 3.
                    return Desc.nearestSum(ownWhites, BoardAnimator.selectedCell < 12
                            ? BoardAnimator.selectedCell + 12 : BoardAnimator.selectedCell - 12);
                }
                AppLog.d("DrawMaster", "on drag finished");
                // Missed drop: the checker returns to its own point; arrays are zero-based while
                // points run 1..24, hence the minus one.
                Desc.addBlack(BoardAnimator.selectedCell - 1);
            }
            if (Desc.getCurrentColor() == 0) {
                if (Desc.hasSingleMove(BoardAnimator.selectedCell) && rejectZone.contains(x, y)) {
                    if (BoardAnimator.dragged)
                        Desc.whiteOff++;
                    Desc.addPlayerMove(BoardAnimator.selectedCell, 0);
                    return Desc.nearestSum(ownWhites, BoardAnimator.selectedCell);
                }
                AppLog.d("DrawMaster", "on drag finished");
                Desc.addWhite(BoardAnimator.selectedCell - 1);
            }
        } else {
            int h__from = BoardAnimator.selectedCell;
            int h__to = to.no;

            // Only a move that Desc.hasMove accepts is recorded; anything else sends the checker
            // back to its origin.
            if (Desc.hasMove(h__from, h__to)) {

                Desc.addPlayerMove(h__from, h__to);

                if (Desc.getCurrentColor() == 0) {
                    if (BoardAnimator.dragged) {
                        // увеличиваем количество шашек белых
                        AppLog.d("DrawMaster", "on drag finished");
                        // The checker is added to its destination here only when it was dragged.
                        Desc.addWhite(h__to - 1);
                    }
                    // Desc.head drops by one each time a checker leaves point 24 on white's turn
                    // or point 12 on black's turn.
                    if (h__from == 24)
                        Desc.head--;
                }
                if (Desc.getCurrentColor() == 1) {
                    if (h__from == 12)
                        Desc.head--;
                    if (BoardAnimator.dragged) {
                        // увеличиваем количество шашек черных
                        AppLog.d("DrawMaster", "on drag finished");
                        Desc.addBlack(h__to - 1);
                    }
                }
                // считаем сколько точек ему пришло
                throughPoints = Desc.movesBetween(h__from, h__to);
            } else {
                // вернем фишечку назад
                if (Desc.getCurrentColor() == 1) {
                    AppLog.d("DrawMaster", "on drag finished");
                    // Illegal target: the checker is put back on selectedCell for the side to
                    // move.
                    Desc.addBlack(BoardAnimator.selectedCell - 1);
                }
                if (Desc.getCurrentColor() == 0) {
                    AppLog.d("DrawMaster", "on drag finished");
                    Desc.addWhite(BoardAnimator.selectedCell - 1);
                }
            }

        }
        // Returns movesBetween for a legal point move, nearestSum's result for a bear-off, and 0
        // for a missed or rejected drop.
        return throughPoints;
    }
    
    /**
     * Создание битмапа для кнопки меню игры по ширине и высоте
     * 
     * @param bmpWidth - ширина битмапа
     * @param bmpHeight - высота битмапа
     * @param borderSize - размер бордюра
     * @return Битмап размером bmpWidth x bmpHeight
     * @throws IllegalArgumentException
     *          - в случае если ширина или высота равна 0
     */
    public static Bitmap createButtonBitmap(int bmpWidth, int bmpHeight, float borderSize) {
        // Only zero is rejected here; widths or heights not larger than twice borderSize make
        // Bitmap.createBitmap below throw IllegalArgumentException instead.
        if (bmpHeight == 0 || bmpWidth == 0)
            throw new IllegalArgumentException("width or height cant be 0!");
        
        final Bitmap btnBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        
        final Drawable backTile = appResources.getDrawable(R.drawable.slide_menu_back_tiles);
        backTile.setBounds(0, 0, bmpWidth, bmpHeight);
        
        final Canvas canvas = new Canvas(btnBitmap);
        
        // One radius for the rounded fill and the outline, so the two edges line up.
        final float borderRadius = appResources.getDimension(R.dimen.game_slide_menu_back_radius);
                
        // Inner image inset by borderSize on each side; 200x80 with a border of 4 gives 192x72.
        final Bitmap roundedBack = Bitmap.createBitmap((int) (bmpWidth - 2 * borderSize), (int) (bmpHeight - 2 * borderSize),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas2 = new Canvas(roundedBack);
        final Drawable backDrawale = appResources.getDrawable(R.drawable.slide_white_menu);
        backDrawale.setBounds(0, 0, canvas2.getWidth(), canvas2.getHeight());      
        backDrawale.draw(canvas2);
        
        // Wraps the filled inner image so its corners are rounded when drawn.
        final RoundedBitmapDrawable roundedDrawable =
            RoundedBitmapDrawableFactory.create(appResources, roundedBack);
          
        roundedDrawable.setAntiAlias(true);
        roundedDrawable.setDither(true);
        roundedDrawable.setCornerRadius(borderRadius);    
        roundedDrawable.setBounds(0, 0, roundedBack.getWidth(), roundedBack.getHeight());
        canvas.save();
        // Translation places the inner image at the inset; save and restore undo it before the
        // outline is drawn.
        canvas.translate(borderSize, borderSize);
        roundedDrawable.draw(canvas);  
        canvas.restore();
        
        // Stroke paint for border
        final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        strokePaint.setStrokeWidth(2f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFE8C6AD);
        
        // The 2 px outline traces the rounded fill's edge, in the colour 0xFFE8C6AD.
        final RectF rect = new RectF(borderSize, borderSize, bmpWidth - borderSize,
                bmpHeight - borderSize);
        canvas.drawRoundRect(rect, borderRadius, borderRadius, strokePaint);
        
        return btnBitmap;
    }
    
    /**
     * Метод отрисовывает канву и возвращает задействованный при
     * отрисовки битмап
     * @param bitmapId - Id ресурса нужно преобразовать в битмап
     * @param resources - ресурсы
     * @return - битмап изображения по заданому Id
     */
    private static Bitmap decodeBitmap(final Resources resources, final int bitmapId) {
        // BitmapFactory returns null for resources it can't decode; those are then drawn as a
        // Drawable into a bitmap of its intrinsic size, which must be positive.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, bitmapId);
        if (bitmap == null) {
            final Drawable dr = resources.getDrawable(bitmapId);
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            dr.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
    
    /**
     * Задаем размеры канвы и пересчитываем на них конфиги
     * @param width - ширина канвы
     * @param height - высота канвы
     * @param activity - активити для которой устанавливаем лейаут
     */
    public static void updateLayout(int width, int height, Context activity) {

        // Если размеры не изменились - ничего не меняем
        if (screenWidth == width && screenHeight == height && appResources != null)
            return;
        
        // An 800x480 canvas gives cellSize 50, arrowWidth 13 and boardOffset 22 - 13 = 9; portrait
        // 480x800 gives cellSize 30, arrowWidth 22 and boardOffset 13 - 22 = -9.
        screenWidth = width;
        screenHeight = height;
        
        cellSize = width / 16;
        arrowWidth = height / 35;
        boardOffset = width / 35 - height / 35;
        
        appResources = activity.getResources();

        clearPaint.setAlpha(0);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clearPaint.setAntiAlias(true);
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(fontTypeface);
        textPaint.setColor(Color.WHITE);
        
        final float hugeFontSize = appResources.getDimension(R.dimen.game_center_message_text_size);
        // Shadow radius is a third of a cell, capped at 20 px.
        final int textShadowSize = Math.min(cellSize / 3, 20);

        boldTextPaint = new Paint();
        boldTextPaint.setAntiAlias(true);
        boldTextPaint.setFakeBoldText(true);
        boldTextPaint.setTextSize(hugeFontSize);
        boldTextPaint.setColor(appResources.getColor(R.color.achieve_text_color));
        boldTextPaint.setTypeface(FontManager.getInstance().getTypeface("Bernard"));
        boldTextPaint.setShadowLayer(textShadowSize, 0, 0, 0xFF000000);
        
        warningTextPaint = new Paint();
        warningTextPaint.setAntiAlias(true);
        warningTextPaint.setFakeBoldText(true);
        warningTextPaint.setTextSize(hugeFontSize);
        warningTextPaint.setColor(appResources.getColor(R.color.warning_text_color_solid));
        warningTextPaint.setTypeface(FontManager.getInstance().getTypeface("Bernard"));
        warningTextPaint.setShadowLayer(textShadowSize, 0, 0, 0xFF000000);
        
        textStrokePaint = new Paint();
        textStrokePaint.setAntiAlias(true);
        textStrokePaint.setTextSize(hugeFontSize);
        textStrokePaint.setStyle(Paint.Style.STROKE);
        textStrokePaint.setStrokeWidth(2f);
        textStrokePaint.setFakeBoldText(true);
        textStrokePaint.setColor(appResources.getColor(R.color.achieve_text_color_stroke));
        textStrokePaint.setTypeface(FontManager.getInstance().getTypeface("Bernard"));
        
        warningStrokePaint = new Paint();
        warningStrokePaint.setAntiAlias(true);
        warningStrokePaint.setTextSize(hugeFontSize);
        warningStrokePaint.setStyle(Paint.Style.STROKE);
        warningStrokePaint.setStrokeWidth(2f);
        warningStrokePaint.setFakeBoldText(true);
        warningStrokePaint.setColor(appResources.getColor(R.color.warning_text_color_stroke));
        warningStrokePaint.setTypeface(FontManager.getInstance().getTypeface("Bernard"));
        
        // пересчет зон клика
        if (screenHeight != 0 && screenWidth != 0) {
            // Portrait zones are laid out in fifteenths of the width near the lower square board;
            // landscape zones use the same rectangles as drawMoveHint and drawRejectMarks.
            if (screenHeight > screenWidth) {
                rightZoneRect  = new Rect(
                        screenWidth*3/4 + screenWidth*3/15, 
                        screenHeight - screenWidth/2 + screenWidth/15, 
                        screenWidth, 
                        screenHeight - screenWidth/15);
                leftZoneRect = new Rect(
                        0, 
                        screenHeight - screenWidth + screenWidth/15, 
                        screenWidth/4 - screenWidth*3/15, 
                        (screenHeight - screenWidth/2 - screenWidth/15));
            } else {
                rightZoneRect = new Rect(
                        (screenWidth - cellSize)*3/4 + cellSize*3, 
                        screenHeight / 2 + cellSize, 
                        screenWidth - cellSize/2, 
                        screenHeight - cellSize);
                leftZoneRect =new Rect(
                        0 , 
                        cellSize, 
                        (screenWidth -cellSize) / 4 - cellSize*3, 
                        screenHeight / 2 - cellSize);
            }
        }
        
        fontTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/dsgoose.ttf");
        
        // Text size depends on the exact width: 15 for 240 px, 16 for 320 px, and 25 for any other
        // width.
        switch (screenWidth) {
        
        case 240:
            textPaint.setTextSize(15.0f);
            break;
        case 320:
            textPaint.setTextSize(16.0f);
            break;
        default: 
            textPaint.setTextSize(25.0f);
        }
        
        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);
        selectionPaint.setARGB(229, 0, 183, 229);
        selectionPaint.setStrokeWidth(6.0f);
        selectionPaint.setStyle(Paint.Style.STROKE);
        
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setAlpha(0x78);
        plainPaint = new Paint();
        
        glowDrawable = appResources.getDrawable(R.drawable.glow_);
        
        // Horizontal centre leaves out the right column, so warnings are centred over the board
        // itself.
        centerPoint.set((screenWidth - cellSize) / 2, screenHeight / 2);
    }
    
    /** Отрисовка имен игроков */
    static void drawPlayerNames(Canvas canvas) {
        // Names sit above a square board of side screenWidth: for 480x800 the baseline is
        // 800-480-64-8 = 248 and the checker top 253, just below the text.
        if ( TurnClock.whiteName != null ) {
            canvas.drawText(TurnClock.whiteName, 
                    screenWidth - textPaint.measureText(TurnClock.whiteName) - 5, 
                    screenHeight - screenWidth - screenWidth*2/15 - 8, 
                    textPaint);
            // The light checker is centred under the white name, using the dark sprite's width for
            // the centring.
            canvas.drawBitmap(checkerLight, screenWidth - 5 - textPaint.measureText(TurnClock.whiteName) / 2 - checkerDark.getWidth() / 2, 
                    screenHeight - screenWidth - 3 - screenWidth*2/15, 
                    null);
        }
        
        if ( TurnClock.statusText != null ) {
            canvas.drawText(TurnClock.statusText, 
                    5, 
                    screenHeight - screenWidth - screenWidth*2/15 - 8, 
                    textPaint);
            // The dark checker is centred under the status text, but never placed left of 5 px
            // plus half a checker.
            final int dx = (int) Math.max(5 + textPaint.measureText(TurnClock.statusText) / 2  - checkerDark.getWidth() / 2, 5 + checkerDark.getWidth()/2);
            canvas.drawBitmap(checkerDark, dx, screenHeight - screenWidth - 3 - screenWidth*2/15, null);
        }
    }

    /**
     *  проверяем вет на котором фигурка выброшена и если она находится в разрешенной области
     * @param canvas - канва где рисовать
     * @param x - координаты точки касания
     * @param y - координаты точки касания
     * @param rotated - повернуто поле или нет
     */
    public static void drawRejectMarks (Canvas canvas, int x, int y, boolean rotated) {
        
     // Acts only when the touch lies in the active side's bear-off zone and Desc allows bearing
     // off.
     if ((((Desc.isWhiteTurn() && !rotated)|| (Desc.isBlackTurn() && rotated)) 
             ? rightZoneRect : leftZoneRect).contains(x, y) && Desc.isBearOffPossible()) {
         // A legal single move shows the green arrow; otherwise a red cross is drawn over the
         // zone.
         if ( Desc.hasSingleMove(BoardAnimator.selectedCell) ) {
             drawMoveHint(canvas, rotated);
         } else {
             final Rect dst;
             if ((Desc.isWhiteTurn()  && !rotated) || (Desc.isBlackTurn()&& rotated)) {
                 dst = new Rect((screenWidth - cellSize) * 3 / 4 + cellSize * 3, screenHeight / 2 + cellSize, 
                         screenWidth - cellSize / 2, screenHeight - cellSize);
             } else {
                 dst = new Rect(0 , cellSize, (screenWidth - cellSize) / 4 - cellSize*3, screenHeight / 2 - cellSize);
             }
             Paint paint = new Paint();
             paint.setAntiAlias(true);
             paint.setColor(0xFFFF0000);
             Path p = new Path();

             // h takes the width and w the height; the formulas below use them as named.
             int h = dst.width();
             int w = dst.height();

             // For an 800x480 screen the right zone spans x 712..775 and y 290..430, so h = 63, w
             // = 140, rz = 25 and sin = 25/153.5, about 0.163, giving offsets of about 10 and 23
             // px.
             final int rz = (int) (h / 2.5);
             final double sin = rz / Math.sqrt(w*w + h*h);
        
             // First band runs from the top-left corner region to the bottom-right one; the second
             // path below is its mirror image along the other diagonal.
             p.moveTo(dst.left, (float) (dst.top + h * sin));
             p.lineTo((float) (dst.right - w * sin), dst.bottom );
             p.lineTo(dst.right, (float) (dst.bottom - h * sin) );
             p.lineTo((float) (dst.left + w * sin), dst.top);
             p.lineTo(dst.left, (float) (dst.top + h * sin));
             canvas.drawPath(p, paint);
             
             p = new Path();
             
             p.moveTo((float) (dst.right - w * sin), dst.top);
             p.lineTo(dst.left, (float) (dst.bottom - h * sin));
             p.lineTo((float) (dst.left + w * sin), dst.bottom);
             p.lineTo(dst.right, (float) (dst.top + h * sin));
             p.lineTo((float) (dst.right - w * sin), dst.top);
             canvas.drawPath(p,paint);
        }
     }
    }

    /**
     * Отрисовываем стопку снизу экрана вверх
     * 
     * @param canvas - канва, куда рисуем
     * @param bitmap - битмап шашки которую рисуем
     * @param count - высота стопки
     * @param cx
     *          - смести, по оси X
     */
    private static void drawStackUp(Canvas canvas, Bitmap bitmap, int count, int cx) {
        
        // Mirror of drawStackDown for the bottom row: the first centre is at screenHeight -
        // cellSize + boardOffset and later ones go up by the same spacing rule.
        final int skyHeight = (int) (screenHeight / 2.5);
        final int by = screenHeight - cellSize;
        final int startY =  by + boardOffset;
        
        final int stackHeight =  cellSize*count <= (skyHeight) ? cellSize 
                : (skyHeight - cellSize) / (count-1);

        for (int i = 0; i < count; i++)
            canvas.drawBitmap(bitmap, cx- (bitmap.getWidth() / 2), startY - (bitmap.getHeight() / 2) - stackHeight * i, null);
    }
    
    /**
     * Отрисовка свечений для игровой доски
     * 
     * @param canvas - Канва на которой рисуем свечение
     * @param whites - массив, первые два значения которого проверяются перед отрисовкой
     * @param rotated - смена ориентации фоски
     */
    public static void drawGlows(Canvas canvas, int[] whites, boolean rotated) {
        
        // Nothing is drawn when both of the first two entries of whites are zero.
        if (whites[0] == 0 && whites[1] == 0)
            return;
        
        // рисуем подсветку возможных ходов
        final int cdin = chipYellow.getWidth();
        // With a checker selected, chips mark the destinations BoardAnimator highlights; otherwise
        // they mark every point Desc reports as movable.
        if (BoardAnimator.selected) {
            for (int i = 1; i <= 24; i++) {
                // Desc and BoardAnimator are queried with the logical point i, while x picks the
                // column on screen.
                final int x = rotated ? Desc.flipPosition(i) : i;
                if (BoardAnimator.isHighlighted(i)) {
                    final int dx = getColumnX(x) - cdin / 2;
                    final int slotSize = Math.max(Desc.getBlackAt(i - 1), Desc.getWhiteAt(i - 1));
                    // The chip goes one slot past the outermost checker: a bottom point with two
                    // uncompressed checkers has getSlotY at base - 50, so the chip lands at base -
                    // 100, the third slot.
                    int dy = x > 12 ? getSlotY(x, slotSize) + cellSize : getSlotY(x, slotSize) - cellSize;
                    canvas.drawBitmap(chipYellow, dx, dy - cdin / 2 , highlightPaint);
                }
            }
            // знак для выбрасывания ходов
            if (Desc.hasSingleMove(BoardAnimator.selectedCell)) {
                if ((Desc.getCurrentColor() == 0 && !rotated) 
                        || (Desc.getCurrentColor() == 1 && rotated)) {
                    canvas.drawBitmap(chipYellow, 
                            screenWidth - cellSize - cdin, // смещение чтобы разместить фишку в правом нижнем углу экрана с учетом размера самой фишки 
                            screenHeight - cellSize*2, // смещение на высоту клетки от нижней границы экрана для "подсказки выброса" снизу для белых 
                            highlightPaint);
                } else {
                    canvas.drawBitmap(chipYellow, 0, cellSize, highlightPaint);
                }
            }
        } else {
            for (int i = 1; i <= 24; i++) {
                if (Desc.isMovable(i)) {
                    final int x = rotated ? Desc.flipPosition(i) : i;
                    int dx = getColumnX(x) - cdin / 2;
                    final int slotSize = Math.max(Desc.getBlackAt(i - 1), Desc.getWhiteAt(i - 1));
                    int dy = x > 12 ? getSlotY(x, slotSize) + cellSize : getSlotY(x, slotSize) - cellSize;
                    canvas.drawBitmap(chipYellow,  dx, dy - cdin/2,  highlightPaint);
                }
                // Checked for every point, so with several bear-off candidates the same corner
                // chip is drawn several times in one frame.
                if (Desc.hasSingleMove(i)) {
                    if ((Desc.getCurrentColor() == 0 && !rotated) || (Desc.getCurrentColor() == 1 && rotated)) {
                        canvas.drawBitmap(chipYellow, screenWidth - cellSize - cdin, screenHeight - cellSize*2,  highlightPaint);
                    } else {
                        canvas.drawBitmap(chipYellow, 0, cellSize, highlightPaint);
                    }
                }
            }
        }
    }
    
    /**
     * Рисуем надпись с заданым бэкграундом
     * 
     * @param center - точка начала отрисовки
     * @param bg - задний фон
     * @param text - текстовое сообщение для вывода на бэкграунд
     * @param alpha - значение параметра альфа
     * @param canvas - канва на которой рисуем
     */
    static void drawLabelWithBackground(Point center, Drawable bg, String text, float alpha, Canvas canvas) {
        
        // Text box size from the bold paint's metrics; the margin is one and a half text heights.
        final int width = (int)boldTextPaint.measureText(text, 0, text.length());
        final int height = (int) Math.ceil(-boldTextPaint.ascent()) + (int)Math.ceil(boldTextPaint.descent());
        final int margin = height * 3 / 2;
        
        // Background box margin by margin sits just left of the text's left edge, centred
        // vertically on center.
        bg.setBounds(center.x - width / 2 - margin, center.y - margin / 2,
                center.x - width / 2, center.y + margin / 2);
        // alpha runs from 0 to 1 and maps onto 0..255, so 0.5 gives 127.
        bg.setAlpha((int)(255*alpha));
        bg.draw(canvas);

        // Glow spans twice the text width and twice its height, centred on center.
        glowDrawable.setBounds(center.x - width, center.y - height, center.x + width, center.y + height);
        glowDrawable.setAlpha((int)(255*alpha));
        glowDrawable.draw(canvas);

        drawShadowText(center, text, alpha, canvas);
    }

    /**
     * Рисуем надпись с параметрами
     * 
     * @param center - точка начала отрисовки
     * @param text - текст для отрисовки 
     * @param alpha - значение параметра alpha
     * @param canvas - канва на которой рисуем
     */
    static void drawShadowText(Point center, @Nullable String text, float alpha, Canvas canvas) {
        // null or empty text draws nothing.
        if ( TextUtils.isEmpty(text) == false) {
            
            final float width = boldTextPaint.measureText(text, 0, text.length());
            // The alpha stays on these shared paints until the next call changes it.
            boldTextPaint.setAlpha((int)(255*alpha));
            textStrokePaint.setAlpha((int)(255*alpha));
            final int ascent = (int) Math.ceil(-boldTextPaint.ascent());
            final int descent = (int) Math.ceil(boldTextPaint.descent());
            
            // базовая линия, при которой текст центрирован по вертикали относительно точки
            final int baseline = ascent + (center.y - (descent + ascent) / 2);
            // Baseline centres the ascent-plus-descent box on center.y: ascent 30 and descent 8
            // give a baseline at y + 11, so the text spans y - 19 to y + 19; the outline is drawn
            // second so it lies over the fill.
            canvas.drawText(text, center.x - width / 2, baseline, boldTextPaint);
            canvas.drawText(text, center.x - width / 2, baseline, textStrokePaint);
        }
    }
    
    /**
     * Рисуем предупреждение в центре доски
     * 
     * @param text - текст для отрисовки
     * @param canvas - канва на которой рисуем
     */
    static void drawCenterText(@Nullable String text, Canvas canvas) {
        if ( TextUtils.isEmpty(text) == false) {
            // Width comes from boldTextPaint, which updateLayout gives the same size, fake bold
            // and typeface as warningTextPaint, so centring still matches.
            final float width = boldTextPaint.measureText(text, 0, text.length());
            final int ascent = (int) Math.ceil(-warningTextPaint.ascent());
            final int descent = (int) Math.ceil(warningTextPaint.descent());
            
            final int baseline = ascent + (centerPoint.y - (descent + ascent) / 2);
            canvas.drawText(text, centerPoint.x - width / 2, baseline, warningTextPaint);
            canvas.drawText(text, centerPoint.x - width / 2, baseline, warningStrokePaint);
        }
    }
    
    /**
     * Отрисовываем время игроков
     * 
     * @param canvas - канва где рисуем время
     */
    public static void drawPlayerInfo(Canvas canvas) {
        // Each formatTimes call yields two strings or null; player 1's pair goes above the turn
        // marker.
        String[] times = TurnClock.formatTimes(1);
        final Rect area = new Rect();
        
        if (times != null) {
            final float simbolSize = textPaint.measureText("8:88");
            final float textSize = textPaint.getTextSize();
            // Scales textPaint so "8:88" is cellSize - 4 wide: at size 25 measuring 40 px with
            // cellSize 50, the new size is 46/40·25 = 28.75; the change persists for every other
            // user of textPaint.
            textPaint.setTextSize((cellSize - 4) / simbolSize * textSize);
            final int x = screenWidth - (int) textPaint.measureText(times[1]) - 2;
            // times[1] sits just above the turn marker and times[0] one text height plus 4 px
            // higher.
            final int y = screenHeight / 2 - cellSize / 2 - 2;
            area.bottom = y;
            area.right = screenWidth - 1;
            textPaint.setColor(Color.WHITE);
            // White is drawn first and black 2 px up-left over it; the lower pair reverses the
            // order, so the top pair reads black on white and the bottom pair white on black.
            canvas.drawText(times[1], x, y, textPaint);
            textPaint.setColor(Color.BLACK);
            canvas.drawText(times[1], x-2, y-2, textPaint);
            
            final int x2 = screenWidth - (int) textPaint.measureText(times[0]) - 2;

            final Rect tmp = new Rect();
            textPaint.getTextBounds(times[1], 0, times[1].length(), tmp);
            final int y2 = y - (tmp.height() + 4);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(times[0], x2, y2, textPaint);
            textPaint.setColor(Color.BLACK);
            canvas.drawText(times[0], x2-2, y2-2, textPaint);
            
            textPaint.getTextBounds(times[0], 0, times[0].length(), tmp);
            area.top = y2 - tmp.height() - 4;
            area.left = x2 - 4;
            
        }
        // Player 0's pair goes below the turn marker, times[0] first and times[1] one line further
        // down.
        times = TurnClock.formatTimes(0);
        if (times != null) {
            final int x = screenWidth - (int) textPaint.measureText(times[0]) - 2;
            final Rect tmp = new Rect();
            textPaint.getTextBounds(times[0], 0, times[0].length(), tmp);
            final int y = screenHeight / 2 + cellSize / 2 + tmp.height() + 4;
            textPaint.setColor(Color.BLACK);
            canvas.drawText(times[0], x, y, textPaint);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(times[0], x-2, y-2, textPaint);
            area.top = screenHeight / 2 + cellSize / 2;
            area.left = x - 3;
            
            final int x2 = screenWidth - (int) textPaint.measureText(times[1]) - 2;

            final Rect tmp2 = new Rect();
            textPaint.getTextBounds(times[1], 0, times[1].length(), tmp2);
            final int y2 = y + (tmp2.height() + 4);
            textPaint.setColor(Color.BLACK);
            canvas.drawText(times[1], x2, y2, textPaint);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(times[1], x2-2, y2-2, textPaint);
            
            
            area.bottom = y2;
            area.right = screenWidth - 1;
        }
    }

    /** Рисуем стрелку выброса, если выбрасывание возможно */
    public static void drawMoveHintIfAllowed(Canvas canvas, boolean rotated) {
        // Unlike drawRejectMarks this skips the touch-zone test and draws the arrow whenever the
        // selected checker can bear off.
        if (Desc.isBearOffPossible() && Desc.hasSingleMove(BoardAnimator.selectedCell)) {
            drawMoveHint(canvas, rotated);
        }
    }

    /** Создание битмапа для свечения фишки */
    public static Bitmap createGlowBitmap() {
        // cellSize 50 gives glowSize 83 and a 128 px bitmap; the circle of radius 41 sits at (41,
        // 41), leaving the rest transparent, opaque up to 65 % of its radius and then fading to
        // alpha 1.
        glowSize = cellSize*5/3;

        // размер битмапа округляется вверх до степени двойки
        final int bitmapSize = nextPowerOfTwo(glowSize);

        final Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        final Canvas canvas = new Canvas(bitmap);
        final int colors1[] = {0xffffffff, 0x01ffffff};
        final float stops1[] = {0.65f, 1.0f};
        RadialGradient gradient = new RadialGradient(glowSize / 2, glowSize / 2, glowSize / 2, colors1, stops1, Shader.TileMode.CLAMP);
        paint.setShader(gradient);

        canvas.drawCircle(glowSize / 2, glowSize / 2, glowSize / 2, paint);

        return bitmap;
    }

    /**
     * Определяет смещение ячейки
     *
     * @param i
     *            - номер ячейки
     * @return - координата X центра ячейки
     */
    public static int getColumnX(int i) {
        // Top points fold onto bottom columns: 13 shares a column with 12, and 24 with 1.
        if (i > 12)
            i = 25 - i;

        if (i <= 6) {
            // For an 800 px screen point 1 is at 562 + 2.5·50 = 687 and point 6 at 437; on the
            // left, point 7 is at 187 + 2.5·50 = 312 and point 12 at 62.
            return (int) ((screenWidth - cellSize) * 3 / 4 + (3.5 - i) * cellSize);
        } else {
            return (int) ((screenWidth - cellSize) / 4 + (9.5 - i) * cellSize);
        }
    }
}
