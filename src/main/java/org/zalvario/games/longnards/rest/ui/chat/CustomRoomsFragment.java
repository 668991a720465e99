/*
 * Shows the list of custom game rooms from the game-room web service and lets the user create a
 * room, join one, or restore a game. While the fragment is resumed and visible, the list is polled
 * as a chain: refreshRunnable enqueues roomsCallback, and that callback's onComplete records
 * lastRefreshTime and posts the next run. scheduleRefresh starts or stops the chain whenever the
 * resume state or visibility changes. Join and create requests share JoinRoomCallback, which is
 * kept in mCallbacks so it can be cancelled, and on success both open RestGameActivity. Dialogs
 * report back through the listener interfaces; they are attached with target request codes 1
 * (create), 2 (password) and 3 (confirm).
 */
package org.zalvario.games.longnards.rest.ui.chat;

import okhttp3.ResponseBody;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.dialogs.AlertDialog2;
import org.zalvario.games.longnards.dialogs.CreateRoomDialog;
import org.zalvario.games.longnards.dialogs.EnterRoomDialog;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callback.BaseCallback;
import org.zalvario.games.longnards.rest.model.GameState;
import org.zalvario.games.longnards.rest.model.WebCustomRoom;
import org.zalvario.games.longnards.rest.ui.BaseRestActivity;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;

