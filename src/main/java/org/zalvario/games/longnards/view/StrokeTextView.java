/*
 * TextView that draws its text twice: first as an outline in a stroke color, then filled in the
 * normal text color, using an asset font named in XML attributes. onDraw swaps TextView's current
 * color through reflection, and switches the paint's style and shadow, between the two
 * super.onDraw calls, then restores them. setShadowLayer mirrors the shadow values into fields so
 * onDraw can rebuild the shadow. Clicks pass through an internal listener that redraws for the
 * pressed stroke color.
 */
package org.zalvario.games.longnards.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.zalvario.games.longnards.R;

public class StrokeTextView extends TextView {

    private int strokeColor = 0;
    private int strokeColorPressed = 0;
    private int strokeSize = 2;

    private Typeface typeface;
    
    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Only this constructor reads attributes and loads a font; the others keep the default
        // stroke size of 2 and no stroke color. Attributes are read by index.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);

        // stroke color
        strokeColor = a.getColor(0, strokeColor);
        // stroke size
        strokeSize = a.getDimensionPixelSize(2, strokeSize);
        
        // font asset path
        String assetName = a.getString(3);
        
        // Assets are skipped in the layout editor, and onDraw sets a bold default face there
        // instead.
        if (!isInEditMode()) {
        	if (!TextUtils.isEmpty(assetName)) {
            	typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            } else {
            	typeface = Typeface.createFromAsset(context.getAssets(), "fonts/dsgoose.ttf");
            }
        	setTypeface(typeface);
        }
        a.recycle();
        
        init();
    }

    public StrokeTextView(Context context) {
        super(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Padding grows by strokeSize on every side so that the outline, which extends beyond the
        // glyphs, is not clipped; later setStrokeSize calls do not change it.
        if (strokeSize > 0) {
            setPadding(getPaddingLeft() + strokeSize, getPaddingTop() + strokeSize, getPaddingRight() + strokeSize, getPaddingBottom() + strokeSize);
        }
    }
    
    /**
     * Writes TextView's private current-color field directly, so super.onDraw paints in another
     * color without going through setTextColor. If the field is missing or inaccessible, the stack
     * trace is printed and the color stays unchanged.
     */
    private void setTextColorField(int color) {
	    try {
	        Field f = TextView.class.getDeclaredField("mCurTextColor");
	        f.setAccessible(true);
	        f.set(this, color);
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    }
	}

    @Override
    protected void onDraw(Canvas canvas) {
        int textColor = this.getCurrentTextColor();
        TextPaint tp = this.getPaint();
        
        if (isInEditMode()) {
        	setTypeface(Typeface.DEFAULT_BOLD);
        }
        
        // Counted as pressed only when the view is also enabled and clickable; the stroke color
        // picked below checks isPressed() alone.
        boolean isLight = isPressed() && isEnabled() && isClickable();
        
        // The outline pass runs only when strokeSize is non-zero and the color for the current
        // state is non-zero.
        if (strokeSize != 0 && (strokeColor != 0 && !isLight || strokeColorPressed != 0 && isLight)) {
            tp.setStyle(Paint.Style.STROKE);
            tp.setStrokeJoin(Paint.Join.ROUND);
            tp.setStrokeMiter(10);
            tp.setAntiAlias(true);

            setTextColorField(isPressed() ? strokeColorPressed : strokeColor);
            
            tp.setStrokeWidth(strokeSize);

            // A shadow color of 0 is transparent, so while pressed the outline casts no visible
            // shadow; otherwise the outline keeps the shadow restored at the end of the previous
            // draw.
            if (isLight && shadowRadius > 0) {
                tp.setShadowLayer(shadowRadius, shadowDx, shadowDy, 0);
            }

            super.onDraw(canvas);
           
        }
        
        tp.setStyle(Paint.Style.FILL);
        
        // The fill pass uses the color saved at the start and a transparent shadow, so only the
        // outline can cast the real shadow.
        setTextColorField(textColor);
        
        tp.setShadowLayer(shadowRadius, shadowDx, shadowDy, 0);
        
        super.onDraw(canvas);
        
        // Restores the shadow set through setShadowLayer on the shared paint.
        tp.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    private View.OnClickListener clickListener;

    View.OnClickListener internalClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (strokeColor != strokeColorPressed) {
                StrokeTextView.this.invalidate();
            }

            if (clickListener!=null) {
                clickListener.onClick(v);
            }
        }
        
    };

    
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // super always receives the internal listener, which makes the view clickable even when l
        // is null; l is then called from that listener.
        super.setOnClickListener(internalClickListener);
        this.clickListener = l;
    }

    int shadowColor;
    float shadowRadius;
    float shadowDx;
    float shadowDy;
    
    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        super.setShadowLayer(radius, dx, dy, color);
        shadowRadius = radius;
        shadowColor = color;
        shadowDy = dy;
        shadowDx = dx;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeColorPressed(int strokeColorPressed) {
        this.strokeColorPressed = strokeColorPressed;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

}
