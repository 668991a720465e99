/*
 * A click handler carries a target and one extra object. Type 0 forwards both, with the view, to
 * l4.MYEc9S. Any other type treats them as a ProfileFragment and an AvatarView, closing the view
 * and asking the system for image content.
 */
package app.callbacks;

import app.profile.ProfileFragment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.my.target.e2;
import com.my.target.l4;

import views.AvatarView;

public final class ImagePickClickListener
implements View.OnClickListener {
    public final Object target;
    public final int type;
    public final Object extra;

    public ImagePickClickListener(Object object, Object object2, int n) {
        this.type = n;
        this.target = object;
        this.extra = object2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                l4.MYEc9S((l4)this.target, (e2)this.extra, view);
                break;
            }
            default: {
                Fragment profileFragment = (ProfileFragment)this.target;
                AvatarView avatarView = (AvatarView)this.extra;
                int n = ProfileFragment.DEFAULT_REQUEST;
                avatarView.dismiss();
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                // Request code 2 is what the fragment's onActivityResult receives with the picked
                // image, so that handler must test for the same value.
                profileFragment.startActivityForResult(intent, 2);
            }
        }
    }
}
