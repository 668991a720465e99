/*
 * Shows one player's profile in a no-title dialog. Statistics and avatar come from the user
 * content-provider row for the lower-cased name, read through a CursorLoader, and Ignore and Claim
 * buttons open confirmation prompts. onActivityCreated builds the row URI. onResume then uses that
 * URI to start the loader, ask SessionService for a profile update and register a content
 * observer, and onPause removes the observer and cancels the avatar load. onLoadFinished fills the
 * text views and either shows a placeholder or starts the avatar download, driving the progress
 * wheel. Prompt confirmations come back through onOk, keyed by the request code each prompt was
 * given.
 */
package org.zalvario.games.longnards.rest.ui.fragment;

import android.app.Dialog;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.todddavies.components.progressbar.ProgressWheel;

import nl.qbusict.cupboard.CupboardFactory;

import org.zalvario.games.longnards.Lib;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.chat.IgnoreList;
import org.zalvario.games.longnards.db.UserProvider;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.dialogs.StyledAlertDialog;
import org.zalvario.games.longnards.grafics.RoundedShadowDrawable;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.ClaimUserCallback;
import org.zalvario.games.longnards.rest.callbacks.ImageLoaderCallback;

public class UserProfileDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>,
                StyledAlertDialog.AlertDialogListener {

    public static final String TAG = "DialogFragment";
    /**
     * Bundle key under which newInstance stores the profile name that getUsername reads back.
     */
    private static final String USER_NAME_ARG_NAME = "username argument";

    /**
     * Most recent avatar download, set by loadAvatar and cancelled in onPause; it stays null until
     * a row with an avatar URL has loaded.
     */
    private ImageLoaderCallback mAvatarLoaderCallback;
    private boolean isPaused;

    /**
     * Spinner shown while the profile or avatar loads: onResume starts it, onLoadFinished stops it
     * when there is no avatar, and the avatar callback is also given it.
     */
    private ProgressWheel mProgressWheel;

    /**
     * Reloads the profile row when the provider reports a change on mCurrentUserUri; new Handler()
     * binds delivery to the looper of the thread that constructs the fragment.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            // Changes caused by this observer are not wanted, and both onChange overloads also
            // skip any change flagged as a self change.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (!selfChange) {
                getLoaderManager().restartLoader(R.id.loader_user_name_profile, null, UserProfileDialog.this);
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (!selfChange) {
                getLoaderManager().restartLoader(R.id.loader_user_name_profile, null, UserProfileDialog.this);
            }
        }
    };

    private ImageView mAvatarImageView;

    private TextView mRatingTextView;

    private TextView mWinsTextView;

    private TextView mMarsWinsTextView;

    private TextView mLosesTextView;

    private TextView mPositionTextView;

    private TextView mLeavesView;

    private TextView mHomeMarsWinsTextView;

    private TextView mKoksWinsTextView;

    /**
     * Logged-in player's name, compared with the shown profile so users cannot ignore or claim
     * themselves; it is read in onCreate and again in onResume.
     */
    private String mCurrentUser;

    /**
     * Content URI of the shown user's row with the name lower-cased, e.g. "Bob" gives
     * USER_URI/bob; it must be built before onResume registers the observer and the loader is
     * created.
     */
    private Uri mCurrentUserUri;

    /**
     * Request codes passed to each prompt through setTargetFragment and matched again in onOk.
     */
    private static final int ALERT_IGNORE_DIALOG_ID = 1;

    private static final int ALERT_CLAIM_DIALOG_ID = 2;

    /**
     * Puts the profile name in the fragment arguments, so the name survives the fragment being
     * recreated.
     */
    public static UserProfileDialog newInstance(String userName) {
        UserProfileDialog dlg = new UserProfileDialog();
        Bundle arguments = new Bundle();
        arguments.putString(USER_NAME_ARG_NAME, userName);
        dlg.setArguments(arguments);
        return dlg;
    }

    private String getUsername() {
        // Throws if the fragment was not created through newInstance, because getArguments() would
        // then be null.
        return getArguments().getString(USER_NAME_ARG_NAME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        mCurrentUser = SessionService.get().getCurrentUsername();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lower-casing makes the row key independent of how the name was typed, while the name
        // label and prompts keep the original casing.
        mCurrentUserUri = Uri.withAppendedPath(UserProvider.USER_URI, getUsername().toLowerCase());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The loader lives in the activity's loader manager, which is why onDestroyView destroys
        // it there; initLoader reuses an existing loader with this id rather than creating a new
        // one on every resume.
        getActivity().getSupportLoaderManager().initLoader(R.id.loader_user_name_profile, null, this);
        // Asks SessionService to refresh this profile; any change the provider then reports on the
        // row URI reaches mContentObserver.
        SessionService.get().updateUserProfile(getUsername().toLowerCase());

        // Watches only this exact URI (notifyForDescendants is false), and onPause unregisters it
        // so no reload runs while paused.
        getActivity().getContentResolver().registerContentObserver(mCurrentUserUri, false, mContentObserver);
        Dialog dlg = getDialog();
        if (dlg != null) {
            // The transparent window lets the rounded wood background set in onCreateView show
            // without the default dialog frame.
            dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        mProgressWheel.spin();
        mProgressWheel.setVisibility(View.VISIBLE);
        isPaused = false;
        // Read again on every resume in case the logged-in user changed while the dialog was in
        // the background.
        mCurrentUser = SessionService.get().getCurrentUsername();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
        isPaused = true;
        if (mAvatarLoaderCallback != null) {
            mAvatarLoaderCallback.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.aa_web_user_profile_dialog, container, false);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aa_web_wood_pattern);
        int strokeWidth = (int) getResources().getDimension(R.dimen.aa_dialog_stroke_width);
        RoundedShadowDrawable drawable = new RoundedShadowDrawable(bitmap, strokeWidth, getResources());
        Lib.setBackgroundSDKIndepented(v, drawable);
        v.findViewById(R.id.aa_web_profile_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        v.findViewById(R.id.aa_web_profile_dialog_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exact, case-sensitive comparison with the argument name, unlike the
                // lower-cased URI key.
                if (mCurrentUser.equals(getUsername())) {
                    Toast.makeText(getActivity(), R.string.web_chat_ignore_ignore_yourself, Toast.LENGTH_SHORT).show();
                } else {
                    showPromptDialog(R.string.ignore, R.string.web_chat_ignore_prompt, ALERT_IGNORE_DIALOG_ID);
                }
            }
        });
        v.findViewById(R.id.aa_web_profile_dialog_claim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentUser.equals(getUsername())) {
                    Toast.makeText(getActivity(), R.string.web_profile_claim_yourself, Toast.LENGTH_SHORT).show();
                } else {
                    showPromptDialog(R.string.claim, R.string.web_profile_claim_prompt, ALERT_CLAIM_DIALOG_ID);
                }
            }
        });
        TextView usernameTextView = (TextView) v.findViewById(R.id.lbProfileNameValue);
        mRatingTextView = (TextView) v.findViewById(R.id.lbProfileRatingValue);
        mWinsTextView = (TextView) v.findViewById(R.id.lbProfileWinsValue);
        mMarsWinsTextView = (TextView) v.findViewById(R.id.lbProfileWinsMarsValue);
        mLosesTextView = (TextView) v.findViewById(R.id.lbProfileLosesValue);
        mPositionTextView = (TextView) v.findViewById(R.id.lbProfilePositionValue);
        mLeavesView = (TextView) v.findViewById(R.id.lbProfileLeavesValue);
        mHomeMarsWinsTextView = (TextView) v.findViewById(R.id.lbProfileWinsHomeMarsValue);
        mKoksWinsTextView = (TextView) v.findViewById(R.id.lbProfileWinsKoksValue);

        usernameTextView.setText(getUsername());

        mAvatarImageView = (ImageView) v.findViewById(R.id.imAvatar);
        mAvatarImageView.setImageDrawable(null);
        mProgressWheel = (ProgressWheel) v.findViewById(R.id.pw_spinner);
        return v;
    }

    /**
     * Formats the message with the profile name and shows a prompt whose confirmation returns to
     * this fragment's onOk with dialogId as the request code.
     */
    private void showPromptDialog(int title, int message, int dialogId) {
        String msg = getString(message, getUsername());
        StyledAlertDialog dlg = StyledAlertDialog.newPromptInstance(getString(title), msg, null);
        dlg.setTargetFragment(this, dialogId);
        dlg.show(getActivity().getSupportFragmentManager());
    }

    private void ignoreThisUser() {
        // The name is added as given, not lower-cased.
        IgnoreList.addToIgnor(getActivity(), getUsername());
        Toast toast = Toast.makeText(getActivity(), getString(R.string.web_chat_ignore_toast, getUsername()),
                        Toast.LENGTH_LONG);
        toast.show();
    }

    private void claimThisUser() {
        ClaimUserCallback callback = new ClaimUserCallback(getUsername(), getActivity());
        callback.start();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null for any id other than the profile loader.
        CursorLoader cursorLoader = null;
        switch (id) {
            case R.id.loader_user_name_profile:
                cursorLoader = new CursorLoader(getActivity(), mCurrentUserUri, null, null, null, null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the first row is read; a null or empty cursor leaves the views and the spinning
        // wheel as they are.
        if (cursor != null && cursor.moveToFirst()) {
            // Cupboard maps the row's columns onto a StoredUser.
            StoredUser user = CupboardFactory.cupboard().withCursor(cursor).get(StoredUser.class);
            mRatingTextView.setText(String.valueOf(user.rating));
            mWinsTextView.setText(String.valueOf(user.wins));
            mMarsWinsTextView.setText(String.valueOf(user.winsMars));
            mPositionTextView.setText(String.valueOf(user.ladderPosition));
            mLosesTextView.setText(String.valueOf(user.loses));
            mLeavesView.setText(String.valueOf(user.leaves));
            mKoksWinsTextView.setText(String.valueOf(user.winsKoks));
            mHomeMarsWinsTextView.setText(String.valueOf(user.winsHomeMars));

            // With no avatar URL the placeholder is shown and the wheel hidden; otherwise the
            // wheel is made visible and spinning first, because a reload can arrive after an
            // earlier load hid it.
            if (TextUtils.isEmpty(user.avatarUrl)) {
                mAvatarImageView.setImageResource(R.drawable.aa_web_no_avatar);
                mProgressWheel.stopSpinning();
                mProgressWheel.setVisibility(View.INVISIBLE);
            } else {
                if (mProgressWheel.getVisibility() != View.VISIBLE) {
                    mProgressWheel.setVisibility(View.VISIBLE);
                    mProgressWheel.spin();
                }
                loadAvatar(user);
            }
        }
    }

    private void loadAvatar(StoredUser user) {
        String uri = SessionService.get().getAvatarUrl(user.name, user.avatarUrl);
        // Each load replaces the stored callback, so onPause cancels only the latest one.
        mAvatarLoaderCallback = new ImageLoaderCallback(mAvatarImageView, mProgressWheel);
        mAvatarLoaderCallback.loadImage(uri, true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the activity-scoped loader, which would otherwise outlive this dialog's view.
        getActivity().getSupportLoaderManager().destroyLoader(R.id.loader_user_name_profile);
    }

    @Override
    public void onOk(int requestCode, Bundle args) {
        // Request codes other than the two prompt ids are ignored.
        switch (requestCode) {
            case ALERT_IGNORE_DIALOG_ID:
                ignoreThisUser();
                break;
            case ALERT_CLAIM_DIALOG_ID:
                claimThisUser();
                break;
        }
    }
}
