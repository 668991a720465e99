/*
 * Shows the signed-in player's profile: statistics and medals from a content provider row, a
 * recent-games list on large screens, and an avatar that can be replaced with a photo from the
 * camera or gallery. onCreate builds the user URI and starts the loaders. onResume asks
 * SessionService to refresh the profile and last games, then restarts the loaders, so
 * onLoadFinished fills the views each time fresh rows arrive. A new avatar goes from camera or
 * gallery to startCrop, then to onActivityResult with request 3. That step blanks avatarUrl in the
 * local row, swaps the image cache entry, shows the cropped file and hands it to AvatarUploadTask.
 * oldAvatarUrl, currentAvatarUrl and uploadTask are shared between that crop result and
 * onLoadFinished, so a server URL that is still stale does not replace the freshly cropped
 * picture.
 */
package org.zalvario.games.longnards.rest.ui.chat;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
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

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import nl.qbusict.cupboard.CupboardFactory;

import org.apache.commons.io.FileUtils;

import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.util.DeviceConfig;
import org.zalvario.games.longnards.dialogs.AlertDialog2;
import org.zalvario.games.longnards.db.UserProvider;
import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callback.RetryCallback;
import org.zalvario.games.longnards.rest.badge.MedalHelper;
import org.zalvario.games.longnards.rest.model.SprinterInfo;
import org.zalvario.games.longnards.settings.AppSettings;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it to
 * Cursor. It is also the target fragment of the reset-rating dialog, which reports its button back
 * through onDialogButtonClicked.
 */
public final class UserProfileFragment extends Fragment implements LoaderManager.LoaderCallbacks, AlertDialog2.AlertDialogListener {
    private ListView lastGamesList;
    private GameHistoryAdapter historyAdapter;
    private TextView ratingText;
    private TextView leavesText;
    private TextView winsText;
    private TextView marsWinsText;
    private TextView losesText;
    private TextView positionText;
    private TextView homeMarsWinsText;
    private TextView koksWinsText;
    private TextView highLeagueText;
    private ImageView avatarView;
    private View premiumBadge;

    /**
     * Provider row of the current user, keyed by the lower-cased username; it is queried by the
     * user loader and updated after a crop.
     */
    private Uri userUri;
    /**
     * Upload of the latest cropped file; while it is set and not complete, onLoadFinished does not
     * reload the avatar from the server URL. onResume clears it once complete.
     */
    private AvatarUploadTask uploadTask;
    /**
     * URL that was shown before the last crop; it is saved across recreation so a provider row
     * still carrying that URL is ignored.
     */
    private String oldAvatarUrl;
    /**
     * Last URL or file URI handed to the avatar loader; updateAvatar compares against it to skip
     * redundant reloads.
     */
    private String currentAvatarUrl;
    private Handler mHandler;
    /**
     * True between onResume and onPause; the high-league congratulations dialog is posted only
     * while it is set.
     */
    private boolean resumed = false;

    private org.zalvario.games.longnards.rest.callback.AvatarImageLoader avatarLoader;

    /**
     * Content URI the camera app writes to. It is saved in onSaveInstanceState and restored in
     * onCreate so the result of request 0 can still find the photo after the fragment is
     * recreated.
     */
    private Uri cameraUri;

    /**
     * Square size taken from R.dimen.avatar_size; it is used here only to build the memory-cache
     * key removed after a crop.
     */
    private ImageSize avatarSize;

    public UserProfileFragment() {
        Log.d("ImageLoader", "constructor " +  this);
    }

    /**
     * Builds the display URL from the name, the stored avatar URL and the ban state through
     * SessionService. It reloads when that URL differs from what is shown or the view has no
     * drawable yet, so an unchanged URL on a cleared ImageView still triggers a load.
     */
    private void updateAvatar(StoredUser user) {
        String builtUrl = SessionService.get().getAvatarUrl(user.name, user.avatarUrl, user.isBanned());
        if (!builtUrl.equals(currentAvatarUrl) || avatarView.getDrawable() == null) {
            loadAvatarFromUri(builtUrl, true);
        }
    }


