package com.yahoo.yadsdk.events;

import android.content.Context;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.YAdLog;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * This class implements the functionalities required to handle the saving and extracting of events to and from a file.
 */
public class YEventDataFileAccessLayer implements YEventDataAccessLayer {

    // Lazy loaded singleton. This is not a pure singleton.
    private static YEventDataFileAccessLayer instance = null;

    // Name of the file in which events are stored on the disk
    private final String fileName = "YEventsData.dat";

    // Flag to mark if the data is being extracted. This ensures that data doesn't gets cleared while in extraction.
    private volatile boolean extracting = false;

    // private variable for holding the context for this object
    private Context context = null;

    /**
     * Default constructor. Explicitly defined as a protected constructor for making it a singleton
     * 
     */
    protected YEventDataFileAccessLayer() {

    }

    /**
     * Lazy-loaded singleton instance accessor method.
     * 
     * It is synchronized at class level as multiple threads can try to access this and this method needs to be thread
     * safe.
     * 
     * @return instance of the YEventsDataFileAccessLayer
     */
    public static YEventDataFileAccessLayer getInstance() {

        // The class lock makes check-and-create atomic, so concurrent first callers all get the
        // same object. The constructor is protected, so subclasses can still create further
        // instances.
        synchronized (YEventDataFileAccessLayer.class) {
            if (instance == null) {
                YAdLog.i("yadsdk_log", "YEventDataFileAccessLayer: "
                        + "No instance of YEventsDataFileAccessLayer is available...Let's create one...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                instance = new YEventDataFileAccessLayer();
                YAdLog.i("yadsdk_log", "YEventDataFileAccessLayer: "
                        + "YEventsDataFileAccessLayer has been created & initialized...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }

        return instance;
    }

    @Override
    public synchronized void appendData(Context con, ArrayList<YEventData> consolidatibleEvents,
                                        ArrayList<YEventData> nonConsolidatibleEvents) {

        if (checkAndSetContext(con)) {
            FileOutputStream fos = null;
            ObjectOutputStream os = null;
            try {
                if ((consolidatibleEvents != null && consolidatibleEvents.size() != 0)
                        || (nonConsolidatibleEvents != null && nonConsolidatibleEvents.size() != 0)) {
                    // MODE_PRIVATE truncates the file rather than appending, so each call replaces
                    // whatever an earlier call saved that has not yet been extracted.
                    fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    // The stream header is written only once, here. extractAndLoadEvents reads
                    // until EOF, so it relies on a single header followed by the objects.
                    os = new ObjectOutputStream(fos);

                    if (consolidatibleEvents != null && consolidatibleEvents.size() > 0) {
                        for (YEventData event : consolidatibleEvents) {
                            YAdLog.v("yadsdk_log",
                                    "YEventDataFileAccessLayer: Dumping serialized consolidatible event data: "
                                            + event.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                            // Each event must be Serializable or writeObject throws. The catch
                            // below then keeps the events written so far, leaving a partial file.
                            os.writeObject(event);
                        }
                    }

                    if (nonConsolidatibleEvents != null && nonConsolidatibleEvents.size() > 0) {
                        for (YEventData event : nonConsolidatibleEvents) {
                            YAdLog.v("yadsdk_log",
                                    "YEventDataFileAccessLayer: Dumping serialized non-consolidatible event data: "
                                            + event.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                            os.writeObject(event);
                        }
                    }
                } else {
                    YAdLog.v("yadsdk_log",
                            "YEventDataFileAccessLayer: No events to save. Skipping the file creation!",
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            } catch (Exception e) {
                YAdLog.w("yadsdk_log",
                        "YEventDataFileAccessLayer: Some unknown error while dumping the data. Exiting Gracefully...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            } finally {
                try {
                    // The object stream is closed first so its buffered data is flushed into fos
                    // before fos itself is closed.
                    if (os != null) {
                        os.close();
                    }

                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    YAdLog.w("yadsdk_log",
                            "YEventDataFileAccessLayer: An IO error occurred while closing the file stream. Exiting Gracefully...",
                            Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                }
            }
        }
    }

    @Override
    public synchronized void extractData(Context context, final YEventManager.EventLoadedCallback callback) {

        if (checkAndSetContext(context)) {
            // Reading happens off the caller's thread. The thread takes the object lock while it
            // reads, so appendData cannot overwrite the file while it is being read.
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {

                    ArrayList<YEventData> events;
                    synchronized (YEventDataFileAccessLayer.this) {
                        events = extractAndLoadEvents();
                    }
                    // The callback runs on the extraction thread and receives null when the file
                    // is missing or unreadable.
                    callback.onEventLoaded(events);
                }
            }, "EventExtractionThread");

            t.start();
        }
    }

    @Override
    public void clearData(Context context) {

        if (checkAndSetContext(context)) {
            // No lock is taken here, so this check can race with an extraction that is just
            // starting. The volatile flag only makes its latest write visible.
            if (extracting) {
                // Data is being extracted.
            } else {
                deleteEventsFile();
            }
        }
    }

    /**
     * Extracts the events from the file, deletes the file and returns the events
     */
    protected ArrayList<YEventData> extractAndLoadEvents() {

        // Data is being extracted
        extracting = true;
        FileInputStream fin = null;
        ObjectInputStream ois = null;
        ArrayList<YEventData> events = null;

        try {
            // This uses the context saved by checkAndSetContext, which a later call with a
            // different context may have replaced.
            fin = context.openFileInput(fileName);
            ois = new ObjectInputStream(fin);

            YAdLog.v("yadsdk_log", "YEventDataFileAccessLayer: "
                    + "Started Extracting the data...", Constants.LogSensitivity.YAHOO_SENSITIVE);

            events = new ArrayList<YEventData>();

            YEventData event = null;
            // ObjectInputStream never signals the end by returning null. Reading past the last
            // object throws EOFException, so this loop ends only through the catch below. A null
            // that was written explicitly would also stop it early.
            while ((event = (YEventData) ois.readObject()) != null) {
                events.add(event);
            }

        } catch (FileNotFoundException f) {
            YAdLog.i("yadsdk_log", "YEventDataFileAccessLayer: "
                    + "File YEventsData.dat does not exist!", Constants.LogSensitivity.YAHOO_SENSITIVE, f);
            extracting = false;
            // A missing file leaves nothing to delete and yields null rather than an empty list.
            return null;
        } catch (EOFException f) {
            // End of the stream reached: all events have been read
            deleteEventsFile();
            extracting = false;
            YAdLog.v("yadsdk_log", "YEventDataFileAccessLayer: Loaded and returning the data",
                    Constants.LogSensitivity.YAHOO_SENSITIVE, f);
            return events;
        } catch (Exception e) {
            YAdLog.i("yadsdk_log", "YEventDataFileAccessLayer: "
                    + "File YEventsData.dat can't be read because of some error!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            extracting = false;
            // A corrupt or incompatible file, such as one from a changed class, is deleted so
            // later extractions do not fail on it again.
            deleteEventsFile();
            return null;
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                YAdLog.w("yadsdk_log",
                        "YEventDataFileAccessLayer: An IO error occurred while closing the file stream. Exiting Gracefully...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                // IO exception occurred while trying to close the streams
            }
        }

        // This is reached only if the loop ends without an exception, which requires a null object
        // in the stream.
        deleteEventsFile();
        extracting = false;
        YAdLog.v("yadsdk_log", "YEventDataFileAccessLayer: Loaded and returning the data",
                Constants.LogSensitivity.YAHOO_SENSITIVE);
        return events;
    }

    /**
     * Deletes the File created for holding the events.
     */
    protected void deleteEventsFile() {

        try {
            File file = context.getFileStreamPath(fileName);
            // A file that is already absent is only logged, so repeated clears are harmless.
            if (file != null && file.exists()) {
                if (context.deleteFile(fileName)) {
                    YAdLog.v("yadsdk_log",
                            "YEventDataFileAccessLayer: Successfully read and deleted event data file "
                                    + fileName, Constants.LogSensitivity.YAHOO_SENSITIVE);
                } else {
                    YAdLog.w("yadsdk_log", "YEventDataFileAccessLayer: Error in deleting the events file "
                            + fileName, Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            } else {
                YAdLog.v("yadsdk_log",
                        "YEventDataFileAccessLayer: The events file does not exist. Not deleting...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        } catch (Exception e) {
            YAdLog.w("yadsdk_log", "YEventDataFileAccessLayer: Exception while deleting the events file "
                    + fileName, Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }

    /**
     * Checks if the passed context is valid and the sets it to the class variable if not already set
     */
    protected boolean checkAndSetContext(Context context) {

        boolean contextSet = true;
        if (context == null) {
            YAdLog.e("yadsdk_log", "YEventDataFileAccessLayer: "
                    + "The passed context is null. Can't proceed with dumping events to a file!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            contextSet = false;
        }

        else if (this.context == null || this.context != context) {
            this.context = context;
        }
        return contextSet;
    }

}
