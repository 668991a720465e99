/*
 * Keeps a process-wide catalogue of medals and their icon drawables, fed from a REST endpoint and
 * an on-disk icon cache. init builds the service, prepares the cache folder, restores medals saved
 * in preferences and starts decoding cached icons. refreshMedals drives two stages, JSON fetch
 * then icon sync, through jsonState and bitmapState. A finished fetch merges medals, saves them
 * and runs analyseStorage, whose download task may chain into decoding when loadBitmaps asked for
 * it. medalsById is guarded by a read-write lock and drawables by its own monitor. init must run
 * before any other call.
 */
package app.join;

import okhttp3.OkHttpClient;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.converter.gson.GsonConverterFactory;
import org.zalvario.games.longnards.AppLog.AppLogger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.Response;
import app.settings.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.zalvario.games.longnards.rest.model.Medal;
import org.zalvario.games.longnards.rest.services.MedalsService;

public class MedalsLoader {

    private static final String TAG = "MedalsLoader";

    // load states, as named by AppUtils.getLoadStateName
    private static final int STATE_IDLE = 1;
    private static final int STATE_RUNNING = 2;
    /**
     * refreshMedals starts a stage again when its state is IDLE or FAILED.
     */
    private static final int STATE_FAILED = 3;
    private static final int STATE_FINISHED = 4;

    private MedalsService medalsService;

    /**
     * Icon download stage: analyseStorage sets RUNNING, IconDownloadTask sets FINISHED on a pool
     * thread, and refreshMedals resets it to IDLE.
     */
    private int bitmapState;
    /**
     * Folder "Medals" under the external cache dir, created in init; file names inside come from
     * fileNameOf applied to icon URLs.
     */
    private File cacheDir;

    private ReadWriteLock lock = new ReentrantReadWriteLock();


    /**
     * Copies the medals under the read lock so decoding never holds it, then decodes under the
     * drawables monitor each cached icon not yet present. A medal whose file is not on disk gets
     * no drawable until a later run.
     */
    private class BitmapLoadTask implements Runnable {
        private Resources resources;

        BitmapLoadTask(Resources resources) {
            this.resources = resources;
        }

        @Override
        public void run() {
            AppLogger.debug(TAG, "LoadBitmaps started");
            ArrayList<Medal> medals = new ArrayList<>();
            lock.readLock().lock();
            try {
                for (Medal medal : medalsById.values()) {
                    if (medal != null)
                        medals.add(medal);
                }
            } finally {
                lock.readLock().unlock();
            }

            synchronized (drawables) {

                for (Medal medal : medals) {

                    String fileName = app.widget.AppUtils.fileNameOf(medal.getIcon());

                    // drawables is keyed by file name, so medals sharing one icon share one
                    // drawable and repeat runs skip finished work.
                    if (drawables.containsKey(fileName))
                        continue;

                    File file = new File(cacheDir, fileName);

                    if (file.exists()) {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Marks the pixels as 240 dpi; BitmapDrawable then scales its intrinsic
                        // size to the display density, e.g. a 96 px file shows as 192 px on a 480
                        // dpi screen.
                        options.inDensity = 240;

                        Bitmap bitmap = BitmapFactory.decodeFile(file.toString(), options);
                        BitmapDrawable icon = new BitmapDrawable(resources, bitmap);
                        // Bounds are set to the intrinsic size so callers can draw the drawable
                        // without setting bounds themselves.
                        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        drawables.put(fileName, icon);
                    }
                }
            }

            AppLogger.debug(TAG, "LoadBitmaps finished");
        }
    }

    /**
     * Downloads each icon URL into dir under its derived file name, skipping URLs whose name is
     * empty; runs on the shared pool and may chain into decoding when it ends.
     */
    private class IconDownloadTask implements Runnable {
        private List<String> icons;
        private File dir;

        IconDownloadTask(List icons, File dir) {
            this.icons = icons;
            this.dir = dir;
        }

