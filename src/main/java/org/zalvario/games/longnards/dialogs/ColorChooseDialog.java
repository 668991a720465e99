/*
 * Shows a choice between white and black and reports the pick to the hosting activity through
 * ColorChooseListener. Each colour button calls the matching listener method and then dismisses,
 * but only when the activity implements the interface. Otherwise the click does nothing and the
 * dialog stays open. Cancelling, for example with the back key, reaches onCancel and is forwarded
 * the same way. Each resume rebuilds the wood-textured rounded background and sets the cancel
 * rules.
 */
package org.zalvario.games.longnards.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.RoundedShadowDrawable;

public class ColorChooseDialog extends DialogFragment {

	public static final String TAG = "ColorChooseDialog";

	/**
	 * Must be implemented by the activity, not a fragment, because every callback is looked up
	 * through getActivity().
	 */
	public static interface ColorChooseListener {
		void onWhite();

		void onBlack();

		void onCancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not retained, so a configuration change recreates the fragment and the guard in
		// onDestroyView never clears the dismiss message here.
		setRetainInstance(false);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		boolean attachToRoot = true;
		View rootView = inflater.inflate(R.layout.choose_color_dialog_layout, container, attachToRoot);
		rootView.findViewById(R.id.btWhiteColor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof ColorChooseListener) {
					ColorChooseListener colorChooseListener = (ColorChooseListener) getActivity();
					colorChooseListener.onWhite();
					dismissAllowingStateLoss();
				}
			}
		});

		rootView.findViewById(R.id.btBlackColor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof ColorChooseListener) {
					ColorChooseListener colorChooseListener = (ColorChooseListener) getActivity();
					colorChooseListener.onBlack();
					dismissAllowingStateLoss();
				}
			}
		});

		return rootView;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		Dialog dlg = getDialog();
		if (dlg != null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wood_tile);
			int strokeWidth = (int) getResources().getDimension(R.dimen.aa_dialog_stroke_width);
			Drawable wakeDrawable = new RoundedShadowDrawable(bitmap, strokeWidth, getResources());
			dlg.getWindow().setBackgroundDrawable(wakeDrawable);
			// Outside touches are ignored while back still cancels, so the only ways out are a
			// colour button or onCancel.
			dlg.setCanceledOnTouchOutside(false);
			setCancelable(true);
		}
	}

	 @Override
	 public void onDestroyView() {
	    Dialog dialog = getDialog();
	    // keeps a retained dialog from being dismissed when its view is destroyed
	    if (dialog != null && getRetainInstance())
	      dialog.setDismissMessage(null);
	    super.onDestroyView();
	 }

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (getActivity() instanceof ColorChooseListener) {
			ColorChooseListener colorChooseListener = (ColorChooseListener) getActivity();
			colorChooseListener.onCancel();
		}
	};

}
