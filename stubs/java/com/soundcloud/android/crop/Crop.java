// Stand-in for com.soundcloud.android.crop.Crop (SoundCloud's android-crop; the tree's calls fit
// no published version). It has no crop screen of its own: it asks the system crop activity
// (com.android.camera.action.CROP), and where no app offers one it reports a cancelled crop to
// the fragment.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

public class Crop {
    private final Intent cropIntent = new Intent("com.android.camera.action.CROP");

    public Crop(Uri source) {
        cropIntent.setDataAndType(source, "image/*");
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public Crop asSquare() {
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        return this;
    }

    public Crop withMaxSize(int width, int height) {
        cropIntent.putExtra("outputX", width);
        cropIntent.putExtra("outputY", height);
        return this;
    }

    public void start(Fragment fragment, int requestCode) {
        try {
            fragment.startActivityForResult(cropIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            fragment.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }
}