        @Override
        public void run() {
            AppLogger.debug(TAG, "DownloadRunnable started");

            for (String icon : icons) {

                String fileName = app.widget.AppUtils.fileNameOf(icon);
                if (TextUtils.isEmpty(fileName))
                    continue;

                // A failed download is logged and the loop goes on with the remaining icons.
                try {
                    app.widget.AppUtils.downloadFile(icon, new File(dir, fileName).toString());
                } catch (IOException e) {
                    bitmapState = STATE_FAILED;
                    AppLogger.debug(TAG, "DownloadRunnable FAILED");
                    e.printStackTrace();
                }
            }

            AppLogger.debug(TAG, "DownloadRunnable FINISHED");

            bitmapState = STATE_FINISHED;
            // loadBitmaps returns early while this stage runs, so a pending request is served here
            // once the files are on disk.
            if (pendingBitmapLoad)
                AsyncTask.THREAD_POOL_EXECUTOR.execute(bitmapLoader);
        }
    }

    // Deletes cached icons no medal refers to and downloads the missing ones.
    private void analyseStorage() {
        AppLogger.debug(TAG, "analiseStorage");
        HashSet<String> files = new HashSet<>();

        // listFiles returns null when the folder is missing or unreadable; that counts as an empty
        // cache, so every icon is queued.
        final File[] fileArray = cacheDir.listFiles();
        if (fileArray != null) {
            for (File f : fileArray)
                files.add(f.getName());
        }

        ArrayList<String> iconsToLoad = new ArrayList<>();

        lock.readLock().lock();

        try {
            for (Medal medal : medalsById.values()) {
                // Matched files are removed from the set, leaving only orphans; e.g. cache {a.png,
                // b.png} with medals using a.png and c.png deletes b.png and downloads c.png.
                if (!files.remove(app.widget.AppUtils.fileNameOf(medal.getIcon())))
                    iconsToLoad.add(medal.getIcon());
            }

        } finally {
            lock.readLock().unlock();
        }

        // Orphans are deleted after the lock is released, so file I/O never blocks readers of
        // medalsById.
        for (String file : files)
            new File(cacheDir, file).delete();

        // Set before the task starts so refreshMedals and loadBitmaps back off until
        // IconDownloadTask finishes.
        bitmapState = STATE_RUNNING;

        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(new IconDownloadTask(iconsToLoad, cacheDir));

    }


    /**
     * SystemClock.uptimeMillis of the last merged fetch; uptime stops in deep sleep and restarts
     * at boot, so the hour rule counts awake time.
     */
    private long lastJsonLoadTime;

    /**
     * Keyed by medal id and guarded by lock; entries are only added or replaced, so medals missing
     * from a newer response stay.
     */
    private final Map<String, Medal> medalsById = new HashMap<>();


    private Gson gson = new Gson();

    private class MedalsJsonCallback implements Callback<Medal[]> {

        @Override
        public void onFailure(Call<Medal[]> call, Throwable t) {
            AppLogger.debug(TAG, "json loading failed");
            jsonState = STATE_FAILED;
            t.printStackTrace();

            runPendingBitmapLoad(MedalsLoader.this);
        }

        @Override
        public void onResponse(Call<Medal[]> call, Response<Medal[]> response) {
            // Only status 200 counts as success; any other code, including other 2xx, marks the
            // fetch FAILED.
            if (response.code() == 200) {
                AppLogger.debug(TAG, "json loaded ");
                Medal[] medals = response.body();
                onMedalsJsonLoaded(MedalsLoader.this, medals);
            } else {
                AppLogger.debug(TAG, "json loading failed");
                jsonState = STATE_FAILED;

                runPendingBitmapLoad(MedalsLoader.this);
            }
        }
    }

