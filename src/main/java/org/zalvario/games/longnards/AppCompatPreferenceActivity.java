/*
 * Sends every content-view call and the needed lifecycle steps of a PreferenceActivity through one
 * lazily created AppCompatDelegate. The delegate sees onCreate before the activity's own onCreate.
 * onPostCreate, onPostResume, onStop and onDestroy call it after the superclass. Every
 * setContentView and addContentView variant goes to the delegate, so the content sits inside its
 * decor rather than the plain window content.
 */
package org.zalvario.games.longnards;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * A PreferenceActivity that hands its content and lifecycle to an AppCompatDelegate, so the
 * preference screens get the AppCompat look. Needs an AppCompat theme.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate so that layouts inflated from then on go through
        // AppCompat's view factory.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The content goes into the delegate's own decor, which carries the AppCompat action bar.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    /**
     * Created on first use, so onCreate and every later call share the same delegate; the null
     * callback means no AppCompatCallback is told about action modes.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
