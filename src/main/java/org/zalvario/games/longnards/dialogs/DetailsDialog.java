/*
 * Shows the profile of the player whose nick is passed in the arguments. onCreateView fills in the
 * name, starts a DownLoadImage thread for that nick and sends "zf" plus the nick to the server
 * through the hosting InetActivity. The results arrive later through setAva and setRating, which
 * write into the view fields captured in onCreateView, so they only work once the view exists. The
 * optional claim and ignore buttons either queue a "bb" message or add the nick to IgnorList. The
 * static isShown flag is true while a details dialog is resumed.
 */
package org.zalvario.games.longnards.dialogs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.zalvario.games.longnards.InetActivity;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.chat.IgnorList;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.web.DownLoadImage;
import org.zalvario.games.longnards.web.MessageToSendQueue;

public class DetailsDialog extends DialogFragment {

	public static final String		TAG				= "dtls";
	public static final String		STR_NAME		= "nick";
	public static final String		IGNOR_BUTTON	= "ignor button";
	public static final String		CLAIM_BUTTON	= "claim button";
	/**
	 * Shared by every instance: it is set in onResume and cleared in onPause and by the close
	 * button.
	 */
	public static boolean			isShown			= false;

	ImageView imAva;
	TextView tvRating, tvWin, tvWinM, tvLoose, tvLooseM, tvLeave;

	/**
	 * The nick and the two button flags go into the arguments bundle, which the framework keeps
	 * when it re-creates the fragment.
	 */
	public static DetailsDialog newInstance(String nick, boolean ignor, boolean claim) {
		DetailsDialog dlg = new DetailsDialog();
		Bundle args = new Bundle();
		args.putString(STR_NAME, nick);
		args.putBoolean(IGNOR_BUTTON, ignor);
		args.putBoolean(CLAIM_BUTTON, claim);
		dlg.setArguments(args);
		return dlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		// A theme of 0 lets the framework choose its default theme for the no-title style.
		int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
		setStyle(style, theme);
	}

	/**
	 * Never returns null: when no arguments were set, an empty bundle is attached, so later
	 * lookups get their defaults (a null nick, and both buttons shown).
	 */
	private Bundle getArgs() {
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
			setArguments(args);
		}
		return args;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.details, container, false);
		String nick = getArgs().getString(STR_NAME);
		TextView tvName = (TextView) v.findViewById(R.id.tvChatOponentName);
		tvName.setText(nick);
		imAva = (ImageView) v.findViewById(R.id.imChatAvatar);
		// The download is started only after every field that setAva and setRating write has been
		// assigned.
		DownLoadImage downloadtask = new DownLoadImage(nick);
		tvRating = (TextView) v.findViewById(R.id.tvChatOponentRating);
		tvWin = (TextView) v.findViewById(R.id.lbProfileWinsValue);
		tvWinM = (TextView) v.findViewById(R.id.lbProfileWinsMarsValue);
		tvLoose = (TextView) v.findViewById(R.id.lbProfileLosesValue);
		tvLooseM = (TextView) v.findViewById(R.id.lbProfileLosesMarsValue);
		tvLeave = (TextView) v.findViewById(R.id.lbProfileDisconectValue);
		downloadtask.start();
		((InetActivity) getActivity()).addMessageToServer("zf" + nick);

		Button btclose = (Button) v.findViewById(R.id.bt_details_close);
		btclose.setTypeface(BoardRenderer.fontTypeface);
		btclose.setOnClickListener(onClose);

		Button btClaim = (Button) v.findViewById(R.id.bt_details_claim);
		// A missing flag defaults to true, so both buttons show unless newInstance turned them
		// off; INVISIBLE hides a button but keeps its space in the layout.
		if (getArgs().getBoolean(CLAIM_BUTTON, true)) {
			btClaim.setTypeface(BoardRenderer.fontTypeface);
			btClaim.setOnClickListener(onClaim);
		} else
			btClaim.setVisibility(View.INVISIBLE);
		Button btIgnor = (Button) v.findViewById(R.id.bt_details_ignor);
		if (getArgs().getBoolean(IGNOR_BUTTON, true)) {
			btIgnor.setTypeface(BoardRenderer.fontTypeface);
			btIgnor.setOnClickListener(onIgnor);
		} else
			btIgnor.setVisibility(View.INVISIBLE);

		return v;
	}

	/**
	 * Clears isShown before dismissing; onPause clears it as well.
	 */
	View.OnClickListener	onClose	= new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											isShown = false;
											dismiss();
										}
									};

	private View.OnClickListener	onIgnor	= new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Adds the nick to IgnorList, using the activity as
											// context, and shows a centered long toast; the dialog
											// stays open.
											String nickBastard = getArguments().getString(DetailsDialog.STR_NAME);
											IgnorList.addToIgnor(getActivity(), nickBastard);
											final Toast msg = Toast.makeText(getActivity(), nickBastard + " " + getResources().getString(R.string.ignored), Toast.LENGTH_LONG);
											msg.setGravity(Gravity.CENTER, 0, 0);
											msg.show();
										}
									};

	private View.OnClickListener	onClaim	= new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String nickBastard = getArguments().getString(DetailsDialog.STR_NAME);
											// The claim is queued as "bb" followed by the nick;
											// the toast only confirms that it was queued.
											MessageToSendQueue.getInstance().addMessage("bb" + nickBastard);
											final Toast msg = Toast.makeText(getActivity(), nickBastard + ":" + getResources().getString(R.string.claimsended), Toast.LENGTH_LONG);
											msg.setGravity(Gravity.CENTER, 0, 0);
											msg.show();
										}
									};

	@Override
	public void onPause() {
		// Together with onResume, this ties isShown to the resumed state of the fragment.
		isShown = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		isShown = true;
		super.onResume();
	}

	/**
	 * This writes into the view, so onCreateView must already have run, and the call must be made
	 * on the UI thread.
	 */
	public void setAva(Bitmap bmp) {
		imAva.setImageBitmap(bmp);
	}

	/**
	 * Values fill the labels in this order: rating, wins, wins-mars, loses, loses-mars,
	 * disconnects. With a 3-element array, the first three labels are set, arg[3] throws, the
	 * trace is logged and the other labels keep their text.
	 */
	public void setRating(String[] arg) {
		try {
			tvRating.setText(arg[0]);
			tvWin.setText(arg[1]);
			tvWinM.setText(arg[2]);
			tvLoose.setText(arg[3]);
			tvLooseM.setText(arg[4]);
			tvLeave.setText(arg[5]);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
}