    public void refreshMedals() {

        // Logs both stages, then decides what to start; 60 * 60 * 1000 is one hour, 3,600,000 ms.
        AppLogger.debug(TAG, "check jsonLoading = " + AppUtils.getLoadStateName(jsonState) +
                " bitmapLoading=" + AppUtils.getLoadStateName(bitmapState));

        // Both stages done and the data over an hour old: reset both to IDLE so a full fetch and
        // storage pass can run again.
        if (bitmapState == STATE_FINISHED &&
                jsonState == STATE_FINISHED &&
                SystemClock.uptimeMillis() - lastJsonLoadTime > 60 * 60 * 1000L) {

            bitmapState = STATE_IDLE;
            jsonState = STATE_IDLE;
            AppLogger.debug(TAG, "jsonLoading = " + AppUtils.getLoadStateName(jsonState) +
                    " bitmapLoading=" + AppUtils.getLoadStateName(bitmapState));

        }

        // Each stage chains into the next when it ends, so a second start here would run work
        // twice.
        if (jsonState == STATE_RUNNING || bitmapState == STATE_RUNNING) {
            AppLogger.debug(TAG, "check something in process - quit");
            return;
        }

        // Fetches when never done, failed, or stale; e.g. JSON FINISHED two hours ago but icons
        // IDLE still refetches first.
        if (jsonState == STATE_IDLE || jsonState == STATE_FAILED ||
                SystemClock.uptimeMillis() - lastJsonLoadTime > 60 * 60 * 1000L) {
            AppLogger.debug(TAG, "startLoadJsonMedals");


            jsonState = STATE_RUNNING;
            medalsService.getAllMedals().enqueue(new MedalsJsonCallback());

        } else {
            // Only reached with fresh finished JSON, so the icon sync sees current URLs.
            if (bitmapState == STATE_IDLE || bitmapState == STATE_FAILED) {
                // позови загрузку иконок и так далее
                analyseStorage();
            }
        }

    }

    /**
     * Set to IDLE in init; until then it is 0, which matches no state.
     */
    private int jsonState;


    /**
     * Merges a response: a medal is stored when its id is new or its icon URL changed, otherwise
     * the old object stays even if other fields differ. e.g. stored {1: a}, response [{1, a}, {2,
     * b}] keeps 1, adds 2, and sets update.
     */
    static void onMedalsJsonLoaded(MedalsLoader manager, Medal[] medals) {
        AppLogger.debug(TAG, "onMedalsJsonLoad");

        boolean update = false;

        Medal[] nMedals = null;

        manager.lock.writeLock().lock();
        try {

            for (Medal nMedal : medals) {
                boolean contains = manager.medalsById.containsKey(nMedal.getId());
                if (contains) {
                    Medal oMedal = manager.medalsById.get(nMedal.getId());
                    if (oMedal.getIcon().equals(nMedal.getIcon()))
                        continue;

                    manager.medalsById.put(nMedal.getId(), nMedal);

                } else
                    manager.medalsById.put(nMedal.getId(), nMedal);

                update = true;
            }

            manager.jsonState = STATE_FINISHED;
            manager.lastJsonLoadTime = SystemClock.uptimeMillis();
            // The array is taken under the write lock so the saved JSON matches the merged map.
            nMedals = new Medal[manager.medalsById.size()];
            manager.medalsById.values().toArray(nMedals);

        } finally {
            manager.lock.writeLock().unlock();
        }

        // Saved so init can restore medals on the next start; apply writes to disk asynchronously.
        PreferenceUtils.getInstance().getStatsPrefs().edit().putString("medals json", manager.gson.toJson(nMedals)).apply();


        // When nothing changed the cache is assumed current, so only a pending decode runs.
        if (update)
            manager.analyseStorage();
        else {
            AppLogger.debug(TAG, "everything is up to date");
            if (manager.pendingBitmapLoad)
                AsyncTask.THREAD_POOL_EXECUTOR.execute(manager.bitmapLoader);
        }
    }

    /**
     * Created eagerly at class load; init must still run before use.
     */
    private static MedalsLoader instance = new MedalsLoader();

