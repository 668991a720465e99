package org.zalvario.games.longnards.engine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zalvario.games.longnards.R;

/**
 * Manages player information display during gameplay.
 * Shows player names, scores, and visual indicators for current turn and give-up state.
 */
public final class ScorePanel {
	/** Name of white player */
	private String whiteName = "";
	/** Number shown in parentheses after white player's name */
	private int whiteCount;
	/** Name of black player */
	private String blackName = "";
	/** Number shown in parentheses after black player's name */
	private int blackCount;
	/** Icon drawable for give-up indicator */
	private Drawable giveUpIcon;
	/** Icon drawable for user premium account */
	private Drawable premiumIcon;
	/** TextView for displaying white player's name */
	public TextView whiteNameView;
	/** TextView for displaying black player's name */
	public TextView blackNameView;
	/** TextView for displaying current white score */
	public TextView whiteScoreView;
	/** TextView for displaying current black score */
	public TextView blackScoreView;
	/** Current white player score */
	public int whiteScore = 0;
	/** Current black player score */
	public int blackScore = 0;
	/** Currently selected player side */
	public int selectedSide = -1;
	/** LinearLayout container for white player score section */
	public LinearLayout whiteLayout;
	/** LinearLayout container for black player score section */
	public LinearLayout blackLayout;
	/** Flags for showing the premium icon before player names (0 = white, 1 = black) */
	private boolean[] highlighted = new boolean[2];

	public ScorePanel(View root) {
		whiteLayout = (LinearLayout) root.findViewById(R.id.white_score_layout);
		blackLayout = (LinearLayout) root.findViewById(R.id.black_score_layout);

		blackNameView = (TextView) root.findViewById(R.id.tv_score_black_name);
		whiteNameView = (TextView) root.findViewById(R.id.tv_score_while_name);
		blackScoreView = (TextView) root.findViewById(R.id.tv_black_score_value);
		whiteScoreView = (TextView) root.findViewById(R.id.tv_white_score_value);
		// Bounds must be set before use, because setCompoundDrawables draws nothing for a drawable
		// without bounds.
		giveUpIcon = root.getResources().getDrawable(R.drawable.aa_icon_giveup);
		premiumIcon = root.getResources().getDrawable(R.drawable.aa_premium_icon);
		// Give-up icon is sized to half the ad height, square; the premium icon keeps its
		// intrinsic size.
		int height = (int) root.getResources().getDimension(R.dimen.ad_height) / 2;
		giveUpIcon.setBounds(0, 0, height, height);
		premiumIcon.setBounds(0, 0, premiumIcon.getIntrinsicWidth(), premiumIcon.getIntrinsicHeight());
	}

	/**
	 * Shows or hides give-up indicator for black player.
	 * <p>Updates name view to show give-up status.</p>
	 *
	 * @param aGivenUp {@code true} to show, {@code false} for hide
	 */
	public final void setBlackGiveUp(boolean aGivenUp) {
		// Passing null for the left drawable clears any give-up icon shown earlier.
		Drawable icon = aGivenUp ? giveUpIcon : null;
		blackNameView.setCompoundDrawables(icon, null, null, null);
	}

	/**
	 * Sets name of white player and refreshes labels if it changed.
	 *
	 * @param aName new name of white player
	 */
	public final void setWhiteName(String aName) {
		// Compares with the stored name, so an unchanged name skips the label rebuild; a null
		// argument counts as changed and is stored as null.
		if (!whiteName.equals(aName)) {
			whiteName = aName;
			updateLabels();
		}
	}

	/**
	 * Updates current-turn highlight and scores.
	 */
	public final void refresh() {
		// Backgrounds are touched only when the side to move changes; selectedSide starts at -1 so
		// the first call always paints one side.
		if (selectedSide != Desc.getCurrentColor()) {
			// Color 0 is white; any other value highlights black.
			if (Desc.getCurrentColor() == 0) {
				whiteLayout.setBackgroundResource(R.drawable.selected_player_score);
				blackLayout.setBackgroundDrawable(null);
			} else {
				blackLayout.setBackgroundResource(R.drawable.selected_player_score);
				whiteLayout.setBackgroundDrawable(null);
			}
			selectedSide = Desc.getCurrentColor();
		}
		// Score views are rewritten only when a value differs from the cached score.
		int whiteTemp = Desc.evaluateWhite();
		int blackTemp = Desc.evaluateBlack();
		if (whiteTemp != whiteScore) {
			whiteScore = whiteTemp;
			whiteScoreView.setText(String.valueOf(whiteScore));
		}
		if (blackTemp != blackScore) {
			blackScore = blackTemp;
			blackScoreView.setText(String.valueOf(blackScore));
		}
	}

