/*
 * Draws the two dice from shared static state. init cuts three sprite strips into frame bitmaps,
 * placeDices or placeDice set values and rest positions, nextFrame advances a roll, and draw shows
 * either the current animation frame or the resting face. Each strip holds two faces, so one value
 * plays its strip forward and its partner plays it backward. The counters no1 and no2 link these
 * steps: -1 means at rest, 1 to COUNT_FRAMES-1 means animating, and any other value draws nothing
 * for that die.
 */
package org.zalvario.games.longnards.grafics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.concurrent.atomic.AtomicInteger;

import org.zalvario.games.longnards.L;
import org.zalvario.games.longnards.Lib;
import org.zalvario.games.longnards.R;

/**
 * Кальсс для отрисовки анимации кубиков.
 * 
 * 
 */

public class AnimatedDices {

    /** Количество кадров анимации. */
    public static final int COUNT_FRAMES = 11;

    /** Коэфициент смещения кубиков для анимации. */
    public static int deltaX1;

    /** Коэфициент смещения кубиков для анимации. */
    public static int deltaY1;

    /** Коэфициент смещения кубиков для анимации. */
    public static int deltaX2;

    /** Коэфициент смещения кубиков для анимации. */
    public static int deltaY2;

    /** Центр кубиков. */
    public static int centerX;

    /** Информация о анимации. */
    public static volatile int no1 = -1;

    /** Информация о анимации. */
    public static volatile int no2 = -1;

    /** Ширина одного кадра анимации. */
    public static int widthAnim;

    /** Ширина спрайта. */
    public static int widthAllDices;

    /** Кадры анимации кубиков - 31. */
    static Bitmap[] anim31 = new Bitmap[COUNT_FRAMES];

    /** Кадры анимации кубиков - 52. */
    static Bitmap[] anim52 = new Bitmap[COUNT_FRAMES];

    /** Кадры анимации кубиков - 64. */
    static Bitmap[] anim64 = new Bitmap[COUNT_FRAMES];

    /** Координаты кубика 1. */
    static int dice1X = 0;

    /** Координаты кубика 1. */
    static int dice1Y = 0;

    /** Координаты кубика 2. */
    static int dice2X = 0;

    /** Координаты кубика 2. */
    static int dice2Y = 0;

    /** Запрет использования альфа канала. Для отображения задизаблишкеных кубиков. */
    public static boolean denyAlfa = false;

    public static int color1 = 0;

    public static int color2 = 0;

    /** Инверсия. Если расстановка фишек выполнена для белых. */
    public static boolean isInverted = false;

    /** Значения кубиков. */
    public static volatile AtomicInteger diceValue1 = new AtomicInteger(0);

    /** Значения кубиков. */
    public static volatile AtomicInteger diceValue2 = new AtomicInteger(0);

    /**
     * Paint.
     */
	private static Paint paint = new Paint();

    /**
     * Загрузка кадров анимации кубиков.
     *
     * @param res - ресурсы приложения
     */
    public static void init(Resources res) {

    	  Drawable dice31;

          if (Lib.dices) {
              dice31 = res.getDrawable(R.drawable.dice31w);
          } else {
              dice31 = res.getDrawable(R.drawable.dice31);
          }
          
        // Frames are squares whose side is the strip's height, and frame i is read from offset
        // i*widthAnim; with 60 px frames, frame 10 comes from columns 600 to 660.
        widthAnim = dice31.getIntrinsicHeight();
        widthAllDices  = dice31.getIntrinsicWidth();

        
        // Must follow the two size assignments above, which initDicesArray uses to size and offset
        // every frame; the 52 and 64 strips reuse the sizes measured from the 31 strip.
        initDicesArray(dice31, anim31);

        // Загрузка кубиков для 52
        Drawable dice52;
        if (Lib.dices) {
            dice52 = res.getDrawable(R.drawable.dice52w);
        } else {
            dice52 = res.getDrawable(R.drawable.dice52);
        }

        initDicesArray(dice52, anim52);

        // Загрузка кубиков для 64
        Drawable dice64;
        if (Lib.dices) {
            dice64 = res.getDrawable(R.drawable.dice64w);
        } else {
            dice64 = res.getDrawable(R.drawable.dice64);
        }

       initDicesArray(dice64, anim64);
    }

