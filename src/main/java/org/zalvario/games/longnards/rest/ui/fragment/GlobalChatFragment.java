/*
 * Runs the global game chat. While the fragment is resumed, it polls the chat service for new
 * global and private messages every few seconds and for the online user list on a longer period.
 * It also sends global or private messages, inserts smiles, and lets the user address, ignore or
 * inspect other users. ReceiveMessageCallback drops messages it has already seen and queues the
 * rest in mNewMessages. The queue is handed to GlobalChatAdapter only while isBlocked is false, so
 * a finger on the list or an open action popup holds updates back. Polls and retries go through
 * mCallbackHandler, which onPause clears. A successful send posts ChatInvalidateMessage, and
 * onEvent turns that into an immediate poll.
 */
package org.zalvario.games.longnards.rest.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.SettingsActivity;
import org.zalvario.games.longnards.chat.ChatInvalidateMessage;
import org.zalvario.games.longnards.chat.ChatUserAdapter;
import org.zalvario.games.longnards.chat.EmoticonWatcher;
import org.zalvario.games.longnards.chat.IgnoreList;
import org.zalvario.games.longnards.chat.Smile;
import org.zalvario.games.longnards.chat.SmileGetter;
import org.zalvario.games.longnards.chat.SmilesScrollDialog;
import org.zalvario.games.longnards.dialogs.StyledAlertDialog;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.BaseCallback;
import org.zalvario.games.longnards.rest.callbacks.BaseRetryCallback;
import org.zalvario.games.longnards.rest.chat.GlobalChatAdapter;
import org.zalvario.games.longnards.rest.model.UserRatingStatistic;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;
import org.zalvario.games.longnards.rest.model.chat.ChatUserInfo;
import org.zalvario.games.longnards.settings.FontManager;
import org.zalvario.games.longnards.tools.KeyboardUtil;
import org.zalvario.games.longnards.tools.SimpleAnimateListener;
import org.zalvario.games.longnards.view.ChatPopupWindow;
import org.zalvario.games.longnards.view.CountdownButton;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GlobalChatFragment extends Fragment implements StyledAlertDialog.AlertDialogListener, SmilesScrollDialog.SmileSelectedListener {
	
	public static final String TAG = "GlobalChatFragment";
	/**
	 * Time in milliseconds from the end of one message poll to the start of the next.
	 * ReceiveMessageCallback.onComplete schedules it, so it is a delay between polls, not a fixed
	 * rate.
	 */
	public static final long CHAT_REQUEST_PERIOD = 5000;
	/**
	 * Time in milliseconds between user-list polls, scheduled from the user-list callback's
	 * onComplete.
	 */
	public static final long CHAT_LIST_REQUEST_PERIOD = 20000;
	/**
	 * Time in milliseconds before a failed chat register or unregister is retried.
	 */
	public static final long CONNECT_REPEAT_DELAY = 20000;
	
	/**
	 * Request code given to the ignore prompt as its target request code; onOk acts only on this
	 * code.
	 */
	public static final int ALERT_DIALOG_ID				= 1; 
	public static final String BUNDLE_USERNAME_ARGUMENT		= "bundle username";
	
	/**
	 * Counter that only simulateServerRunnable increments to number its generated messages.
	 */
	private int testMessageCounter;
	/**
	 * While true, incoming messages stay in mNewMessages instead of reaching the adapter, so the
	 * list does not shift under the user. A touch down or a message long-click sets it. A touch
	 * release clears it unless a popup is showing, and dismissing the popup always clears it.
	 */
	private boolean isBlocked;
	/**
	 * True while the popup opened by a message long-click is open. It keeps isBlocked set through
	 * the ACTION_UP that ends the long press.
	 */
	private boolean isActionShown;

	private ChatPopupWindow mChatPopup;
	private GlobalChatAdapter mAdapter;
	private ChatUserAdapter 	mUserAdapter;
	private int mUsersPanelWidth;

	private EditText mMessageEditText;
	private ListView mListView;
	private ListView mUserListView;
	private View mUserListPanelView;
	private View mPrivateView;
	private TextView mPrivateViewUserTo;
	private boolean mIsUserListShown;
	private boolean mIsPrivateShown;
	/**
	 * Pixel sizes read once in onActivityCreated and used by the pre-Honeycomb layout-margin
	 * fallback of the private bar.
	 */
	private int mPrivateViewHeight;
	private int mPrivateViewBottomMargin;
	
	private EmoticonWatcher mEmoticonWatcher;
	private SmilesScrollDialog mSmileDialog;
	
	/**
	 * Highest global and private message index received so far, -1 before the first one. Both are
	 * passed to every poll, and ReceiveMessageCallback only ever raises them.
	 */
	private int mGlobalIndex = -1;
	private int mPrivateIndex = -1;
	
	/**
	 * Carries the repeat polls, the user-list polls and the connection retries; onPause removes
	 * everything queued on it.
	 */
	private Handler mCallbackHandler = new Handler();
	private ReceiveMessageCallback mReceiveMessageCallback = new ReceiveMessageCallback();
	/**
	 * Messages received but not yet handed to the adapter because the list was blocked.
	 */
	private List<ChatMessage> mNewMessages = new ArrayList<ChatMessage>();
	
	/**
	 * Raw screen coordinates of the last touch on the message list; the message popup opens at
	 * this point.
	 */
	private Point mLastTouch = new Point();
	private boolean isPaused;
	
	/**
	 * Creates the action popup and the smile dialog once per activity. The popup's private action
	 * refuses the current user's own name with a toast and otherwise opens the private bar
	 * addressed to the chosen user.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mChatPopup = new ChatPopupWindow(getActivity());
		mChatPopup.setChatPopupListener(new ChatPopupWindow.ChatPopupListener() {
			
			@Override
			public void onPrivate(String user) {
				String current = SessionService.get().getCurrentUsername();
				if(current.equals(user)){
					Toast.makeText(getActivity(), R.string.web_profile_private_yourself,
							Toast.LENGTH_LONG).show();
				}else{
					showPrivateTitle(user);
				}
			}
			
			@Override
			public void onIgnore(String user) {
				showIgnorePrompt(user);
			}
			
			@Override
			public void onProfile(String user) {
				showProfile(user);
			}
		});
		// Dismissing the popup unblocks the list. Messages queued meanwhile are flushed on the
		// next touch release or the next completed poll, because the poll flushes whenever the
		// queue is non-empty.
		mChatPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				isActionShown = false;
				isBlocked = false;
			}
		});
		mPrivateViewHeight = (int) getResources().getDimension( R.dimen.global_chat_private_view_height);
		mPrivateViewBottomMargin = (int) getResources().getDimension( R.dimen.global_chat_private_view_bottom_margin);
		
		mSmileDialog = new SmilesScrollDialog();
		// Setting this fragment as target lets the dialog call onSmileSelected back here.
		mSmileDialog.setTargetFragment(this, 0);
	}

	@Override
	public void onSmileSelected(String smile) {
		// The extra 2 covers the braces added by addSmileToEditText. For example, 190 typed
		// characters plus a 6-character smile gives 198 and is accepted; 192 plus 6 gives 200 and
		// is refused.
		if(mMessageEditText.getText().length() + smile.length() + 2 >= 200){
			Toast.makeText(getActivity(), R.string.web_chat_message_too_long,
					Toast.LENGTH_LONG).show();
		}else{
			addSmileToEditText(smile);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
		Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.web_global_chat_layout, container, false);
		v.findViewById(R.id.bt_global_smiles).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSmilesClick();
				}
			});
		CountdownButton sendButton = (CountdownButton) v.findViewById(R.id.bt_global_add);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendClick();
			}
		});
		// The send button is given a 5-second countdown.
		sendButton.setCountDownSec(5);

		mListView = (ListView) v.findViewById(R.id.web_chat_listview);
		mListView.setOnTouchListener(onListViewTouch);
		mAdapter = new GlobalChatAdapter(getActivity());
		mListView.setAdapter(mAdapter);

		mMessageEditText = (EditText) v.findViewById(R.id.ed_global_add_msg);
		mEmoticonWatcher = new EmoticonWatcher(mMessageEditText, getResources());
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onChatRowClicked(position);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onMessageLongClick(view, position);
				return true;
			}
		});
		// Replaces the touch listener set just above. It records the raw touch point for popup
		// placement, then delegates to onListViewTouch so blocking still works, and returns that
		// listener's result.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLastTouch.set((int) event.getRawX(), (int) event.getRawY());
				return onListViewTouch.onTouch(v, event);
			}
		});

		mPrivateView = v.findViewById(R.id.web_chat_private_layout);
		mPrivateViewUserTo = (TextView) v.findViewById(R.id.web_chat_private_msg_user_to);
		v.findViewById(R.id.web_chat_private_msg_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePrivateView();
			}
		});
		
		v.findViewById(R.id.web_chat_user_list_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsUserListShown){
					hideUserList();
				}else{
					showUserList();
				}
			}
		});
		v.findViewById(R.id.web_chat_message_delete_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMessageEditText.setText("");
			}
		});
		
		mUserListView = (ListView) v.findViewById(R.id.web_chat_User_list);
		mUserAdapter = new ChatUserAdapter(getActivity());
		mUserListView.setAdapter(mUserAdapter);
		mUserListPanelView = v.findViewById(R.id.web_chat_user_list_panel);
		mUsersPanelWidth = getResources().getDimensionPixelSize(R.dimen.global_chat_user_list_width);
		mIsUserListShown = false;
		// Called with the flag already false so the panel starts invisible and the list starts
		// with no right margin, whatever the layout file holds.
		hideUserList();
		
		mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores positions beyond the adapter's items; a tapped user's login is appended
				// to the message being typed.
				if(position < mUserAdapter.getCount()){
					addUserToMessage(mUserAdapter.getItems().get(position).getLogin());
				}
			}
		});
		mUserListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onUserLongClicked(view, position);
				return true;
			}
		});
		
		return v;
	}
	
	private void onSmilesClick(){
		mSmileDialog.show(getActivity().getSupportFragmentManager());
	}

	/**
	 * Reapplies the chat settings on every resume, so changes made in the settings screen show up
	 * on return. A stored background index outside CHAT_BACKGROUND_RES_IDS leaves the id at 0, and
	 * setBackgroundResource(0) removes the list background. A typeface name FontManager does not
	 * know falls back to Typeface.DEFAULT.
	 */
	private void configureAdapterFromPref(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		 
		Resources res = getResources();
		
		boolean showtime = pref.getBoolean(getString(R.string.settings_chat_show_time_key), true);
		mAdapter.setShowTime(showtime);

		boolean shadow = pref.getBoolean(res.getString(R.string.settings_font_shadow_key), false);
		int backgroundId = 0;
		int storedIndex = pref.getInt(res.getString(R.string.settings_chat_background_key), 1);
		if(storedIndex < SettingsActivity.CHAT_BACKGROUND_RES_IDS.length){
			backgroundId = SettingsActivity.CHAT_BACKGROUND_RES_IDS[storedIndex];
		}
		mListView.setBackgroundResource(backgroundId);
		
		// The default font size is the pixel value of the dimension resource, used only when no
		// size has been stored.
		int fontSize = (int)res.getDimension(R.dimen.settings_chat_font_size_default);
		fontSize = pref.getInt(res.getString(R.string.settings_font_size_key), fontSize);
		
		String typefaceName = pref.getString(res.getString(R.string.settings_chat_typeface_key), "Default");
		
		Typeface typeface = FontManager.get().getTypeface(typefaceName);
		if(typeface == null)
				typeface = Typeface.DEFAULT;
		
		mAdapter.setBackgroundId(backgroundId);
		mAdapter.setMessagesConfiguration(shadow, typeface, fontSize, 0);
	}
	
	/**
	 * Empty input does nothing. A user whose rating statistics say they have never won is refused
	 * with a toast, while a user with no statistics may send. A message goes private only when the
	 * private bar is shown and names a recipient. The field is cleared right away, before the
	 * server answers.
	 */
	private void onSendClick(){
		if(mMessageEditText.getText().length() > 0){

			UserRatingStatistic sts = SessionService.get().getCurrentUser().ratingStatistic;
			if(sts != null && sts.isNeverWin()){
				Toast.makeText(getActivity(), R.string.web_chat_one_win_rule,
					Toast.LENGTH_LONG).show();
			}else{
				if(mIsPrivateShown && !TextUtils.isEmpty(mPrivateViewUserTo.getText())){
					SendPrivateMessage cb = new SendPrivateMessage(mMessageEditText.getText().toString(),
							mPrivateViewUserTo.getText().toString(), getActivity());
					cb.start();
				}else{
					SendGlobalMessage cb = new SendGlobalMessage(mMessageEditText.getText().toString(), getActivity());
					cb.start();
				}
				mMessageEditText.setText("");
				KeyboardUtil.hideKeyboard(getActivity());
			}
		}
	}
	
	/**
	 * Makes room for the user panel by setting the message list's right margin to the panel width.
	 */
	private void showUserList(){
		int width = (int) getResources().getDimension(R.dimen.global_chat_user_list_width);
		mUserListPanelView.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
		params.rightMargin = width;
		mListView.setLayoutParams(params);
		mListView.requestLayout();
		mIsUserListShown = true;
	}
	
	private void hideUserList(){
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
		params.rightMargin = 0;
		mListView.requestLayout();
		mUserListPanelView.setVisibility(View.INVISIBLE);
		mIsUserListShown = false;
	}
	
	
	/**
	 * Registers in the chat, fetches messages and users at once (each callback then schedules its
	 * own next poll), applies the settings and subscribes to EventBus for ChatInvalidateMessage.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		registerInGlobalChat();
		requestNewMessages();
		requestGlobalUserList();
		configureAdapterFromPref();
		EventBus.getDefault().register(this);
	}
	
	/**
	 * isPaused is set before the handler is cleared, so a poll still in flight does not reschedule
	 * itself in onComplete. Retries posted later by the unregister callback still run, and act
	 * only while paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		unRegisterInGlobalChat();
		EventBus.getDefault().unregister(this);
		mCallbackHandler.removeCallbacksAndMessages(null);
	}
	
	private void requestGlobalUserList(){
		SessionService.get().getChatService().getGlobalUsers(mReceiveGlobalUserListCallback);
	}
	
	/**
	 * Drops any scheduled repeat first, so a poll triggered by an event is not followed by an
	 * extra one from the old schedule. onComplete schedules the next repeat.
	 */
	private void requestNewMessages(){
		mCallbackHandler.removeCallbacks(repeatNewMessagesRequest);
		SessionService.get().getChatService().getGlobalPrivateMessages(mGlobalIndex,
				mPrivateIndex, mReceiveMessageCallback);
	}
	
	private void registerInGlobalChat(){
		SessionService.get().getChatService().globalRegister(registerCallBack);
	}
	
	private void unRegisterInGlobalChat(){
		SessionService.get().getChatService().globalUnregister(unRegisterCallBack);
	}
	
	/**
	 * A tap on a chat row adds that message's author to the message being typed.
	 */
	private void onChatRowClicked(int position){
		if(position < mAdapter.getCount()){
			ChatMessage msg = mAdapter.getItemAtIndex(position);
			addUserToMessage(msg.getAuthor());
		}
	}
	
	/**
	 * Never adds the current user. The quoted, word-bounded pattern matches the name literally, so
	 * names with regex characters cannot break it. For example, "hi" with user "bob" becomes
	 * "hi,bob,", while "bob,hi" stays unchanged because bob is already present.
	 */
	private void addUserToMessage(String user){
		if(!SessionService.get().getCurrentUser().username.equals(user)){
			Pattern regex = Pattern.compile("\\b" + Pattern.quote(String.valueOf(user)) + "\\b");
			String msg = mMessageEditText.getText().toString();
			Matcher match = regex.matcher(msg);
			if(!match.find()){
				if(msg.length() > 0 && !msg.endsWith(","))
					mMessageEditText.append(",");
				mMessageEditText.append(user + ",");
			}
		}
	}
	
	/**
	 * Both flags are set before the popup opens, so the release ending the long press keeps the
	 * list blocked until the popup is dismissed. Rows with no author get no popup.
	 */
	private void onMessageLongClick(View view, int position){
		if(position < mAdapter.getCount()){
			final ChatMessage chat = mAdapter.getItemAtIndex(position);
			if(!TextUtils.isEmpty(chat.getAuthor())){
				isBlocked = true;
				isActionShown = true;
				mChatPopup.show(view, chat.getAuthor(), mLastTouch.x, mLastTouch.y);
				
			}
		}
	}
	
	/**
	 * Opens the popup at the top edge of the pressed user row, centred horizontally, in screen
	 * coordinates. Unlike a message long-click, it does not block message updates.
	 */
	private void onUserLongClicked(View view, int position){
		if(position < mUserAdapter.getCount()){
			ChatUserInfo user = mUserAdapter.getItems().get(position);
			int[] loc = new int[2];
			view.getLocationOnScreen(loc);
			mChatPopup.show(view, user.getLogin(),  loc[0]+view.getWidth()/2, loc[1]);
		}
	}
	
	private void showPrivateTitle(String user){
		mPrivateViewUserTo.setText(user);
		showPrivateView(user);
	}
	
	private void showProfile(String user){
		UserProfileDialog dlg = UserProfileDialog.newInstance(user);
		dlg.show(getActivity().getSupportFragmentManager() , "DialogFragment");
	}
	
	/**
	 * The target name travels in the dialog's bundle under BUNDLE_USERNAME_ARGUMENT and comes back
	 * in onOk, which then calls addUserToIgnore.
	 */
	private void showIgnorePrompt(String user){
		
		if(user.equals(SessionService.get().getCurrentUsername())){
			Toast.makeText(getActivity(), R.string.web_chat_ignore_ignore_yourself, Toast.LENGTH_SHORT).show();
		}else{
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_USERNAME_ARGUMENT, user);
	
			StyledAlertDialog dlg = StyledAlertDialog.newPromptInstance(getString(R.string.ignore),
					getString(R.string.web_chat_ignore_prompt, user), bundle);
			dlg.setTargetFragment(this, ALERT_DIALOG_ID);
			dlg.show(getActivity().getSupportFragmentManager(), "StyledAlertDialog");
		}
	}
	
	/**
	 * A nick already on the IgnoreList only gets a toast; otherwise the adapter is told to ignore
	 * it.
	 */
	private void addUserToIgnore(String nick){
		Toast toast;
		if(IgnoreList.isNickOnIgnor(getActivity(), nick)){
			toast = Toast.makeText(getActivity(), R.string.ignor_already_exists, Toast.LENGTH_LONG);
		}else{
			mAdapter.addToIgnore(nick);
			toast = Toast.makeText(getActivity(), getString(R.string.web_chat_ignore_toast, nick),
					Toast.LENGTH_LONG);
		}
		toast.show();
	}

	/**
	 * While blocked, messages stay queued; they are cleared from the queue only after the adapter
	 * has received them.
	 */
	private void onNewMessagesAdded(){
		
		if(!isBlocked){
			mAdapter.addNewItems(mNewMessages);
			mNewMessages.clear();
		}
	}
	
	/**
	 * Slides the private bar up by its own height over 300 ms. Before Honeycomb the translation
	 * only moves what is drawn, so at the end the translation is reset and the bottom margin is
	 * raised by the same height. The laid-out bar, and its touch area, then sit where it was
	 * drawn.
	 */
	private void showPrivateView(String user){
		
		if(!mIsPrivateShown){
			mIsPrivateShown = true;
			
			ViewPropertyAnimator.animate(mPrivateView).cancel();
			ViewPropertyAnimator.animate(mPrivateView).setDuration(300).
					translationY(-mPrivateViewHeight).setListener(new SimpleAnimateListener() {
						@Override
						public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
								ViewHelper.setTranslationY(mPrivateView, 0);
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPrivateView.getLayoutParams();
								params.bottomMargin = mPrivateViewHeight + mPrivateViewBottomMargin;
								mPrivateView.setLayoutParams(params);
							}
						}
					}).start();
		}
	}
	
	/**
	 * Before Honeycomb, the margin offset is first turned back into a translation, so the slide
	 * down starts from the spot where the bar is seen. The shown flag is cleared at once rather
	 * than when the animation ends, so a send right after hiding goes to the global chat.
	 */
	private void hidePrivateView(){
		if(mIsPrivateShown){
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				ViewHelper.setTranslationY(mPrivateView, -mPrivateViewHeight);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPrivateView.getLayoutParams();
				params.bottomMargin = mPrivateViewBottomMargin;
				mPrivateView.setLayoutParams(params);
			}
			ViewPropertyAnimator.animate(mPrivateView).cancel();
			ViewPropertyAnimator.animate(mPrivateView).setDuration(300).
					translationY(0).setListener(new SimpleAnimateListener() {
						@Override
						public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPrivateView.getLayoutParams();
								params.bottomMargin = mPrivateViewBottomMargin;
								mPrivateView.setLayoutParams(params);
							}
						}
					}).start();
			mIsPrivateShown = false;
		}
	}

	/**
	 * Handles a back press for this fragment.
	 * @return true if the private view was hidden.
	 */
	public boolean onBackPressed(){
		
		if(mIsPrivateShown){
			hidePrivateView();
			return true;
		}
		return false;
	}
	
	/**
	 * Smiles are inserted as the name in braces with their image id; a name for which
	 * Smile.getSmileID returns 0 is not inserted.
	 */
	private void addSmileToEditText(String smile){
		int smileId = Smile.getSmileID(smile);
		if(smileId != 0)
			mEmoticonWatcher.insert("{" + smile + "}", smileId);
	}
	
	/*** listeners *****/
	View.OnTouchListener onListViewTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves scrolling and clicks to the list. On release the queue is
			// flushed, which still does nothing if a popup kept the list blocked.
			switch (event.getAction()){
	
			case MotionEvent.ACTION_DOWN:
				isBlocked = true;
				break;
	
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(!isActionShown)
					isBlocked = false;
				if(mNewMessages.size() > 0){
					onNewMessagesAdded();
				}
				break;
			}
			return false;
		}
	};
	
	/**
	 * Holds only the application context, so a request still running after the fragment is gone
	 * does not keep the activity. On success it posts ChatInvalidateMessage, which makes a resumed
	 * fragment poll at once.
	 */
	public static class SendPrivateMessage extends BaseRetryCallback<Response>{
		private String mMessage;
		private String mRecipient;
		private Context mContext;
		
		public SendPrivateMessage(String message, String recipient, Context context) {
			mMessage = message;
			mRecipient = recipient;
			mContext = context.getApplicationContext();
		}
		
		@Override
		public void run() {
			// Sends through the chat service, with this object as the callback.
			SessionService.get().getChatService().privateSend(mRecipient, mMessage, this);
		}
		
		@Override
		public void success(Response response, Response response2) {
			super.success(response, response2);
			EventBus.getDefault().post(ChatInvalidateMessage.MSG);
		}
		
		@Override
		public void onCustomError(RetrofitError error, int statusCode) {
			super.onCustomError(error, statusCode);
			// On 403 the error body is read as BannedResponse JSON. If until is positive it is
			// taken as milliseconds since the epoch and shown in the default date format. If
			// reading fails, or until is not positive, no toast is shown.
			switch (statusCode) {
					case 403:
						Gson gson = new Gson();
						BannedResponse response = null;
						try {
							
							BufferedReader reader = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
					
							response = gson.fromJson(reader , BannedResponse.class);
						
						} catch (IOException e) {
							e.printStackTrace();
						}
						if(response != null && response.until > 0){
							Date date = new Date(response.until);
							SimpleDateFormat formater = new SimpleDateFormat();
							formater.format(date);
							Resources res = mContext.getResources();
							Toast.makeText(mContext, res.getString(R.string.web_chat_you_baned, formater.format(date)), Toast.LENGTH_LONG).show();
						}
						break;
			}
		}
	}
	
	/**
	 * Same as SendPrivateMessage but posts to the global chat, with the same handling of success
	 * and of a 403 reply.
	 */
	public static class SendGlobalMessage extends BaseRetryCallback<Response>{
		private String mMessage;
		private Context mContext;

		public SendGlobalMessage(String message, Context context) {
			mMessage = message;
			mContext = context.getApplicationContext();
		}
		
		@Override
		public void run() {
			// Sends through the chat service, with this object as the callback.
			SessionService.get().getChatService().globalSend(mMessage, this);
		}
		
		@Override
		public void success(Response response, Response response2) {
			super.success(response, response2);
			EventBus.getDefault().post(ChatInvalidateMessage.MSG);
		}

		@Override
		public void onCustomError(RetrofitError error, int statusCode) {
			super.onCustomError(error, statusCode);
			switch (statusCode) {
					// On 403 the error body is read as BannedResponse JSON. If until is positive,
					// a toast shows it as a date in the default format; otherwise nothing is
					// shown.
					case 403:
						Gson gson = new Gson();
						BannedResponse response = null;
						try {
							
							BufferedReader reader = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
						
							response = gson.fromJson(reader , BannedResponse.class);
							
						} catch (IOException e) {
							e.printStackTrace();
						}
						if(response != null && response.until > 0){
							Date date = new Date(response.until);
							SimpleDateFormat formater = new SimpleDateFormat();
							formater.format(date);
							Resources res = mContext.getResources();
							Toast.makeText(mContext, res.getString(R.string.web_chat_you_baned, formater.format(date)), Toast.LENGTH_LONG).show();
						}
						break;
			}
		}
	}
	
	/**
	 * Gson fills these fields by name from a 403 body. until is read as epoch milliseconds; m is
	 * not read here.
	 */
	public static class BannedResponse{
		long until;
		String m;
	}
	
	/**
	 * Retries registration after CONNECT_REPEAT_DELAY; a retry still queued when onPause clears
	 * the handler is dropped.
	 */
	BaseCallback<Response> registerCallBack = new BaseCallback<Response>(){
		@Override
		public void onConnectionFailed(){
			//repeat connection after connect delay time
			mCallbackHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					registerInGlobalChat();
				}
			}, CONNECT_REPEAT_DELAY);
		}
	};

	/**
	 * The retry acts only if the fragment is still paused, so a resume in between does not
	 * unregister a chat that has just been joined again.
	 */
	BaseCallback<Response> unRegisterCallBack = new BaseCallback<Response>(){
		@Override
		public void onConnectionFailed(){
			super.onConnectionFailed();
			//repeat connection after connect delay time
			mCallbackHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(isPaused)
						unRegisterInGlobalChat();
				}
			}, CONNECT_REPEAT_DELAY);
		}
	};
	
	/**
	 * Deduplicates messages by type and index. For example, with mGlobalIndex at 10, a batch of
	 * global messages 9, 11 and 12 drops 9, keeps 11 and 12, and leaves the index at 12. A later
	 * message that arrives in a batch after a higher one is dropped too. Messages that are neither
	 * GLOBAL nor PRIVATE are never queued.
	 */
	public class ReceiveMessageCallback extends BaseCallback<ChatMessage[]>{

		@Override
		public void success(ChatMessage[] chatMessages, Response response) {
			super.success(chatMessages, response);
			
			int start = mNewMessages.size();
			for(int i = 0; i<chatMessages.length; i++){
				boolean isNew = false;
				ChatMessage message = chatMessages[i];
				
				if(message.getType() == ChatMessage.MessageType.GLOBAL && mGlobalIndex < message.getIndex()){
					isNew = true;
					mGlobalIndex = message.getIndex();
				}
				
				if(message.getType() == ChatMessage.MessageType.PRIVATE && mPrivateIndex < message.getIndex()){
					isNew = true;
					mPrivateIndex = message.getIndex();
				}
				
				if(isNew){
					//html format
					String html = ChatMessage.getNewMessageHTML(message.getMessage());
				
					//parse message
					message.setSpanned(Html.fromHtml(html, SmileGetter.get(), null));
					// Each new message is inserted at the queue size from before this batch, so a
					// batch comes out in reverse order after earlier queued messages. For example,
					// a queue [a] with batch x, y becomes [a, y, x].
					mNewMessages.add(start, message);
				}
			}
			
			// Flushes even when nothing in this batch was new, so messages held back by an earlier
			// block go out once the list is free.
			if(mNewMessages.size() > 0){
				onNewMessagesAdded();
			}
		}
		
		@Override
		public void onComplete() {
			// Schedules the next poll 5 seconds from now unless the fragment is paused.
			super.onComplete();
			if(!isPaused)
				mCallbackHandler.postDelayed(repeatNewMessagesRequest, CHAT_REQUEST_PERIOD);
		}
		
		/**
		 * Empty override: a bad-request error gets no handling in this callback.
		 */
		@Override
		public void onBadRequestError( retrofit.RetrofitError error) {
		}
	}
	
	Runnable repeatNewMessagesRequest = new Runnable() {
		@Override
		public void run() {
			requestNewMessages();
		}
	};
	
	/**
	 * Puts a generated message at the head of the queue, flushes, and re-posts itself every 1000
	 * ms until the handler is cleared.
	 */
	Runnable simulateServerRunnable = new Runnable() {
		@Override
		public void run() {
			ChatMessage msg = new ChatMessage();
			msg.setTimestamp(System.currentTimeMillis());
			msg.setAuthor("TEST");
			msg.setAuthor("MESSAGE IN " +  ++testMessageCounter);
			mNewMessages.add(0, msg);
			onNewMessagesAdded();
			
			mCallbackHandler.postDelayed(simulateServerRunnable, 1000);
		}
	};
	
	/**
	 * Arrays.asList is backed by the received array, so the sort reorders it in place by
	 * ChatUserInfo's natural order. A null array leaves the displayed list as it was.
	 */
	BaseCallback<ChatUserInfo[]> mReceiveGlobalUserListCallback = new BaseCallback<ChatUserInfo[]>(){
		
		@Override
		public void success(ChatUserInfo[] chatUserInfos, Response response) {
			super.success(chatUserInfos, response);
			if(chatUserInfos != null){
				List<ChatUserInfo> items = Arrays.asList(chatUserInfos);
				Collections.sort(items);
				mUserAdapter.setItems(items);
				mUserAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onComplete() {
			super.onComplete();
			// Checks isResumed rather than isPaused, so once the fragment has paused the user-list
			// polling stops.
			if(isResumed())
				mCallbackHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestGlobalUserList();
				}
			}, CHAT_LIST_REQUEST_PERIOD);
		}
	};

	/**
	 * Lets the adapter release its own resources when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.onDestroy();
	}

	@Override
	public void onOk(int requestCode, Bundle args) {
		switch (requestCode){
			case ALERT_DIALOG_ID:
				addUserToIgnore( args.getString(BUNDLE_USERNAME_ARGUMENT));
				break;
		}
	}
	
	/**
	 * Delivered by EventBus only between onResume and onPause; it polls at once and restarts the
	 * poll schedule.
	 */
	public void onEvent(ChatInvalidateMessage message){
		requestNewMessages();
	}
}
