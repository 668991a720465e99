/*
 * Builds the settings screen from R.xml.settings and wires its custom preferences: the piece-set
 * picker, the board background chooser, the chat background, the font preview, player position,
 * dice selection, language, player colour and the visibility options. The launch extras
 * fromMainMenu and fromWeb decide which options can be edited. Choices are written to the default
 * SharedPreferences, and a chosen board background is also applied through BackgroundManager. The
 * activity returns RESULT_CANCELED unless the language changes. Between onResume and onPause a
 * preferences listener keeps the font preview's colour in step with the chat background.
 */
package org.zalvario.games.longnards;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Locale;

import org.zalvario.games.longnards.grafics.BackgroundManager;
import org.zalvario.games.longnards.settings.AppSettings;
import org.zalvario.games.longnards.settings.DrawableListPreference;
import org.zalvario.games.longnards.settings.DrawablePreference;
import org.zalvario.games.longnards.settings.FishkaPrefs;
import org.zalvario.games.longnards.settings.FontManager;
import org.zalvario.games.longnards.settings.FontSizePreference;
import org.zalvario.games.longnards.settings.ImagesPreference;

public class SettingsActivity extends AppCompatPreferenceActivity {
    /**
     * The position of each id in this array is the index saved through
     * FishkaPrefs.setSelectedIndex and read back in createFishkaView, so reordering it changes
     * which piece set a saved index refers to.
     */
    public static final int[] FISHKA_IDS = new int[]{R.id.fishka_selected_shine, R.id.fishka_selected_mono, R.id.fishka_selected_wood, R.id.fishka_selected_wood_rotated};
    /**
     * The stored chat background preference is an index into this array, and it defaults to 1.
     */
    public static final int[] CHAT_BACKGROUND_IDS = new int[]{R.drawable.chat_background_hs, R.drawable.chat_background_vit, R.drawable.chat_background_white, R.drawable.chat_background_black};
    /**
     * This name and themeIconIds refer to the same array object as CHAT_BACKGROUND_IDS, so writing
     * an element through any of the three names changes all of them.
     */
    public static final int[] CHAT_BACKGROUND_RES_IDS = CHAT_BACKGROUND_IDS;
    public static final int[] themeIconIds = CHAT_BACKGROUND_IDS;
    /**
     * The piece-set view currently highlighted in the picker dialog; selectFishka sets it, and it
     * stays null until createFishkaView has run once.
     */
    View selectedFishkaView;
    ImagesPreference fishkaPreference;
    SharedPreferences mSharedPreferences;
    FontSizePreference fontSizePreference;
    /**
     * The preview that shows the tick in the background dialog, read by the save listener; it is
     * not cleared when a new dialog opens and is reassigned only when a preview matches the active
     * background.
     */
    ImageView selectedBackgroundView;
    Preference backgroundPreference;
    Preference typefacePreference;
    /**
     * Both flags come from the launch intent; when both are false, the background, language,
     * difficulty and block-rule options are disabled, and OpenGL and player colour cannot be
     * edited.
     */
    boolean fromMainMenu;
    boolean fromWeb;
    /**
     * Positive button of the background dialog: it saves only when a preview is selected and its
     * tag, the background name, differs from the active one; it then stores the name and applies
     * it.
     */
    DialogInterface.OnClickListener saveBackgroundListener = (dialog, which) -> {
        if ((selectedBackgroundView != null) && !BackgroundManager.getInstance().getBackgroundName().equals(selectedBackgroundView.getTag())) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
            String bkName = (String) selectedBackgroundView.getTag();
            prefs.edit().putString(getString(R.string.settings_background_key), bkName).apply();
            BackgroundManager.getInstance().setBackground(bkName);
        }
    };
    /**
     * Only moves the tick from the previous preview to the clicked one; nothing is saved until
     * Save is pressed.
     */
    View.OnClickListener backgroundClickListener = v -> {
        if (selectedBackgroundView != null)
            selectedBackgroundView.setImageDrawable(null);
        selectedBackgroundView = (ImageView) v;
        selectedBackgroundView.setImageResource(R.drawable.green_tick);
    };


    View.OnClickListener fishkaClickListener = v -> {
        // Only the selected view has a background, because selectFishka gives it the border, so
        // clicking the current choice again does nothing.
        if (v.getBackground() != null) return;
        // selectedFishkaView is non-null here because these clicks come only from views built by
        // createFishkaView, which selects one before returning.
        selectedFishkaView.setBackgroundDrawable(null);
        selectedFishkaView.findViewById(R.id.fishla_select_tick).setVisibility(View.INVISIBLE);
        selectFishka(v);

        // Maps the clicked view back to its position; for example R.id.fishka_selected_wood gives
        // 2, and an unknown id leaves -1 so nothing is saved.
        int index = -1;
        for (int id = 0; id < FISHKA_IDS.length; id++) {
            if (FISHKA_IDS[id] == v.getId()) {
                index = id;
                break;
            }
        }
        if (index != -1) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
            FishkaPrefs.setSelectedIndex(prefs, index);
            // After the new index is saved, the preference row's icons are refreshed from
            // FishkaPrefs, with ids[0] on the left and ids[1] on the right.
            int[] ids = FishkaPrefs.getSmallPieceIds();
            fishkaPreference.setLeftIcon(ids[0]);
            fishkaPreference.setRightIcon(ids[1]);
        }
    };


    /**
     * Inflates a fresh picker for each dialog, gives every piece view the click listener and
     * highlights the stored choice; a stored index of 4 or more falls back to 0.
     */
    final View createFishkaView() {
        View contentView = View.inflate(this, R.layout.settings_select_fishka_layout, null);
        View[] fishkaViews = new View[FISHKA_IDS.length];
        for (int id = 0; id < FISHKA_IDS.length; id++) {
            fishkaViews[id] = contentView.findViewById(FISHKA_IDS[id]);
            fishkaViews[id].setOnClickListener(fishkaClickListener);
        }
        int selectedIndex = FishkaPrefs.getSelectedIndex();
        if (selectedIndex >= FISHKA_IDS.length)
            selectedIndex = 0;

        selectFishka(fishkaViews[selectedIndex]);
        selectedFishkaView = fishkaViews[selectedIndex];

        return contentView;
    }

    /**
     * Shadow defaults to false when the key has never been written.
     */
    private void updateFontShadow() {
        boolean fontShadow = mSharedPreferences.getBoolean(getString(R.string.settings_font_shadow_key), false);
        fontSizePreference.setShadowEnabled(fontShadow);
    }

    /**
     * Only marks the given view; the caller clears the previous view's border and tick first.
     */
    private void selectFishka(View fishkaView) {
        fishkaView.setBackgroundResource(R.drawable.fishka_select_border);
        fishkaView.findViewById(R.id.fishla_select_tick).setVisibility(View.VISIBLE);
        selectedFishkaView = fishkaView;
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.web_settings_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The enter animation here pairs with the exit animation set in finish.
        overridePendingTransition(R.anim.web_settings_enter, R.anim.none);

        addPreferencesFromResource(R.xml.settings);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        fromMainMenu = getIntent().getBooleanExtra("fromMainMenu", false);
        fromWeb = getIntent().getBooleanExtra("fromWeb", false);


        Preference openglPreference = findPreference("opengl");

        // Below API level 8, OpenGL is forced off: it is disabled and false is saved. On newer
        // levels it defaults to on but can be edited only when the screen was opened from the main
        // menu or the web.
        if (Build.VERSION.SDK_INT < 8) {
            openglPreference.setDefaultValue(false);
            openglPreference.setEnabled(false);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("opengl", false).apply();
        } else {
            openglPreference.setDefaultValue(true);
            openglPreference.setEnabled(fromMainMenu || fromWeb);
        }

        fishkaPreference = (ImagesPreference) findPreference(getString(R.string.settings_fishkas_key));
        int ids[] = FishkaPrefs.getSmallPieceIds();
        fishkaPreference.setLeftIcon(ids[0]);
        fishkaPreference.setRightIcon(ids[1]);

        // Returning true marks the click as handled, so only the picker dialog opens.
        fishkaPreference.setOnPreferenceClickListener(preference -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
            builder.setView(createFishkaView());
            builder.setNegativeButton(R.string.close, null);
            builder.create().show();
            return true;
        });

        backgroundPreference = findPreference(getString(R.string.settings_background_key));


        if (!fromMainMenu && !fromWeb) {
            backgroundPreference.setEnabled(false);
        } else {
            // The flag defaults to true and keeps the "new" title until either this chooser or the
            // dice selection is clicked. Both share the same key, and a title changes only the
            // next time this activity is created.
            if (mSharedPreferences.getBoolean("back chooser never opened", true))
                backgroundPreference.setTitle(R.string.settings_background_title_new);

            backgroundPreference.setOnPreferenceClickListener(preference -> {
                mSharedPreferences.edit().putBoolean("back chooser never opened", false).apply();

                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setPositiveButton(R.string.save, saveBackgroundListener);
                builder.setNegativeButton(R.string.cancel, null);

                LinearLayout layout = (LinearLayout) View.inflate(SettingsActivity.this, R.layout.background_chooser_dialog, null);

                // Preview sizes depend on the laid-out dialog width, so they are filled in after the first layout pass
                layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed first so it runs once; otherwise adding the
                        // previews would cause more layout passes and add duplicate images. Below
                        // Jelly Bean only the older method name exists.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        // Preview height keeps the screen's aspect ratio: height = minDM *
                        // imageWidth / maxDM. For a 1920x1080 landscape screen and a 1000 px wide
                        // layout, imageWidth is 460 and the height is 258; in portrait, a 1000 px
                        // layout gives a width of 980 and a height of 551.
                        int maxDM = Math.max(dm.widthPixels, dm.heightPixels);
                        int minDM = Math.min(dm.widthPixels, dm.heightPixels);

                        LinearLayout.LayoutParams lp;
                        if (dm.widthPixels > dm.heightPixels) {
                            int imageWidth = layout.getWidth() / 2 - 40;
                            // Width 0 with weight 1 lets the layout share the row width between
                            // previews.
                            lp = new LinearLayout.LayoutParams(0, minDM * imageWidth / maxDM);
                        } else {
                            int imageWidth = layout.getWidth() - 20;
                            lp = new LinearLayout.LayoutParams(imageWidth, minDM * imageWidth / maxDM);
                        }

                        // One LayoutParams object is shared by every preview, so each gets the
                        // same 10 px margins, weight and centring.
                        lp.setMargins(10, 10, 10, 10);
                        lp.weight = 1;
                        lp.gravity = Gravity.CENTER_HORIZONTAL;
                        // The preview matching the active background gets the tick and becomes the
                        // selection; each tag holds the background name that the save listener
                        // reads.
                        for (String bkName : BackgroundManager.BACKGROUND_NAMES) {
                            ImageView imageView = new ImageView(layout.getContext());
                            imageView.setLayoutParams(lp);
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            layout.addView(imageView);
                            AppUtils.setBackground(imageView, BackgroundManager.getInstance().getPreviewDrawable(bkName));
                            if (bkName.equals(BackgroundManager.getInstance().getBackgroundName())) {
                                selectedBackgroundView = imageView;
                                imageView.setImageResource(R.drawable.green_tick);
                            }
                            imageView.setTag(bkName);
                            imageView.setOnClickListener(backgroundClickListener);
                        }
                    }
                });

                builder.setView(layout);
                builder.create().show();

                return true;
            });
        }


        DrawablePreference bkChatPreference = (DrawablePreference) findPreference(getString(R.string.settings_chat_background_key));
        bkChatPreference.setDrawableIds(CHAT_BACKGROUND_IDS);
        bkChatPreference.setDefaultValue(1);

        fontSizePreference = (FontSizePreference) findPreference(getString(R.string.settings_font_size_key));
        updateFontShadow();
        // The stored index defaults to 1 and falls back to 0 when it is 4 or more; the chosen
        // drawable id is what the font preview receives.
        int bkChatId = mSharedPreferences.getInt(getString(R.string.settings_chat_background_key), 1);
        if (bkChatId >= CHAT_BACKGROUND_IDS.length) bkChatId = 0;
        fontSizePreference.setColorIndex(CHAT_BACKGROUND_IDS[bkChatId]);

        Preference fontShadowPreference = findPreference(getString(R.string.settings_font_shadow_key));
        // Returning false lets the preference carry on with its normal click handling after the
        // preview is updated.
        fontShadowPreference.setOnPreferenceClickListener(preference -> {
            updateFontShadow();
            return false;
        });

        typefacePreference = findPreference(getString(R.string.settings_chat_typeface_key));
        // Lists each font name as a radio button drawn in its own typeface and checks the saved
        // one, which defaults to "Default". A click commits synchronously and updates the preview,
        // and the dialog has no buttons.
        typefacePreference.setOnPreferenceClickListener(preference -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
            RadioGroup group = new RadioGroup(SettingsActivity.this);

            final String key = getString(R.string.settings_chat_typeface_key);
            String current = mSharedPreferences.getString(key, "Default");

            for (final String name : FontManager.getInstance().getFontNames()) {
                final RadioButton button = new RadioButton(SettingsActivity.this);
                button.setText(name);
                final Typeface typeface = FontManager.getInstance().getTypeface(name);
                button.setTypeface(typeface);
                group.addView(button);

                if (current.equals(name))
                    button.setChecked(true);
                button.setOnClickListener(view -> {
                    mSharedPreferences.edit().putString(key, name).commit();
                    fontSizePreference.setTypeface(typeface);
                });
            }
            builder.setView(group);
            builder.create().show();
            return true;
        });
        // The preview starts in the saved typeface.
        String currentFontName = mSharedPreferences.getString(getString(R.string.settings_chat_typeface_key), "Default");
        fontSizePreference.setTypeface(FontManager.getInstance().getTypeface(currentFontName));

        Preference vPreference = findPreference(getString(R.string.settings_version_key));
        vPreference.setTitle(getString(R.string.settings_version) + LongNardsApplication.VERSION);

        String p_p_key = getString(R.string.setting_player_position_key);
        // The position is stored as a string and parsed; an index past the entries shows the first
        // one, so "3" with two entries shows entry 0.
        int index = Integer.parseInt(mSharedPreferences.getString(p_p_key, "0"));
        String playerTurnName;
        String[] playerPositions = getResources().getStringArray(R.array.playerPositionEntries);

        if (index < playerPositions.length)
            playerTurnName = playerPositions[index];
        else playerTurnName = playerPositions[0];
        Preference ptPreference = findPreference(p_p_key);
        ptPreference.setSummary(getString(R.string.setting_player_position_summary) + playerTurnName);
        // Repeats the same mapping for the new value and returns true so the value is saved.
        ptPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            int index1 = Integer.parseInt((String) newValue);
            String playerTurnName1;
            String[] playerPositions1 = getResources().getStringArray(R.array.playerPositionEntries);

            if (index1 < playerPositions1.length)
                playerTurnName1 = playerPositions1[index1];
            else playerTurnName1 = playerPositions1[0];
            preference.setSummary(getString(R.string.setting_player_position_summary) + playerTurnName1);
            return true;
        });


        Preference diceSelectPreference = findPreference(getString(R.string.settings_dice_select_key));

        // This reads the same "back chooser never opened" key as the background chooser.
        if (mSharedPreferences.getBoolean("back chooser never opened", true))
            diceSelectPreference.setTitle(R.string.settings_dice_select_name_new);
        diceSelectPreference.setOnPreferenceClickListener(preference -> {
            mSharedPreferences.edit().putBoolean("back chooser never opened", false).apply();
            Intent intent = new Intent(this, DiceSelectActivity.class);
            startActivity(intent);
            return true;
        });

        final Preference langPreference = findPreference(getString(R.string.settings_lang_key));
        if (!fromMainMenu && !fromWeb) {
            langPreference.setEnabled(false);
            findPreference(getString(R.string.settings_difficulty_key)).setEnabled(false);
            findPreference(getString(R.string.settings_block_rule_key)).setEnabled(false);

        }
        // The settings_default_lang value selects the system locale, and any other value builds a
        // Locale from the code. The process default and the base context's configuration are
        // updated, then the activity finishes with RESULT_OK so the caller can react.
        langPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            String lang = (String) newValue;
            final Locale locale;
            if (getString(R.string.settings_default_lang).equals(lang))
                locale = Resources.getSystem().getConfiguration().locale;
            else
                locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            setResult(RESULT_OK);
            finish();
            return true;
        });
        // Stays the result unless the language listener replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);


        DrawableListPreference playerColorPreference = (DrawableListPreference) findPreference(getString(R.string.settings_player_color_key));
        playerColorPreference.setEnabled(fromMainMenu || fromWeb);

        // Each piece drawable is a square one tenth of the smaller screen side; 1080x1920 gives
        // min(108, 192) = 108 px.
        int d = Math.min(getResources().getDisplayMetrics().widthPixels / 10, getResources().getDisplayMetrics().heightPixels / 10);
        int[] idsPair = FishkaPrefs.getBigPieceIds();
        Drawable darkFishka = getResources().getDrawable(idsPair[0]);
        darkFishka.setBounds(0, 0, d, d);
        Drawable whiteFishka = getResources().getDrawable(idsPair[1]);
        whiteFishka.setBounds(0, 0, d, d);
        // Dark piece first, white second, with the current player colour passed as the selection.
        playerColorPreference.setDrawables(new Drawable[]{darkFishka, whiteFishka}, AppSettings.getInstance().getPlayerColor());

        Preference statusPreffernce = findPreference(getString(R.string.settings_status_visibility_key));
        // When isDumpStored is false, the tip is appended to the summary and the option is
        // disabled.
        if (!AppSettings.getInstance().isDumpStored()) {
            statusPreffernce.setSummary(statusPreffernce.getSummary() + getString(R.string.settings_status_visibility_tip));
            statusPreffernce.setEnabled(false);
        } else statusPreffernce.setEnabled(true);

        Preference vipPreference = findPreference(getString(R.string.settings_vip_visibility_key));
        String vipTempStr = null;

        // VIP visibility is enabled only when isDumpStored is true and fromMainMenu is set;
        // fromWeb alone leaves it disabled with the background summary appended.
        if (!AppSettings.getInstance().isDumpStored()) {
            vipTempStr = " " + getString(R.string.settings_vip_visibility_tip);
        } else if (!fromMainMenu)
            vipTempStr = getString(R.string.settings_background_summary);
        vipPreference.setEnabled(vipTempStr == null);
        if (vipTempStr != null)
            vipPreference.setSummary(vipPreference.getSummary() + vipTempStr);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is registered only while the screen is in the foreground, matching
        // onResume.
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPrefsListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSharedPreferences.registerOnSharedPreferenceChangeListener(sharedPrefsListener);
    }

    /**
     * Maps a changed chat background index to its drawable for the font preview; unlike onCreate,
     * an out-of-range index is ignored instead of falling back to 0.
     */
    SharedPreferences.OnSharedPreferenceChangeListener sharedPrefsListener = (sharedPreferences, key) -> {
        if (getString(R.string.settings_chat_background_key).equals(key)) {
            int bkId = sharedPreferences.getInt(key, 0);
            if (bkId < CHAT_BACKGROUND_IDS.length) {
                bkId = CHAT_BACKGROUND_IDS[bkId];
                fontSizePreference.setColorIndex(bkId);
            }
        }
    };
}