    public static MedalsLoader getInstance() {
        return instance;
    }


    public void init(Context context) {
        AppLogger.debug(TAG, "init");

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        // Waits 30 s to connect and one minute per read, with OkHttp retrying connection failures.
        clientBuilder.readTimeout(1L, TimeUnit.MINUTES);
        clientBuilder.retryOnConnectionFailure(true);
        OkHttpClient client = clientBuilder.build();

        Gson gsonToClient = new GsonBuilder().setLenient().create();

        Retrofit.Builder restBuilder = new Retrofit.Builder();
        restBuilder.baseUrl(org.zalvario.games.longnards.rest.ServerConfig.url("https://games.example:8443/longnards/"));
        restBuilder.client(client);
        restBuilder.addConverterFactory(GsonConverterFactory.create(gsonToClient));
        Retrofit restClient = restBuilder.build();

        medalsService = restClient.create(MedalsService.class);

        final File dir = context.getExternalCacheDir();

        cacheDir = new File(dir, "Medals");

        if (!cacheDir.exists())
            cacheDir.mkdirs();

        String pref = PreferenceUtils.getInstance().getStatsPrefs().getString("medals json", null);

        // One task instance, created here and reused by every later decode.
        bitmapLoader = new BitmapLoadTask(context.getResources());
        // fromJson of a null string returns null, so a first run without saved medals skips the
        // restore.
        Medal[] medalsArray = gsonToClient.fromJson(pref, Medal[].class);

        if (medalsArray != null) {

            lock.writeLock().lock();

            try {

                for (Medal medal : medalsArray) {

                    medalsById.put(medal.getId(), medal);
                }

            } finally {
                lock.writeLock().unlock();
            }

            Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            // Decodes already cached icons at once so getMedalDrawable can serve them before any
            // network call.
            executor.execute(bitmapLoader);
        }

        // Both stages start IDLE, so the first refreshMedals fetches JSON.
        jsonState = STATE_IDLE;
        bitmapState = STATE_IDLE;
    }

    /**
     * Set by loadBitmaps and never reset in this class, so every later stage end re-runs the
     * decoder, which skips icons it already holds. Volatile because pool threads read it.
     */
    private volatile boolean pendingBitmapLoad = false;
    private BitmapLoadTask bitmapLoader;


    /**
     * Records the request first so a running stage picks it up when it ends; otherwise decodes now
     * from what is on disk.
     */
    public void loadBitmaps() {

        AppLogger.debug(TAG, "loadBitmaps");

        pendingBitmapLoad = true;

        if (jsonState == STATE_RUNNING || bitmapState == STATE_RUNNING) {
            AppLogger.debug(TAG, "loadBitmaps - some process is running");
            return;
        }

        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(bitmapLoader);
    }

    /**
     * Used after a failed fetch so a requested decode still runs from the files already cached.
     */
    static void runPendingBitmapLoad(MedalsLoader manager) {
        if (manager.pendingBitmapLoad)
            AsyncTask.THREAD_POOL_EXECUTOR.execute(manager.bitmapLoader);
    }

    /**
     * Decoded icons keyed by file name; the decoder holds this monitor for its whole loop, so
     * getMedalDrawable waits until it ends.
     */
    private final Map<String, Drawable> drawables = new HashMap<>();

    /**
     * Returns null when the id is unknown or its icon is not decoded yet; it triggers no loading,
     * so callers use refreshMedals or loadBitmaps and ask again.
     */
    public Drawable getMedalDrawable(String id) {
        String fileName;

        lock.readLock().lock();
        try {
            if (!medalsById.containsKey(id))
                return null;

            fileName = app.widget.AppUtils.fileNameOf(medalsById.get(id).getIcon());
        } finally {
            lock.readLock().unlock();
        }

        synchronized (drawables) {
            if (drawables.containsKey(fileName))
                return drawables.get(fileName);
        }

        return null;
    }

}
