/*
 * Shows one player's profile, with stats, a medal label, an avatar and a premium mark read from
 * the provider row for the lowercase username, plus a list of last games fetched over REST. On
 * large screens both panels are in one layout. On small screens a two-page ViewPager with synced
 * tabs builds them on demand, so the view fields and the adapter can be null until their page
 * exists. A CursorLoader reads the user row, and a ContentObserver restarts it when that row
 * changes. LastGamesCallback fills lastGames, which survives recreation through saved state, and
 * the ignore and claim buttons confirm through a dialog whose id picks the action.
 */
package org.zalvario.games.longnards.rest.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.todddavies.components.progressbar.ProgressWheel;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.chat.IgnoreStore;
import org.zalvario.games.longnards.db.UserProvider;
import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.dialogs.AlertDialog2;
import org.zalvario.games.longnards.util.DeviceConfig;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.badge.MedalHelper;
import org.zalvario.games.longnards.rest.callback.AvatarImageLoader;
import org.zalvario.games.longnards.rest.callback.BaseCallback;
import org.zalvario.games.longnards.rest.callback.ClaimUserCallback;
import org.zalvario.games.longnards.rest.model.HistoryBrief;
import org.zalvario.games.longnards.rest.model.SprinterInfo;
import org.zalvario.games.longnards.rest.ui.chat.UserProfileFragment.GameHistoryAdapter;
import org.zalvario.games.longnards.view.TabsLayoutView;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it to
 * Cursor itself.
 */
public class ProfileActivity extends BaseRestActivity implements LoaderManager.LoaderCallbacks, AlertDialog2.AlertDialogListener {
    private TextView ratingView;
    private TextView winsView;
    private TextView winsMarsView;
    private TextView losesView;
    private TextView leavesView;
    private TextView winsHomeMarsView;
    private TextView winsKoksView;
    private ImageView avatarView;
    private ProgressWheel progressWheel;
    private TextView highLeagueView;
    private TextView positionView;
    private View premiumView;

    /**
     * Parsed last games. Null means not loaded yet, while an empty list means the server sent no
     * body. The list is kept across recreation and handed to the adapter whenever the list view is
     * built.
     */
    private ArrayList<GameHistory> lastGames;
    private GameHistoryAdapter lastGamesAdapter;
    private ListView lastGamesList;

    /**
     * Required intent extra; an empty value finishes the activity in onCreate. It is used as given
     * for display, requests and self-comparison, and lowercased for the provider URI and the
     * profile refresh.
     */
    String username;
    private Uri userUri;
    private boolean claimEnabled;

    private AvatarImageLoader avatarLoader;
    /**
     * Non-null only while a last-games request is in flight; onResume checks it together with
     * lastGames to avoid a duplicate request.
     */
    private LastGamesCallback lastGamesRequest;

    private TabsLayoutView tabsLayout;

    /**
     * Registered on exactly userUri, without descendants, between onResume and onPause; a change
     * from another source restarts the user loader so the stats are read again.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (!selfChange) {
                getSupportLoaderManager().restartLoader(R.id.loader_user_name_profile, null, ProfileActivity.this);
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (!selfChange) {
                getSupportLoaderManager().restartLoader(R.id.loader_user_name_profile, null, ProfileActivity.this);
            }
        }
    };

    @Override
    public void onDialogButtonClicked(int which, Bundle args) {
        switch (which) {
            case 1:
                IgnoreStore.add(username);
                Toast.makeText(this, getString(R.string.web_chat_ignore_toast, username), Toast.LENGTH_LONG).show();
                break;

            case 2:
                new ClaimUserCallback(username, this).start();
                break;
        }
    }

    /**
     * Binds the profile views and resets them to a loading state: high-league label hidden with no
     * drawables, blank avatar with a running spinner, premium mark hidden. It runs from onCreate
     * on large screens or when pager page 0 is created. It must run after those views are
     * attached, and onLoadFinished checks ratingView for null because it may not have run yet.
     */
    private void initProfileViews() {
        TextView nameView = (TextView) findViewById(R.id.lbProfileNameValue);
        ratingView = (TextView) findViewById(R.id.lbProfileRatingValue);
        winsView = (TextView) findViewById(R.id.lbProfileWinsValue);
        winsMarsView = (TextView) findViewById(R.id.lbProfileWinsMarsValue);
        losesView = (TextView) findViewById(R.id.lbProfileLosesValue);
        positionView = (TextView) findViewById(R.id.lbProfilePositionValue);// position
        leavesView = (TextView) findViewById(R.id.lbProfileLeavesValue);
        winsHomeMarsView = (TextView) findViewById(R.id.lbProfileWinsHomeMarsValue);
        winsKoksView = (TextView) findViewById(R.id.lbProfileWinsKoksValue);
        highLeagueView = (TextView) findViewById(R.id.lbHighLeague);
        highLeagueView.setVisibility(View.GONE);

        highLeagueView.setCompoundDrawables(null, null, null, null);
        nameView.setText(username);
        avatarView = (ImageView) findViewById(R.id.imAvatar);
        avatarView.setImageDrawable(null);
        progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
        progressWheel.spin();
        progressWheel.setVisibility(View.VISIBLE);

        premiumView = findViewById(R.id.web_profile_premium);
        premiumView.setVisibility(View.GONE);
    }

