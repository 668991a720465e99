/*
 * Shows one resource image to the left and one to the right of the row's text view. When built
 * from attributes, it uses the same custom row layout as the image chooser preference. Each setter
 * triggers a rebind only when the id changes, and onBindView applies both ids, where 0 means no
 * image.
 */
package org.zalvario.games.longnards.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.zalvario.games.longnards.R;

public class ImagesPreference extends Preference {

	int rightIconRes;
	int leftIconRes;
	
	TextView mTextView;
	
	public ImagesPreference(Context context) {
		super(context);
	}
	
	public ImagesPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ImagesPreference(Context context, AttributeSet attrs, int dstyle) {
		super(context, attrs, dstyle);
		
		setLayoutResource(R.layout.settings_drawable_preference_layout);
	}
	
	public final void setRightIcon(int rsrcId) {
		if (rsrcId != rightIconRes) {
			rightIconRes = rsrcId;
			notifyChanged();
		}
	}
	
	public final void setLeftIcon(int rsrcId) {
		if (rsrcId != leftIconRes) {
			leftIconRes = rsrcId;
			notifyChanged();
		}
	}
	
	
	
	@Override
    protected void onBindView(View view) {
        super.onBindView(view);

        mTextView = (TextView) view.findViewById(R.id.settings_row_text_view);
        if (mTextView != null) {
            // Intrinsic bounds use each drawable's own size. The null check skips the icons when
            // the bound layout has no such text view.
            mTextView.setCompoundDrawablesWithIntrinsicBounds(leftIconRes, 0, rightIconRes, 0);
        }
    }
}
