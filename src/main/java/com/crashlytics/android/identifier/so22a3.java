/*
 * Manages timestamp-named subdirectories under a "native" directory inside the context's files
 * directory. TfniTm lists the existing subdirectories, newest name first, and Xzu6vL creates a new
 * one named after the current time in milliseconds. Both methods find the parent directory through
 * sAtnuH, so listing and creating always use the same location. When the parent directory is
 * missing, listing returns an empty set and creating makes the parent first.
 */
package com.crashlytics.android.identifier;

import io.jCpVQZ.jCpVQZ.jCpVQZ.jCpVQZ.TC0NzS.R5faVi;
import io.jCpVQZ.jCpVQZ.jCpVQZ.jCpVQZ.lfd759.tIG9rX;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeSet;

final class so22a3 implements XB4qEW {

  /**
   * Keeps only directories, so plain files under the parent directory never appear in the listing.
   */
  private static final FileFilter inHjEo = new FileFilter() {
    @Override
    public boolean accept(File file) {
      return file.isDirectory();
    }
  };
  /**
   * Supplies getFilesDir, which anchors every path this class builds.
   */
  private final tIG9rX SsRVMR;

  public so22a3(tIG9rX context) {
    this.SsRVMR = context;
  }

  private File sAtnuH() {
    return new File(SsRVMR.getFilesDir(), "native");
  }

  @Override
  public TreeSet<File> TfniTm() {
    final File nativeDir = sAtnuH();
    // A missing parent directory gives an empty result here; this method never creates it.
    if (!nativeDir.isDirectory()) {
      return new TreeSet<File>();
    }

    final File[] sessionDirs = nativeDir.listFiles(inHjEo);
    // newest (highest name) first
    final TreeSet<File> descending = new TreeSet<File>(new Comparator<File>() {
      @Override
      public int compare(File file, File file2) {
        return file2.getName().compareTo(file.getName());
      }
    });
    descending.addAll(Arrays.asList(sessionDirs));
    return descending;
  }

  @Override
  public File Xzu6vL() {
    final File nativeDir = sAtnuH();
    if (!nativeDir.isDirectory()) {
      // If the parent cannot be created, the method returns null instead of a directory.
      final boolean makeDir = nativeDir.mkdir();
      if (!makeDir) {
        return null;
      }
    }
    new R5faVi();
    // The directory name is the epoch time in milliseconds, for example "1700000000000". Two calls
    // in the same millisecond pick the same name, so the second mkdir fails and returns null.
    final File sessionDir = new File(nativeDir, Long.toString(System.currentTimeMillis()));
    final boolean makeDir = sessionDir.mkdir();
    if (!makeDir) {
      return null;
    }
    return sessionDir;
  }
}