    /**
     * Нарезка спрайта на отдельные кадры.
     *
     * @param dice - спрайт
     * @param desc - дескриптор кадров
     */
    private static void initDicesArray(Drawable dice, Bitmap[] desc) {
        // The whole strip is drawn into each frame bitmap, shifted left by i frames so only frame
        // i falls inside; widthAnim 60 and i 3 give a left bound of -180, exposing strip columns
        // 180 to 240.
        for (int i = 0; i < COUNT_FRAMES; i++) {
            desc[i] = Bitmap.createBitmap(widthAnim, widthAnim, Bitmap.Config.ARGB_8888);
            Canvas ca = new Canvas(desc[i]);
            dice.setBounds(-widthAnim * i, 0, -widthAnim * i + widthAllDices, widthAnim);
            dice.draw(ca);
        }
    }

    /**
     * Отрисовка анимации кубиков.
     * 
     * @param canvas - холст для отрисовки спрайта
     */
    public static void draw(Canvas canvas, int[] movesRests, int color) {
        // Colours -1 and -2, or a missing movesRests, draw no dice at all.
        if (color == -1 || color == -2 || movesRests == null) {
            return;
        }

        // Если были запущены анимации кубиков.
        if (no1 > 0 && no1 < COUNT_FRAMES) {
            drawDiceAnim(canvas, dice1X - widthAnim / 2, dice1Y,  diceValue1.get(), no1);
        }

        //Если были запущены анимации кубиков.
        if (no2 > 0 && no2 < COUNT_FRAMES) {
            drawDiceAnim(canvas, dice2X - widthAnim / 2, dice2Y, diceValue2.get(), no2);
        }

        // The resting face needs no1 at -1 and a positive value, so the -1 set by clear hides it.
        // Its Y is recomputed on every call, replacing the Y set by placeDices.
        if (no1 == -1 && diceValue1.get() > 0) {
            // Если анимация завершена рисуем кубик в этой позиции.
            if (DrawMaster.screenHeight > DrawMaster.screenWidth) {
                // In portrait the dice rest at the centre of a bottom square of side screenWidth:
                // 720x1280 gives 1280-360=920 plus deltaY1. In landscape they rest at half the
                // height.
                dice1Y = DrawMaster.screenHeight - DrawMaster.screenWidth / 2 + deltaY1;
            } else {
                dice1Y = DrawMaster.screenHeight / 2 + deltaY1;
            }

            
            // Equal values with a colour other than 0 draw each die as two overlapping copies
            // pulled inward by 15% of a frame. With widthAnim 60 their left edges sit at dice1X-21
            // and dice1X+21, so movesRests needs four entries here.
            if (diceValue1.get() == diceValue2.get() && color != 0) {
                drawDice(canvas, (int) (dice1X - widthAnim / 2 + widthAnim * 0.15f), dice1Y, diceValue1.get(),
                        movesRests[0] != 0);
                drawDice(canvas, (int) (dice1X + widthAnim / 2 - widthAnim * 0.15f), dice1Y, diceValue1.get(),
                        movesRests[1] != 0);
            } else {
                // A single copy is greyed when movesRests[0] is 0, unless color is 0, which always
                // draws it active.
                drawDice(canvas, dice1X - widthAnim / 2, dice1Y, diceValue1.get(), movesRests[0] != 0 || color == 0);
            }
        }

        if (no2 == -1 && diceValue2.get() > 0) {
            // Если анимация завершена рисуем кубик в этой позиции.
            if (DrawMaster.screenHeight > DrawMaster.screenWidth) {
                dice2Y = DrawMaster.screenHeight - DrawMaster.screenWidth / 2 + deltaY2;
            } else {
                dice2Y = DrawMaster.screenHeight / 2 + deltaY2;
            }

            if (diceValue1.get() == diceValue2.get() && color != 0) {
                drawDice(canvas, (int) (dice2X - widthAnim / 2 + widthAnim * 0.15f), dice2Y, diceValue2.get(),
                        movesRests[2] != 0);
                drawDice(canvas, (int) (dice2X + widthAnim / 2 - widthAnim * 0.15f), dice2Y, diceValue2.get(),
                        movesRests[3] != 0);
            } else {
                // In the non-double case die 2 reads movesRests[1], the slot die 1's second copy
                // reads for doubles.
                drawDice(canvas, dice2X - widthAnim / 2, dice2Y, diceValue2.get(),
                         movesRests[1] != 0 || color == 0);
            }
        }
    }

