/*
 * Shows the signed-in user's profile: rating and win/loss counters from a local user row, a list
 * of recent games, and an avatar that can be replaced by a camera shot or a gallery pick. Two
 * cursor loaders feed onLoadFinished, which fills the counters, decides whether to fetch the
 * avatar, and gives game rows to LastGamesAdapter. Replacing the avatar chains three activity
 * results: capture or pick, then a square crop into the cache, then handleEndCrop, which shows the
 * crop and starts an upload. mLoadedAvatarUri, mOldAvatarUri and mUploadCallback are shared by
 * that chain and the loader callbacks, so a server URL arriving mid-change does not overwrite the
 * cropped image.
 */
package org.zalvario.games.longnards.rest.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.Collapsible;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

import org.zalvario.games.longnards.L;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.db.UserProvider;
import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.dialogs.StyledAlertDialog;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.BaseRetryCallback;
import org.zalvario.games.longnards.rest.callbacks.ImageLoaderCallback;
import org.zalvario.games.longnards.rest.callbacks.ResetRatingCallback;
import org.apache.commons.io.FileUtils;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ProfileFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, StyledAlertDialog.AlertDialogListener {
    public static final String BUNDLE_USERNAME_ARGUMENT = "bundle username";
    /**
     * Keys for state written in onSaveInstanceState and read back in onCreate, so the camera and
     * crop chain survives the fragment being recreated.
     */
    public static final String BUNDLE_CAMERA_URI = "bundle camera uri";
    public static final String BUNDLE_OLD_AVATAR_URL = "bundle old avatar url";
    /**
     * Request codes that onActivityResult switches on; each step of the avatar chain must use a
     * distinct value.
     */
    public static final int ACTIVITY_CAMERA_REQUEST = 0;
    public static final int ACTIVITY_GALLERY_REQUEST = 2;
    public static final int ACTIVITY_CROP_REQUEST = 3;
    /**
     * Subdirectory of the app cache dir that receives crop output; beginCropImage empties it
     * before every crop.
     */
    public static final String CACHE_CROP_DIR = "crop";
    /**
     * Passed as the dialog's target request code and matched again in onOk.
     */
    public static final int ALERT_RESET_RATING_ID = 1;
    private TextView mPositionTextView;
    private TextView mRatingTextView;
    private TextView mLosesTextView;
    private TextView mWinsTextView;
    private TextView mMarsWinsTextView;
    private TextView mLeavesView;
    private TextView mHomeMarsWinsTextView;
    private TextView mKoksWinsTextView;
    private ImageView mAvatarImageView;
    private ListView mLastGamesListView;
    /**
     * Square size taken from the avatar_size dimension; its string form is part of the
     * memory-cache key removed in handleEndCrop.
     */
    private ImageSize mAvatarSize;
    /**
     * The avatar load currently in flight; cancelled on pause and before any newer load starts.
     */
    private ImageLoaderCallback mAvatarLoaderCallbak;
    /**
     * Non-null and not complete means an upload is running, and loader results then must not
     * replace the avatar.
     */
    private UploadAvatarCallback mUploadCallback;
    private LastGamesAdapter mLastGameAdapter;
    /**
     * Content URI of the current user's row: USER_URI with the lowercased username appended.
     */
    private Uri mCurrentUserUri;
    /**
     * File URI handed to the camera; the photo is read back from here, not from the result intent.
     */
    private Uri mCameraPhotoUri;
    /**
     * The URI string last passed to loadAvatarFromUri, either a remote avatar URL or a local file
     * URI.
     */
    private String mLoadedAvatarUri;
    /**
     * Remote URL replaced by the latest crop; while the loaded row still carries it,
     * onLoadFinished does not reload the avatar.
     */
    private String mOldAvatarUri;

    public ProfileFragment() {
        Log.d("ImageLoader", "constructor " + this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ImageLoader", "onCreate " + this);
        String currentName = SessionService.get().getCurrentUsername().toLowerCase();
        mCurrentUserUri = Uri.withAppendedPath(UserProvider.USER_URI, currentName);
        int size = getResources().getDimensionPixelSize(R.dimen.avatar_size);
        mAvatarSize = new ImageSize(size, size);

        mCurrentUserUri = Uri.withAppendedPath(UserProvider.USER_URI, currentName);
        // Loaders start here; onResume restarts both anyway, so the views are re-queried every
        // time the fragment is shown.
        getLoaderManager().initLoader(R.id.loader_current_user_name, null, this);
        getLoaderManager().initLoader(R.id.loader_last_games, null, this);
        // Only a recreated fragment restores the crop chain state; a fresh one starts with both
        // fields null.
        if (savedInstanceState != null) {
            mOldAvatarUri = savedInstanceState.getString(BUNDLE_OLD_AVATAR_URL);
            mCameraPhotoUri = savedInstanceState.getParcelable(BUNDLE_CAMERA_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_OLD_AVATAR_URL, mOldAvatarUri);
        // Skipped when no photo was requested, so the restored value is then null.
        if (mCameraPhotoUri != null)
            outState.putParcelable(BUNDLE_CAMERA_URI, mCameraPhotoUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("ImageLoader", "onCreateView " + this);
        View v = inflater.inflate(R.layout.web_profile_layout, container, false);
        TextView usernameTextView = (TextView) v.findViewById(R.id.lbProfileNameValue);
        mRatingTextView = (TextView) v.findViewById(R.id.lbProfileRatingValue);
        mWinsTextView = (TextView) v.findViewById(R.id.lbProfileWinsValue);
        mMarsWinsTextView = (TextView) v.findViewById(R.id.lbProfileWinsMarsValue);
        mLosesTextView = (TextView) v.findViewById(R.id.lbProfileLosesValue);
        mPositionTextView = (TextView) v.findViewById(R.id.lbProfilePositionValue);
        mLeavesView = (TextView) v.findViewById(R.id.lbProfileLeavesValue);
        mHomeMarsWinsTextView = (TextView) v.findViewById(R.id.lbProfileWinsHomeMarsValue);
        mKoksWinsTextView = (TextView) v.findViewById(R.id.lbProfileWinsKoksValue);

        usernameTextView.setText(SessionService.get().getCurrentUser().username);
        mAvatarImageView = (ImageView) v.findViewById(R.id.imAvatar);

        v.findViewById(R.id.bt_rating_wipe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRating();
            }
        });

        // Each floating action collapses the menu before launching its picker.
        final Collapsible floatingActionsMenu = (Collapsible) v.findViewById(R.id.web_profile_avatar_float_menu);
        v.findViewById(R.id.web_profile_avatar_float_menu_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingActionsMenu.collapse();
                takeFromCamera();
            }
        });

        v.findViewById(R.id.web_profile_avatar_float_menu_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingActionsMenu.collapse();
                takeFromGallery();
            }
        });

        mLastGamesListView = (ListView) v.findViewById(R.id.lvProfileLastGames);
        mLastGameAdapter = new LastGamesAdapter(getActivity());
        mLastGamesListView.setAdapter(mLastGameAdapter);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, which ends the avatar chain at that step.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_CAMERA_REQUEST:
                    // Uses the URI stored before launching the camera, because the photo was
                    // written to that EXTRA_OUTPUT location.
                    beginCropImage(mCameraPhotoUri);
                    break;
                case ACTIVITY_GALLERY_REQUEST:
                    // The gallery returns the picked content URI as the intent data.
                    beginCropImage(data.getData());
                    break;
                case ACTIVITY_CROP_REQUEST:
                    handleEndCrop(data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the crop output location from the EXTRA_OUTPUT extra of the crop result; a null URI
     * does nothing.
     */
    private void handleEndCrop(Intent data) {
        Uri uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Log.d("ImageLoader", "handleEndCrop " + uri);
        if (uri != null) {

            // 1. delete old url from BD
            ContentValues contentValues = new ContentValues();
            // Blanking avatarUrl sends onLoadFinished into its empty-URL branch, which keeps the
            // picture shown while mLoadedAvatarUri is set.
            contentValues.put("avatarUrl", "");
            contentValues.put("name", SessionService.get().getCurrentUsername());
            CupboardFactory.cupboard().withContext(getActivity()).update(mCurrentUserUri, contentValues);
            // 2. display loaded avatar in imageview
            // 3. copy changed file(uri) to old file(mLoadedAvatarUri)
            // 4. copy changed file to cache (rename)
            // 5. delete from memory cache
            // 6. upload to web
            if (!TextUtils.isEmpty(mLoadedAvatarUri)) {
                mOldAvatarUri = mLoadedAvatarUri;
                // Memory-cache key is the URL, an underscore and the size's string form, matching
                // the size this fragment loads at.
                String uriMemoryCache = mLoadedAvatarUri + '_' + mAvatarSize.toString();
                Log.d("ImageLoader", "delete from cache:" + uriMemoryCache);
                ImageLoader.getInstance().getMemoryCache().remove(uriMemoryCache);
                File oldFile = ImageLoader.getInstance().getDiskCache().get(mLoadedAvatarUri);

                // With no cached file the crop stays in the crop directory and uri keeps pointing
                // at it.
                if (oldFile != null && oldFile.exists()) {
                    File newFile = new File(uri.getPath());

                    try {
                        Log.d("ImageLoader", "move file from " + newFile.getPath() + " to " + oldFile.getPath());
                        // If the move throws, uri still names the crop file, so display and upload
                        // use that file instead.
                        FileUtils.moveFile(newFile, oldFile);
                        uri = Uri.fromFile(oldFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Shows the local file with the cache flag false, unlike loadAvatar which passes true;
            // this also records it as mLoadedAvatarUri.
            loadAvatarFromUri(uri.toString(), false);

            // The callback's run sends the file at this path, and success deletes it afterwards.
            mUploadCallback = new UploadAvatarCallback(getActivity(), uri.getPath());
            mUploadCallback.start();

        }
    }

    private void beginCropImage(Uri imageUri) {
        // A null URI, such as a gallery result without data, starts no crop.
        if (imageUri != null) {
            File cacheDir = getActivity().getCacheDir();
            File cropDir = new File(cacheDir, CACHE_CROP_DIR);
            // Emptying the directory keeps only the current crop; a failed clean is logged and the
            // crop still starts.
            if (cropDir.exists()) {
                try {
                    FileUtils.cleanDirectory(cropDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                cropDir.mkdirs();
            }
            String filename;
            if ("file".equals(imageUri.getScheme())) {
                filename = imageUri.getLastPathSegment();
            } else {
                filename = "image.jpg";
            }
            Uri outputUri = Uri.fromFile(new File(cropDir, "cropped_" + filename));
            // Square crop at most 512 by 512 pixels, returned through ACTIVITY_CROP_REQUEST.
            new Crop(imageUri).output(outputUri).asSquare().withMaxSize(512, 512).start(this, ACTIVITY_CROP_REQUEST);
        }
    }

    private void takeFromGallery() {
        // GET_CONTENT with an image MIME wildcard lets any picker app return one image URI.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, ACTIVITY_GALLERY_REQUEST);
    }

    private void takeFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Timestamped prefix; createTempFile adds its own unique digits, so shots within the same
        // second still get separate files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File file;
        try {
            // The mkdirs result is not checked; a missing directory surfaces as an IOException
            // from createTempFile, which returns without launching the camera.
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            file = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Stored before launching so onActivityResult and onSaveInstanceState can both reach it.
        mCameraPhotoUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPhotoUri);
        startActivityForResult(intent, ACTIVITY_CAMERA_REQUEST);
    }


    private boolean isAvatarUploading() {
        // No callback at all counts as not uploading.
        return (mUploadCallback != null && !mUploadCallback.isComplete());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ImageLoader", "onResume " + this);
        // Asks SessionService to refresh profile and last games, then restarts both loaders to
        // re-query the local tables.
        String currentName = SessionService.get().getCurrentUser().username;
        SessionService.get().updateUserProfile(currentName);
        SessionService.get().requestLastGamesUpdate();
        getLoaderManager().restartLoader(R.id.loader_current_user_name, null, this);
        getLoaderManager().restartLoader(R.id.loader_last_games, null, this);

        // A finished upload is released; isAvatarUploading already treats it as idle.
        if (mUploadCallback != null && mUploadCallback.isComplete())
            mUploadCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("ImageLoader", "onPause");
        // Stops the pending avatar load; loadAvatar retries on a later load when the image view
        // still has no drawable.
        if (mAvatarLoaderCallbak != null) {
            mAvatarLoaderCallbak.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ImageLoader", "onDestroy " + this);
        // Only the user loader is destroyed here; the last-games loader is left to the
        // LoaderManager.
        getLoaderManager().destroyLoader(R.id.loader_current_user_name);
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d("ImageLoader", "onCreateLoader:" + id);
        android.support.v4.content.CursorLoader cursorLoader = null;
        switch (id) {
            // Queries the user's row by URI with a null projection, so every column is returned
            // for Cupboard to map.
            case R.id.loader_current_user_name:
                Log.d("ImageLoader", "start loader:" + mCurrentUserUri);
                cursorLoader = new android.support.v4.content.CursorLoader(getActivity(),
                        mCurrentUserUri, null, null, null, null);
                break;
            case R.id.loader_last_games:
                // Lowercased name compared against lower() of both columns makes the match
                // case-insensitive on either side of a game.
                String username = SessionService.get().getCurrentUsername().toLowerCase();
                cursorLoader = new android.support.v4.content.CursorLoader(getActivity(),
                        UserProvider.LAST_GAMES_URI, null, "lower(loser)=? or lower(winner)=?", new String[]{username, username}, null);
                break;
            // An unknown id yields a null loader.
            default:
                break;

        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Cursor cursor) {
        Log.d("ImageLoader", "onLoadFinished:" + loader.getId());
        // A null or empty cursor leaves every view as it was.
        if (cursor != null && cursor.moveToFirst()) {
            StoredUser user;
            switch (loader.getId()) {
                case R.id.loader_current_user_name:
                    // Only the first row is mapped into a StoredUser.
                    user = CupboardFactory.cupboard().withCursor(cursor).get(StoredUser.class);
                    mRatingTextView.setText(String.valueOf(user.rating));
                    mWinsTextView.setText(String.valueOf(user.wins));
                    mMarsWinsTextView.setText(String.valueOf(user.winsMars));
                    mPositionTextView.setText(String.valueOf(user.ladderPosition));
                    mLosesTextView.setText(String.valueOf(user.loses));
                    mLeavesView.setText(String.valueOf(user.leaves));
                    mKoksWinsTextView.setText(String.valueOf(user.winsKoks));
                    mHomeMarsWinsTextView.setText(String.valueOf(user.winsHomeMars));

                    Log.d("ImageLoader", "onLoadFinished ava:" + user.avatarUrl);

                    // An empty URL shows the placeholder only when nothing has been loaded, so a
                    // just-cropped local image stays visible.
                    if (TextUtils.isEmpty(user.avatarUrl)) {
                        if (TextUtils.isEmpty(mLoadedAvatarUri)) {
                            mAvatarImageView.setImageResource(R.drawable.aa_web_no_avatar);
                        }
                    } else {
                        // Skipped while uploading or while the row still has the URL the crop
                        // replaced; a null mOldAvatarUri never matches, so the avatar loads.
                        if (!isAvatarUploading() && !user.avatarUrl.equalsIgnoreCase(mOldAvatarUri)) {
                            loadAvatar(user);
                        }
                    }
                    // Pushes the freshly read statistics back into SessionService.
                    SessionService.get().updateCurrentUserStatistic(user);
                    break;
                case R.id.loader_last_games:
                    // Maps every row; setItems swaps the list reference and notifyDataSetChanged
                    // redraws the ListView.
                    List<GameHistory> list = CupboardFactory.cupboard().withCursor(cursor).list(GameHistory.class);
                    L.d("APAI", "GameHistory:" + list.toString());
                    mLastGameAdapter.setItems(list);
                    mLastGameAdapter.notifyDataSetChanged();
                    break;

            }

        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        Log.d("ImageLoader", "onLoaderReset:" + loader);
    }

    /**
     * Records the URI first, then cancels the previous request so only the newest load draws into
     * the ImageView.
     */
    private void loadAvatarFromUri(String uri, boolean cache) {
        Log.d("ImageLoader", "loadAvatarFromUri:" + uri);
        mLoadedAvatarUri = uri;
        if (mAvatarLoaderCallbak != null) {
            mAvatarLoaderCallbak.cancel();
        }
        mAvatarLoaderCallbak = new ImageLoaderCallback(mAvatarImageView);
        mAvatarLoaderCallbak.loadImage(uri, cache);
    }

    private void loadAvatar(StoredUser user) {
        // SessionService builds the full avatar URL from the user name and the stored value.
        String uri = SessionService.get().getAvatarUrl(user.name, user.avatarUrl);
        // Reloads only if the URL differs from the last one or the view has no image, for example
        // after onPause cancelled a load.
        if (!uri.equals(mLoadedAvatarUri) || mAvatarImageView.getDrawable() == null) {
            loadAvatarFromUri(uri, true);
        }
    }


    /**
     * The target fragment lets the dialog report OK to onOk with ALERT_RESET_RATING_ID.
     */
    private void resetRating() {
        StyledAlertDialog dlg = StyledAlertDialog.newPromptInstance(getString(R.string.web_profile_reset_rating), getString(R.string.web_profile_reset_rating_prompt), null);
        dlg.setTargetFragment(this, ALERT_RESET_RATING_ID);
        dlg.show(getActivity().getSupportFragmentManager(), "StyledAlertDialog");

    }

    @Override
    public void onOk(int requestCode, Bundle args) {
        switch (requestCode) {
            case ALERT_RESET_RATING_ID:
                // Only confirmation sends the reset request; ResetRatingCallback handles its
                // outcome.
                SessionService.get().getUserService().resetRating(new ResetRatingCallback(getActivity()));
                break;
        }
    }

    /**
     * Renders GameHistory rows from the current user's point of view; it keeps the application
     * context, not the activity.
     */
    public static class LastGamesAdapter extends BaseAdapter {
        private Context mContext;
        private List<GameHistory> mItems;
        /**
         * Day/month and hour:minute, no year.
         */
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM HH:mm");

        public LastGamesAdapter(Context context) {
            this.mContext = context.getApplicationContext();
            mItems = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public GameHistory getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows cache their four TextViews in a ViewHolder tag; recycled rows reuse it
            // instead of searching again.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.aa_game_history_layout, null);
                holder = new ViewHolder();
                holder.date = (TextView) convertView.findViewById(R.id.aa_last_game_date);
                holder.user = (TextView) convertView.findViewById(R.id.aa_last_game_user);
                holder.type = (TextView) convertView.findViewById(R.id.aa_last_game_type);
                holder.diff = (TextView) convertView.findViewById(R.id.aa_last_game_diff);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GameHistory row = mItems.get(position);
            // row.date is treated as epoch milliseconds.
            holder.date.setText(mDateFormat.format(new Date(row.date)));
            Resources res = mContext.getResources();
            String opponent;
            int type;

            String stringDiff;

            // A win shows the loser as opponent and a blue plus sign, e.g. ratingDiff 12 becomes
            // "+12"; STANDARD and any other type fall to the generic win label.
            if (row.winner.equalsIgnoreCase(SessionService.get().getCurrentUsername())) {
                opponent = row.loser;
                stringDiff = "+" + row.ratingDiff;
                holder.diff.setTextColor(res.getColor(R.color.profile_blue));
                switch (row.type) {
                    case MARS:
                        type = R.string.last_games_mars;
                        break;
                    case LEAVE:
                        type = R.string.last_game_enemy_leave;
                        break;
                    case KOKS:
                        type = R.string.last_game_koks;
                        break;
                    case HOME_MARS:
                        type = R.string.last_game_home_mars_win;
                        break;
                    case STANDARD:
                    default:
                        type = R.string.last_games_win;
                }
            } else {
                // A loss shows the winner in red with the negated diff, e.g. 12 becomes "-12";
                // only LEAVE gets its own loss label.
                holder.diff.setTextColor(res.getColor(R.color.profile_red));
                opponent = row.winner;
                if (row.type == GameHistory.WinType.LEAVE)
                    type = R.string.last_game_you_leave;
                else
                    type = R.string.last_games_lose;
                stringDiff = String.valueOf(-row.ratingDiff);
            }
            holder.user.setText(opponent);
            holder.type.setText(type);
            holder.diff.setText(stringDiff);
            return convertView;
        }

        public List<GameHistory> getItems() {
            return mItems;
        }

        /**
         * Stores the given list itself; callers must call notifyDataSetChanged to redraw.
         */
        public void setItems(List<GameHistory> items) {
            this.mItems = items;
        }

        private static class ViewHolder {
            TextView user;
            TextView date;
            TextView type;
            TextView diff;
        }
    }


    /**
     * Upload request for one local avatar file, holding the application context for the success
     * toast.
     */
    private static class UploadAvatarCallback extends BaseRetryCallback<Response> {
        Context mContext;
        File mFile;

        public UploadAvatarCallback(Context context, String path) {
            this.mContext = context.getApplicationContext();
            this.mFile = new File(path);
        }

        @Override
        public void run() {
            // If the file is gone, no request is sent.
            if (mFile.exists()) {
                Log.d("ImageLoader", "start upload " + mFile.getPath());
                // Sent with an image/png MIME type whatever the file's extension.
                SessionService.get().getUserService().uploadAvatar(new TypedFile("image/png", mFile), this);
            }
        }

        @Override
        public void success(Response response, Response response2) {
            // Runs the base success handling first, then shows a toast and deletes the uploaded
            // file.
            super.success(response, response2);
            Log.d("ImageLoader", "end upload " + mFile.getPath());
            Toast.makeText(mContext, R.string.web_profile_upload_successfully, Toast.LENGTH_LONG).show();
            if (mFile.exists())
                mFile.delete();
        }
    }

}
