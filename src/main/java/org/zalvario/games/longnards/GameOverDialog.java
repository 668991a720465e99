/*
 * Shows the end-of-game dialog with a chip image, a result message, a main-menu button, and either
 * a new-game button or a rating-change line. newInstance packs the values into the fragment
 * arguments, and onCreateView reads them back to build the view. Button presses and cancellation
 * go to the host activity through GameOverListener; the exit paths finish the activity when the
 * host does not implement it, and both buttons then request an interstitial ad. setRatingChange
 * can update the rating line later, keeping the value in rchange until the view exists.
 */
package org.zalvario.games.longnards;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zalvario.games.longnards.ads.InterstitialAdHelper;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.settings.FishkaSettings;

public class GameOverDialog extends DialogFragment{

	/**
	 * Argument keys written by newInstance and read back in onCreateView; the two sides must use
	 * the same keys.
	 */
	public static final String TAG = "overgamedlg"; 
	public static final String CHIP = "chip"; 
	public static final String MESSAGE = "msg";
	public static final String RATING = "rating";
	public static final String NEW_GAME_NOTENABLED = "not_newgame"; 
	TextView tv_message;
	TextView tv_tag;
	ImageButton bt_newgame;
	ImageButton bt_exit;
	/**
	 * Rating change passed to setRatingChange before the view existed; onCreateView falls back to
	 * it when the RATING argument is 0.
	 */
	private int rchange;
	
	/**
	 * Values go into fragment arguments rather than fields, so they survive the fragment being
	 * recreated; color is later used as an index into FishkaSettings.getDrawableBigIds().
	 */
	public static GameOverDialog newInstance(Resources resources,int color, String message, boolean newGameNotEnabled, int r_change) {
		GameOverDialog dlg = new GameOverDialog(); 
		Bundle bundle = new Bundle();
		bundle.putInt(CHIP, color);
		bundle.putString(MESSAGE, message);
		bundle.putBoolean(NEW_GAME_NOTENABLED, newGameNotEnabled);
		bundle.putInt(RATING, r_change);
		dlg.setArguments(bundle);
		return dlg;
	}
	
	ImageButton.OnClickListener onNewGame = new ImageButton.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The host must implement GameOverListener or nothing happens.
			if(getActivity() instanceof GameOverListener){
				((GameOverListener)getActivity()).onNewGameSelected();
			}
			// The ad is requested after the listener call, on every press of the button.
			InterstitialAdHelper.getInstance().showAd(getActivity());
		}
	};

	/**
	 * Returns to the main menu through the listener, or finishes the host activity when it does
	 * not implement GameOverListener.
	 */
	ImageButton.OnClickListener onExit = new ImageButton.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(getActivity() instanceof GameOverListener){
				((GameOverListener)getActivity()).onMainMenuSelected();
			}
			else{
				getActivity().finish();
			}
			InterstitialAdHelper.getInstance().showAd(getActivity());
		}
	};

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Being cancelable means the back key goes through onCancel, which leaves the same way the
		// exit button does but requests no ad.
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =inflater.inflate(R.layout.gameover_layout, container, false);
		bt_newgame = (ImageButton)v.findViewById(R.id.btNewGame_game_over);
		Bundle args = getArguments();
		tv_tag= (TextView)v.findViewById(R.id.tv_gameover_rating);
		int r_change = args.getInt(RATING);
		// When new game is not offered, the button is hidden and the rating line is filled;
		// INVISIBLE keeps the button's layout space. Otherwise tv_tag keeps whatever the layout
		// gives it.
		if(args.getBoolean(NEW_GAME_NOTENABLED)){
			bt_newgame.setVisibility(View.INVISIBLE);
			tv_tag.setTypeface(BoardRenderer.fontTypeface);
			// The argument value wins. If it is 0, a value saved earlier by setRatingChange is
			// used, and if both are 0 the placeholder from getChange(…, 0) is shown.
			if(r_change==0){
				if(rchange==0)
					tv_tag.setText(getChange(getResources(),0));
				else
					tv_tag.setText(getChange(getResources(),rchange));
			}
			else
				tv_tag.setText(getChange(getResources(),r_change));
		}
		else{
			bt_newgame.setVisibility(View.VISIBLE);
			bt_newgame.setOnClickListener(onNewGame);
		}
		bt_exit = (ImageButton)v.findViewById(R.id.btMainMenu_game_over);
		bt_exit.setOnClickListener(onExit);
		tv_message = (TextView)v.findViewById(R.id.gameoverText);
		tv_message.setTypeface(BoardRenderer.fontTypeface);
		tv_message.setText(args.getString(MESSAGE));
		ImageView image = (ImageView)v.findViewById(R.id.gameoverImage);
		int id = args.getInt(CHIP);
		// The CHIP value indexes the big chip drawable array, so it must lie within that array's
		// bounds.
		image.setImageResource(FishkaSettings.getDrawableBigIds()[id]);
		setBackGround(v);
		return v;
	}

	private void setBackGround(View v){
		LinearLayout layoutdlg = (LinearLayout)v.findViewById(R.id.linearlayoutGameOver);
		// Background: the light tile (DrawMaster, whose shaded version took this size, is not built).
		int w = getResources().getDisplayMetrics().widthPixels ;
		int h = getResources().getDisplayMetrics().heightPixels ;
		int width=w/2;
		int height =  h/4 ;
		AppUtils.setBackground(layoutdlg,getResources().getDrawable(R.drawable.light_tile_back));
	}
	
	/**
	 * Before onCreateView runs, tv_tag is null, so the value is only kept in rchange. After that
	 * it is written straight to the view, where 0 clears the line instead of showing the
	 * placeholder.
	 */
	public void setRatingChange(Resources resources,int change){
		if(tv_tag==null)
			rchange = change;
		else{
			if(change==0)
				tv_tag.setText("");
			else
				tv_tag.setText(getChange(getResources(),change));
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Same routing as the exit button, so a cancel also returns to the main menu or closes the
		// activity.
		if(getActivity() instanceof GameOverListener){
			((GameOverListener)getActivity()).onMainMenuSelected();
		}
		else{
			getActivity().finish();
		}
		super.onCancel(dialog);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	/**
	 * Builds the rating text from the profile_rating string. A change of 0 appends " ...", -12
	 * appends " -12" (the minus comes from the int itself), and 5 appends " +5".
	 */
	public static String getChange(Resources resources,int change){
		if (change==0)
			return resources.getString(R.string.profile_rating)+" ...";
		else if(change<0)
			return resources.getString(R.string.profile_rating)+" "+change;
		else 
			return resources.getString(R.string.profile_rating)+" +"+change;
	}
}
