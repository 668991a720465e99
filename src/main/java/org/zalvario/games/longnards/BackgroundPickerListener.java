/*
 * Builds and shows a background-picker dialog when a preference is clicked. It fills a 3x3 grid
 * with one framed swatch per pair in BitmapResourceIds.pairs, each showing that pair's two images
 * side by side. Each swatch gets an id from SettingsActivity.pieceSetViewIds, routes clicks to the
 * activity's pieceSetClickListener and carries a hidden marker image. The swatch at the saved
 * index gets its marker shown and is stored in the activity's selectedPieceView.
 */
package org.zalvario.games.longnards;

import android.app.AlertDialog;
import android.preference.Preference;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import org.zalvario.games.longnards.grafics.BoardRenderer;

import app.settings.BitmapResourceIds;

public final class BackgroundPickerListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity activity;

    public BackgroundPickerListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity activity = this.activity;
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        GridLayout c = new GridLayout(activity);
        c.setRowCount(3);
        c.setColumnCount(3);
        int cellSize = BoardRenderer.cellSize;
        // Two cell-sized images sit side by side, so the frame is about two cells wide; e.g.
        // cellSize 100 gives w 210 and a 220 by 110 frame with padding.
        int w = (int) (cellSize * 2.1f);
        // The swatch background resource depends only on whether the stored background setting is
        // "ClassicBackground".
        int bgId = "ClassicBackground".equals(
                GameCallbacks.Settings.get().getBackground()) ?
                2131231480 :
                2131231481;
        View[] bgViews = new View[SettingsActivity.pieceSetViewIds.length];

        int i = 0;
        for (int[] imageId : BitmapResourceIds.pairs) {
            FrameLayout bgView = new FrameLayout(activity);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            bgView.setPadding(5, 5, 5, 5);
            layoutParams.width = w + 10;
            layoutParams.height = cellSize + 10;
            bgView.setLayoutParams(layoutParams);
            bgView.setBackgroundColor(0xff555555);
            // The view holds this same params object, so setting margins after setLayoutParams
            // still takes effect at layout.
            layoutParams.setMargins(10, 10, 10, 10);
            c.addView(bgView);
            bgView.setBackgroundResource(bgId);
            int item = i++;
            bgViews[item] = bgView;
            bgView.setId(SettingsActivity.pieceSetViewIds[item]);
            bgView.setOnClickListener(activity.pieceSetClickListener);
            ImageView part;
            FrameLayout.LayoutParams params;
            part = new ImageView(activity);
            part.setImageResource(imageId[0]);
            bgView.addView(part);
            // FrameLayout.addView gives the child default FrameLayout params, so this cast only
            // works after the addView call.
            params = (FrameLayout.LayoutParams) part.getLayoutParams();
            params.height = cellSize;
            params.width = cellSize;
            params.gravity = Gravity.LEFT;
            part = new ImageView(activity);
            part.setImageResource(imageId[1]);
            bgView.addView(part);
            params = (FrameLayout.LayoutParams) part.getLayoutParams();
            params.height = cellSize;
            params.width = cellSize;
            params.gravity = Gravity.RIGHT;
            part = new ImageView(activity);
            part.setId(R.id.selected_piece_image);
            part.setImageResource(2131231271);
            part.setVisibility(View.INVISIBLE);
            bgView.addView(part);
        }
        int idx = BitmapResourceIds.getSelectedIndex();
        // An out-of-range saved index falls back to the first swatch.
        if (idx >= bgViews.length) idx = 0;
        bgViews[idx].findViewById(R.id.selected_piece_image).setVisibility(View.VISIBLE);
        activity.selectedPieceView = bgViews[idx];
        activity.selectedPieceView = bgViews[idx];
        dialog.setView(c);
        dialog.setNegativeButton(2131755192, null);
        dialog.create().show();
        // Returning true reports the click as handled.
        return true;
    }

}
