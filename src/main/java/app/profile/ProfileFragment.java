/*
 * Shows the signed-in user's profile: game statistics, rating, ladder position, medals, avatar
 * and, when the history flag is on, a list of recent games. It also lets the user replace the
 * avatar with a camera photo or a picked image. Loader 1 reads the user row into the stat views,
 * and loader 5 reads games where the user won or lost into HistoryAdapter. A new avatar goes from
 * the camera or pick result through cropImage to the crop result, which clears the stored avatar
 * URL, swaps the cached image, shows the crop and starts AvatarUploadTask. onResume asks
 * SessionService to refresh the data and restarts the loaders, and onPause cancels avatar loading
 * and pending handler posts.
 */
package app.profile;

import PoeXbL.ZnWFVq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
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

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import fxm5El.d0egjC;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.db.UserProvider;
import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.AvatarLoader;
import org.zalvario.games.longnards.rest.callbacks.ThreadedCallback;
import org.zalvario.games.longnards.rest.model.UserMedal;
import org.zalvario.games.longnards.rest.ui.LastGamesActivity;

import app.callbacks.ImagePickClickListener;
import app.widget.CenteredImageSpan;
import app.widget.DialogUtils;
import app.widget.MedalFormatter;

/**
 * Implements the raw LoaderCallbacks, so onLoadFinished receives a plain Object and casts it to
 * Cursor. Loader ids 1 and 5 must match across onCreate, onCreateLoader, onResume, onDestroy and
 * onLoadFinished.
 */
