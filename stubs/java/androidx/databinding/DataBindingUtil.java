// Stand-in for androidx.databinding.DataBindingUtil (data-binding runtime, Google Maven only):
// sets a bound layout as an activity's content and returns the binding made for it.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();
    private static DataBindingComponent sDefaultComponent = null;

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Only the last child is bound; the real DataBindingUtil binds every root the layout
        // added.
        View root = contentView.getChildAt(contentView.getChildCount() - 1);
        return (T) sMapper.getDataBinder(sDefaultComponent, root, layoutId);
    }
}