	/**
	 * Only names and scores are saved; counts and premium flags start over after a restore.
	 */
	public final void saveState(Bundle outState) {
		outState.putString("mScore name white", whiteName);
		outState.putString("mScore name black", blackName);
		outState.putInt("mScore white", whiteScore);
		outState.putInt("mScore black", blackScore);
	}

	public final void setWhiteGiveUp(boolean aGivenUp) {
		Drawable icon = aGivenUp ? giveUpIcon : null;
		whiteNameView.setCompoundDrawables(icon, null, null, null);
	}

	public final void setWhiteCount(int count) {
		// A count of zero is ignored and never clears an earlier count from the label.
		if (whiteCount != count && count != 0) {
			whiteCount = count;
			updateLabels();
		}
	}

	public final void setBlackCount(int count) {
		if (blackCount != count) {
			if (count != 0) {
				blackCount = count;
				updateLabels();
			}
		}
	}

	public final void restoreState(final Bundle inState) {
		// Each key is read only if present, so a partial bundle leaves the other fields as they
		// were.
		if (inState.containsKey("mScore name white")) {
			whiteName = inState.getString("mScore name white");
		}
		if (inState.containsKey("mScore name black")) {
			blackName = inState.getString("mScore name black");
		}
		if (inState.containsKey("mScore black")) {
			blackScore = inState.getInt("mScore black");
			blackScoreView.setText(String.valueOf(blackScore));

		}
		if (inState.containsKey("mScore white")) {
			whiteScore = inState.getInt("mScore white");
			whiteScoreView.setText(String.valueOf(whiteScore));
		}
		// Labels are rebuilt even when no name key was found.
		updateLabels();
	}

	/**
	 * A null white name leaves the white label untouched, while a null black name shows a
	 * placeholder text.
	 */
	private void updateLabels() {
		if (whiteName != null) {
			setNameLabel(whiteNameView, whiteName, whiteCount, highlighted[0]);
		}
		if (blackName == null) {
			blackNameView.setText("... : ");
		} else {
			setNameLabel(blackNameView, blackName, blackCount, highlighted[1]);
		}
	}

	/**
	 * Builds "name(count) " with the count omitted when zero; the flag prefixes the premium icon.
	 */
	private void setNameLabel(TextView view, String name, int count, boolean aIsStillLoserPlatform) {
		StringBuilder buffer = new StringBuilder(name);

		if (count != 0) {
			buffer.append("(").append(count).append(") ");
		}

		if (!aIsStillLoserPlatform) {
			view.setText(buffer.toString());
		} else {
			// Placeholder character replaced by the premium icon
			buffer.insert(0, "P");
			SpannableString value = new SpannableString(buffer.toString());
			value.setSpan(new ImageSpan(premiumIcon, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			view.setText(value);
		}
	}

	public final void setNames(String whiteName, String blackName) {
		// Fields may be null after setWhiteName or restoreState; normalising them lets equals be
		// called below.
		if (this.whiteName == null) {
			this.whiteName = "";
		}
		if (this.blackName == null) {
			this.blackName = "";
		}
		boolean changed = false;

		if (!this.blackName.equals(blackName)) {
			// Null arguments are stored as empty strings so later comparisons never hit null.
			this.blackName = blackName != null ? blackName : "";
			changed = true;
		}

		if (!this.whiteName.equals(whiteName)) {
			this.whiteName = whiteName != null ? whiteName : "";
			changed = true;
		}

		if (changed) {
			updateLabels();
		}
	}

	/** The rating is the number shown in parentheses after the name. */
	public final void setWhiteRating(int rating) {
		setWhiteCount(rating);
	}

	public final void setBlackRating(int rating) {
		setBlackCount(rating);
	}

	/** Shows a score value given by the caller (until the next refresh counts the board again). */
	public final void setWhiteValue(int value) {
		whiteScore = value;
		whiteScoreView.setText(String.valueOf(value));
	}

	public final void setBlackValue(int value) {
		blackScore = value;
		blackScoreView.setText(String.valueOf(value));
	}

	/** Shows a side as active (full) or not (dimmed). */
	public final void setPlayerState(int side, boolean active) {
		LinearLayout layout = side == 0 ? whiteLayout : blackLayout;
		layout.setAlpha(active ? 1f : 0.5f);
	}

	public final void setHighlighted(int side, boolean highlighted) {
		// The side indexes a two-element array, so only 0 or 1 is accepted.
		if (this.highlighted[side] != highlighted) {
			this.highlighted[side] = highlighted;
			updateLabels();
		}
	}
}
