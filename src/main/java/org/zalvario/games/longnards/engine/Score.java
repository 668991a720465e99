/*
 * Keeps the score panel in step with the game by caching both names, both scores and the colour to
 * move, and writing to its TextViews and layouts only when a cached value changes. refresh pulls
 * the side to move and both scores from Desc. saveToBundle and loadFromBundle carry the names and
 * scores across a saved instance state.
 */
package org.zalvario.games.longnards.engine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zalvario.games.longnards.R;

public class Score {
	
	public LinearLayout whiteLayout;
	
	public LinearLayout blackLayout;
	
	public TextView tvBlackName;
	
	public TextView tvWhiteName;
	
	
	public TextView tvBlackValue;
	
	public TextView tvWhiteValue;
	
	public String nameWhite = "";
	
	public String nameBlack = "";
		
	/**
	 * Last score written to tvWhiteValue; because it starts at 0, an evaluated score of 0 leaves
	 * the text as laid out until the score first changes.
	 */
	public int whiteScore = 0;
	
	public int blackScore = 0;
	
	/**
	 * Colour last highlighted by refresh; -1 matches neither side, so the first refresh sets a
	 * highlight unless Desc.currentColor is itself -1.
	 */
	public int curr = -1;
	
	public static final String BUNDLE_SCORE_WHITE = "mScore white";
	public static final String BUNDLE_SCORE_BLACK= "mScore black";
	public static final String BUNDLE_NAME_WHITE= "mScore name white";
	public static final String BUNDLE_NAME_BLACK= "mScore name black";
	
	
	public Score(View root){
		whiteLayout = (LinearLayout) root.findViewById(R.id.white_score_layout);
		blackLayout = (LinearLayout) root.findViewById(R.id.black_score_layout);
		tvBlackName = (TextView) root.findViewById(R.id.tv_score_black_name);
		tvWhiteName = (TextView) root.findViewById(R.id.tv_score_while_name);
		tvBlackValue = (TextView) root.findViewById(R.id.tv_black_score_value);
		tvWhiteValue = (TextView) root.findViewById(R.id.tv_white_score_value);
	}
	
	/**
	 * Refresh names.
	 */
	public void refreshNames() {
		tvWhiteName.setText(nameWhite+" : ");
		if(nameBlack == null ){
			tvBlackName.setText("... : ");
		}else{
			tvBlackName.setText(nameBlack+" : ");
		}
	}
	
	/**
	 * Sets the players names.
	 * 
	 * @param pWhite the white name
	 * @param pBlack the black name
	 */
	public void setPlayersNames(String pWhite, String pBlack) {
		// The fields are normalized first so the equals calls below cannot throw; a null argument
		// compares unequal to the field and is stored as an empty string.
		if (nameWhite == null) nameWhite = "";
		if (nameBlack == null) nameBlack = "";
		boolean changed = false;
		if(!nameBlack.equals(pBlack)){
			changed = true;
			nameBlack = pBlack == null?"":pBlack;
		}
		if(!nameWhite.equals(pWhite)){
			changed = true;
			nameWhite = pWhite == null?"":pWhite;
		}
		
		if(changed){
			refreshNames();
		}
	}
	
	public void refresh() {		
		// The highlight moves only when the side to move differs from the one last drawn; colour 0
		// selects the white panel and any other value the black one.
		if(curr != Desc.currentColor){  
            if(Desc.currentColor == 0) { 
            	whiteLayout.setBackgroundResource(R.drawable.selected_player_score);
            	blackLayout.setBackgroundDrawable(null);
            }else{
            	blackLayout.setBackgroundResource(R.drawable.selected_player_score);
            	whiteLayout.setBackgroundDrawable(null);
            }
            curr=Desc.currentColor;
        }
		// Both scores are recomputed on every call, but each TextView is rewritten only when its
		// value differs from the cached one.
		int w = Desc.evaluateWhite();
        int b = Desc.evaluateBlack();
        if(w!=whiteScore){
        	whiteScore = w;
        	tvWhiteValue.setText(""+whiteScore);
        }
        
        if(b!=blackScore){
        	blackScore = b;
        	tvBlackValue.setText(""+blackScore);
        }
	}
	
	 public void setPlayerNameColor(int player, int color) {
		if(player == 0){
			tvWhiteName.setTextColor(color);
		}else{
			tvBlackName.setTextColor(color);
		}
	}
	 
	 
	public void onDisconect(){
        // Marks a name in opaque red, using Table.playercolor as the side; after Table.clear sets
        // it to -1, this colours the black name.
        setPlayerNameColor(Table.playercolor, 0xffff0000);
	}
	
	public void onReconect(){
        setPlayerNameColor(1,0xff000000);
        setPlayerNameColor(0,0xffffffff);
	}

	 /**
	  * Save it to bundle.
	  * 
	  * @param outBundle the out bundle
	  */
	 public void saveToBundle(Bundle outBundle) {
			outBundle.putString(BUNDLE_NAME_WHITE, nameWhite);
			outBundle.putString(BUNDLE_NAME_BLACK, nameBlack);
			outBundle.putInt(BUNDLE_SCORE_WHITE, whiteScore);
			outBundle.putInt(BUNDLE_SCORE_BLACK, blackScore);
	 }
	
	/**
	 * Load it from bundle.
	 * 
	 * @param savedInstanceState the saved instance state
	 */
	public void loadFromBundle(Bundle savedInstanceState) {
		 // A key missing from the bundle keeps the current value. The score TextViews are set here
		 // because refresh skips them when the evaluated score already equals the restored one.
		 if(savedInstanceState.containsKey(BUNDLE_NAME_WHITE)){
			 nameWhite = savedInstanceState.getString(BUNDLE_NAME_WHITE);
		 }
		 
		 if(savedInstanceState.containsKey(BUNDLE_NAME_BLACK)){
			 nameBlack = savedInstanceState.getString(BUNDLE_NAME_BLACK);
		 }
		 
		 if(savedInstanceState.containsKey(BUNDLE_SCORE_BLACK)){
			 blackScore = savedInstanceState.getInt(BUNDLE_SCORE_BLACK);
			 tvBlackValue.setText(String.valueOf(blackScore));
		 }
		 
		 if(savedInstanceState.containsKey(BUNDLE_SCORE_WHITE)){
			 whiteScore = savedInstanceState.getInt(BUNDLE_SCORE_WHITE);
			 tvWhiteValue.setText(String.valueOf(whiteScore));
		 }
		 // Names are redrawn unconditionally, since the fields were assigned directly rather than
		 // through setPlayersNames.
		 refreshNames();
	}

}
