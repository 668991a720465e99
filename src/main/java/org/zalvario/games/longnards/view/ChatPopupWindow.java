/*
 * Shows a popup next to a touched username in chat, with the name and four floating action
 * buttons: private, profile, ignore and cancel. show() calls preShow() and prepare(); prepare()
 * stores the name and sizes the root layout from the measured text and button widths. show() then
 * picks a window position that keeps the popup on screen, flipping it left or up when needed. All
 * four buttons start invisible at one corner and slide outward to their slots while fading in.
 * Each action button passes the stored name to the ChatPopupListener when both are set, and every
 * button dismisses the window.
 */
package org.zalvario.games.longnards.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import org.zalvario.games.longnards.R;

public class ChatPopupWindow extends MyPopupWindow
{
	final public static int ANIMATION_DURATION_MILLIS = 300;
	/**
	 * Vertical gap between the window edge and the username text, read from a dimension resource.
	 */
	int mLoginMargin;
	/**
	 * Window size computed in prepare() and used by show() for placement and button slots.
	 */
	int popupWidth;
	int popupHeight;

	FloatingActionButton mPrivateButton;
	FloatingActionButton mProfileButton;
	FloatingActionButton mIgnoreButton;
	FloatingActionButton mCancelButton;

	TextView mUserTextView;

	RelativeLayout mRootLayout;

	/**
	 * Name passed to the listener callbacks; prepare() replaces it on each show().
	 */
	String mUsername;

	private ChatPopupListener mListener;

	public ChatPopupWindow(Context context)
	{
		super(context);
		mRootView = View.inflate(context, R.layout.aa_chat_popup_layout, null);
		mRootLayout = (RelativeLayout) mRootView.findViewById(R.id.aa_popup_relative_layout);
		setContentView(mRootView);

		mUserTextView = (TextView) mRootLayout.findViewById(R.id.aa_popup_user_text_view);

		mPrivateButton = (FloatingActionButton) mRootLayout.findViewById(R.id.aa_popup_private_button);
		mPrivateButton.setOnClickListener(new View.OnClickListener()
		{
					
					@Override
					public void onClick(View v)
					{
						if(mListener != null && mUsername!=null)
						{
							mListener.onPrivate(mUsername);
						}
						mWindow.dismiss();
					}
				});
		// Buttons start fully transparent; startAnimation raises alpha to 1, so each one appears
		// only as it moves out.
		ViewHelper.setAlpha(mPrivateButton, 0f);

		mProfileButton = (FloatingActionButton) mRootLayout.findViewById(R.id.aa_popup_profile_button);
		mProfileButton.setOnClickListener(new View.OnClickListener()
		{
					
					@Override
					public void onClick(View v)
					{
						if(mListener != null && mUsername!=null)
						{
							mListener.onProfile(mUsername);
						}
						mWindow.dismiss();
					}
				});
		ViewHelper.setAlpha(mProfileButton, 0f);

		mIgnoreButton = (FloatingActionButton) mRootLayout.findViewById(R.id.aa_popup_ignore_button);
		mIgnoreButton.setOnClickListener(new View.OnClickListener()
		{
					
					@Override
					public void onClick(View v)
					{
						if(mListener != null && mUsername!=null)
						{
							mListener.onIgnore(mUsername);
						}
						mWindow.dismiss();
					}
				});
		ViewHelper.setAlpha(mIgnoreButton, 0f);

		mCancelButton = (FloatingActionButton) mRootLayout.findViewById(R.id.aa_popup_cancel_button);
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{
					
					@Override
					public void onClick(View v)
					{
						mWindow.dismiss();
					}
				});
		ViewHelper.setAlpha(mCancelButton, 0f);
		
