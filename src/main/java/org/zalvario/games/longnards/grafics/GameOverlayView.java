/*
 * Overlays the board with text messages, an End button and queued achievement announcements, and
 * draws player info and a letter through BoardRenderer's static methods. The constructor builds
 * every child view and one reusable AnimatorSet that fades the center message in, holds it, and
 * fades it out. showAchievements queues achievements and starts that animation when it is idle;
 * each run shows one entry, and the animation's end listener starts the next until the queue is
 * empty. setBottomMessage writes to the same message view but only displays text while no
 * announcement is running.
 */
package org.zalvario.games.longnards.grafics;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.settings.FontManager;
import org.zalvario.games.longnards.view.SlideMenu;
import org.zalvario.games.longnards.view.StrokeTextView;

public class GameOverlayView extends FrameLayout {

	private StrokeTextView centerMessageView;

	private StrokeTextView warningView;

	private String bottomMessage;

	private SlideMenu slideMenu;

	/**
	 * Backed by a HashSet, so entries equal to ones already queued are dropped and display order
	 * follows set iteration, not the order they were passed in.
	 */
	private Set<Achievement> pendingAchievements = new HashSet<Achievement>();

	private AnimatorSet animatorSet;

	private Interpolator interpolator = new AccelerateDecelerateInterpolator();

	private Button endButton;

	private OnClickListener userClickListener;