    /**
     * Расставка кубиков при входе в игру.
     *
     * @param color цвет игрока
     * @param value1 значение на кубике парвом
     * @param value2 значение на кубике втором
     */
    public static void placeDices(int color, int value1, int value2) {
        // Resetting both counters to -1 stops any running animation and makes draw show the
        // resting faces.
        no1 = -1;
        no2 = -1;

        dice1Y = DrawMaster.screenHeight / 2;
        dice2Y = DrawMaster.screenHeight / 2;

        // Dice go to the right quarter when white is not inverted or black is inverted, otherwise
        // to the left; width 720 and widthAnim 60 give centerX 540 and dice at 480 and 600.
        if ((color == 0 && !AnimatedDices.isInverted) || (color == 1 && AnimatedDices.isInverted)) {
            centerX = DrawMaster.screenWidth * 3 / 4;
        }
        else {
            centerX = DrawMaster.screenWidth / 4;
        }

        dice1X = centerX - widthAnim;
        dice2X = centerX + widthAnim;
        diceValue1.set(value1);
        diceValue2.set(value2);
    }

    /**
     * Расстановка кубика во время ответа.
     *
     * @param color цвет игрока
     * @param value значение кубика
     */
    public static void placeDice(int color, int value) {
        // Colour 0 places die 1 and any other colour places die 2, each at opposite quarters;
        // inversion swaps the quarters.
        if(color == 0) {
            if (AnimatedDices.isInverted) {
                dice1X = DrawMaster.screenWidth / 4;
            }
            else {
                dice1X = DrawMaster.screenWidth * 3 / 4;
            }

            no1 = -1;
            dice1Y = DrawMaster.screenHeight / 2;
            diceValue1.set(value);
        }   else {
            if (AnimatedDices.isInverted) {
                dice2X = DrawMaster.screenWidth * 3 / 4;
            } else {
                dice2X = DrawMaster.screenWidth / 4;
            }

            no2 = -1;
            dice2Y = DrawMaster.screenHeight / 2;
            diceValue2.set(value);
        }

    }

    /**
     * Переход на следующий кадр.
     *
     * @param idx какие кубики нажаты
     */
    public static void nextFrame(int idx){
        // Vertical travel is based on the shorter screen side, so it is the same in portrait and
        // landscape.
        int height = Math.min(DrawMaster.screenWidth, DrawMaster.screenHeight);

        // Each call first resets the die to centerX at the bottom edge, so its position depends
        // only on its counter and never accumulates. idx -1 moves die 2, 1 moves die 1, 2 moves
        // both, and any other value does nothing.
        switch (idx) {
            case -1:
                dice2X = centerX;
                dice2Y = DrawMaster.screenHeight;
                break;
            case 1:
                dice1X = centerX;
                dice1Y = DrawMaster.screenHeight;
                break;
            case 2:
                dice1X = centerX;
                dice1Y = DrawMaster.screenHeight;

                dice2X = centerX;
                dice2Y = DrawMaster.screenHeight;
                break;
        }

        // The die is then moved no/COUNT_FRAMES of its travel upward, die 1 left by deltaX1 and
        // die 2 right by deltaX2. Height 720 on a 1280-high screen, deltaY1 0 and no1 5 give
        // dice1Y = 1280 - 1800/11 = 1117. From rest at -1, the first call only brings the counter
        // to 0, which draw does not show.
        switch (idx) {
            case -1:
                dice2X += no2 * deltaX2 / COUNT_FRAMES;
                dice2Y -= no2 * (height/2 - deltaY2) / COUNT_FRAMES;
                no2++;
                break;
            case 1:
                dice1X -= no1 * deltaX1 / COUNT_FRAMES;
                dice1Y -= no1 * (height/2 - deltaY1) / COUNT_FRAMES;
                no1++;
                break;
            case 2:
                dice1X -= no1 * deltaX1 / COUNT_FRAMES;
                dice1Y -= no1 * (height/2 - deltaY1) / COUNT_FRAMES;
                no1++;

                dice2X += no2 * deltaX2 / COUNT_FRAMES;
                dice2Y -= no2 * (height/2 - deltaY2) / COUNT_FRAMES;
                no2++;
                break;
        }
    }

