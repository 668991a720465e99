/*
 * Adapter that shows chat users as single-line text views, reusing a recycled view when one is
 * passed in. The row colour depends on status: banned users get a fixed colour, animators get
 * their own colour string if it parses, and everyone else gets the common colour. The row text is
 * the login decorated with medals by MedalHelper.
 */
package org.zalvario.games.longnards.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.badge.MedalHelper;
import org.zalvario.games.longnards.rest.model.chat.ChatUserInfoShort;

public final class UserListAdapter extends BaseAdapter {
	private List<ChatUserInfoShort> users = new ArrayList<ChatUserInfoShort>();
	private Context mContext;
	private Resources mResources;

	public UserListAdapter(Context context) {
		mContext = context;
		mResources = mContext.getResources();
	}

	/**
	 * The list is kept by reference; the adapter does not notify itself, so the caller must call
	 * notifyDataSetChanged after replacing or changing it.
	 */
	public void setUsers(List<ChatUserInfoShort> users) {
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public List<ChatUserInfoShort> getItems() {
		return users;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			textView = new TextView(mContext);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources
					.getDimensionPixelSize(R.dimen.global_chat_user_list_text_size));
			textView.setPadding(10, 0, 0, 0);
			textView.setLines(0);
			textView.setSingleLine(true);
		} else {
			textView = (TextView) convertView;
		}

		ChatUserInfoShort user = users.get(position);
		// The banned check comes first, so a banned animator shows the banned colour.
		if (user.isBanned()) {
			textView.setTextColor(mResources
					.getColor(R.color.chat_banned_user_color));
		} else if (user.isAnimator()) {
			// An animator colour that fails to parse falls back to the common colour, so the row
			// still renders.
			try {
				textView.setTextColor(Color.parseColor(user.getColor()));
			} catch (IllegalArgumentException e) {
				textView.setTextColor(mResources
						.getColor(R.color.chat_user_list_common_user_color));
			}
		} else {
			textView.setTextColor(mResources
					.getColor(R.color.chat_user_list_common_user_color));
		}

		textView.setText(MedalHelper.getInstance().buildNameWithMedals(
				user.getLogin(), user.getLogin(),
				user.getRating(), user.isPremium(), mResources));

		return textView;
	}

}