    /**
     * Builds the adapter for this player. Games that already arrived or were restored are set at
     * once; otherwise LastGamesCallback fills the adapter later.
     */
    private void initLastGamesList() {
        lastGamesList = (ListView) findViewById(R.id.lvProfileLastGames);
        lastGamesAdapter = new GameHistoryAdapter(this);
        lastGamesAdapter.setUsername(username);
        if (lastGames != null) {
            lastGamesAdapter.setHistory(lastGames);
        }
        lastGamesList.setAdapter(lastGamesAdapter);
    }

    @Override
    public void finish() {
        // Pairs this exit animation with the enter animation set in onCreate.
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.web_profile_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.web_profile_enter, R.anim.none);

        // The name must arrive as the "username argument" extra. Without it the activity closes
        // before any layout, loader or listener is set up.
        username = getIntent().getStringExtra("username argument");
        if (TextUtils.isEmpty(username)) {
            AppLog.e("ProfileActivity", "Username is not specified, finish activity");
            finish();
            return;
        }

        // Lowercased so one user maps to one provider row whatever case the caller used; for
        // example, "PlayerOne" becomes the path segment "playerone".
        userUri = Uri.withAppendedPath(UserProvider.USER_URI, username.toLowerCase());

        // Restores games saved by onSaveInstanceState under the same key, so a rotation does not
        // fetch them again.
        if (savedInstanceState != null) {
            lastGames = savedInstanceState.getParcelableArrayList("last games items");
        }

        // Claim stays enabled unless the caller passes false.
        claimEnabled = getIntent().getBooleanExtra("claim argument", true);

