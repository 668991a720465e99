/*
 * Hands source, target and callback straight to FileTask, adding nothing else.
 */
package app.filecopy;

import java.io.File;

import callback.Callback;

public class FileCopyTask extends FileTask {

    public FileCopyTask(File source, File target, Callback callback) {
        super(source, target, callback);
    }

}
