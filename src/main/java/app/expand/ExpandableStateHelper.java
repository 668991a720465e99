/*
 * Keeps an expanded flag and a component id hint for a view. It writes both into a Bundle on save
 * and reads them back on restore. When the restored state is expanded, it asks a parent
 * CoordinatorLayout to update views that depend on this one.
 */
package app.expand;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ExpandableStateHelper {

    private final View view;

    private boolean expanded = false;

    @IdRes
    private int expandedComponentId = 0;

    public ExpandableStateHelper(final Expandable view) {
        // The cast means the Expandable must also be a View; any other implementer fails here with
        // ClassCastException.
        this.view = (View) view;
    }

    public void onRestoreState(Bundle bundle) {
        // These keys must match those written in onSaveState; if a key is missing, the state falls
        // back to collapsed and id 0.
        expanded = bundle.getBoolean("expanded", false);

        expandedComponentId = bundle.getInt("expandedComponentIdHint", 0);
        if (expanded) {
            final ViewParent parent = view.getParent();
            if (parent instanceof CoordinatorLayout) {
                final CoordinatorLayout parentCoordinatorLayout = (CoordinatorLayout) parent;
                parentCoordinatorLayout.dispatchDependentViewsChanged(view);
            }
        }
    }

    public Bundle onSaveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", expanded);
        bundle.putInt("expandedComponentIdHint", expandedComponentId);
        return bundle;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @IdRes
    public int getExpandedComponentIdHint() {
        return expandedComponentId;
    }

}
