package org.zalvario.games.longnards.grafics;

import android.graphics.Canvas;

import java.util.Collection;

import org.zalvario.games.longnards.engine.Desc;

/**
 * Класс для отрисовки анимации перетаскиваемых фишек.
 * 
 * 
 */
public class AnimatedFishka {
  
    /** Координаты тачскрина / курсора. */
    public static volatile int             x          = 0;

    /** Координаты тачскрина / курсора. */
    public static volatile int             y          = 0;

    /** Цвет фишки. */
    public static int                      color      = 0;

    /** Активная клетка. */
    public static int                      cell;

    /** Флаг - таскаем фишку или нет. */
    public static volatile boolean         isFishka   = false;

    /** Флаг - фишка просто выбрана или реально таскаем. */
    public static volatile boolean         isDraging   = false;

    /** Доступные клетки для хода. */
    private static Collection<Integer> availableCells;
    
    /** Флаг - первое нажатие на фишку. */
    public static boolean isFirstTouch = true;
    
    /**
     * Отрисовка анимации перетаскиваемой фишки.
     * 
     * 
     * @param ctx - холст для отрисовки спрайта
     * @param inverted - перевернута ли доска
     */
    public static void draw(Canvas ctx, boolean inverted) {
        if (isFishka) {
            if(isDraging) {
                if(color == 1) {
                    ctx.drawBitmap(
                            DrawMaster.bitmapBlackFishka, 
                            x - DrawMaster.bitmapBlackFishka.getWidth()/2, 
                            y - DrawMaster.bitmapBlackFishka.getHeight()/2, null);
                } else {
                    ctx.drawBitmap(
                            DrawMaster.bitmapWhiteFishka, 
                            x - DrawMaster.bitmapWhiteFishka.getWidth()/2, 
                            y - DrawMaster.bitmapWhiteFishka.getHeight()/2, null);
                }
            }
            else {
                // The lifted chip is drawn one slot above the stack; cell is 1-based, and the
                // larger of the two counts is used since only one colour occupies a cell.
                int sameColorCount = Math.max(Desc.cellsCountWhite[cell - 1], Desc.cellsCountBlack[cell - 1]) + 1;

                int index;
                // On an inverted board the cell is mapped to its rotated index before converting
                // to screen coordinates.
                if (inverted) {
                    index = Desc.getRotatedIndex(cell);
                } else {
                    index = cell;
                }
                int x1 = DrawMaster.getXByCell(index);
                int y1 = DrawMaster.getYByCell(index, sameColorCount);
                
                //Подсветка
                if(!isFirstTouch) {
                    ctx.drawBitmap(
                            DrawMaster.bmFishkaOreol, 
                            x1 - DrawMaster.bmFishkaOreol.getWidth()/2, 
                            y1 - DrawMaster.bmFishkaOreol.getHeight()/2, null);
                 }
                
                if(color == 1) {
                    ctx.drawBitmap(
                            DrawMaster.blackFishka, 
                            x1 - DrawMaster.blackFishka.getWidth()/2, 
                            y1 - DrawMaster.blackFishka.getHeight()/2, null);
                } else {
                    ctx.drawBitmap(
                            DrawMaster.whiteFishka, 
                            x1 - DrawMaster.whiteFishka.getWidth()/2, 
                            y1 - DrawMaster.whiteFishka.getHeight()/2, null);
                }
            }
        }
    }
    
    
    /**
     * Устанавливает доступные для перетаскиваемой фишки клетки.
     * 
     * @param cells список клеток либо раскрытых ходов
     */
    public static void setAvailableCells(Collection<Integer> cells) {
        // The collection is kept by reference, not copied.
        availableCells = cells;
    }
    
    /**
     * Выдает информация о доступности клетки.
     * 
     * @param cell номер клетки
     * @return доступна или нет
     */
    public static boolean isCellAvailable(int cell) {
        // Throws NullPointerException if called before setAvailableCells.
        return availableCells.contains(cell);
    }
    
    public static Collection<Integer> getAvailableCells() {
        return availableCells;
    }
}
