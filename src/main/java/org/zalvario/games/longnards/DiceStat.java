/*
 * Shows six roll counters, d1 to d6, each as a count and as a share of their total. The counts are
 * read as longs from AppSettings' hitable preferences, each defaulting to 0. They are summed and
 * turned into percentages, then written into six TextViews in the board font. When the preferences
 * object is null nothing is filled in, and the layout's own text stays.
 */
package org.zalvario.games.longnards;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.settings.AppSettings;

public class DiceStat extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with no title bar; the title request must come before setContentView or
        // Android throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dice_stat);
        SharedPreferences e = AppSettings.getInstance().getHitablePreferences();
        if(e != null) {
            long d1 = e.getLong("d1", 0);
            long d2 = e.getLong("d2", 0);
            long d3 = e.getLong("d3", 0);
            long d4 = e.getLong("d4", 0);
            long d5 = e.getLong("d5", 0);
            long d6 = e.getLong("d6", 0);
            
            // Sum of all six counters, the divisor for every percentage.
            long total = 0+d1+d2+d3+d4+d5+d6;
            
            // Each share stays "0" when no rolls are recorded, which also avoids a division by
            // zero.
            String d1p = "0";
            String d2p = "0";
            String d3p = "0";
            String d4p = "0";
            String d5p = "0";
            String d6p = "0";
            
            // The pattern keeps exactly two decimals and forces no integer digit: 12.3456 becomes
            // 12.35, 100 becomes 100.00 and 0.5 becomes .50.
            DecimalFormat df = new DecimalFormat("##.00");
            if(total>0) {
                // Computed in double: for d1 = 1 and total = 3, 1 * 100 / 3 = 33.33..., which is
                // formatted as 33.33.
                d1p = df.format(Double.valueOf(d1).doubleValue() * Double.valueOf(100).doubleValue()   /Double.valueOf(total).doubleValue());
                d2p = df.format(Double.valueOf(d2).doubleValue() * Double.valueOf(100).doubleValue()  /Double.valueOf(total).doubleValue());
                d3p = df.format(Double.valueOf(d3).doubleValue() * Double.valueOf(100).doubleValue()  /Double.valueOf(total).doubleValue());
                d4p = df.format(Double.valueOf(d4).doubleValue() * Double.valueOf(100).doubleValue()  /Double.valueOf(total).doubleValue());
                d5p = df.format(Double.valueOf(d5).doubleValue() * Double.valueOf(100).doubleValue()  /Double.valueOf(total).doubleValue());
                d6p = df.format(Double.valueOf(d6).doubleValue() * Double.valueOf(100).doubleValue()  /Double.valueOf(total).doubleValue());
            }
            
            TextView t01 = (TextView)findViewById(R.id.ed1);
            // Each line reads " : count  percent%", for example " : 1  33.33%".
            t01.setText(" : "+d1+"  "+d1p+"%");
            t01.setTypeface(BoardRenderer.fontTypeface );
            
            TextView t02 = (TextView)findViewById(R.id.ed2);
            t02.setText(" : "+d2+"  "+d2p+"%");
            t02.setTypeface(BoardRenderer.fontTypeface );
            
            TextView t03 = (TextView)findViewById(R.id.ed3);
            t03.setText(" : "+d3+"  "+d3p+"%");
            t03.setTypeface(BoardRenderer.fontTypeface );
            
            TextView t04 = (TextView)findViewById(R.id.ed4);
            t04.setText(" : "+d4+"  "+d4p+"%");
            t04.setTypeface(BoardRenderer.fontTypeface );
            
            TextView t05 = (TextView)findViewById(R.id.ed5);
            t05.setText(" : "+d5+"  "+d5p+"%");
            t05.setTypeface(BoardRenderer.fontTypeface );
                        
            TextView t06 = (TextView)findViewById(R.id.ed6);
            t06.setText(" : "+d6+"  "+d6p+"%");
            t06.setTypeface(BoardRenderer.fontTypeface );
        }
    }
    
}
