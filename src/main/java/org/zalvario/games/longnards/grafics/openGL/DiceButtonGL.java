/*
 * Draws the roll-dice button as a GL sprite. An atomic state (invisible, active or pressed) is set
 * by callers and read in onDraw, which picks the texture or skips drawing. Each draw recomputes
 * the position from Desc's current side, and the same bounds fill mRect for the isPressed hit
 * test. setTextures must run before the button is drawn visible.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.util.concurrent.atomic.AtomicInteger;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.grafics.DrawMaster;

public class DiceButtonGL extends GLSprite {
    private final static String TAG = "DiceButtonGL";
    private static final boolean DEBUG = true;

    MyTexture mPressedTexture;
    MyTexture mUnPressedTexture;

    private int color = -1;
    private boolean mPositionInverted;
    private int mControllerType = -1;
    private final AtomicInteger state = new AtomicInteger(STATE_INVISIBLE);
    private final static int STATE_INVISIBLE = 0;
    private final static int STATE_ACTIVE = 1;
    private final static int STATE_PRESSED = 2;
    private final RectF mRect = new RectF();


    @Override
    public void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        switch (state.get()) {
            case STATE_INVISIBLE:
                return;
            case STATE_PRESSED:
                mTexture = mPressedTexture;
                break;
            case STATE_ACTIVE:
                mTexture = mUnPressedTexture;
                break;
        }
        preparePosition();
        // For controller type 0 the button is drawn upside down while white is to move.
        if ((Desc.isCurrentWhite()) && (mControllerType == 0))
            rotate(180);
        else
            rotate(0);
        super.onDraw(viewMatrix, projectionMatrix);
    }

    private void preparePosition() {
        color = Desc.currentColor;
        int descWidth = mScreenWidth;
        // In landscape the side strip is excluded so the button centres within the board.
        if (mScreenWidth > mScreenHeight)
            descWidth -= DrawMaster.widthFishka;

        // The button goes to the centre of one half of the board, and inverting the position swaps
        // the sides. For example, 800x480 with a strip of 50 gives descWidth 750, so x is 562 or
        // 187 and y is 240.
        if ((Desc.isCurrentWhite() && !mPositionInverted) || (Desc.isCurrentBlack() && mPositionInverted))
            x = descWidth * 3 / 4;
        else
            x = descWidth / 4;
        y = mScreenHeight / 2;
        setPosition(x, y);
        mRect.left = x - mWidth / 2;
        mRect.bottom = y + mHeight / 2;
        mRect.right = x + mWidth / 2;
        mRect.top = y - mHeight / 2;

    }

    public void setTextures(Resources res, int backGLSD, int backGLND) {
        // Destroying the previous textures first lets repeated calls replace them without leaking.
        if (mPressedTexture != null)
            mPressedTexture.destroy();
        if (mUnPressedTexture != null)
            mUnPressedTexture.destroy();
        int size = (int) res.getDimension(R.dimen.game_dice_button_size);
        setSize(size, size);
        Bitmap tmp = BitmapFactory.decodeResource(res, backGLND);
        int widthBitmap = tmp.getWidth();
        int heightBitmap = tmp.getHeight();
        // Both textures are padded to the power-of-two size measured from the first bitmap, so the
        // second image is expected to have the same dimensions.
        int widthPower = DrawMaster.getNearestPower2(widthBitmap);
        int heightPower = DrawMaster.getNearestPower2(heightBitmap);
        setTextureSize(widthBitmap, heightBitmap, widthPower, heightPower);
        Bitmap tmpTex = increaseBitmap(tmp, widthPower, heightPower);
        mPressedTexture = new MyTexture(tmpTex);
        tmp.recycle();

        tmp = BitmapFactory.decodeResource(res, backGLSD);
        tmpTex = increaseBitmap(tmp, widthPower, heightPower);
        mUnPressedTexture = new MyTexture(tmpTex);
        tmp.recycle();
    }

    public boolean isPressed(int x, int y) {
        return mRect.contains(x, y);
    }

    public void setControllerType(int controllerType) {
        this.mControllerType = controllerType;
    }

    public void setPositionInverted(boolean positionInverted) {
        this.mPositionInverted = positionInverted;
    }

    public void setActive() {
        // Positioning here makes isPressed valid before the first frame is drawn.
        preparePosition();
        state.set(STATE_ACTIVE);
    }

    public void setInvisible() {
        state.set(STATE_INVISIBLE);
    }

    public void setPressed() {
        state.set(STATE_PRESSED);
    }

    public int getState() {
        return state.get();
    }

    public boolean isVisible() {
        return (state.get() != STATE_INVISIBLE);
    }

}