    private void startCrop(Uri source) {
        if (source != null) {
            File baseDir = getActivity().getCacheDir();
            File cropDir = new File(baseDir, "crop");
            if (cropDir.exists()) {
                try {
                    FileUtils.cleanDirectory(cropDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                cropDir.mkdirs();
            }
            String fileName = "image.jpg";
            if ("file".equals(source.getScheme())) {
                fileName = source.getLastPathSegment();
            }
            Uri dest = Uri.fromFile(new File(cropDir, "cropped_" + fileName));
            new com.soundcloud.android.crop.Crop(source).output(dest).asSquare().withMaxSize(512, 512).start(this, 3);
        }
    }

    /**
     * Records the URI before loading so updateAvatar and onLoadFinished see the new value, and
     * cancels the previous loader before replacing it with a fresh one bound to avatarView.
     */
    private void loadAvatarFromUri(String uri, boolean async) {
        Log.d("ImageLoader", "loadAvatarFromUri:" + uri);
        currentAvatarUrl = uri;
        if (avatarLoader != null) {
            avatarLoader.cancel();
        }
        avatarLoader = new org.zalvario.games.longnards.rest.callback.AvatarImageLoader(avatarView);
        avatarLoader.displayAvatar(uri, async);
    }

    /**
     * Only button 1 acts: it enqueues the rating reset request, and ResetRatingCallback handles
     * the reply with the activity as context.
     */
    @Override
    public void onDialogButtonClicked(int btn, Bundle args) {
        switch (btn) {
            case 1:
                SessionService.get().getUserService().resetRating().enqueue(
                        new org.zalvario.games.longnards.rest.callback.ResetRatingCallback(getActivity()));
                break;
        }
    }


    /**
     * Request codes: 0 is the camera, 2 the gallery and 3 the finished crop. Camera and gallery
     * both lead to startCrop, and any result other than RESULT_OK is passed straight to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2: { //gallery
                    startCrop(data.getData());
                    break;
                }
                case 3: { //crop finished
                    // The crop output comes back in the EXTRA_OUTPUT extra; without it nothing
                    // changes.
                    Uri outputUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    Log.d("ImageLoader", "handleEndCrop " + outputUri);
                    if (outputUri != null) {
                        // Blanking avatarUrl in the local row means the next onLoadFinished takes
                        // the empty-URL branch. That branch keeps the cropped file shown because
                        // currentAvatarUrl is no longer empty.
                        ContentValues values = new ContentValues();
                        values.put("avatarUrl", "");
                        values.put("name", SessionService.get().getCurrentUsername());
                        CupboardFactory.cupboard().withContext(getActivity()).update(userUri, values);
                        if (!TextUtils.isEmpty(currentAvatarUrl)) {
                            // Remembered so that if the provider later still reports this URL,
                            // onLoadFinished leaves the new picture alone.
                            oldAvatarUrl = currentAvatarUrl;
                            // drop the old avatar from the memory cache and replace its disk cache file with the cropped one
                            String key = currentAvatarUrl + "_" + avatarSize.toString();
                            Log.d("ImageLoader", "delete from cache:" + key);
                            ImageLoader.getInstance().getMemoryCache().remove(key);
                            File file = ImageLoader.getInstance().getDiskCache().get(currentAvatarUrl);
                            // Only an already cached file is replaced. Copying the cropped image
                            // over it makes later disk-cache loads of the old URL return the new
                            // picture.
                            if (file != null && file.exists()) {
                                file.delete();
                                File newFile = new File(outputUri.getPath());
                                try {
                                    Log.d("ImageLoader", "copy file from " + newFile.getPath() + " to " + file.getPath());
                                    FileUtils.copyFile(newFile, file);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        // Shows the local cropped file with async set to false, before the upload
                        // is started.
                        loadAvatarFromUri(outputUri.toString(), false);
                        // The task keeps only the file path and the application context, not this
                        // fragment or its activity.
                        uploadTask = new AvatarUploadTask(getActivity(), outputUri.getPath());
                        uploadTask.start();
                    }
                    break;
                }
                case 0: { //return from camera
                    startCrop(cameraUri);
                    break;
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The user loader always starts, but the last-games loader starts only on large screens,
     * matching the layout choice in onCreateView. Saved state restores the pre-crop URL and any
     * pending camera URI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ImageLoader", "onCreate " +  this);
        String userName = SessionService.get().getCurrentUsername().toLowerCase();
        userUri = Uri.withAppendedPath(UserProvider.USER_URI, userName);
        int sz = getResources().getDimensionPixelSize(R.dimen.avatar_size);
        avatarSize = new ImageSize(sz, sz);
        userUri = Uri.withAppendedPath(UserProvider.USER_URI, userName);
        getLoaderManager().initLoader(R.id.loader_current_user_name, null, this);
        if (DeviceConfig.isLargeScreen) {
            getLoaderManager().initLoader(R.id.loader_last_games, null, this);
        }
        if (savedInstanceState != null) {
            oldAvatarUrl = savedInstanceState.getString("bundle old avatar url");
            cameraUri = savedInstanceState.getParcelable("bundle camera uri");
        }
        mHandler = new Handler();
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d("ImageLoader", "onCreateLoader:" + id);
        switch (id) {
            case R.id.loader_current_user_name:
                Log.d("ImageLoader", "start loader:" + userUri);
                return new CursorLoader(getActivity(), userUri, null, null, null, null);
            case R.id.loader_last_games: {
                String userName = SessionService.get().getCurrentUsername().toLowerCase();
                return new CursorLoader(getActivity(), UserProvider.LAST_GAMES_URI, null,
                        "lower(loser)=? or lower(winner)=?", new
                        String[]{userName, userName}, null);
            }
        }
        return null;
    }


    /**
     * Large screens inflate the layout with the recent-games list and create its adapter. On small
     * screens lastGamesList and historyAdapter stay null, which onLoadFinished checks before
     * filling the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v;
        if (DeviceConfig.isLargeScreen) {
            v = inflater.inflate(R.layout.web_profile_layout, container, false);
            lastGamesList = (ListView) v.findViewById(R.id.lvProfileLastGames);
            historyAdapter = new GameHistoryAdapter(getActivity());
            lastGamesList.setAdapter(historyAdapter);
        } else {
            v = inflater.inflate(R.layout.web_profile_layout_small_display, container, false);
        }
        TextView userNameText = (TextView) v.findViewById(R.id.lbProfileNameValue);
        ratingText = (TextView) v.findViewById(R.id.lbProfileRatingValue);
        winsText = (TextView) v.findViewById(R.id.lbProfileWinsValue);
        marsWinsText = (TextView) v.findViewById(R.id.lbProfileWinsMarsValue);
        losesText = (TextView) v.findViewById(R.id.lbProfileLosesValue);
        positionText = (TextView) v.findViewById(R.id.lbProfilePositionValue);
        leavesText = (TextView) v.findViewById(R.id.lbProfileLeavesValue);
        homeMarsWinsText = (TextView) v.findViewById(R.id.lbProfileWinsHomeMarsValue);
        koksWinsText = (TextView) v.findViewById(R.id.lbProfileWinsKoksValue);
        highLeagueText = (TextView) v.findViewById(R.id.lbHighLeague);
        // The high-league label and premium badge start hidden, and onLoadFinished shows them only
        // when the loaded user calls for it.
        highLeagueText.setVisibility(View.GONE);
        highLeagueText.setCompoundDrawables(null, null, null, null);
        userNameText.setText(SessionService.get().getCurrentUser().username);
        avatarView = (ImageView) v.findViewById(R.id.imAvatar);
        premiumBadge = v.findViewById(R.id.web_profile_premium);
        premiumBadge.setVisibility(View.GONE);
        v.findViewById(R.id.bt_rating_wipe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of 1000 or more only gets an error dialog. A lower rating gets a
                // confirm dialog whose target is this fragment with request code 1, so its buttons
                // reach onDialogButtonClicked.
                if (SessionService.get().getCurrentUser() != null && SessionService.get().getCurrentUser().rating.intValue() >= 1000) {
                    AlertDialog2.newDialog(getString(R.string.errortitle), getString(R.string.web_profile_reset_above_1000_rating)).show(getActivity().getSupportFragmentManager(), "StyledAlertDialog");
                } else {
                    AlertDialog2 aboutDialog = AlertDialog2.newOkDialog(getString(R.string.web_profile_reset_rating), getString(R.string.web_profile_reset_rating_prompt), null);
                    aboutDialog.setTargetFragment(UserProfileFragment.this,
                            1);
                    aboutDialog.show(getActivity().getSupportFragmentManager(), "StyledAlertDialog");
                }
            }
        });
        final FloatingActionsMenu avatarFloatMenu = (FloatingActionsMenu) v.findViewById(R.id.web_profile_avatar_float_menu);
        v.findViewById(R.id.web_profile_avatar_float_menu_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarFloatMenu.collapse();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File picM;
                // Creates a unique JPEG_<timestamp>_ temp file under the external files dir in
                // avas; if that fails, the camera is not launched.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                File storageDir = getActivity().getExternalFilesDir(null);
                File dir = new File(storageDir, "avas");
                try {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    picM = File.createTempFile(imageFileName, ".jpg", dir);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // the camera app writes the photo through this content URI
                cameraUri = FileProvider.getUriForFile(getContext(),
                        "org.zalvario.games.longnards.fileprovider",
                        picM);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                // Request code 0 brings the result back to onActivityResult, which crops the photo
                // at cameraUri.
                startActivityForResult(cameraIntent, 0);
            }
        });

        v.findViewById(R.id.web_profile_avatar_float_menu_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarFloatMenu.collapse();
                // Accepts any image type; the chosen URI comes back with request code 2 and goes
                // straight to cropping.
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, 2);

            }
        });
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ImageLoader", "onDestroy " +  this);
        getLoaderManager().destroyLoader(R.id.loader_current_user_name);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        Log.d("ImageLoader", "onLoadFinished:" + loader.getId());
        if (cursor != null && cursor.moveToFirst()) {
            switch (loader.getId()) {
                case R.id.loader_current_user_name:
                    StoredUser user = CupboardFactory.cupboard().withCursor(cursor).get(StoredUser.class);
                    ratingText.setText(String.valueOf(user.rating));
                    winsText.setText(String.valueOf(user.wins));
                    marsWinsText.setText(String.valueOf(user.winsMars));
                    positionText.setText(String.valueOf(user.ladderPosition));
                    losesText.setText(String.valueOf(user.loses));
                    leavesText.setText(String.valueOf(user.leaves));
                    koksWinsText.setText(String.valueOf(user.winsKoks));
                    homeMarsWinsText.setText(String.valueOf(user.winsHomeMars));
                    // With no medals the label is hidden. A single RED_DICE medal shows a
                    // player-of-day, week or month header when MedalHelper knows a period, and
                    // hides the label otherwise. Any other medal set shows the high-league header.
                    List<MedalHelper.Medal> medals = MedalHelper.getInstance().getMedalsFor(user.name, user.rating);
                    Log.d("ProfileFragment", "user:" + user.name + "  rating:" + user.rating + "  " + medals);
                    if (medals.isEmpty()) {
                        highLeagueText.setVisibility(View.GONE);
                    } else if (medals.size() == 1 && medals.get(0) == MedalHelper.Medal.RED_DICE) {
                        SprinterInfo.Period period = MedalHelper.getInstance().getPeriodFor(user.name);
                        if (period == null) {
                            highLeagueText.setVisibility(View.GONE);
                        } else {
                            highLeagueText.setVisibility(View.VISIBLE);
                            String header = "";
                            switch (period) {
                                case day:
                                    header = getString(R.string.profile_player_of_day);
                                    break;
                                case week:
                                    header = getString(R.string.profile_player_of_week);
                                    break;
                                case month:
                                    header = getString(R.string.profile_player_of_month);
                                    break;
                            }
                            highLeagueText.setText(MedalHelper.getInstance().buildNameWithMedals(header, user.name, user.rating, false,
                                    getResources()));
                        }
                    } else {
                        highLeagueText.setVisibility(View.VISIBLE);
                        highLeagueText.setText(MedalHelper.getInstance().buildNameWithMedals(getString(R.string.profile_high_league), user.name, user.rating, false,
                                getResources()));
                        // The congratulations dialog appears at most once, guarded by the
                        // AppSettings flag, and only while resumed.
                        final AppSettings appSettings = AppSettings.getInstance();
                        if (!appSettings.isHighLeagueMarked()) {
                            if (resumed) {
                                // Posted through mHandler instead of shown inline. onPause removes
                                // pending posts, so a paused fragment never shows it, and the flag
                                // is marked only when the dialog actually runs.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog2.newDialog(getString(R.string.congrats), getString(R.string.high_league_notification)).show(getActivity()
                                                .getSupportFragmentManager(), "StyledAlertDialog");
                                        appSettings.markHighLeague();
                                    }
                                });
                            }

                        }
                    }
                    premiumBadge.setVisibility(user.isPremium() ? View.VISIBLE : View.GONE);
                    Log.d("ImageLoader", "onLoadFinished ava:" + user.avatarUrl);
                    // With an empty server URL, a banned user still gets the built URL. Otherwise
                    // the placeholder is set only if nothing has been shown, which keeps a freshly
                    // cropped picture in place.
                    if (TextUtils.isEmpty(user.avatarUrl)) {
                        if (user.isBanned()) {
                            updateAvatar(user);
                        } else if (TextUtils.isEmpty(currentAvatarUrl)) {
                            avatarView.setImageResource(R.drawable.aa_web_no_avatar);
                        }

                    } else {
                        // A non-empty URL is ignored while an upload is pending, or when it equals
                        // oldAvatarUrl ignoring case, so the pre-crop picture does not return.
                        boolean uploading = uploadTask != null && !uploadTask.isComplete();
                        if (!uploading) {
                            if (!user.avatarUrl.equalsIgnoreCase(oldAvatarUrl)) {
                                updateAvatar(user);
                            }
                        }
                    }
                    // Pushes the freshly read row back into SessionService as the current user's
                    // statistics.
                    SessionService.get().updateCurrentUserStatistic(user);
                    break;
                case R.id.loader_last_games:
                    if (historyAdapter != null) {
                        // The adapter needs the username before the list is redrawn, because
                        // getView decides win or loss by comparing names.
                        List<GameHistory> historyList = CupboardFactory.cupboard().withCursor(cursor).list(GameHistory.class);
                        historyAdapter.setUsername(SessionService.get().getCurrentUsername());
                        historyAdapter.setHistory(historyList);
                        historyAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        Log.d("ImageLoader", "onLoaderReset:" + loader);
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d("ImageLoader", "onPause");
        if (avatarLoader != null) {
            avatarLoader.cancel();
        }
        resumed = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ImageLoader", "onResume " +  this);
        String userName = SessionService.get().getCurrentUser().username;
        SessionService.get().updateUserProfile(userName);
        SessionService.get().requestLastGamesUpdate(userName);
        getLoaderManager().restartLoader(R.id.loader_current_user_name, null, this);
        if (DeviceConfig.isLargeScreen) {
            getLoaderManager().restartLoader(R.id.loader_last_games, null, this);
        }

        if (uploadTask != null && uploadTask.isComplete()) {
            uploadTask = null;
        }
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("bundle old avatar url", oldAvatarUrl);
        if (cameraUri != null) {
            outState.putParcelable("bundle camera uri", cameraUri);
        }
    }

    /**
     * Uploads a cropped file as the multipart part named image, acting as its own Retrofit
     * callback. On success it shows a toast and deletes the local file.
     */
    private static final class AvatarUploadTask extends RetryCallback<ResponseBody> {

        Context mContext;
        File mFile;

        public AvatarUploadTask(Context context, String path) {
            super();
            mContext = context.getApplicationContext();
            mFile = new File(path);
        }

        @Override
        public void run() {
            if (mFile.exists()) {
                Log.d("ImageLoader", "start upload " + mFile.getPath());
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), mFile);
                MultipartBody.Part body =
                        MultipartBody.Part.createFormData("image", mFile.getName(), requestBody);
                SessionService.get().getUserService().uploadAvatar(body).enqueue(this);
            }
        }

        @Override
        public void success(Response<ResponseBody> result) {
            super.success(result);
            Log.d("ImageLoader", "end upload " + mFile.getPath());
            Toast.makeText(mContext, R.string.web_profile_upload_successfully, Toast.LENGTH_LONG).show();
            if (mFile.exists()) {
                mFile.delete();
            }
        }
    }