    /**
     * Отрисовка бросков.
     */
    private static void drawDice(Canvas canvas, int x, int y, int diceValue, boolean isactive) {
        // Inactive dice are drawn at alpha 150 of 255 unless denyAlfa is set, which forces full
        // opacity.
        if (!isactive && !AnimatedDices.denyAlfa) {
            paint.setARGB(150, 150, 150, 150);
        } else {
            paint.setARGB(255, 255, 255, 255);
        }

        // Faces 1, 2 and 4 use their strip's last frame and 3, 5 and 6 its first; any other value,
        // such as -1 after clear, draws nothing. y is the vertical centre and x the left edge.
        switch (diceValue){
            case 1:
                canvas.drawBitmap(anim31[COUNT_FRAMES - 1], x, y - widthAnim / 2, paint);
                break;
            case 2:
                canvas.drawBitmap(anim52[COUNT_FRAMES - 1], x, y - widthAnim / 2, paint);
                break;
            case 4:
                canvas.drawBitmap(anim64[COUNT_FRAMES - 1], x, y - widthAnim / 2, paint);
                break;
            case 5:
                canvas.drawBitmap(anim52[0], x, y - widthAnim / 2, paint);
                break;
            case 6:
                canvas.drawBitmap(anim64[0], x, y - widthAnim / 2, paint);
                break;
            case 3:
                canvas.drawBitmap(anim31[0], x, y - widthAnim / 2, paint);
                break;
        }
    }

    /**
     * Отрисовка анимации кубика. Кадры вне диапазона пропускаются.
     */
    private static void drawDiceAnim(Canvas canvas, int x, int y,int diceValue, int no) {
        // Faces 3, 5 and 6 play their strip backward through COUNT_FRAMES-1-no, so every roll ends
        // on the frame drawDice shows for that face. Animation frames draw with no paint, so they
        // ignore activity and denyAlfa.
        switch (diceValue){
            case 1:
                try {
                    canvas.drawBitmap(anim31[no], x, y - widthAnim / 2, null);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                break;
            case 2:
                try {
                    canvas.drawBitmap(anim52[no], x, y - widthAnim / 2, null);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                break;
            case 4:
                try {
                    canvas.drawBitmap(anim64[no], x, y - widthAnim / 2, null);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                break;
            case 5:
                try {
                    canvas.drawBitmap(anim52[COUNT_FRAMES - 1 - no], x, y - widthAnim / 2, null);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                break;
            case 6:
                try {
                    canvas.drawBitmap(anim64[COUNT_FRAMES - 1 - no], x, y - widthAnim / 2, null);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                break;
            case 3:
                try {
                    canvas.drawBitmap(anim31[COUNT_FRAMES - 1 - no], x, y - widthAnim / 2, null);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                break;
        }
    }
    
    
    /**
     * Values of -1 fail draw's positive-value check and match no face, so both dice disappear.
     */
    public static void clear(){
    	L.d("APAI","Dices clear");
    	diceValue1.set(-1);
    	diceValue2.set(-1);
    }
}
