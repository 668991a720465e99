/*
 * Hosts the activity's game container view inside a FrameLayout of its own. The same container
 * view moves into each new layout the fragment builds. It is fetched from AbstractGameActivity in
 * onActivityCreated; on later view recreations, onCreateView reattaches it directly.
 */
package org.zalvario.games.longnards.rest.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.zalvario.games.longnards.AbstractGameActivity;

public class GameRestFragment extends Fragment {
    public static final String TAG = "GameRestFragment";
    private FrameLayout mGameContainer;
    private FrameLayout mLayout;

    public GameRestFragment() {
        Log.d(TAG, "constructor " + this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate " + this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView " + this);

        mLayout = new FrameLayout(getActivity());
        // On the first creation the container isn't known yet; onActivityCreated attaches it.
        if (mGameContainer != null) {
            constructGameLayout();
        }
        return mLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated " + this);
        super.onActivityCreated(savedInstanceState);
        mGameContainer = ((AbstractGameActivity) getActivity()).getGameContainer();
        constructGameLayout();
    }

    @Override
    public void onDestroyView() {
        // Detaching leaves the container without a parent, so the next layout can add it;
        // Android's addView throws for a child that still has one.
        if (mLayout != null && mGameContainer != null) {
            mLayout.removeView(mGameContainer);
        }
        super.onDestroyView();
    }

    private void constructGameLayout() {
        // onActivityCreated may follow an onCreateView that already added the container, so it is
        // added only when not already a child.
        if (mGameContainer.getParent() != mLayout) {
            mLayout.addView(mGameContainer);
        }
    }
}