public class ProfileFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * Request code for the camera capture started in launchCamera; its result is sent on to
     * cropImage using cameraUri.
     */
    public static final int DEFAULT_REQUEST = 0;
    /**
     * Request code whose result is cropped from the picked content URI in data.getData().
     */
    private final static int PICK_REQUEST = 2;
    /**
     * Request code passed to the crop request; its result carries the cropped file in the
     * EXTRA_OUTPUT extra.
     */
    private final static int CROP_REQUEST = 3;
    private TextView winsHomeMarsView;
    private TextView winsKoksView;
    private ImageView avatarView;
    private TextView usernameView;
    private TextView winsMarsView;
    private TextView leavesView;
    private TextView winsView;
    private TextView medalsView;
    private TextView losesView;

    private TextView ratingView;
    private TextView ladderPositionView;
    private TextView offlineScoreView;
    private TextView createdDateView;

    /**
     * Content URI of the temp file the camera writes into. It is saved in onSaveInstanceState and
     * restored in onCreate, so the DEFAULT_REQUEST result still finds the photo if the fragment is
     * recreated while the camera is open.
     */
    private Uri cameraUri;
    private ListView historyList;
    private HistoryAdapter historyAdapter;
    private Uri userUri;
    /**
     * Avatar URL that was shown before the last crop. onLoadFinished skips the server refresh
     * while the stored URL still equals it, ignoring case, so the local crop is not replaced by
     * the old image.
     */
    private String oldAvatarUrl;
    /**
     * URL last passed to AvatarLoader. refreshAvatar compares against it to avoid reloading, and
     * onLoadFinished only falls back to the default drawable while it is empty.
     */
    private String currentAvatarUrl;
    /**
     * Square size taken from the profile_avatar_size dimension. Its toString forms the suffix of
     * the memory-cache key removed after a crop.
     */
    private Crypto2.ImageSize avatarSize;
    private AvatarLoader avatarLoader;
    private Handler handler;
    /**
     * True only between onResume and onPause; the tip in onLoadFinished is posted only while this
     * is true.
     */
    private boolean resumed = false;
    /**
     * While this is non-null and not complete, onLoadFinished will not refresh the avatar from the
     * stored URL.
     */
    private AvatarUploadTask uploadTask;
    private Binding.ViewBinder viewBinder;

    public ProfileFragment() {
        Log.d("ImageLoader", "constructor " + this);
    }

    /**
     * Cancels any earlier loader first, so a slower earlier request cannot overwrite the newer
     * image. currentAvatarUrl is recorded before loading starts.
     */
    private void loadAvatarFromUri(String uri, boolean animate) {

        Log.d("ImageLoader", "loadAvatarFromUri:" + uri);
        currentAvatarUrl = uri;
        if (avatarLoader != null) avatarLoader.cancel();
        avatarLoader = new AvatarLoader(avatarView);
        avatarLoader.load(uri, animate);

    }

    /**
     * SessionService builds the URL from the name, stored avatar URL and ban flag. If that URL is
     * already shown and the view has a drawable, it returns early, so a repeated load of an
     * unchanged row does not replay the animated load.
     */
    private void refreshAvatar(StoredUser statistic) {
        SessionService sessionService = SessionService.get();
        String url = sessionService.getAvatarUrl(statistic.name, statistic.avatarUrl, statistic.isBanned());
        if (url.equals(currentAvatarUrl) && avatarView.getDrawable() != null)
            return;

        loadAvatarFromUri(url, true);
    }

    /**
     * Copies the adapter's list into a new ArrayList because putParcelableArrayListExtra needs
     * one. The extra keys end with a space, and the receiving activity must use the same strings.
     * historyAdapter exists only when the history layout was inflated.
     */
    public static void openLastGames(ProfileFragment profileFragment, View v) {
        Intent intent = new Intent(profileFragment.getActivity(), LastGamesActivity.class);
        intent.putParcelableArrayListExtra("last games ", new ArrayList<GameHistory>(profileFragment.historyAdapter.getHistory()));
        intent.putExtra("last games username ", profileFragment.historyAdapter.getUsername());
        profileFragment.getActivity().startActivity(intent);
    }

    /**
     * A null URI is ignored, for example a camera result arriving with no cameraUri restored.
     */
    private void cropImage(Uri uri) {
        if (uri == null)
            return;

        // The crop directory is deleted and recreated on each call, so at most one cropped file
        // from this method remains in it. A delete failure is only logged, and mkdirs still runs.
        File outputDirectory = new File(getActivity().getCacheDir(), "crop");
        if (outputDirectory.exists()) {
            try {
                Files.FileUtils.deleteRecursive(outputDirectory);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        outputDirectory.mkdirs();
        // File URIs keep their own name; any other scheme uses a fixed name, giving
        // cropped_image.jpg for a content URI.
        String fileName = "file".equals(uri.getScheme()) ? uri.getLastPathSegment() : "image.jpg";
        Uri destinationUri = Uri.fromFile(new File(outputDirectory, "cropped_" + fileName));
        crop.o9fOwf cropRequest = new crop.o9fOwf(uri);
        cropRequest.MYEc9S(destinationUri);
        cropRequest.bjzzJV();
        cropRequest.Jno3EI(512, 512);
        // The crop result comes back to this fragment's onActivityResult under CROP_REQUEST.
        cropRequest.AKshyI(this, CROP_REQUEST);
    }

    /**
     * Formats a current value with its maximum; for example, 1600 and 1720 give "1600 ( 1720 )".
     */
    @SuppressLint("DefaultLocale")
    private String formatPair(int first, int second) {
        return String.format("%d ( %d )", first, second);
    }

    /**
     * Opens a dialog showing whatever drawable the avatar view currently holds.
     */
    public static void showAvatar(ProfileFragment profileFragment, View widget) {
        DialogUtils.showBitmapDialog(
                profileFragment.avatarView.getDrawable(),
                profileFragment.getActivity());

    }

    /**
     * Clears the selector view, then creates a new temp JPEG under the app's external files
     * directory in the avas folder. The file is exposed through FileProvider so the camera app can
     * write to it.
     */
    public static void launchCamera(ProfileFragment profileFragment, Widgets.AvatarView view, View v) {
        view.clear();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = Utils.MathUtils.concat("JPEG_", timeStamp, "_");
        File storageDir = profileFragment.getActivity().getExternalFilesDir(null);
        storageDir = new File(storageDir, "avas");
        File file;
        try {
            if (!storageDir.exists()) storageDir.mkdirs();
            // createTempFile adds a unique part between prefix and suffix, so repeated captures do
            // not overwrite each other.
            file = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

        } catch (IOException e) {
            // If the file cannot be created, the camera is not launched and cameraUri keeps its
            // previous value.
            e.printStackTrace();
            return;
        }

        Uri fileProvider = FileProvider.getUriForFile(
                profileFragment.getActivity(), "org.zalvario.games.longnards.fileprovider", file);
        // The URI is stored before the activity starts, because the camera result does not include
        // it.
        profileFragment.cameraUri = fileProvider;
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                fileProvider);
        profileFragment.startActivityForResult(intent, DEFAULT_REQUEST);

    }

    /**
     * Only RESULT_OK results are handled; cancelled or failed results go straight to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CROP_REQUEST: {

                    // Reads the cropped file's URI from the EXTRA_OUTPUT extra, so data must be
                    // non-null here.
                    Uri resultUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    Log.d("ImageLoader", "handleEndCrop " + resultUri);
                    if (resultUri != null) {
                        // Clears avatarUrl in the local user row. The next onLoadFinished then
                        // sees an empty URL, and because currentAvatarUrl is set below, it keeps
                        // the cropped image instead of showing the default one.
                        ContentValues values = new ContentValues();
                        values.put("avatarUrl", "");
                        values.put("name", SessionService.get().getCurrentUsername());
                        Database.DatabaseHelper.getInstance().open(getActivity()).update(userUri, values);
                        // The URL shown so far is recorded as oldAvatarUrl. Its entry is removed
                        // from the memory cache using the key url + "_" + avatarSize, and its
                        // file-cache copy is overwritten with the crop, so a later load of that
                        // URL shows the new picture.
                        if (!TextUtils.isEmpty(currentAvatarUrl)) {
                            oldAvatarUrl = currentAvatarUrl;
                            String encodedKey = currentAvatarUrl + "_" + avatarSize.toString();
                            Log.d("ImageLoader", "delete from cache:" + encodedKey);
                            Caches.ImageCache.getInstance().getMemoryCache().remove(encodedKey);

                            File f = Caches.ImageCache.getInstance().getFileCache().get(currentAvatarUrl);
                            if (f != null && f.exists()) {
                                f.delete();
                                // The crop output is a file URI, so its path points at the cropped
                                // file in the cache directory.
                                File nsf = new File(resultUri.getPath());

                                try {
                                    Log.d("ImageLoader", "copy file from " + nsf.getPath() + " to " + f.getPath());
                                    Files.FileUtils.copy(nsf, f);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        // Shows the crop without animation, then uploads it. AvatarUploadTask
                        // deletes the file after a successful upload.
                        loadAvatarFromUri(resultUri.toString(), false);
                        uploadTask = new AvatarUploadTask(getActivity(), resultUri.getPath());
                        uploadTask.start();
                    }
                }
                break;
                // The camera wrote to cameraUri, so data is not read here.
                case DEFAULT_REQUEST: {
                    cropImage(cameraUri);
                }
                break;
                case PICK_REQUEST: {
                    cropImage(data.getData());
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the user row URI from the lowercased current username, so the username must already
     * be set when the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ImageLoader", "onCreate " + this);

        String username = SessionService.get().getCurrentUsername().toLowerCase();

        userUri = Uri.withAppendedPath(UserProvider.USER_URI, username);

        Resources resources = getResources();
        int size = resources.getDimensionPixelSize(R.dimen.profile_avatar_size);
        avatarSize = new Crypto2.ImageSize(size, size);

        userUri = Uri.withAppendedPath(UserProvider.USER_URI, username);

        // Loader 1 always runs; loader 5 runs only with the history flag. Their results arrive in
        // onLoadFinished.
        LoaderManager.getInstance(this).initLoader(1, null, this);
        if (AppLog.FeatureFlags.historyEnabled)
            LoaderManager.getInstance(this).initLoader(5, null, this);
        // Restores the pre-crop URL and the camera file URI saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            oldAvatarUrl = savedInstanceState.getString("bundle old avatar url");
            cameraUri = savedInstanceState.getParcelable("bundle camera uri");
        }
        // A Handler created with no argument uses the current thread's looper, here the main
        // thread. Its posts are cleared in onPause.
        handler = new Handler();

        viewBinder = new Binding.ViewBinder();
    }

    /**
     * Id 1 queries the user row. Id 5 queries games where the user is winner or loser, lowercasing
     * both sides so the match ignores case. Any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d("ImageLoader", "onCreateLoader:" + id);

        CursorLoader l = null;
        switch (id) {
            case 1:
                Log.d("ImageLoader", "start loader:" + userUri);
                l = new CursorLoader(getActivity(), userUri, null, null, null, null);
                break;
            case 5:
                String username = SessionService.get().getCurrentUsername().toLowerCase();
                l = new CursorLoader(getActivity(), UserProvider.GAMES_URI, null,
                        "lower(loser)=? or lower(winner)=?",
                        new String[]{username, username}, null);
                break;
        }
        return l;
    }


    /**
     * The history flag picks the layout; only the history layout creates the list and its adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = null;
        if (AppLog.FeatureFlags.historyEnabled) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_profile_default, container, false);
            historyList = (ListView) root.findViewById(R.id.history_list);
            historyAdapter = new HistoryAdapter(inflater.getContext(), viewBinder);
            historyList.setAdapter(historyAdapter);
            root.findViewById(R.id.show_last_games).setOnClickListener(new BillingDisabledRunnable(this, 2));
        } else
            root = (ViewGroup) inflater.inflate(R.layout.fragment_profile, container, false);

        usernameView = (TextView) root.findViewById(R.id.username);
        // Shows the credential username at once; onLoadFinished later replaces it with the stored
        // name, prefix and icon.
        usernameView.setText(SessionService.get().getCurrentCredentials().username);

        avatarView = (ImageView) root.findViewById(R.id.avatar);
        avatarView.setOnClickListener(new PriceLoadFailedRunnable(this, 2));
        winsView = (TextView) root.findViewById(R.id.wins);
        losesView = (TextView) root.findViewById(R.id.loses);

        winsMarsView = (TextView) root.findViewById(R.id.wins_mars);
        leavesView = (TextView) root.findViewById(R.id.leaves);
        winsHomeMarsView = (TextView) root.findViewById(R.id.wins_home_mars);
        winsKoksView = (TextView) root.findViewById(R.id.wins_koks);
        ratingView = (TextView) root.findViewById(R.id.rating);
        offlineScoreView = (TextView) root.findViewById(R.id.offline_score);
        medalsView = (TextView) root.findViewById(R.id.medals);
        ladderPositionView = (TextView) root.findViewById(R.id.ladder_position);
        createdDateView = (TextView) root.findViewById(R.id.created_date);

        Widgets.AvatarView av = root.findViewById(R.id.avatarSelector);
        root.findViewById(R.id.openCamera).setOnClickListener(new Clicks.ClickHandler(this, av, 2));

        View pick = root.findViewById(R.id.pickImage);
        pick.setOnClickListener(new ImagePickClickListener(this, av, 1));
        // Binds the whole tree after every view lookup. Rows created later by HistoryAdapter
        // register their views separately.
        viewBinder.bind(root);
        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ImageLoader", "onDestroy " + this);
        LoaderManager.getInstance(this).destroyLoader(1);
    }

    /**
     * A null or empty cursor is ignored, so the views keep their previous values.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cur = (Cursor) data;
        Log.d("ImageLoader", "onLoadFinished:" + loader.getId());

        if (cur != null) {
            if (cur.moveToFirst()) {
                switch (loader.getId()) {
                    case 1:

                        // Maps the first row of the user cursor to a StoredUser.
                        StoredUser r = Database.DatabaseHelper.getInstance().from(cur).getOne(StoredUser.class);

                        winsView.setText(String.valueOf(r.wins));
                        losesView.setText(String.valueOf(r.loses));
                        leavesView.setText(String.valueOf(r.leaves));
                        winsHomeMarsView.setText(String.valueOf(r.winsHomeMars));
                        winsKoksView.setText(String.valueOf(r.winsKoks));
                        winsMarsView.setText(String.valueOf(r.winsMars));
                        // The plain value is shown when it equals the stored maximum; otherwise
                        // the pair is shown, for example rating 1600 with maximum 1720.
                        if (r.rating.equals(r.maxRating) || r.maxRating == null)
                            ratingView.setText(String.valueOf(r.rating));
                        else
                            ratingView.setText(formatPair(r.rating, r.maxRating));
                        if (r.ladderPosition.equals(r.maxRatingPosition) || r.maxRatingPosition == null)
                            ladderPositionView.setText(String.valueOf(r.ladderPosition));
                        else
                            ladderPositionView.setText(formatPair(r.ladderPosition, r.maxRatingPosition));

                        String prefix = "";
                        // Ratings above 1550 get the premium label. The tip is posted through the
                        // handler only when it has not been shown and the fragment is resumed, and
                        // onPause removes it if it has not run.
                        if (r.rating > 1550) {
                            prefix = getResources().getString(R.string.premium) + " ";
                            AdsModule.PreferenceUtils pref = AdsModule.PreferenceUtils.getInstance();

                            if (!pref.isShown() && resumed) handler.post(new ShowTipRunnable(this, pref, 1));


                        }

                        if (r.isPremium()) {
                            Drawable d = getResources().getDrawable(R.drawable.ic_custom);
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

                            // The text starts with two spaces: the image span covers only index 0,
                            // and the second space separates the icon from the label, giving icon,
                            // space, prefix, name.
                            SpannableString ss = new SpannableString("  " + prefix + r.name);
                            CenteredImageSpan span = new CenteredImageSpan(d);
                            ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            usernameView.setText(ss);
                        } else {
                            usernameView.setText(prefix + r.name);
                        }
                        createdDateView.setText(r.getCreatedDate());
                        offlineScoreView.setText(getString(R.string.offline_score, String.valueOf(r.offlineScore), String.valueOf(r.offlinePosition)));

                        // An empty stored URL loads a server avatar only for banned users.
                        // Otherwise the default drawable is shown only when nothing has been
                        // loaded, which keeps a fresh crop on screen.
                        if (TextUtils.isEmpty(r.avatarUrl)) {
                            if (r.isBanned())
                                refreshAvatar(r);
                            else if (TextUtils.isEmpty(currentAvatarUrl))
                                avatarView.setImageResource(R.drawable.avatar);
                        } else {
                            // With a stored URL, the avatar refreshes only when no upload is
                            // running and the URL differs from the pre-crop one.
                            if ((uploadTask == null || uploadTask.isComplete()) && !r.avatarUrl.equalsIgnoreCase(oldAvatarUrl)) {
                                refreshAvatar(r);
                            }
                        }

                        UserMedal[] medals = r.getMedals();
                        // Medals are formatted with the medal_count string, and the view is made
                        // clickable only when at least one exists.
                        if (medals != null && medals.length > 0) {
                            String m = MedalFormatter.format(getString(R.string.medal_count), medals, "");
                            medalsView.setText(m);
                            medalsView.setOnClickListener(new Clicks.ClickHandler(this, medals, 1));

                        } else
                            medalsView.setText("");
                        // Hands the freshly read statistics to SessionService.
                        SessionService.get().updateCurrentUserStatistic(r);
                        break;
                    case 5:
                        // historyAdapter is null when the plain layout was inflated, and then the
                        // games cursor is ignored.
                        if (historyAdapter != null) {
                            List<GameHistory> history = Database.DatabaseHelper.getInstance().from(cur).getList(GameHistory.class);
                            historyAdapter.setUsername(SessionService.get().getCurrentUsername());
                            // setHistory only swaps the list, so notifyDataSetChanged is needed
                            // for the list to redraw.
                            historyAdapter.setHistory(history);
                            historyAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }



    @Override
    public void onLoaderReset(Loader loader) {
        Log.d("ImageLoader", "onLoaderReset:" + loader);
    }

    /**
     * Stops avatar loading and drops every pending handler post, including the tip, so nothing
     * touches the UI while paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.d("ImageLoader", "onPause");
        if (avatarLoader != null)
            avatarLoader.cancel();

        resumed = false;
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Asks SessionService to refresh the profile and game list, then restarts the loaders so the
     * screen re-queries the local data.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("ImageLoader", "onResume " + this);
        String currentUsername = SessionService.get().getCurrentUsername();
        SessionService.get().updateUserProfile(currentUsername);
        SessionService.get().requestLastGamesUpdate(currentUsername);
        LoaderManager.getInstance(this).restartLoader(1, null, this);
        if (AppLog.FeatureFlags.historyEnabled)
            getLoaderManager().restartLoader(5, null, this);

        // Drops a finished upload so later loads may refresh the avatar from the server URL again.
        if (uploadTask != null && uploadTask.isComplete())
            uploadTask = null;
        viewBinder.setScale(AdsModule.PreferenceUtils.getInstance().getScale());

        resumed = true;
    }

    /**
     * Saves the pre-crop URL and, when set, the camera file URI for restoration in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("bundle old avatar url", oldAvatarUrl);
        if (cameraUri != null) {
            outState.putParcelable("bundle camera uri", cameraUri);
        }

    }

    /**
     * Builds one row per game from the games cursor. The winner is compared with username to
     * decide whether the row is a win or a loss.
     */
    public static class HistoryAdapter extends BaseAdapter {
        private List<GameHistory> history;
        private Context context;

        /**
         * Formats each game's date field, read as epoch milliseconds through new Date(long), as
         * day/month and hour:minute.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");

        private String username;
        private Binding.ViewBinder viewBinder;

        public HistoryAdapter(Context context, Binding.ViewBinder viewBinder) {
            // Keeps the application context, which is used to inflate rows and read colors.
            this.context = context.getApplicationContext();
            this.history = new ArrayList<>();
            this.viewBinder = viewBinder;
        }

        /**
         * Replaces the list reference; callers must call notifyDataSetChanged afterwards.
         */
        public void setHistory(List<GameHistory> history) {
            this.history = history;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public List<GameHistory> getHistory() {
            return history;
        }

        @Override


        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * New rows are inflated once and their four text views are registered with viewBinder;
         * recycled rows reuse the holder stored in the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.user_history_item, null);
                holder = new HistoryViewHolder();
                holder.dateView = convertView.findViewById(R.id.date);
                viewBinder.register(holder.dateView);
                holder.opponentView = convertView.findViewById(R.id.opponent);
                viewBinder.register(holder.opponentView);
                holder.resultView = convertView.findViewById(R.id.result);
                viewBinder.register(holder.resultView);
                holder.scoreView = convertView.findViewById(R.id.score);
                viewBinder.register(holder.scoreView);
                convertView.setTag(holder);
            } else

                holder = (HistoryViewHolder) convertView.getTag();

            GameHistory h = history.get(position);
            holder.dateView.setText(dateFormat.format(new Date(h.date)));
            Resources rs = context.getResources();
            String opponent;
            int type;
            String score;
            // A win shows the loser as the opponent, a plus-prefixed rating change in the primary
            // color, and a result string by win type. Types not listed keep win_simple.
            if (h.winner.equalsIgnoreCase(username)) {
                opponent = h.loser;
                score = "+" + h.ratingDiff;
                holder.scoreView.setTextColor(rs.getColor(R.color.colorPrimary));
                int winRes = R.string.win_simple;

                switch (h.type) {
                    case HOME_MARS:
                        winRes = R.string.win_home_mars;
                        break;
                    case MARS:
                        winRes = R.string.win_mars;
                        break;
                    case KOKS:
                        winRes = R.string.win_koks;

                        break;
                    case LEAVE:
                        winRes = R.string.win_leave;
                        break;
                }
                type = winRes;
            } else {
                holder.scoreView.setTextColor(rs.getColor(R.color.colorLose));
                opponent = h.winner;
                int winRes = h.type == GameHistory.WinType.LEAVE ? R.string.lose_leave : R.string.lose_simple;
                type = winRes;
                score = String.valueOf(-h.ratingDiff);
            }
            holder.opponentView.setText(opponent);
            // type holds a string resource id, so the setText(int) overload resolves it.
            holder.resultView.setText(type);
            holder.scoreView.setText(score);
            return convertView;

        }

        public String getUsername() {
            return username;
        }

        /**
         * Caches a row's four views so recycled rows skip findViewById.
         */
        private static class HistoryViewHolder {
            TextView dateView;
            TextView opponentView;
            TextView resultView;
            TextView scoreView;
        }
    }




    /**
     * Uploads one avatar file and deletes it after a successful upload. The application context
     * keeps the toast working after the fragment is gone.
     */
    private static class AvatarUploadTask extends ThreadedCallback<ZnWFVq> {
        Context context;
        File file;

        public AvatarUploadTask(Context context, String path) {
            this.context = context.getApplicationContext();

            file = new File(path);
        }

        @Override
        public void run() {
            // A missing file, such as one already deleted by an earlier successful upload, ends
            // the call with no request.
            if (!file.exists())
                return;
            Log.d("ImageLoader", "start upload " + file.getPath());
            // The file becomes a multipart/form-data body sent as the part named image with the
            // file's own name, and this task is passed as the callback.
            PoeXbL.RequestBody requestBody = PoeXbL.RequestBody.create(PoeXbL.MediaType.MYEc9S("multipart/form-data"), file);
            PoeXbL.MultipartBody.Part body = PoeXbL.MultipartBody.Part.createFormData("image", file.getName(), requestBody);
            SessionService.get().getUserService().uploadAvatar(body).aNNY8F(this);

        }

        @Override



        public void success(d0egjC<ZnWFVq> response) {
            super.success(response);
            Log.d("ImageLoader", "end upload " + file.getPath());
            Toast.makeText(context, R.string.avatar_uploaded, Toast.LENGTH_LONG).show();

            if (file.exists())
                file.delete();
        }
    }

}
