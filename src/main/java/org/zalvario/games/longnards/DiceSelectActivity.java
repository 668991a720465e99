/*
 * Shows every dice style from DiceSettings as a cell in a grid laid over an animated surface, and
 * lets the player pick one of the owned styles. onCreate builds one TextView per style and tags it
 * with its DiceStyle. It then waits for the first layout pass to measure each cell, and hands
 * those bounds and the style list to DiceBoardRenderer. A tap on an owned style moves the selected
 * state and stores the choice in DiceSettings, while a tap on a locked one shows a dialog naming
 * the item that unlocks it. The surface is started in onResume and stopped in onPause.
 */
package org.zalvario.games.longnards;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.dialogs.AlertDialog2;
import org.zalvario.games.longnards.grafics.openGL.DiceBoardRenderer;
import app.settings.DiceSettings;
import org.zalvario.games.longnards.view.SurfaceView30Fps;

public class DiceSelectActivity extends FragmentActivity {

    private SurfaceView30Fps surfaceView;
    
    DiceBoardRenderer renderer;
    
    List<DiceSettings.DiceStyle> diceOptions;
    DiceSettings diceSettings;
    
    private GridLayout diceGrid;
    
    /**
     * Cell currently shown as selected; a tap on another owned cell clears this one before taking
     * its place.
     */
    View selectedView;

    
    /**
     * Public with a View parameter so it can act as a click handler; it only closes the screen.
     */
    public void onBackClick(View v) {
        finish();
    }    
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dice_select_layout);
        
        surfaceView = (SurfaceView30Fps) findViewById(R.id.dice_select_surfaceView);
        renderer = new DiceBoardRenderer(this);
        surfaceView.setRenderer(renderer);
        
        diceGrid = (GridLayout) findViewById(R.id.dice_select_grid_layout);
        diceGrid.setUseDefaultMargins(true);
        diceGrid.setColumnOrderPreserved(true);
        
        // set columns or rows order depend on aspect of device
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Landscape gets 6 columns by 3 rows and portrait 3 by 6, 18 cells either way, so the
        // longer row runs along the screen's long side.
        if(metrics.widthPixels > metrics.heightPixels) {
            diceGrid.setColumnCount(6);
            diceGrid.setRowCount(3);
        } else {
            diceGrid.setColumnCount(3);
            diceGrid.setRowCount(6);        
        }
        
        diceSettings = new DiceSettings(this);
        diceOptions = diceSettings.getStyles();
        for (DiceSettings.DiceStyle dice : diceOptions) {
            TextView text = new TextView(this);
            text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            // Weight 1f in both specs makes every cell take an equal share of the grid's width and
            // height.
            GridLayout.Spec colspec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);
            GridLayout.Spec rowspec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1f);            
            text.setLayoutParams(new GridLayout.LayoutParams(rowspec, colspec));
            text.setPadding(2, 2, 2, 2);
            // The tag carries the style to the click listener, which is attached after layout.
            text.setTag(dice);
            // The stored selection is matched by styleName rather than by object identity.
            if(diceSettings.getSelected().styleName.equals(dice.styleName)) {
                AppLog.d("DiceSelectActivity", "Selected :"+diceSettings.getSelected().styleName+"  current:"+dice.styleName+" SELECTED");
                selectedView = text;
                text.setSelected(true);
            } else {
                AppLog.d("DiceSelectActivity", "Selected :"+diceSettings.getSelected().styleName+"  current:"+dice.styleName);
                text.setSelected(false);
            }
            // Only owned styles get the selector background, so only they show the selected state;
            // locked cells have no background at all.
            if(dice.owned) {
                text.setBackgroundResource(R.drawable.dice_select_selector);
            } else {
                text.setBackgroundDrawable(null);
            }
            diceGrid.addView(text);
        }
        
        // Child positions are not known until the grid has been laid out, so bounds and click
        // listeners are set up in a layout listener.
        diceGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this block run once; below API 16 only the
                // older removeGlobalOnLayoutListener name exists.
                if(Build.VERSION.SDK_INT < 16) {
                    diceGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    diceGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                final List<Rect> rects = new ArrayList<Rect>(diceOptions.size());
                
                // Children were added in diceOptions order, so child i is the cell for style i,
                // and rects keeps that same order for the renderer.
                for(int i=0;i<diceOptions.size();i++) {
                    View child = diceGrid.getChildAt(i);
                    // Bounds come from getLeft and getTop, so they are relative to the grid, not
                    // to the screen.
                    Rect bounds = new Rect(child.getLeft(),child.getTop(),child.getLeft()+child.getWidth(), child.getTop() + child.getHeight());
                    rects.add(bounds);
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DiceSettings.DiceStyle dice = (DiceSettings.DiceStyle) v.getTag();
                            if(dice.owned) {
                                selectedView.setSelected(false);
                                selectedView = v;
                                diceSettings.setSelected(dice);
                                selectedView.setSelected(true);
                            } else {
                                AlertDialog2.newDialog(getString(R.string.achiev_dice_not_available),  getString(R.string.achiev_should_obtain_achieve, getString(dice.unlockItem.getNameRes()), getString(dice.unlockItem.getLabelRes()))).show(getSupportFragmentManager(), "StyledAlertDialog");
                            }
                        }
                    });
                }

                // The renderer receives the styles and cell rectangles through the surface view's
                // event queue rather than directly from this UI callback.
                surfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        renderer.setDices(diceOptions, rects);
                    }
                });
                
            }
        });
                
    }

    @Override
    protected void onPause() {
        super.onPause();
        surfaceView.stop();
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.start();
    }
}
