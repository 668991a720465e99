/*
 * Click listener that ignores every click; onClick is empty.
 */
package se.emilsjolander.stickylistheaders;

import android.view.View;

class RqyxrR implements View.OnClickListener {
	@Override
	public void onClick(View view) {
	}
}
