/*
 * Shows the win and loss statistics held by the GameStats singleton, and offers to clear them or
 * open the DiceStat screen from on-screen buttons or the options menu. onCreate fetches GameStats
 * and wires the buttons. onResume calls refreshStats, which totals the five counters, derives the
 * win percentage and writes each line, so the figures are redrawn whenever the screen comes back,
 * for example after DiceStat closes. Clearing asks for confirmation first and, on yes, resets the
 * stats and refreshes them at once.
 */
package org.zalvario.games.longnards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.grafics.BoardRenderer;

public class GameStatActivity extends Activity {
   
    GameStats stats;
    
    /**
     * Writes the label string, a space and the value into the view, in the board font.
     */
    private void setStatText(int id,int idString, String value) {
        TextView e1 = (TextView)findViewById(id);
        e1.setText(getString(idString)+" "+value);
        e1.setTypeface(BoardRenderer.fontTypeface );
        
    }
    
    private void refreshStats() {
        long loses = stats.getLosses();
        long win = stats.getWins();
        long winsMars = stats.getMarsWins();
        long winsKoks = stats.getKoksWins();
        long winsHomeMars = stats.getHomeMarsWins();

        // Every kind of win plus losses; win_percent stays 0 when this is 0, so nothing is divided
        // by zero.
        long total_games = win + winsHomeMars + winsMars + winsKoks + loses;
        float win_percent = 0;
        // Integer math scaled by 1000, then divided by 10.0f, keeps one truncated decimal: 2 wins
        // out of 3 games gives 2000 / 3 = 666, then 66.6.
        if (total_games != 0) win_percent = ((win + winsHomeMars + winsMars + winsKoks) * 1000 / (total_games )) / 10.0f;

        setStatText( R.id.edTotal, R.string.statistic_total_games, String.valueOf(total_games));
        setStatText( R.id.edWin, R.string.statistic_win, String.valueOf(win));
        setStatText( R.id.edWinMars, R.string.statistic_win_mars, String.valueOf(winsMars));
        setStatText( R.id.edWinHomeMars, R.string.statistic_win_home_mars, String.valueOf(winsHomeMars));
        setStatText( R.id.edWinKoks, R.string.statistic_win_koks, String.valueOf(winsKoks));
        setStatText( R.id.edWinPercent, R.string.statistic_win_percent, String.valueOf(win_percent) + "%");
        setStatText( R.id.edLoose, R.string.statistic_lose, String.valueOf(loses));
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 0 (clear), 2 (dice statistics) and 1 (exit) are the cases onOptionsItemSelected
        // handles; all three share order 0, so they are listed in the order added.
        menu.add(0, 0, 0, getResources().getString(R.string.menu_clear)).setIcon(R.drawable.menu_clear);
        menu.add(0, 2, 0, getResources().getString(R.string.menu_dicestat)).setIcon(R.drawable.menu_newgame);
        menu.add(0, 1, 0, getResources().getString(R.string.menu_exittomenu)).setIcon(R.drawable.menu_exit);
        return super.onCreateOptionsMenu(menu);
    }
    
    private void openDiceStat() {
        Intent intent = new Intent();
        intent.setClass(this, DiceStat.class);
        startActivity(intent);
    }
    
    public final void clearStats() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(getString(R.string.menu_clear_ask));
        dialog.setCancelable(true);
        // Yes resets the counters and redraws straight away, because the dialog does not take the
        // screen through onResume again.
        dialog.setButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stats.reset();
                        refreshStats();
                    }
                }
        );
        dialog.setButton2(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );

        dialog.show();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;
        // Handled ids report true; unknown ids fall through to the superclass, whose result is
        // returned.
        switch (item.getItemId()) {
        case 0:
            clearStats();
            break;
        case 1:
            finish();
            break;
        case 2:
            openDiceStat();
            break;            
        default:
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStats();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stat);
        findViewById(R.id.stat_clear_stat).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearStats();
                    }
                }
        );
        findViewById(R.id.stat_dice_stat).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDiceStat();
                    }
                }
        );

        // Must be set before onResume calls refreshStats, which reads it.
        stats = GameStats.getInstance();
        
    }
    
}