        // Large screens show profile and games together, so both are bound now; small screens
        // leave binding to ProfilePagerAdapter.instantiateItem.
        if (DeviceConfig.isLargeScreen) {
            setContentView(R.layout.activity_profile_layout);
            initProfileViews();
            initLastGamesList();
        } else {
            setContentView(R.layout.web_profile_activity_small);

            final ViewPager viewPager = (ViewPager) findViewById(R.id.web_activity_view_pager);
            viewPager.setAdapter(new ProfilePagerAdapter(this));

            tabsLayout = (TabsLayoutView) findViewById(R.id.web_activity_tabs);
            List<String> tabs = new ArrayList<String>(2);
            tabs.add(getString(R.string.web_profile));
            tabs.add(getString(R.string.web_last_games));
            tabsLayout.setTitles(tabs);
            tabsLayout.setActive(0);

            // A tab tap jumps to its page without smooth scrolling, and a swipe moves the active
            // tab, keeping the two in step in both directions.
            tabsLayout.setOnTabChangeListener(new TabsLayoutView.OnTabChangeListener() {
                @Override
                public void onTabSelected(int tabNumber) {
                    viewPager.setCurrentItem(tabNumber, false);
                }
            });

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int i) {
                    tabsLayout.setActive(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }

        findViewById(R.id.aa_web_profile_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        findViewById(R.id.aa_web_profile_dialog_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact, case-sensitive comparison with the logged-in name; trying to ignore
                // yourself shows a toast instead. Otherwise dialog id 1 routes the confirmation to
                // onDialogButtonClicked.
                if (username.equals(SessionService.get().getCurrentUsername())) {
                    Toast.makeText(ProfileActivity.this, R.string.web_chat_ignore_ignore_yourself, Toast.LENGTH_SHORT).show();
                } else {
                    String message = getString(R.string.web_chat_ignore_prompt, username);
                    AlertDialog2 dialog = AlertDialog2.newOkDialogWithId(getString(R.string.ignore), message, 1);
                    dialog.show(getSupportFragmentManager(), "StyledAlertDialog");
                }
            }
        });
        // With claim disabled the button is hidden. Otherwise it follows the same flow as ignore,
        // using dialog id 2.
        if (claimEnabled) {
            findViewById(R.id.aa_web_profile_dialog_claim).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (username.equals(SessionService.get().getCurrentUsername())) {
                        Toast.makeText(ProfileActivity.this, R.string.web_profile_claim_yourself, Toast.LENGTH_SHORT).show();
                    } else {
                        String message = getString(R.string.web_profile_claim_prompt, username);
                        AlertDialog2 dialog = AlertDialog2.newOkDialogWithId(getString(R.string.claim), message, 2);
                        dialog.show(getSupportFragmentManager(), "StyledAlertDialog");
                    }
                }
            });
        } else {
            findViewById(R.id.aa_web_profile_dialog_claim).setVisibility(View.GONE);
        }

        // The last-games request runs only when no saved "last games items" list was restored.
        if (lastGames == null) {
            lastGamesRequest = new LastGamesCallback();
            SessionService.get().requestLastGames(username, lastGamesRequest);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle optv) {
        CursorLoader loader = null;
        switch (loaderId) {
            case R.id.loader_user_name_profile:
                loader = new CursorLoader(this, userUri, null, null, null, null);
                break;
        }

        return loader;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the loader so it no longer delivers to this instance, and drops the request
        // reference.
        getSupportLoaderManager().destroyLoader(R.id.loader_user_name_profile);
        lastGamesRequest = null;
    }

    @Override
    public void onLoadFinished(Loader arg0, Object o) {
        Cursor data = (Cursor) o;
        if (data != null) {
            if (data.moveToFirst()) {
                StoredUser user = nl.qbusict.cupboard.CupboardFactory.cupboard().withCursor(data).get(StoredUser.class);
                if (ratingView != null) {
                    ratingView.setText(String.valueOf(user.rating));
                    winsView.setText(String.valueOf(user.wins));
                    winsMarsView.setText(String.valueOf(user.winsMars));
                    positionView.setText(String.valueOf(user.ladderPosition));
                    losesView.setText(String.valueOf(user.loses));
                    leavesView.setText(String.valueOf(user.leaves));
                    winsKoksView.setText(String.valueOf(user.winsKoks));
                    winsHomeMarsView.setText(String.valueOf(user.winsHomeMars));

                    // Picks the label. No medals hides it. Exactly one medal that is RED_DICE
                    // shows the player-of-day, week or month title for the sprinter period, or
                    // hides the label if there is no period. Anything else, for example two
                    // medals, shows the high-league title, and buildNameWithMedals combines either
                    // title with the name and medals.
                    List<MedalHelper.Medal> medals = MedalHelper.getInstance().getMedalsFor(user.name, user.rating);
                    if (medals.isEmpty()) {
                        highLeagueView.setVisibility(View.GONE);
                    } else if (medals.size() == 1 && medals.get(0) == MedalHelper.Medal.RED_DICE) {
                        SprinterInfo.Period period = MedalHelper.getInstance().getPeriodFor(user.name);
                        if (period == null) {
                            highLeagueView.setVisibility(View.GONE);
                        } else {
                            highLeagueView.setVisibility(View.VISIBLE);
                            String text = "";
                            // A period outside these three cases leaves the title empty while the
                            // label stays visible.
                            switch (period) {
                                case day:
                                    text = getString(R.string.profile_player_of_day);
                                    break;
                                case week:
                                    text = getString(R.string.profile_player_of_week);
                                    break;
                                case month:
                                    text = getString(R.string.profile_player_of_month);
                                    break;
                            }
                            highLeagueView.setText(MedalHelper.getInstance()
                                    .buildNameWithMedals(text, user.name, user.rating.intValue(), false, getResources()));
                        }
                    } else {
                        highLeagueView.setVisibility(View.VISIBLE);
                        highLeagueView.setText(MedalHelper.getInstance()
                                .buildNameWithMedals(getString(R.string.profile_high_league), user.name, user.rating.intValue(), false, getResources()));
                    }

                    // The placeholder is used only when there is no avatar URL and the user is not
                    // banned. A banned user always goes through getAvatarUrl with the banned flag,
                    // even when the URL is empty.
                    if (TextUtils.isEmpty(user.avatarUrl)
                            && !user.isBanned()) {
                        // Load no avatar picture and set
                        avatarView.setImageResource(R.drawable.aa_web_no_avatar);
                        progressWheel.stopSpinning();
                        progressWheel.setVisibility(View.INVISIBLE);
                    } else {
                        // An earlier load may have hidden the spinner, so it is restarted before
                        // the new image loads; AvatarImageLoader receives the wheel together with
                        // the image view.
                        if (progressWheel.getVisibility() != View.VISIBLE) {
                            progressWheel.setVisibility(View.VISIBLE);
                            progressWheel.spin();
                        }
                        // Load avatar picture and set

                        SessionService service = SessionService.get();
                        String avatarUrl = service.getAvatarUrl(user.name, user.avatarUrl, user.isBanned());
                        // Kept in a field so onPause can cancel it.
                        avatarLoader = new AvatarImageLoader(avatarView, progressWheel);
                        avatarLoader.displayAvatar(avatarUrl, true);
                    }

                    premiumView.setVisibility(user.isPremium() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader arg0) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Watching, avatar loading and the games request all stop while the activity is paused.
        // onResume restarts the loader and observer, and the games request if no games arrived.
        getContentResolver().unregisterContentObserver(contentObserver);
        if (avatarLoader != null) {
            avatarLoader.cancel();
        }
        if (lastGamesRequest != null) {
            lastGamesRequest.cancell();
            lastGamesRequest = null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader and its last result instead of restarting it. The
        // profile refresh uses the same lowercase name as userUri.
        getSupportLoaderManager().initLoader(R.id.loader_user_name_profile, null, this);
        SessionService.get().updateUserProfile(username.toLowerCase());
        getContentResolver().registerContentObserver(userUri, false, contentObserver);
        // The request-null check stops a second request right after onCreate has already started
        // one.
        if (lastGames == null && lastGamesRequest == null) {
            lastGamesRequest = new LastGamesCallback();
            SessionService.get().requestLastGames(username, lastGamesRequest);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved only once loaded, so a restored null list still leads to a request.
        if (lastGames != null) {
            outState.putParcelableArrayList("last games items", lastGames);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Converts the server's HistoryBrief array into GameHistory items from this player's side,
     * using setFromBrief with username. It stores them in lastGames and pushes them to the adapter
     * if the games page exists; if not, initLastGamesList picks them up later.
     */
    private final class LastGamesCallback extends BaseCallback<HistoryBrief[]> {

        @Override
        public void success(Response<HistoryBrief[]> apiResponse) {
            super.success(apiResponse);

            HistoryBrief[] result = apiResponse.body();
            ArrayList<GameHistory> history;
            // A missing body becomes an empty list rather than null, so the activity treats the
            // games as loaded and does not request them again.
            if (result == null) {
                history = new ArrayList<GameHistory>(0);
            } else {
                history = new ArrayList<GameHistory>(result.length);
                for (HistoryBrief brief : result) {
                    GameHistory gameHistory = new GameHistory();
                    gameHistory.setFromBrief(username, brief);
                    history.add(gameHistory);
                }
            }

            lastGames = history;

            if (lastGamesAdapter != null) {
                lastGamesAdapter.setHistory(history);
                lastGamesAdapter.notifyDataSetChanged();
            }

            // Marks the request finished so onPause has nothing to cancel.
            lastGamesRequest = null;
        }

    }

    /**
     * Two pages for small screens, matching the two tab titles: 0 is the profile and 1 is the last
     * games.
     */
    private final class ProfilePagerAdapter extends PagerAdapter {

        Context mContext;

        public ProfilePagerAdapter(Context mContext) {
            this.mContext = mContext.getApplicationContext();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View result = null;

            switch (position) {
                case 0:
                    result = View.inflate(mContext, R.layout.activity_profile_layout_small_display, null);
                    container.addView(result);
                    initProfileViews();
                    break;

                case 1:
                    result = View.inflate(mContext, R.layout.web_game_history_layout, null);
                    container.addView(result);
                    initLastGamesList();
                    break;
            }

            return result;
        }
    }
}