	/**
	 * Forwards the click to a listener if one is set, then hides the button.
	 */
	View.OnClickListener endButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (GameOverlayView.this.userClickListener != null) {
				GameOverlayView.this.userClickListener.onClick(v);
			}
			GameOverlayView.this.endButton.setVisibility(View.GONE);
		}
	};

	Animator.AnimatorListener fadeListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationCancel(Animator arg0) {
		}

		@Override
		public void onAnimationEnd(Animator arg0) {
			// Chains the next queued achievement; with an empty queue the message view stays at
			// alpha 0 until setBottomMessage shows a different message and resets alpha.
			if (!pendingAchievements.isEmpty()) {
				startFadeAnimation();
			}
			centerMessageView.setBackgroundDrawable(null);
		}

		@Override
		public void onAnimationRepeat(Animator arg0) {
		}

		@Override
		public void onAnimationStart(Animator arg0) {
		}
	};

	public GameOverlayView(Context context) {
		super(context);
		// Stored in a static BoardRenderer field, so each new overlay replaces the bitmap shared
		// by all instances.
		BoardRenderer.letterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.letter);
		centerMessageView = new StrokeTextView(context);
		styleTextView(centerMessageView, getResources().getColor(R.color.game_overlay_center_message_color), getResources().getColor(
				R.color.game_overlay_center_message_border_color));

		warningView = new StrokeTextView(context);
		styleTextView(warningView, getResources().getColor(R.color.warning_text_color_solid),
				getResources().getColor(R.color.warning_text_color_stroke));
		// styleTextView already gave the view FrameLayout params, so this cast holds; only the
		// gravity changes, centering the warning.
		final LayoutParams lp = (LayoutParams) warningView.getLayoutParams();
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		warningView.setLayoutParams(lp);
		// A FrameLayout skips onDraw by default; without this the player info and letter would
		// never be drawn.
		setWillNotDraw(false);
		slideMenu = new SlideMenu(getContext());
		addView(slideMenu);

		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(centerMessageView, "alpha", 0F, 1F).setDuration(1000);
		fadeIn.setInterpolator(interpolator);
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(centerMessageView, "alpha", 1F, 0F).setDuration(1000);
		fadeOut.setInterpolator(interpolator);
		// keeps the message fully visible between fading in and fading out
		ObjectAnimator fadeIdle = ObjectAnimator.ofFloat(centerMessageView, "alpha", 1F, 1F).setDuration(3000);

		// Played in order, one announcement lasts 1000 + 3000 + 1000 = 5000 ms, and the end
		// listener fires once after the whole sequence.
		animatorSet = new AnimatorSet();
		animatorSet.playSequentially(fadeIn, fadeIdle, fadeOut);
		animatorSet.addListener(fadeListener);

		endButton = new Button(getContext());
		endButton.setText("End");
		endButton.setTextColor(Color.RED);
		final LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.rightMargin = 10;
		buttonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		endButton.setLayoutParams(buttonParams);
		endButton.setVisibility(View.GONE);
		endButton.setOnClickListener(endButtonListener);
		addView(endButton);
	}

	/**
	 * Requires a non-empty queue, since next() on an empty iterator throws; both callers check
	 * first. Removing the entry before display lets the end listener advance, so each achievement
	 * is shown once.
	 */
	private void startFadeAnimation() {
		final Iterator<Achievement> iterator = pendingAchievements.iterator();
		Achievement achievement = iterator.next();
		iterator.remove();

		AppLog.d("GameOverlayView", "startFadeAnimation : " + achievement.getName());

		centerMessageView.setText(getResources().getString(R.string.new_achievement) + ": " + achievement.getName());
		centerMessageView.setBackgroundResource(R.drawable.glow_);
		centerMessageView.setCompoundDrawablesWithIntrinsicBounds(achievement.getIconRes(), 0, 0, 0);
		centerMessageView.setCompoundDrawablePadding(3);

		centerMessageView.setVisibility(View.VISIBLE);
		animatorSet.start();
	}

	/**
	 * Gives a message view the shared font, size and stroke plus wrap-content FrameLayout params,
	 * and adds it hidden until there is text to show.
	 */
	private void styleTextView(StrokeTextView textView, final int textColor, final int strokeColor) {
		textView.setTypeface(FontManager.getInstance().getTypeface("Bernard"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.game_center_message_text_size_view));
		textView.setTextColor(textColor);
		textView.setStrokeColor(strokeColor);
		textView.setStrokeColorPressed(strokeColor);
		textView.setStrokeSize((int) getResources().getDimension(R.dimen.game_center_message_stroke_size));
		textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(lp);
		textView.setPadding(10, 10, 10, 10);
		textView.setVisibility(View.INVISIBLE);
		addView(textView);
	}

	public SlideMenu getSlideMenu() {
		return slideMenu;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		BoardRenderer.drawPlayerInfo(canvas);
		BoardRenderer.drawLetter(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With zero height there is nothing to position against, so the layout is left as it was.
		if (h == 0) {
			return;
		}
		LayoutParams layoutParams = (LayoutParams) centerMessageView.getLayoutParams();
		// Places the message near the bottom: with h = 800 the top margin is 600.
		layoutParams.setMargins(0, h * 3 / 4, 0, 0);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		centerMessageView.setLayoutParams(layoutParams);
		centerMessageView.setPadding(20, 20, 20, 20);
		// A third of the text size, capped at 15: 30 px text gives 10, 60 px text gives min(20,
		// 15) = 15.
		final int shadowRadius = (int) Math.min(centerMessageView.getTextSize() / 3, 15);
		centerMessageView.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
	}

	public void setBottomMessage(String message) {
		AppLog.d("GameOverlayView", "setCenterMessage :" + message + " " + Thread.currentThread().getName());
		// Catches both null or the same reference, then equal contents; an unchanged message does
		// no work.
		if (message == bottomMessage || (message != null && message.equals(bottomMessage))) {
			return;
		}
		bottomMessage = message;
		// During an announcement the new text is only remembered in bottomMessage, not displayed.
		if (!animatorSet.isRunning()) {
			if (TextUtils.isEmpty(bottomMessage)) {
				centerMessageView.setVisibility(View.INVISIBLE);
			} else {
				// Clears any achievement icon and restores the full alpha a finished fade-out
				// leaves at 0.
				centerMessageView.setCompoundDrawables(null, null, null, null);
				centerMessageView.setAlpha(1F);
				centerMessageView.setVisibility(View.VISIBLE);
				centerMessageView.setText(bottomMessage);
			}
		} else {
			AppLog.d("GameOverlayView", "setCenterMessage animation is running");
		}
		AppLog.d("GameOverlayView", "setCenterMessage :" + message + " end");
	}

	public void setCenterMessage(String message) {
		warningView.setText(message);
		if (TextUtils.isEmpty(message)) {
			warningView.setVisibility(View.GONE);
		} else {
			warningView.setVisibility(View.VISIBLE);
		}
	}

	public final void showAchievements(List<Achievement> achievements) {
		AppLog.d("GameOverlayView", "showInGameAchievement " + achievements);
		if (achievements == null || achievements.isEmpty()) {
			return;
		}

		// While an animation runs, new entries just wait in the set for the end listener.
		pendingAchievements.addAll(achievements);
		if (!animatorSet.isRunning()) {
			startFadeAnimation();
		}

	}

}
