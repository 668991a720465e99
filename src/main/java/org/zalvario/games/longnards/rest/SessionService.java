/*
 * Keeps one shared HTTP session to the game server. It builds a single OkHttp client and Retrofit
 * instance and creates the user, game, room and chat service proxies from it. Request methods
 * either hand each call to a callback the caller supplies or enqueue it with a callback of their
 * own. Every outgoing request passes through an interceptor that adds the current session id as a
 * JSESSIONID cookie, so requests carry the id most recently given to setSessionId or restored from
 * preferences. The current user's credentials and the session id live in memory and in
 * SharedPreferences, and server results for history, the top list and profiles are written to the
 * app's content provider. init must run before get returns anything but null.
 */
package org.zalvario.games.longnards.rest;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import nl.qbusict.cupboard.CupboardFactory;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.LongNardsApplication;
import org.zalvario.games.longnards.db.UserProvider;
import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.db.model.TopListUser;
import org.zalvario.games.longnards.inapp.billing.Purchase;
import org.zalvario.games.longnards.rest.callback.BaseCallback;
import org.zalvario.games.longnards.rest.callback.RetryCallback;
import org.zalvario.games.longnards.rest.callback.SessionCookieCallback;
import org.zalvario.games.longnards.rest.model.GameState;
import org.zalvario.games.longnards.rest.model.HistoryBrief;
import org.zalvario.games.longnards.rest.model.StatusResponse;
import org.zalvario.games.longnards.rest.model.UserProfile;
import org.zalvario.games.longnards.rest.model.UserRatingStatistic;
import org.zalvario.games.longnards.rest.services.ChatService;
import org.zalvario.games.longnards.rest.services.GameRoomWebService;
import org.zalvario.games.longnards.rest.services.RestGameService;
import org.zalvario.games.longnards.rest.services.RestUserService;
import org.zalvario.games.longnards.rules.AANative;
import org.zalvario.games.longnards.settings.AppSettings;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionService {
    private static final String TAG = "SessionService";
    /**
     * Key for the persisted session id inside the preferences file named by SHARED_PREF_PROFILE;
     * it is a key, not a file name.
     */
    private static final String SHARED_PREF_SESSION = "Session Id";
    /**
     * Name of the SharedPreferences file that holds the username, password and session id.
     */
    private static final String SHARED_PREF_PROFILE = "SessionService";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";

    /**
     * Empty classes whose type alone is the message. Of the classes declared here, only the
     * connection lost and connection established events are posted in this class, both by
     * setConnectionLost.
     */
    public static class UserConflictEvent {
    }

    public static class ConnectionLostEvent {
    }

    public static class HideSyncButton {
    }

    public static class ShowSyncButton {
    }

    /**
     * Carries the opponent's name, fixed at construction.
     */
    public static class OpponentConnected {
        public final String username;

        public OpponentConnected(String name) {
            username = name;
        }
    }

    public static class SessionTimeOutEvent {
    }

    public static class ConnectionEstablishEvent {
    }

    /**
     * Sent as the JSESSIONID cookie on every request. It starts as the persisted value or null,
     * and string concatenation turns null into the text "null" in the header.
     */
    private String mSessionID;
    /**
     * Last value passed to setConnectionLost; false until the first call.
     */
    private boolean mConnectionLost;

    private Context mContext;
    private Retrofit mRetrofit;
    private String mServerUrl;
    /**
     * Each profile fetched by UpdateProfileCallback is passed to these listeners in registration
     * order. A listener added twice is called twice, and one remove drops only one occurrence.
     */
    private List<OnProfileLoadListener> mProfileListeners;
    /**
     * Credentials and statistics of the active user. It is null until a stored profile, login,
     * registration or updateCurrentUserStatistic supplies one.
     */
    private UserProfile mCurrentUser;
    /**
     * Set by init. get returns null before that, and a second init replaces the instance.
     */
    private static SessionService instance;
    private Handler mHandler;
    private SharedPreferences mPref;
    private GameRoomWebService mGameRoomWebService;
    /**
     * Retrofit proxies that setRestAdapter replaces together. Callers that kept an earlier proxy
     * go on using the earlier Retrofit instance.
     */
    RestUserService userService;
    RestGameService restGameService;
    ChatService chatService;

    public interface OnProfileLoadListener {
        void onProfileLoaded(UserProfile up);
    }

    /**
     * One shared instance of each is posted on every connectivity change, so subscribers receive
     * the same object each time.
     */
    private static final ConnectionLostEvent CONNECTION_LOST_EVENT = new ConnectionLostEvent();
    private static final ConnectionEstablishEvent CONNECTION_ESTABLISH_EVENT = new ConnectionEstablishEvent();

    /**
     * An inner class, so it reads getSessionID when each request is sent. A later setSessionId
     * therefore affects later requests without rebuilding the client.
     */
    public class SessionInterceptor implements Interceptor {


        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // header() replaces any Cookie header the request already had instead of adding a
            // second one.
            Request newRequest = builder.header("Cookie", "JSESSIONID=" + getSessionID()).build();
            return chain.proceed(newRequest);
        }

    }

    /**
     * Package-private; other code goes through init, which stores the result as the singleton.
     */
    SessionService(String serverUrl, Context context) {
        mContext = context;
        mCurrentUser = null;
        mServerUrl = serverUrl;
        // setup request interceptor
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The client built at the end of this chain is thrown away. Only the settings left on the
        // builder matter, and the later build() produces the client that is used. The session
        // interceptor is added before the logging one, so the logger would see the cookie.
        builder.addInterceptor(new SessionInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // The logging interceptor stays in the chain but logs nothing at level NONE.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(logging);

        OkHttpClient client = builder.build();

        // Dates are read and written as year-month-day only, so any time of day is dropped.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

        // setRestAdapter also creates every service proxy, so it has to run before any request
        // method can work.
        setRestAdapter(
                new Retrofit.Builder()
                        .baseUrl(serverUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build());
        // Mode 0 is MODE_PRIVATE. mPref must be set before the profile and session id are loaded
        // from it.
        mPref = context.getSharedPreferences(SHARED_PREF_PROFILE, 0);
        loadProfileFromPreference();
        mSessionID = mPref.getString(SHARED_PREF_SESSION, null);
        mProfileListeners = new ArrayList<>();
        // Bound to the main looper, so postOnUiThread runs its tasks on the UI thread whatever
        // thread calls it.
        mHandler = new Handler(mContext.getMainLooper());
    }


    public static SessionService get() {
        return instance;
    }

    static public void init(String serverUrl, Context context) {
        instance = new SessionService(serverUrl, context);

    }

    public boolean isConnectionLost() {
        return mConnectionLost;
    }

    public GameRoomWebService getGameRoomWebService() {
        return mGameRoomWebService;
    }

    public String getSessionID() {
        return mSessionID;
    }

    /**
     * Takes the credentials from the callback. It replaces the active user only when they differ,
     * and it persists them before the call is made, so preferences hold them even if the login
     * later fails.
     */
    public void requestLogin(SessionCookieCallback userCallback) {
        AppLog.d(TAG, "request login");
        String userName = userCallback.getUsername();
        String password = userCallback.getToken();
        String dumpStored = "1";
        // When no advertising id is known, the first entry of LongNardsApplication.resourceStrings
        // is sent in its place.
        String advertisingID = TextUtils.isEmpty(LongNardsApplication.advertisingId)
                ? LongNardsApplication.resourceStrings[0]
                : LongNardsApplication.advertisingId;
        String androidPlatform = "Android";
        String androidVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String androidLanguage = Locale.getDefault().getLanguage();
        String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Example: the stored user is player1 with password x. A call for player1 and x keeps the
        // existing profile and its cached statistics, while password y replaces it with a bare
        // profile. TextUtils.equals also copes with a null password.
        if (mCurrentUser == null || mCurrentUser.username == null ||
                !mCurrentUser.username.equals(userName) || !TextUtils.equals(mCurrentUser.password, password)) {
            setActiveUser(userName, password);
        }
        saveProfileToPreferences();

        // The arguments are positional and must match the parameter order of
        // RestUserService.login. The flag before the purchase JSON is "1" only when both
        // isDumpStored and isVipVisible are true.
        userCallback.doCall(userService.login(userName,
                password,
                dumpStored,
                androidPlatform,
                advertisingID,
                androidId,
                androidVersion,
                androidLanguage,
                AppUtils.getGoogleAccountName(mContext),
                AppUtils.getMacAddress("wlan0"),
                AppUtils.getMacAddress("eth0"),
                getBuildString(),
                LongNardsApplication.VERSION,
                AppSettings.getInstance().isDumpStored() && AppSettings.getInstance().isVipVisible() ? "1" : "0",
                getPurchaseJson()));
    }

    /**
     * Returns an empty string unless isDumpStored is true and a subscription exists. Otherwise it
     * returns a JSON object with the subscription's sku and token.
     */
    private String getPurchaseJson() {
        String res = "";
        if (AppSettings.getInstance().isDumpStored() && AppSettings.getInstance().getSubscription() != null) {
            JSONObject jHashMap = new JSONObject();
            Purchase purchase = AppSettings.getInstance().getSubscription();
            try {
                jHashMap.put("sku", purchase.getSku());
                jHashMap.put("token", purchase.getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            res = jHashMap.toString();
        }
        return res;
    }

    /**
     * Builds a new profile with only a name and password, so any rating or statistics from the
     * previous profile are dropped.
     */
    private void setActiveUser(String userName, String password) {
        UserProfile up = new UserProfile();
        up.username = userName;
        up.password = password;
        mCurrentUser = up;
    }

    /**
     * The fetch is retried through RetryCallback. The result goes to listeners and the provider,
     * not back to the caller.
     */
    public void updateUserProfile(final String userName) {
        (new UpdateProfileCallback(userName)).start();

    }

    /**
     * Gives the raw array to the caller and stores nothing. requestLastGamesUpdate instead writes
     * the result to the provider.
     */
    public void requestLastGames(String userName, BaseCallback<HistoryBrief[]> listener) {
        listener.doCall(userService.getLastGames(userName));
    }

    public void requestLastGamesUpdate(String userName) {
        userService.getLastGames(userName).enqueue(new GameHistoryCallback(userName));
    }

    public void startFindRatingGame(BaseCallback<StatusResponse> listener) {
        listener.doCall(restGameService.startFindRatingGame());
    }

    public void cancelFindRatingGame() {
        (new RetryCallback<ResponseBody>() {
            @Override
            public void run() {
                restGameService.cancelFindRatingGame().enqueue(this);
            }
        }).start();

    }

    public void requestGameState(int tourID, BaseCallback<GameState> listener) {
        listener.doCall(restGameService.requestState(tourID));
    }

    public void requestTip(BaseCallback<ResponseBody> listener) {
        listener.doCall(userService.getTip());
    }

    /**
     * Sets the active user but, unlike requestLogin, does not save it to preferences. A restart
     * before a later save brings back the old stored user.
     */
    public void requestRegistration(SessionCookieCallback userCallback) {
        String userName = userCallback.getUsername();
        String password = userCallback.getToken();
        setActiveUser(userName, password);
        String advertisingID = TextUtils.isEmpty(LongNardsApplication.advertisingId)
                ? LongNardsApplication.resourceStrings[0]
                : LongNardsApplication.advertisingId;
        String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        userCallback.doCall(userService.registration(userName,
                password, advertisingID, androidId,
                AppUtils.getGoogleAccountName(mContext),
                AppUtils.getMacAddress("wlan0"), getBuildString(),
                Locale.getDefault().getLanguage()));
    }

    public void requestExit(String tourID) {
        AppLog.d(TAG, "request exit game room");
        // Sent without waiting for the result; the anonymous BaseCallback adds no handling of its
        // own.
        restGameService.requestExit(tourID)
                .enqueue(new BaseCallback<ResponseBody>() {
                });
    }

    /** Records a subscription event (type, purchase memo) for the current user on the server (innapp/log). */
    public void logInnApp(String type, String memo) {
        // Creates a new proxy on each call instead of keeping one with the others. The username is
        // null when no user is active.
        mRetrofit.create(org.zalvario.games.longnards.rest.services.InAppLogService.class)
                .inAppLog(type, getCurrentUsername(), memo)
                .enqueue(new BaseCallback<ResponseBody>() {
                });
    }

    /**
     * Does nothing when no user is active. apply() writes in the background and returns at once.
     */
    public void saveProfileToPreferences() {
        if (mCurrentUser != null) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putString(PREF_USERNAME, mCurrentUser.username);
            editor.putString(PREF_PASSWORD, mCurrentUser.password);
            editor.apply();
        }
    }

    /**
     * Runs only when a username was stored; a missing password comes back as an empty string.
     */
    public void loadProfileFromPreference() {
        if (mPref.contains(PREF_USERNAME)) {
            mCurrentUser = new UserProfile();
            mCurrentUser.username = mPref.getString(PREF_USERNAME, "");
            mCurrentUser.password = mPref.getString(PREF_PASSWORD, "");
        }
    }

    public void requestTopListUpdate() {
        // The response goes to mTopListCallback, which writes the rows to the provider.
        userService.getTopList(1).enqueue(mTopListCallback);
    }

    /**
     * Stamps every history row with the username it was requested for, so the provider can hold
     * rows for several users.
     */
    public class GameHistoryCallback extends BaseCallback<HistoryBrief[]> {
        String userName;

        public GameHistoryCallback(String userName) {
            this.userName = userName;
        }

        @Override
        public void success(Response<HistoryBrief[]> apiResponse) {
            long start = System.currentTimeMillis();
            HistoryBrief[] arr = apiResponse.body();
            // A null or empty body returns before bulkInsert, so the provider's existing rows are
            // left as they are.
            if (arr == null || arr.length == 0) {
                return;
            }
            ContentValues[] values = new ContentValues[arr.length];
            // One GameHistory is refilled for each element and converted right away, so each
            // ContentValues entry is produced before the next refill.
            GameHistory gameHistory = new GameHistory();
            for (int i = 0; i < arr.length; i++) {
                gameHistory.setFromBrief(userName, arr[i]);
                values[i] = CupboardFactory.cupboard().withEntity(GameHistory.class).toContentValues(gameHistory);
            }
            mContext.getContentResolver().bulkInsert(UserProvider.LAST_GAMES_URI, values);
            // Logs the time taken by conversion and insert together, in milliseconds.
            AppLog.d("BaseCallback", "bulkInsert duration : " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Unlike the history callback, an empty array still reaches bulkInsert, with zero rows.
     */
    private BaseCallback<TopListUser[]> mTopListCallback = new BaseCallback<TopListUser[]>() {
        @Override
        public void success(Response<TopListUser[]> apiResponse) {
            TopListUser[] arr = apiResponse.body();
            if (arr == null) {
                return;
            }
            ContentValues[] values = new ContentValues[arr.length];
            for (int i = 0; i < arr.length; i++) {
                values[i] = CupboardFactory.cupboard().withEntity(TopListUser.class).toContentValues(arr[i]);
            }
            mContext.getContentResolver().bulkInsert(UserProvider.TOPLIST_URI, values);
        }
    };

    /**
     * Builds the avatar address from a configured base. Example: id "12345", ava "Pic.png", vip
     * false gives base + "12/12345/pic.png". The whole string is lowercased, base included. A
     * one-character id such as "7" gives "7/7/…". vip true gives a fixed file name under the base.
     */
    public static String getAvatarUrl(String id, String ava, boolean vip) {
        StringBuilder sb = new StringBuilder();
        sb.append(ServerConfig.resource("http://avatars.example/avas/"));
        if (vip) {
            sb.append("banned.png");
        } else {
            String top = "";
            if (id.length() == 1) {
                top = id;
            } else {
                top = id.substring(0, 2);
            }
            sb.append(top).append('/').append(id).append('/').append(ava);
        }
        return sb.toString().toLowerCase();
    }

    /**
     * Retries through RetryCallback. On success it updates the active user, notifies listeners and
     * stores the profile, in that order.
     */
    public class UpdateProfileCallback extends RetryCallback<UserProfile> {
        private String mUsername;

        public UpdateProfileCallback(String userName) {
            mUsername = userName;
        }

        @Override
        public void run() {
            userService.getUserProfile(mUsername).enqueue(this);
        }

        @Override
        public void success(Response<UserProfile> apiResponse) {
            UserProfile up = apiResponse.body();
            // Only the rating statistics are copied into the active user, and only when the names
            // match exactly, including case.
            if (mCurrentUser != null && mCurrentUser.username != null && mCurrentUser.username.equals(up.username)) {
                mCurrentUser.ratingStatistic = up.ratingStatistic;
            }
            for (OnProfileLoadListener l : mProfileListeners) {
                l.onProfileLoaded(up);
            }
            storeUser(up);
        }

    }

    /**
     * Works as an upsert keyed by the lowercased username in the URI. It updates the row first and
     * inserts only when no row changed. synchronized keeps two stores in this instance from both
     * finding no row and both inserting.
     */
    private synchronized void storeUser(UserProfile up) {
        StoredUser user = new StoredUser(up);
        ContentValues cv = CupboardFactory.cupboard().withEntity(StoredUser.class).toContentValues(user);
        // Example: username "Player1" targets USER_URI/player1.
        Uri uri = Uri.withAppendedPath(UserProvider.USER_URI, up.username.toLowerCase());
        int rc = mContext.getContentResolver().update(uri, cv, null, null);
        if (rc <= 0) {
            mContext.getContentResolver().insert(uri, cv);
        }
    }

    public UserProfile getCurrentUser() {
        return mCurrentUser;
    }

    public String getCurrentUsername() {
        // Null when no user is active.
        return mCurrentUser == null ? null : mCurrentUser.username;
    }

    public void requestDice(BaseCallback<Integer> listener) {
        listener.doCall(restGameService.requestDice());
    }

    /**
     * Persists the id before changing it in memory. The interceptor sends the new value from the
     * next request onward.
     */
    public void setSessionId(String sessionID) {
        mPref.edit().putString(SHARED_PREF_SESSION, sessionID).apply();
        mSessionID = sessionID;
    }

    public void requestWinType(BaseCallback<String> listener) {
        listener.doCall(restGameService.requestWinType());
    }

    public void registerOnProfileListener(OnProfileLoadListener listener) {
        mProfileListeners.add(listener);
    }

    public void unregisterOnProfileListener(OnProfileLoadListener listener) {
        mProfileListeners.remove(listener);
    }


    public void requestDices(BaseCallback<int[]> listener) {
        listener.doCall(restGameService.requestDices());
    }

    /**
     * Serialises the move as a JSON-style array. Example: {3, 5} becomes "[3,5]" after the
     * trailing comma is deleted, and an empty move becomes "[]".
     */
    public void sendMove(int[] move, BaseCallback<ResponseBody> listener, int roomID, String key) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (move.length > 0) {
            for (int i : move) {
                sb.append(i).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("]");
        restGameService.sendMove(sb.toString(), roomID, key).enqueue(listener);
    }

    /**
     * Posts an event on every call, even when the value is unchanged, so repeated calls notify
     * subscribers again.
     */
    public void setConnectionLost(boolean value) {
        if (value != mConnectionLost) {
            mConnectionLost = value;
        }
        if (mConnectionLost) {
            AppLog.d(TAG, "Connection Lost");
            EventBus.getDefault().post(CONNECTION_LOST_EVENT);
        } else {
            AppLog.d(TAG, "Connection Established");
            EventBus.getDefault().post(CONNECTION_ESTABLISH_EVENT);
        }

    }

    public void postOnUiThread(Runnable r) {
        mHandler.post(r);
    }

    /**
     * With no active user, creates one that has a name but no password. It then overwrites the
     * rating and all six counters with the stored values.
     */
    public void updateCurrentUserStatistic(StoredUser su) {
        if (mCurrentUser == null) {
            mCurrentUser = new UserProfile();
            mCurrentUser.username = su.name;
        }
        if (mCurrentUser.ratingStatistic == null) {
            mCurrentUser.ratingStatistic = new UserRatingStatistic();
        }
        mCurrentUser.rating = su.rating;
        mCurrentUser.ratingStatistic.wins = su.wins;
        mCurrentUser.ratingStatistic.winsHomeMars = su.winsHomeMars;
        mCurrentUser.ratingStatistic.winsKoks = su.winsKoks;
        mCurrentUser.ratingStatistic.winsMars = su.winsMars;
        mCurrentUser.ratingStatistic.leaves = su.leaves;
        mCurrentUser.ratingStatistic.loses = su.loses;
    }

    /**
     * Collects device build fields and a few app flags into one JSON string, sent with both login
     * and registration.
     */
    public String getBuildString() {
        JSONObject sb = new JSONObject();
        try {
            sb.put("BOARD", android.os.Build.BOARD);
            sb.put("BOOTLOADER", android.os.Build.BOOTLOADER);
            sb.put("BRAND", android.os.Build.BRAND);
            sb.put("DEVICE", android.os.Build.DEVICE);
            sb.put("DISPLAY", android.os.Build.DISPLAY);
            sb.put("FINGERPRINT", android.os.Build.FINGERPRINT);
            sb.put("HARDWARE", android.os.Build.HARDWARE);
            sb.put("HOST", android.os.Build.HOST);
            sb.put("HARDWARE", android.os.Build.HARDWARE);
            sb.put("ID", android.os.Build.ID);
            sb.put("MANUFACTURER", android.os.Build.MANUFACTURER);
            sb.put("DUMP", AANative.enB2zM());
            sb.put("IS_DUMP", AppSettings.getInstance().isDumpStored());
            sb.put("MODEL", android.os.Build.MODEL);
            sb.put("PRODUCT", android.os.Build.PRODUCT);
            sb.put("SERIAL", android.os.Build.SERIAL);
            sb.put("SDK", android.os.Build.VERSION.SDK_INT);
            sb.put("TAGS", android.os.Build.TAGS);
            sb.put("TYPE", android.os.Build.TYPE);
            sb.put("USER", android.os.Build.USER);
            // The Bluetooth address is added only on devices that have an adapter.
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
            if (bta != null) {
                sb.put("BT_MAC", bta.getAddress());
            }
            TelephonyManager manager =
                    (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // On API 23 and above the device id is read only if the permission checked here has
            // been granted. Otherwise, or without a telephony manager, "NaN" is sent.
            if (manager != null && (android.os.Build.VERSION.SDK_INT < 23 ||
                    ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED)) {
                sb.put("EMEI", manager.getDeviceId());
            } else {
                sb.put("EMEI", "NaN");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Recreates all four service proxies from the given Retrofit instance, so later calls through
     * the getters and request methods use it.
     */
    public void setRestAdapter(Retrofit restAdapter) {
        mRetrofit = restAdapter;
        userService = mRetrofit.create(RestUserService.class);
        mGameRoomWebService = mRetrofit.create(GameRoomWebService.class);
        restGameService = mRetrofit.create(RestGameService.class);
        chatService = mRetrofit.create(ChatService.class);
    }

    public RestUserService getUserService() {
        return userService;
    }


    public RestGameService getGameService() {
        return restGameService;
    }

    public ChatService getChatService() {
        return chatService;
    }

}
