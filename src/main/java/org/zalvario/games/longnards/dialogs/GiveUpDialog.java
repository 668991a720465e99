/*
 * Lets the player choose how to surrender and forwards the choice to the hosting RestGameActivity.
 * Four buttons each pass one Desc.Outcome to giveUp, and Cancel only closes the dialog. The
 * buttons sit on a rounded background inside a transparent window. The instance is retained, so
 * the dialog survives configuration changes.
 */
package org.zalvario.games.longnards.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.grafics.RoundedBackgroundDrawable;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;

public final class GiveUpDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // Clearing the dismiss message keeps the retained fragment from being removed when the
            // view is destroyed on a configuration change.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.aa_give_up_dialog, container, false);

        // Each choice maps to one outcome: standard to OPEN, mars to BLOCKED, koks to PRIMARY and
        // home mars to SECONDARY.
        result.findViewById(R.id.give_up_dlg_standard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open when there is no activity, since the dismiss happens only
                // inside this check.
                if (getActivity() != null) {
                    ((RestGameActivity) getActivity()).giveUp(Desc.Outcome.OPEN);
                    dismissAllowingStateLoss();
                }
            }
        });
        result.findViewById(R.id.give_up_dlg_mars).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((RestGameActivity) getActivity()).giveUp(Desc.Outcome.BLOCKED);
                    dismissAllowingStateLoss();
                }
            }
        });
        result.findViewById(R.id.give_up_dlg_koks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((RestGameActivity) getActivity()).giveUp(Desc.Outcome.PRIMARY);
                    dismissAllowingStateLoss();
                }
            }
        });
        result.findViewById(R.id.give_up_dlg_home_mars).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((RestGameActivity) getActivity()).giveUp(Desc.Outcome.SECONDARY);
                    dismissAllowingStateLoss();
                }
            }
        });

        result.findViewById(R.id.aa_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        View group = result.findViewById(R.id.aa_give_up_button_group);
        // The rounded background goes on the button group rather than the window, which onResume
        // makes transparent.
        RoundedBackgroundDrawable bg = new RoundedBackgroundDrawable(getResources(), getResources().getDimension(R.dimen.game_slide_menu_light_back_margin));
        // setBackground exists from API 16 (Jelly Bean); older versions fall back to the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            group.setBackground(bg);
        } else {
            //noinspection deprecation
            group.setBackgroundDrawable(bg);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Transparent, so the window draws no background of its own around the layout.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Outside touches are ignored; only a choice, Cancel or the back key closes the
            // dialog.
            getDialog().setCanceledOnTouchOutside(false);
        }
    }
}