public final class CustomRoomsFragment extends Fragment implements
		AlertDialog2.AlertDialogListener, CreateRoomDialog.PasswordListener,
		EnterRoomDialog.PasswordListener {

	private static final String TAG = "CustomRoomsFragment";
	/**
	 * Gap between list requests; scheduleRefresh subtracts the time already elapsed since the last
	 * completed request from it.
	 */
	private static final long REFRESH_INTERVAL_MS = 10000;
	private Handler mHandler;
	private TextView emptyView;
	private RoomListAdapter roomsAdapter;
	private ListView mListView;
	/**
	 * Mirrors the last value given to setUserVisibleHint; it starts false, so no polling chain
	 * runs until a true hint arrives.
	 */
	private boolean isVisibleToUser;
	/**
	 * Time at which the last list request completed, set in RoomListCallback.onComplete; 0 means
	 * none has completed yet.
	 */
	private long lastRefreshTime;
	/**
	 * Replaced on every onResume, and RoomListCallback.onComplete compares itself with this field,
	 * so a request left over from before a pause cannot keep a second chain going.
	 */
	private RoomListCallback roomsCallback;
	/**
	 * Holds only join and create callbacks; the list and restore requests are not added, so
	 * clearCallbacks leaves them running.
	 */
	private List<BaseCallback> mCallbacks = new ArrayList<>();
	/**
	 * Each run sends one list request; the next run is scheduled from onComplete, not here.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			AppLog.d(TAG, "Request custom room list");
			SessionService.get()
					.getGameRoomWebService().getCustomRooms()
					.enqueue(roomsCallback);
		}
	};

	/**
	 * Cancels every tracked request before emptying the list, so a new join or create leaves at
	 * most one such request pending from this fragment.
	 */
	private void clearCallbacks() {
		for (BaseCallback bc : mCallbacks) {
			bc.cancell();
		}
		mCallbacks.clear();
	}

	/**
	 * The service takes the password first and then the username; rooms without a password are
	 * joined with an empty string. The wait dialog shown here is dismissed in
	 * JoinRoomCallback.onComplete.
	 */
	private void joinRoom(String username, String password) {
		((BaseRestActivity) getActivity()).showWaitDialog(getString(R.string.connect));
		clearCallbacks();
		JoinRoomCallback callback = new JoinRoomCallback();
		mCallbacks.add(callback);
		SessionService.get()
				.getGameRoomWebService().joinRoom(password, username)
				.enqueue(callback);
	}

	private void scheduleRefresh() {
		if (isResumed() && isVisibleToUser) {
			// Example: a request that completed 4000 ms ago gives 10000 - 4000 = 6000 ms of delay,
			// while one from 12000 ms ago gives -2000, so the run is posted at once.
			long refreshDelay = REFRESH_INTERVAL_MS
					- (System.currentTimeMillis() - lastRefreshTime);
			if (lastRefreshTime == 0 || refreshDelay <= 0) {
				mHandler.post(refreshRunnable);
			} else {
				mHandler.postDelayed(refreshRunnable, refreshDelay);
			}
		} else if (mHandler != null) {
			// mHandler is null until onCreateView, and setUserVisibleHint can arrive before that,
			// hence the null check.
			mHandler.removeCallbacks(refreshRunnable);
		}
	}

	@Override
	public void onDialogButtonClicked(int id, Bundle b) {
		switch (id) {
			case 3:
				// Reached from the confirmation dialog shown for rooms without a password; the
				// bundle carries the room's user, which was put in by onItemClick.
				joinRoom(b.getString("username"), "");
				break;
		}
	}

	@Override
	public void onPasswordEntered(String password, Bundle b) {
		joinRoom(b.getString("username"), password);
	}

	@Override
	public void onPasswordEntered(String name) {
		((BaseRestActivity) getActivity()).showWaitDialog(getString(R.string.web_rooms_room_creating));
		clearCallbacks();
		JoinRoomCallback callback = new JoinRoomCallback();
		mCallbacks.add(callback);
		SessionService.get()
				.getGameRoomWebService().createRoom(name)
				.enqueue(callback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.web_rooms_fragment_layout, container, false);
		emptyView = (TextView) view
				.findViewById(R.id.web_rooms_view_no_rooms);
		roomsAdapter = new RoomListAdapter(getActivity());
		mListView = (ListView) view.findViewById(R.id.lv_rooms_list);
		mListView.setAdapter(roomsAdapter);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
						// Ignores positions beyond the adapter's rooms, so getRoom is never called
						// out of range.
						if (position < roomsAdapter.getCount()) {
							WebCustomRoom room = roomsAdapter.getRoom(position);
							// Both branches store the room's user under "username", which the
							// listener methods read back from the bundle.
							if (room.pass) {
								Bundle b = new Bundle();
								b.putString("username", room.user);
								EnterRoomDialog dialog = EnterRoomDialog
										.newInstance(b);
								dialog.setTargetFragment(CustomRoomsFragment.this, 2);
								dialog.show(getActivity()
												.getSupportFragmentManager(),
										"EnterPasswordDialog");
							} else {
								Bundle b = new Bundle();
								b.putString("username", room.user);
								AlertDialog2 dialog = AlertDialog2
										.newOkDialog(
												getString(R.string.web_rooms_room_joining),
												getString(
														R.string.web_rooms_room_joining_prompt,
														room.user), b);
								dialog.setTargetFragment(CustomRoomsFragment.this, 3);
								dialog.show(getActivity()
												.getSupportFragmentManager(),
										"StyledAlertDialog");
							}
						}
					}
				});

		view.findViewById(R.id.btroomsCreate).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						CreateRoomDialog dialog = new CreateRoomDialog();
						dialog.setTargetFragment(CustomRoomsFragment.this, 1);
						dialog.show(getActivity()
										.getSupportFragmentManager(),
								"CreateRoomDialog");
					}
				});
		// Created here rather than in onCreate; onResume and scheduleRefresh rely on it existing
		// once the view is built.
		mHandler = new Handler();
		roomsCallback = new RoomListCallback();
		view.findViewById(R.id.btroomsRestore).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This request is not tracked in mCallbacks, so it is neither cancelled on
						// pause nor by a join.
						RestoreCallback callback = new RestoreCallback();
						SessionService.get()
								.getGameService()
								.requestState(-1)
								.enqueue(callback);
					}
				});
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A list request still in flight is not cancelled here. It cannot repost, though, because
		// onComplete checks isResumed and onResume installs a new roomsCallback.
		clearCallbacks();
		mHandler.removeCallbacksAndMessages(null);
		AppLog.d(TAG, "on pause");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests the list at once on resume while hidden; while visible, scheduleRefresh below
		// starts the polling chain.
		roomsCallback = new RoomListCallback();
		if (!isVisibleToUser) {
			mHandler.post(refreshRunnable);
		}
		AppLog.d(TAG, "on resume");
		scheduleRefresh();
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		// Only a real change of value reschedules, so repeated equal hints do not post extra
		// requests.
		if (this.isVisibleToUser != visible) {
			this.isVisibleToUser = visible;
			scheduleRefresh();
		}
	}

	private final class RestoreCallback extends BaseCallback<GameState> {

		@Override
		public void onBadRequestError(ResponseBody retrofitError) {
			super.onBadRequestError(retrofitError);
			if (getActivity() != null) {
				Toast.makeText(getActivity(),
						R.string.web_rating_restore_error, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void success(Response<GameState> listApiResponse) {
			super.success(listApiResponse);
			if (getActivity() != null) {
				// A state of 3 gets the same error toast as a bad request; any other state opens
				// RestGameActivity with request code 100.
				if (listApiResponse.body().state != 3) {
					if (getActivity() != null) {
						Intent i = new Intent(getActivity(),
								RestGameActivity.class);
						getActivity().startActivityForResult(i, 100);
					}
				} else {
					Toast.makeText(getActivity(),
							R.string.web_rating_restore_error,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public final class RoomListCallback extends
			BaseCallback<List<WebCustomRoom>> {

		@Override
		public void onComplete() {
			super.onComplete();
			// Recorded on every completion, before the posting check, so scheduleRefresh can
			// measure the remaining wait even when this callback does not repost.
			lastRefreshTime = System.currentTimeMillis();
			// Without the this == roomsCallback check, a callback from before a pause and the new
			// one would each post runs, doubling the polling rate.
			if (isResumed() && isVisibleToUser && this == roomsCallback) {
				mHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
			}
		}

		@Override
		public void success(Response<List<WebCustomRoom>> listApiResponse) {
			super.success(listApiResponse);
			List<WebCustomRoom> data = listApiResponse.body();
			if (data.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.INVISIBLE);
			} else {
				// Only non-empty lists are sorted, using WebCustomRoom's own ordering; the sorted
				// list is then copied into the adapter.
				Collections.sort(data);
				emptyView.setVisibility(View.INVISIBLE);
				mListView.setVisibility(View.VISIBLE);
			}
			roomsAdapter.setRooms(data);
		}
	}

	public final class JoinRoomCallback extends BaseCallback<ResponseBody> {

		@Override
		public void onBadRequestError(final ResponseBody retrofitError) {
			super.onBadRequestError(retrofitError);
			// the error body is read off the main thread
			new Thread() {
				@Override
				public void run() {
					try {
						final String message = retrofitError.string();
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									int messageId;
									// The error body must equal this exact text to produce the
									// wrong-password message; any other text, including an empty
									// body, gives the generic join error.
									if ("Wrong password!".equals(message)) {
										messageId = R.string.wrongpassword;
									} else {
										messageId = R.string.cant_join_custom_room;
									}
									// Checked again because the fragment may detach between
									// posting the runnable and running it on the UI thread.
									if (getActivity() != null) {
										Toast toast = Toast.makeText(getActivity(),
												messageId, Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								}
							});
						}
					} catch (IOException ignored) {
						ignored.printStackTrace();
					}
				}
			}.start();
		}

		@Override
		public void onComplete() {
			super.onComplete();
			// Dismisses the wait dialog shown by joinRoom or by room creation.
			if (getActivity() != null) {
				((BaseRestActivity) getActivity()).dismissWaitDialog();
			}
		}

		@Override
		public void success(Response<ResponseBody> listApiResponse) {
			super.success(listApiResponse);
			if (getActivity() != null) {
				// The same request code, 100, is used as for a restored game.
				Intent i = new Intent(getActivity(), RestGameActivity.class);
				getActivity().startActivityForResult(i, 100);
			}
		}

	}

	private static final class RoomListAdapter extends BaseAdapter {
		private List<WebCustomRoom> rooms = new ArrayList<>();
		private Context mContext;

		public RoomListAdapter(Context context) {
			mContext = context;
		}

		public void setRooms(List<WebCustomRoom> newRooms) {
			// Replaces the contents and notifies unless both the old and new lists are empty,
			// which avoids a needless redraw. The rooms are copied into the adapter's own list.
			if (!(rooms.size() == 0 && newRooms.size() == 0)) {
				rooms.clear();
				rooms.addAll(newRooms);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return rooms.size();
		}

		@Override
		public Object getItem(int position) {
			return getRoom(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; click handling relies on the position instead.
			return 0;
		}

		@Override
		public View getView(int position, @Nullable View convertView, ViewGroup parent) {
			RoomViewHolder holder;
			// Lookups are done once per inflated row and cached in the tag; recycled rows read the
			// holder back and only rebind the text and checkbox.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.web_rooms_row_layout, null);
				holder = new RoomViewHolder();
				holder.userView = (TextView) convertView
						.findViewById(R.id.web_rooms_list_user);
				holder.ratingView = (TextView) convertView
						.findViewById(R.id.web_rooms_list_rating);
				holder.passwordCheckBox = (CheckBox) convertView
						.findViewById(R.id.web_rooms_list_password);
				convertView.setTag(holder);
			} else {
				holder = (RoomViewHolder) convertView.getTag();
			}
			WebCustomRoom room = rooms.get(position);
			holder.userView.setText(room.user);
			holder.ratingView.setText(String.valueOf(room.rating));
			holder.passwordCheckBox.setChecked(room.pass);
			return convertView;
		}

		public WebCustomRoom getRoom(int position) {
			return rooms.get(position);
		}

		private static final class RoomViewHolder {
			TextView userView;
			TextView ratingView;
			CheckBox passwordCheckBox;
		}
	}

}