		mLoginMargin = (int) context.getResources().getDimension(R.dimen.global_chat_popup_margin_login);
		
	}
	
	/**
	 * Moves a view from (fromX, fromY) to (toX, toY) within the root layout by animating its
	 * translation over 300 ms while fading it in.
	 */
	private void startAnimation(final View view, final int fromX, final int fromY, final int toX, final int toY) {
         if (workAroundNeeded()) {
             // On API below 11 the final position is kept in margins after each animation. They
             // are zeroed here, because otherwise the previous show's margins would add to the new
             // translation.
             RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
             lp.topMargin = 0;
             lp.leftMargin = 0;
             view.setLayoutParams(lp);
         }
         ViewHelper.setTranslationX(view, fromX);
         ViewHelper.setTranslationY(view, fromY);

         ViewPropertyAnimator.animate(view).setDuration(ANIMATION_DURATION_MILLIS).translationX(toX).translationY(toY).alpha(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {

             @Override
             public void onAnimationStart(Animator animation) {
                 // Do nothing.
             }

             @Override
             public void onAnimationEnd(Animator animation) {
                 // Moves the final translation into the layout margins and clears the translation,
                 // so the layout position matches where the view was drawn.
                 if (workAroundNeeded()) {
                     RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                     lp.topMargin = toY;
                     lp.leftMargin = toX;
                     view.setLayoutParams(lp);
                     ViewHelper.setTranslationX(view, 0);
                     ViewHelper.setTranslationY(view, 0);
                 }
             }

             @Override
             public void onAnimationCancel(Animator animation) {
                 // Do nothing.
             }

             @Override
             public void onAnimationRepeat(Animator animation) {
                 // Do nothing.
             }
         }).start();
     }

	private void prepare(String username) {
		mUserTextView.setText(username);
		mUsername = username;
		mUserTextView.measure(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		mPrivateButton.measure(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		int usertextwidth = mUserTextView.getMeasuredWidth();
		int w = mPrivateButton.getMeasuredWidth();
		// Fits the text plus 1.3 button widths, but never less than three buttons in a row. For
		// example, text 200 and button 100 give max(330, 300) = 330 wide and 200 high for two
		// rows.
		popupWidth = Math.max((int)(usertextwidth+1.3f*w), 3*w);
		popupHeight = 2*w;
		FrameLayout.LayoutParams buttonsLayoutParams = new FrameLayout.LayoutParams(popupWidth, popupHeight);
		mRootLayout.setLayoutParams(buttonsLayoutParams);
		mRootLayout.requestLayout();
	}

	/**
	 * True below API 11, which selects the margin path in startAnimation.
	 */
	private boolean workAroundNeeded() {
        return Build.VERSION.SDK_INT < 11;
    }

	/**
	 * Show popup layout
	 * 
	 * @param anchorView
	 *            the view on which to pin the popup window
	 * @param text
	 *            the user name shown in the popup
	 */
	public void show(View anchorView, String text, int touched_x, int touched_y)
	{
		preShow();
		prepare(text);
		
		
		int leftOffset = 0;
		int topOffset = 0;
		
		int[] location = new int[2];
	    anchorView.getLocationOnScreen(location);
		Rect anchorRect =
	                new Rect(location[0], location[1], 
	                         location[0] + anchorView.getWidth(), 
	                         location[1] + anchorView.getHeight());
		int screenwidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenheight = mWindowManager.getDefaultDisplay().getHeight();
		
		int usertextwidth = mUserTextView.getMeasuredWidth();
		int usertextheight = mUserTextView.getMeasuredHeight();
		int privatewidth = mPrivateButton.getMeasuredWidth();
		int privateheight = mPrivateButton.getMeasuredHeight();
		// Centres the text on the touch x and keeps it 10 px from an edge. Touch 50 with text 200
		// gives -50, which is reset to 10; on a 1080 screen, touch 1000 gives 900, which overflows
		// and becomes 870.
		int posx = touched_x - usertextwidth/2;
		if(posx<0){
			posx = 10;
		} else if (posx + usertextwidth > screenwidth){
			posx = screenwidth - usertextwidth - 10;
		}
		// Centres the text vertically on the anchor view.
		int posy = anchorRect.centerY() - usertextheight/2;
		leftOffset = posx;
		int textOffsetX = 0;
		
		int posXfromLeft = 0;
		int posYfromTop = 0;
		int privateXfromLeft = 0;
		int cancelXfromLeft = 0;
		int profileXfromLeft = 0;
		int ignoreXfromLeft = 0;
		int cancelYfromTop = 0;
		int profileYfromTop = 0;
		int ignoreYfromTop = 0;
		
		// Past the right edge, the window's right edge is aligned with the text's right edge and
		// the text moves to the right side. Buttons then fan out leftward from the right corner:
		// posx 870, text 200, popup 330 and button 100 give left 740, text offset 130, start 230,
		// private and cancel 0, profile 100 and ignore 200.
		if(posx + popupWidth > screenwidth){
			textOffsetX = popupWidth - usertextwidth;
			leftOffset = posx + usertextwidth - popupWidth;
			posXfromLeft = popupWidth - privatewidth;
			privateXfromLeft = 0;
			cancelXfromLeft = 0;
			profileXfromLeft = privatewidth;
			ignoreXfromLeft = 2*privatewidth;
		} else {
			leftOffset = posx; 
			textOffsetX = 0;
			posXfromLeft = 0;
			// Unflipped, buttons start at the left corner; private and cancel take the rightmost
			// slot, then profile and ignore to their left (230, 130, 30 for popup 330 and button
			// 100).
			privateXfromLeft = popupWidth - privatewidth;
			cancelXfromLeft = popupWidth - privatewidth;
			profileXfromLeft = popupWidth - 2*privatewidth;
			ignoreXfromLeft = popupWidth - 3*privatewidth;
		}
		
		// By default private stays on the top row beside the text, and the other three go to the
		// bottom row.
		cancelYfromTop = popupHeight-privateheight;
		profileYfromTop = popupHeight-privateheight;
		ignoreYfromTop = popupHeight-privateheight;
		
		topOffset = posy - mLoginMargin;

		int textOffsetY = mLoginMargin;
		// Near the screen bottom the window moves up so the text bottom plus the margin meets the
		// window bottom, and the button rows swap. In both cases topOffset + textOffsetY equals
		// posy, so the text keeps the same screen height.
		if(topOffset + popupHeight > screenheight){
			topOffset = posy + usertextheight - popupHeight + mLoginMargin;
			textOffsetY = popupHeight - usertextheight - mLoginMargin;
			posYfromTop = popupHeight - privateheight;
			cancelYfromTop = 0;
			profileYfromTop = 0;
			ignoreYfromTop = 0;
		}
		
		
		ViewHelper.setTranslationX(mUserTextView, textOffsetX);
		ViewHelper.setTranslationY(mUserTextView, textOffsetY);
		mWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, leftOffset , topOffset);
		// All four start from the same corner; private moves only horizontally, keeping its row.
		startAnimation(mPrivateButton, posXfromLeft, posYfromTop, privateXfromLeft, posYfromTop);
		startAnimation(mCancelButton, posXfromLeft, posYfromTop, cancelXfromLeft, cancelYfromTop);
		startAnimation(mProfileButton, posXfromLeft, posYfromTop, profileXfromLeft, profileYfromTop);
		startAnimation(mIgnoreButton, posXfromLeft, posYfromTop, ignoreXfromLeft, ignoreYfromTop);
		
	}

	/**
	 * Callbacks receive the name stored by the last show(); with no listener set, the buttons only
	 * dismiss.
	 */
	public interface ChatPopupListener
	{
		public void onPrivate(String username);
		public void onProfile(String username);
		public void onIgnore(String username);
	}

	public void setChatPopupListener(ChatPopupListener listener)
	{
		mListener = listener;
	}
}
