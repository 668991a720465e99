/*
 * Asks the player whether they are ready for an online game and can show a 60-second countdown.
 * When the TIMER argument is set, onCreateView starts a java.util.Timer that ticks each second on
 * a background thread and posts the remaining seconds to the text view on the UI thread. When the
 * time runs out, the player leaves the game room through GameInetActivity. "Ready" queues "smrc",
 * marks this player's side ready in Table and resets the game controller once both sides are
 * ready; "No" leaves the room. Every exit goes through close, which cancels the timer; the
 * instance is retained, so the timer and the remaining time survive configuration changes.
 */
package org.zalvario.games.longnards.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.zalvario.games.longnards.GameInetActivity;
import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Table;
import org.zalvario.games.longnards.web.MessageToSendQueue;

public class ReadyDialog extends DialogFragment {

	public static final String	TAG			= "readydlg";
	public static final String	TIMER		= "timer";
	public static final int		MAX_TIME	= 60;
	TextView					tvCounDown;
	/**
	 * The first tick runs at once, so the display starts at 59, shows 0 after about 59 seconds,
	 * and the tick after that (time -1) ends the countdown.
	 */
	private int					time		= MAX_TIME;
	Timer						mTimer		= null;
	public Handler				mHandler	= null;

	public static ReadyDialog newInstance(boolean isTimer) {
		ReadyDialog dlg = new ReadyDialog();
		Bundle b = new Bundle();
		b.putBoolean(TIMER, isTimer);
		dlg.setArguments(b);
		return dlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setCancelable(false);
		int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
		setStyle(style, theme);
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		// With a retained instance the dialog is destroyed together with the view on rotation;
		// clearing the dismiss message keeps that teardown from dismissing the fragment itself.
		if (dialog != null && getRetainInstance()) {
			dialog.setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppUtils.playSound(getActivity(), R.raw.playerin);
		View v = inflater.inflate(R.layout.readydlg_layout, container, false);
		setWindowProperties();
		tvCounDown = (TextView) v.findViewById(R.id.textViewCD);
		Bundle bundle = getArguments();
		// Without arguments, or with the flag false, no timer runs and the countdown text keeps
		// its value from the layout.
		if (bundle != null && bundle.getBoolean(TIMER)) {
			startTimer();
		}

		Button btReady = (Button) v.findViewById(R.id.btdlgReady);

		btReady.setOnClickListener(onReady);
		Button btNotReady = (Button) v.findViewById(R.id.btdlgnotReady);
		btNotReady.setOnClickListener(onCancel);
		btNotReady.setText(R.string.no);
		return v;
	}

	private void startTimer() {
		// onCreateView runs again on the retained instance after rotation. A TimerTask can only be
		// scheduled once, so a second schedule of CountDownTask would throw; the guard avoids
		// that.
		if (mTimer != null)
			return;
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(CountDownTask, 0, 1000);
	}

	private void setWindowProperties() {
		Window window = getDialog().getWindow();
		// Not-touch-modal lets touches outside the dialog reach the window behind it, and clearing
		// the dim flag keeps that window undarkened.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	TimerTask CountDownTask = new TimerTask() {
								@Override
								public void run() {
									// Runs on the timer thread; the posted runnable reads time
									// when it executes, not when it was posted.
									time--;
									if (time < 0) {
										mTimer.cancel();
										onTimeOver();
									} else
										if (getActivity() != null)
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													tvCounDown.setText(String.valueOf(time));
												}
											});
								}
							};

	private void onTimeOver() {
		if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						((GameInetActivity) getActivity()).onExitGameRoom();
					} catch (Exception e) {
					} catch (Throwable e) {
					}
					// All exceptions from leaving the room are swallowed above, so the dialog is
					// closed anyway.
					ReadyDialog.this.close();
				}
			});
	}

	private View.OnClickListener	onReady		= new View.OnClickListener() {
											public void onClick(View v) {
												close();
												MessageToSendQueue.getInstance().addMessage("smrc");
												// playercolor 0 sets firstReady and any other value
												// sets secondReady; the controller is reset only
												// when the other flag is already true.
												if (Table.playercolor == 0)
													Table.firstReady = true;
												else
													Table.secondReady = true;
												if (Table.secondReady && Table.firstReady)
													((GameInetActivity) getActivity()).getGameController().reset();
											}
										};

	public View.OnClickListener	onCancel	= new View.OnClickListener() {
											public void onClick(View v) {
												close();
												((GameInetActivity) getActivity()).onExitGameRoom();
											}
										};

	/**
	 * Cancelling a Timer more than once has no effect, and errors from dismiss are swallowed, so
	 * the timeout path and the button paths can both call this.
	 */
	public void close() {
		if (mTimer != null)
			mTimer.cancel();
		try {
			dismiss();
		} catch (Exception e) {
		}
	}
}