    /**
     * Backs the recent-games list on large screens. setUsername must be called before rendering:
     * with no username, equalsIgnoreCase(null) is false, so every row would render as a loss.
     */
    public static final class GameHistoryAdapter extends BaseAdapter {
        private List<GameHistory> histories;
        private Context mContext;
        SimpleDateFormat dateFormat;
        private String mUsername;


        public GameHistoryAdapter(Context outerCtx) {
            // Formats day, month and time only, so a game on 5 March at 14:07 shows as 05/03
            // 14:07.
            dateFormat = new SimpleDateFormat("dd/MM HH:mm");
            mContext = outerCtx.getApplicationContext();
            histories = new ArrayList<>();
        }

        /**
         * Replaces the list reference without notifying; callers must call notifyDataSetChanged
         * afterwards, as onLoadFinished does.
         */
        public void setHistory(List<GameHistory> histories) {
            this.histories = histories;
        }

        @Override
        public int getCount() {
            return histories.size();
        }

        @Override
        public Object getItem(int position) {
            return histories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.aa_game_history_layout, null);
                holder = new ViewHolder();
                holder.dateText = (TextView) convertView.findViewById(R.id.aa_last_game_date);
                holder.opponentText = (TextView) convertView.findViewById(R.id.aa_last_game_user);
                holder.typeText = (TextView) convertView.findViewById(R.id.aa_last_game_type);
                holder.ratingDiffText = (TextView) convertView.findViewById(R.id.aa_last_game_diff);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GameHistory item = histories.get(position);
            CharSequence date =
                    dateFormat.format(new Date(item.date));
            holder.dateText.setText(date);
            int textId = 0, diffColor;
            String diffText;
            // A win shows the loser as opponent, the diff with a plus sign in blue and a label for
            // the win type. A loss shows the winner, the negated diff in red, and separates only
            // leaving from other losses. With a ratingDiff of 12, the winner sees +12 and the
            // loser sees -12.
            boolean winner = item.winner.equalsIgnoreCase(mUsername);
            Resources resources = mContext.getResources();
            String opponent;
            if (winner) {
                opponent = item.loser;
                diffText = "+" + item.ratingDiff;
                diffColor = R.color.profile_blue;
                switch (item.type) {
                    case STANDARD:
                        textId = R.string.last_games_win;
                        break;
                    case HOME_MARS:
                        textId = R.string.last_game_home_mars_win;
                        break;
                    case MARS:
                        textId = R.string.last_games_mars;
                        break;
                    case LEAVE:
                        textId = R.string.last_game_enemy_leave;
                        break;
                    case KOKS:
                        textId = R.string.last_game_koks;
                        break;
                    default:
                        textId = R.string.last_games_win;
                }
            } else {
                diffColor = R.color.profile_red;
                diffText = String.valueOf(-item.ratingDiff);
                opponent = item.winner;
                textId = item.type == GameHistory.WinType.LEAVE ? R.string.last_game_you_leave : R.string.last_games_lose;
            }

            // The color ids are resolved through the application context's resources at bind time.
            holder.ratingDiffText.setTextColor(resources.getColor(diffColor));
            holder.opponentText.setText(opponent);
            holder.typeText.setText(textId);
            holder.ratingDiffText.setText(diffText);
            return convertView;
        }

        /**
         * Caches the four text views of one row so recycled rows skip the lookups.
         */
        private static final class ViewHolder {
            TextView dateText;
            TextView opponentText;
            TextView typeText;
            TextView ratingDiffText;
        }

        public void setUsername(String username) {
            this.mUsername = username;
        }
    }

}
