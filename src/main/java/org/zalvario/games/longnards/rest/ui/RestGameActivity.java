/*
 * Hosts an online board game whose moves, dice and state come from a server through
 * SessionService, with a two-page pager holding the board page and a chat page. Controller
 * callbacks such as onGameStart, onAnimationEnd, showMessage and onTurnChanged each create a
 * BaseCallback subclass, add it to requests and enqueue it; each callback removes itself when
 * complete and hands results back to the GameRestController. On connection failure most requests
 * re-run their trigger after retryDelayMs on the shared handler. A win-type poll, scheduled
 * through setLoading, tracks surrender and game-over state between turns. onPause cancels every
 * tracked request and clears all handler work, and a few flags survive recreation through the
 * saved-instance bundle.
 */
package org.zalvario.games.longnards.rest.ui;

import okhttp3.ResponseBody;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.AbstractGameActivity;
import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.dialogs.AlertDialog2;
import org.zalvario.games.longnards.dialogs.GaveUpOpponentDialog;
import org.zalvario.games.longnards.dialogs.GiveUpDialog;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.engine.GameRestController;
import org.zalvario.games.longnards.engine.ScorePanel;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.BoardView;
import org.zalvario.games.longnards.grafics.GameSettings;
import org.zalvario.games.longnards.grafics.GameViewCanvas;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callback.BaseCallback;
import org.zalvario.games.longnards.rest.callback.ToastSuccessCallback;
import org.zalvario.games.longnards.rest.model.ErrorResponse;
import org.zalvario.games.longnards.rest.model.GameState;
import org.zalvario.games.longnards.rest.ui.chat.GameChatFragment;
import org.zalvario.games.longnards.rest.ui.chat.GameRestFragment;
import org.zalvario.games.longnards.settings.AppSettings;
import org.zalvario.games.longnards.view.FixedPageViewer;
import org.zalvario.games.longnards.view.GameOverLayout;

public class RestGameActivity extends AbstractGameActivity implements GameController.ControllerListener {


    /**
     * Delay before a request that failed to connect is re-sent from its callback; public static,
     * so changing it affects every instance.
     */
    public static long retryDelayMs = 10000;
    /**
     * Wait used when setLoading(true) schedules the next win-type poll.
     */
    public static long winTypePingDelayMs = 15000;
    /**
     * Minimum gap between manual syncs accepted by onExtraBackPressed.
     */
    public static long syncIntervalMs = 20000;
    /**
     * Number of manual syncs without turn progress that triggers the silent report.
     */
    public static int maxAutoSyncCount = 3;
    /**
     * Intent extra holding the player's rating; the three keys below are bundle keys written in
     * onSaveInstanceState and read back in onCreate.
     */
    public static String RATING_KEY = "rating key";
	public static String SYNC_COUNT_KEY = "sync count";
	public static String REPORT_SENT_KEY = "report sent";
	public static String GIVE_UP_SENT_KEY = "give up sent";



    private FixedPageViewer pager;

	private View noInternetBanner;

	/**
	 * Game id taken from each successful GameState response; it stays null until the first one
	 * arrives and is what exit requests send.
	 */
	private String guid;

	/**
	 * Server turn number from the latest GameState, sent with give-up requests.
	 */
	private int turn;
	/**
	 * Starts at 0, so the first manual sync always passes the interval check.
	 */
	private long lastSyncTime;
    /**
     * Set in onCreate and onResume, cleared in onPause; a failed state request retries only while
     * it is true.
     */
    private boolean isResumed = false;
    /**
     * Filled once from the first state that names an opponent; after that the opponent-connected
     * event is not posted again.
     */
    private String opponentName;
    /**
     * Created on the thread that runs onCreate; all retries and win-type polls are posted here,
     * and onPause removes all of them at once.
     */
    Handler handler;

	/**
	 * Guards the banner so repeated lost or established events do not restart the same animation.
	 */
	private boolean connectionLost;
	private int bannerHeight;
	private int syncCount = 0;
	private boolean reportSent;
	private boolean giveUpSent;
	// Polls the server for the current win type / surrender state
	private Runnable winTypeTask = new Runnable() {
		@Override
		public void run() {
			Log.d("APAI", "Win Type Request");
			// Drops older WinTypeRequest entries from the tracking list so only the newest poll is
			// tracked.
			removeWinTypeRequests();
			WinTypeRequest request = new WinTypeRequest();
			requests.add(request);
			SessionService.get().getGameService().getStatus().enqueue(request);
		}
	};

	/**
	 * Unused by this activity; onCreate builds the GameRestController itself.
	 */
	@Override
	protected GameController createController(BoardView gameView) {
		return null;
	}

	@Override
	protected void onGameRestartHook() {
		// The tag lookup keeps repeated restart hooks from stacking several give-up dialogs.
		if (getSupportFragmentManager().findFragmentByTag("GiveUpDialog") == null) {
			new GiveUpDialog().show(getSupportFragmentManager(), "GiveUpDialog");
		}
	}

	/**
	 * Page 0 is the board fragment and page 1 the chat fragment; getCount is 2, so getItem only
	 * ever sees 0 or 1 and never returns null.
	 */
	private final class GamePagerAdapter extends FragmentPagerAdapter {
        public GamePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int which) {
            Fragment fragment = null;
            switch (which) {
                case 0:
                    fragment = new GameRestFragment();
                    AppLog.d("GameRestFragment", "getItem " + fragment);
                    break;
                case 1:
                    fragment = new GameChatFragment();
                    break;
            }
            return fragment;
        }

    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_game_layout);
		inflateTopLayout();

		handler = new Handler();
		// Set before any request can fail, so early state failures are retried.
		isResumed = true;
          // create game view
			frameLayout = new FrameLayout(this);
			gameView = GameSettings.getInstance().createGameView(frameLayout,this);


			// A missing extra reads as 0; the flag passed on is true from 1550 up, so 1550 gives
			// true and 1549 gives false.
			int rating = getIntent().getIntExtra(RATING_KEY,0);
			controller = new GameRestController(this,gameView,this, rating >= 1550);
	    	scoreTable = new ScorePanel(findViewById(R.id.score_lay));
	    	controller.setUiListener(scoreTable);
            gameView.setController(controller);
	    	gameView.getSlideMenu().setup();

			pager = (FixedPageViewer) findViewById(R.id.web_game_view_pager);
        	pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Leaving for the chat page hides the board letters; onBoardPageVisible shows
					// them again when page 0 is current.
					if (position == 1) {
						BoardRenderer.letterVisible = false;
						gameView.invalidate();
					}
				}
			});
        	GamePagerAdapter adapter = new GamePagerAdapter(getSupportFragmentManager());
			pager.setAdapter(adapter);
			gameOverLayout = (GameOverLayout) findViewById(R.id.web_game_game_over);
    		gameOverLayout.setListener(this);


            noInternetBanner = findViewById(R.id.web_activity_no_internet_banner);

            findViewById(R.id.web_activity_no_internet_close_button).setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     hideConnectionBanner();
                 }
            });
			// The banner rests above its normal spot, shifted up by its own height; the connection
			// handlers animate it between -bannerHeight and 0.
			bannerHeight = (int) getResources().getDimension(R.dimen.ad_height);
            noInternetBanner.setTranslationY(-bannerHeight);
            // On a fresh start the sync counter and both flags keep their defaults of 0 and false.
            if (savedInstanceState != null) {
            	controller.restoreFromBundle(savedInstanceState);
            	gameView.restoreState(savedInstanceState);

            	syncCount = savedInstanceState.getInt(SYNC_COUNT_KEY);
            	reportSent = savedInstanceState.getBoolean(REPORT_SENT_KEY);
				giveUpSent = savedInstanceState.getBoolean(GIVE_UP_SENT_KEY);
            }


		// Layout fix
		int topMargin = 0;
		// The same top margin is applied to the game-over overlay and the pager so both start at
		// the same height.
		if (AppSettings.getInstance().isDumpStored()) {
			topMargin = (int) getResources().getDimension(R.dimen.game_status_layout_height);
		} else {
			topMargin = (int) getResources().getDimension(R.dimen.ad_height);
		}

		RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) gameOverLayout.getLayoutParams();
		rParams.setMargins(0, topMargin, 0, 0);
		gameOverLayout.setLayoutParams(rParams);

		RelativeLayout.LayoutParams pParams = (RelativeLayout.LayoutParams) pager.getLayoutParams();
		pParams.setMargins(0, topMargin, 0, 0);
		pager.setLayoutParams(pParams);
    }




	@Override
	public void startNewGame() {
		// do nothing
	}


	@Override
	public void exitGame() {
		 // Sends guid as it stands, which is null if no state has arrived yet.
		 SessionService.get().requestExit(guid);
		 finish();
	}

	/**
	 * Lets a child view stop the pager from taking horizontal drags.
	 */
	public final void setDisallowIntercept(boolean disallowIntercept) {
		pager.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	public final void updateScorePanel(int value, boolean state) {
		if (controller != null && scoreTable != null) {
			// The player state goes to the opponent's side (playerColor ^ 1 maps 0 to 1 and 1 to
			// 0), while the value goes to this player's own colour.
			scoreTable.setPlayerState(((GameController) controller).playerColor ^ 1, state);
			if (((GameController) controller).playerColor == 0) {
				scoreTable.setWhiteValue(value);
			} else {
				scoreTable.setBlackValue(value);
			}
		}
	}

	/**
	 * Called by the chat page once the opponent's profile is loaded: the opponent's rating goes to
	 * the side opposite this player's colour. The name views
	 * keep their left icon for the give-up mark, so premium is not drawn here.
	 */
	public final void showTurnStatus(int rating, boolean premium) {
		if (controller != null && scoreTable != null) {
			if (((GameController) controller).playerColor == 0) {
				scoreTable.setBlackRating(rating);
			} else {
				scoreTable.setWhiteRating(rating);
			}
		}
	}

	@Override
	protected void onSlideMenuOpened() {
		super.onSlideMenuOpened();
		// While the slide menu is open the pager ignores swipes; onSlideMenuClosed turns this back
		// off.
		pager.setPreventIntercept(true);
	}

	@Override
	protected void onSlideMenuClosed() {
		super.onSlideMenuClosed();
		pager.setPreventIntercept(false);
	}


	@Override
	protected void showExitDialog() {
		AlertDialog2.newOkDialogWithId(getString(R.string.exit), getString(R.string.askfromexit_rating), R.id.dialog_exit).show(getSupportFragmentManager(), "StyledAlertDialog");
	}


	@Override
	public void showMessage(int[] move,int turn,String guid) {
		// Win-type polling stops once the player sends a move; the request keeps move, turn and
		// guid so a retry can resend the same move.
		cancelPingWinType();
		MoveRequest moveRequest = new MoveRequest(move,turn,guid);
		requests.add(moveRequest);
        SessionService.get().sendMove(move,moveRequest,turn,guid);
    }

	@Override
	public void onAnimationEnd() {
        AppLog.d("RestGameActivity", "requestDices");
		// Asks for a pair of dice; on success DicesRequest hands both values to the controller.
		DicesRequest request = new DicesRequest();
		requests.add(request);
        SessionService.get().requestDices(request);
	}

	@Override
	public void onTurnChanged(int newPlayersTurn) {
        AppLog.d("APAI", "requestNewState " + newPlayersTurn);
        // At most one GameStateRequest is tracked at a time; a second call while one is in flight
        // does nothing.
        for (BaseCallback cbk : requests) {
            if (cbk instanceof GameStateRequest) {
                AppLog.d("APAI", "requestNewState found exists request - return ");
                return;
            }
        }
        GameStateRequest request = new GameStateRequest(newPlayersTurn);
		requests.add(request);
        SessionService.get().requestGameState(newPlayersTurn,request);
    }

	@Override
	public void onGameStart() {
        AppLog.d("RestGameActivity", "requestDice");
		cancelPingWinType();
		// Requests a single die value, unlike onAnimationEnd which asks for a pair.
		DiceRequest request = new DiceRequest();
		requests.add(request);
        SessionService.get().requestDice(request);
	}

	public void onBoardPageVisible() {
		if (pager.getCurrentItem() == 0) {
			BoardRenderer.letterVisible = true;
			gameView.invalidate();
		}
	}

	@Override
	public boolean onExtraBackPressed() {
		long now = System.currentTimeMillis();
		// Rate limit: with lastSyncTime 0 the first press passes; a press 5000 ms after a sync
		// fails because 5000 < 20000, shows a toast and returns false.
		if (lastSyncTime + syncIntervalMs <= now) {
			lastSyncTime = now;
			// The tracked state request is removed first so the duplicate check in onTurnChanged
			// does not swallow this forced sync, which uses turn -1.
			for (BaseCallback cbk : requests) {
				if (cbk instanceof GameStateRequest) {
					requests.remove(cbk);
					break;
				}
			}
			onTurnChanged(-1);

			// syncCount counts manual syncs since the turn last advanced. It is reset when the
			// server turn moves ahead, so the report fires on the third sync without progress and
			// only once, since reportSent is saved across recreation.
			if (!reportSent && ++syncCount >= maxAutoSyncCount) {
				// With a canvas board the pager first jumps to the board page and the report goes
				// 1000 ms later; reportSent is set only when the delayed task runs.
				if (gameView instanceof GameViewCanvas) {
					pager.setCurrentItem(0);
					pager.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendSilentReport("Auto Sync Report");
							reportSent = true;
						}
					},1000);
				}
				else {
					sendSilentReport("Auto Sync Report");
					reportSent = true;
				}

			}

			return true;
		}
		else {
			Toast.makeText(this,R.string.aa_reconect_timeout,Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	@Override
	public void onDialogButtonClicked(int id, Bundle bundle) {
		// Only the exit confirmation is handled; any other dialog id is ignored.
		switch (id)
		{
			case R.id.dialog_exit:
				 SessionService.get().requestExit(guid);
				 finish();
				break;
		}
	}
	/**
	 * In-flight callbacks; each removes itself in onComplete, onTurnChanged scans it for
	 * duplicates, and onPause cancels every entry and clears it.
	 */
	List<BaseCallback> requests = new ArrayList<>();

	/**
	 * Fetches a single die; a connection failure re-runs onGameStart after retryDelayMs, which
	 * builds a fresh request, and HTTP 405 is treated as the game being over.
	 */
	public final class DiceRequest extends BaseCallback<Integer> {



		@Override
		public void success(Response<Integer> response) {
			super.success(response);
            ((GameRestController) controller).onDiceReceived(response.body());
		}

		@Override
		public void onComplete() {
			requests.remove(this);
		}

		@Override
		public void onConnectionFailed() {
			super.onConnectionFailed();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onGameStart();
				}
			}, retryDelayMs);
		}

		@Override
		public void onCustomError(int error, ResponseBody response) {
			super.onCustomError(error, response);
			if (error == 405) {
				((GameRestController)controller).onGameOverError();
			}
		}
	}

	/**
	 * The body is read as a two-element array, dices[0] and dices[1]; a connection failure re-runs
	 * onAnimationEnd after the retry delay.
	 */
	public final class DicesRequest extends BaseCallback<int[]> {

		@Override
		public void success(Response<int[]> response) {
			int[] dices = response.body();
            ((GameRestController) controller).onDicesReceived(dices[0],dices[1]);
		}

		@Override
		public void onComplete() {
			requests.remove(this);
		}

		@Override
		public void onConnectionFailed() {
			super.onConnectionFailed();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onAnimationEnd();
				}
			}, retryDelayMs);
		}

		@Override
		public void onCustomError(int error, ResponseBody response) {
			super.onCustomError(error, response);
			if (error == 405) {
				((GameRestController)controller).onGameOverError();
			}
		}
	}

	/**
	 * Holds the move arguments so the retry after a connection failure calls showMessage with
	 * exactly the same move, turn and guid.
	 */
	public final class MoveRequest extends BaseCallback<ResponseBody> {

		int[] data;
		int turn;
		String guid;

		public MoveRequest(int[] moves, int turn, String guid) {
			this.data = moves;
			this.turn = turn;
			this.guid = guid;
		}

		@Override
		public void success(Response<ResponseBody> response) {
			super.success(response);
			((GameRestController)controller).refreshStatus();
		}

		@Override
		public void onComplete() {
			requests.remove(this);
		}

		@Override
		public void onConnectionFailed() {
			super.onConnectionFailed();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showMessage(data,turn,guid);
				}
			},retryDelayMs);
		}

		@Override
		public void onError(Response<ResponseBody> response) {
			super.onError(response);
			// A null response is logged as a connection problem; otherwise the body is logged.
			if (response != null) {
				AppLog.e("BaseCallback","move request failed:" + String.valueOf(response.body()));
			}
			else {
				AppLog.e("BaseCallback","move request failed connection issue");
			}
		}

		@Override
		public void onCustomError(int error, ResponseBody response) {
			super.onCustomError(error, response);
			if (error == 405) {
				((GameRestController)controller).onGameOverError();
			}
		}
	}

	/**
	 * The list is expected to hold at least three entries: index 0 non-null means the game ended,
	 * while indexes 1 and 2 are the white and black give-up marks. While index 0 is null, success
	 * reschedules itself through setLoading(true), so polling repeats every winTypePingDelayMs; a
	 * shorter list leaves nothing scheduled.
	 */
	public final class WinTypeRequest extends BaseCallback<List<GameHistory.WinType>> {

		@Override
		public void onComplete() {
			super.onComplete();
			requests.remove(this);
		}

		@Override
		public void success(Response<List<GameHistory.WinType>> response) {
			super.success(response);
			List<GameHistory.WinType> wt = response.body();
			if (wt.size() >= 3) {
				if (wt.get(0) == null) {
					setLoading(true);
					// Index playerColor + 1 is this player's mark, so black (1) checks index 2; a
					// missing mark while an offer is pending means the offer was refused.
					if (wt.get(((GameController) controller).playerColor + 1) == null && giveUpSent) {
						giveUpSent = false;
						Toast.makeText(RestGameActivity.this, R.string.give_up_offer_was_rejected, Toast.LENGTH_LONG).show();
					}

					if (scoreTable != null) {
						scoreTable.setWhiteGiveUp(wt.get(1) != null);
						scoreTable.setBlackGiveUp(wt.get(2) != null);

					}

				} else {
					((GameRestController)controller).onGameOverError();
				}

			}
		}


	}

	/**
	 * Keeps the turn it was created with so a failed request retries for the same turn.
	 */
	public final class GameStateRequest extends BaseCallback<GameState> {

			int turn;

			public GameStateRequest(int turn) {
				this.turn = turn;
			}

			@Override
			public void onComplete() {
				requests.remove(this);
			}

			@Override
			public void success(Response<GameState> response) {
				super.success(response);
				GameState state = response.body();
				guid = state.guid;
				GameRestController rController = (GameRestController) controller;
				if (rController != null) {
					// The sync counter resets only when the server is ahead, e.g. local turn 7 and
					// server turn 8; an equal turn leaves it counting.
					if (rController.getTurn() < state.turn) {
                            syncCount = 0;
						}
				}
                ((GameRestController)controller).onStateReceived(state);
                if (TextUtils.isEmpty(opponentName)) {
                    // The opponent is the other seat: colour 0 means this player is player1, so
                    // the opponent is player2.
                    opponentName = state.color == 0 ? state.player2 : state.player1;
					if(!TextUtils.isEmpty(opponentName)) {
						EventBus.getDefault().post(new SessionService.OpponentConnected(opponentName));
					}
                }

                // Shows the give-up button when the state reports a timer; nothing here hides it
                // again.
                if (state.timer) {
                    getGameView().getSlideMenu().findViewById(R.id.slide_menu_button_giveup).setVisibility(View.VISIBLE);
                }
				if (state.surrenders != null) {
					if (scoreTable != null) {
						scoreTable.setWhiteGiveUp(state.surrenders[0] != null);
						scoreTable.setBlackGiveUp(state.surrenders[1] != null);

					}

					// surrenders is indexed by colour, so color ^ 1 is the opponent's entry; the
					// tag check shows its dialog only once while it is open.
					if (state.surrenders[state.color ^ 1] != null) {
						if (getSupportFragmentManager().findFragmentByTag("OpponentGaveUpDialog") == null) {
							GaveUpOpponentDialog dialog = GaveUpOpponentDialog.newInstance(state.surrenders[state.color ^ 1]);
							dialog.show(getSupportFragmentManager(), "OpponentGaveUpDialog");
						}

					}

					// Our own entry gone while the game is still running and an offer is pending
					// means the opponent refused it; giveUpSent is cleared so the toast appears
					// once.
					if (state.surrenders[state.color] == null && state.state != GameState.GAME_STATE_OVER && giveUpSent ) {
						giveUpSent = false;
						Toast.makeText(RestGameActivity.this, R.string.give_up_offer_was_rejected, Toast.LENGTH_LONG).show();
					}

				}
				// Stored after the state is handed to the controller; giveUp sends this value.
				RestGameActivity.this.turn = state.turn;
			}

			@Override
			public void onFailure(Call<GameState> call, Throwable t) {
				super.onFailure(call, t);
				AppLog.e("APAI1","state request failed:" + t.getMessage() + "  \n infront:" + isResumed);
				// Retries only while the activity is in front; after onPause the handler is also
				// cleared, so no retry survives a pause.
				if (isResumed) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							onTurnChanged(turn);
						}
					}, retryDelayMs);
				}

			}
		};

	public void removeWinTypeRequests() {
		// Iterates backwards so removing by index does not skip the element that shifts into the
		// freed slot.
		for (int i = requests.size() - 1; i>= 0; i--) {
			if (requests.get(i) instanceof WinTypeRequest) {
				requests.remove(i);
			}
		}
	}

	/**
	 * Stops both the tracked poll entries and any poll still waiting on the handler.
	 */
	private void cancelPingWinType() {
		removeWinTypeRequests();
		AppLog.d("RestGameActivity", "cancelPingWinType");
		handler.removeCallbacks(winTypeTask);
	}


	public void giveUp(final int outcome) {
		// The server takes outcome - 1, so a caller passing 5 sends 4.
		SessionService.get().getGameService().giveUp(turn, outcome - 1).enqueue(new ToastSuccessCallback(this, R.string.give_up_sent) {
			@Override
			public void onBadRequestError(ResponseBody message) {
				processErrorAsync(404, message);
			}

			@Override
			protected void onErrorProcessed(int status, String body) {
				ErrorResponse errorResponse = null;
				// A body that is not valid JSON is dropped without any toast.
				try {
					errorResponse = new Gson().fromJson(body, ErrorResponse.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					return;
				}

				// Code 7 and code 6 have their own messages; any other code shows the server's
				// description text.
				switch (errorResponse.error) {
					case 7:
						Toast.makeText(RestGameActivity.this, R.string.give_up_opponent_banned, Toast.LENGTH_SHORT).show();
						break;
					case 6:
						Toast.makeText(RestGameActivity.this, R.string.give_up_your_turn, Toast.LENGTH_SHORT).show();
						break;
                    default:
                        Toast.makeText(RestGameActivity.this, errorResponse.description, Toast.LENGTH_SHORT).show();
					    break;
				}
			}

			@Override
			public void success(Response<ResponseBody> response) {
				super.success(response);
				// Marks the offer pending, requests fresh state for the current turn, and flags
				// our own colour as having offered to give up.
				giveUpSent = true;
				onTurnChanged(turn);

				if (scoreTable != null) {
					if (((GameController) controller).playerColor == 0) {
						scoreTable.setWhiteGiveUp(true);
					}
					else {
                        scoreTable.setBlackGiveUp(true);
					}
				}
			}

			@Override
			public void onError(Response<ResponseBody> response) {
				super.onError(response);
				// Only the sending message is cleared on error; giveUpSent stays as it was.
				if (controller != null) {
					controller.clearBottomMessage();
				}

			}
		});
		// Runs right after enqueueing, before any callback, so the sending message appears at once
		// and callbacks can clear it later.
		controller.setBottomMessage(getString(R.string.give_up_sending_offer));
	}

	@Override
	public void setLoading(boolean delayed) {
		AppLog.d("RestGameActivity", "pingWinType delayed:" + delayed);
		// Removing the pending task first keeps at most one poll scheduled; delayed waits
		// winTypePingDelayMs, otherwise it runs on the next handler turn.
		handler.removeCallbacks(winTypeTask);
		if (delayed) {
			handler.postDelayed(winTypeTask, winTypePingDelayMs);
		} else {
			handler.post(winTypeTask);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
	    // Item ids 2, 5, 8 and 3 are what item selection sees for rules, settings, dice stats and
	    // exit.
	    menu.add(0, 2, 0, getString(R.string.menu_rules)).setIcon(R.drawable.menu_sponsor);
	    menu.add(0, 5, 0, getString(R.string.menu_settings)).setIcon(R.drawable.menu_settings);
	    menu.add(0, 8, 0, getString(R.string.menu_dicestat)).setIcon(R.drawable.menu_newgame);
	    menu.add(0, 3, 0, getString(R.string.menu_exittomenu)).setIcon(R.drawable.menu_exit);

	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 * EventBus delivers its events through the onEvent overloads below; this activity unregisters
	 * in onPause.
	 */
	public void onEvent(SessionService.ConnectionEstablishEvent e) {
		hideConnectionBanner();
	}

	private void hideConnectionBanner() {
		if (connectionLost) {
			connectionLost = false;
			noInternetBanner.animate().cancel();
			// Slides the banner back up out of view and clears the board's centre message.
			noInternetBanner.animate().translationY(-bannerHeight).start();
			gameView.setCenterMessage("");
		}
	}

	public void onEvent(SessionService.ConnectionLostEvent e) {
		if (!connectionLost) {
			connectionLost = true;
			noInternetBanner.animate().cancel();
			// Slides the banner down into view and shows the connection-lost text on the board.
			noInternetBanner.animate().translationY(0).start();
			gameView.setCenterMessage(getString(R.string.connection_lost));
		}
	}

	public void onEvent(SessionService.SessionTimeOutEvent e) {
		Intent startIntent = new Intent(this, LoginActivity.class);
		// Both login redirects finish this activity and pass a flag naming the reason.
		startIntent.putExtra("session timeout",true);
		finish();
		startActivity(startIntent);
	}

	public void onEvent(SessionService.UserConflictEvent e) {
		Intent startIntent = new Intent(this, LoginActivity.class);
		startIntent.putExtra("same user login",true);
		finish();
		startActivity(startIntent);
	}



	@Override
	protected void onPause() {
		super.onPause();

        isResumed = false;

        // Every tracked request is cancelled, then the list is cleared and all handler work is
        // removed, so no retry or poll runs while paused.
        EventBus.getDefault().unregister(this);
        for (BaseCallback cbk : requests) {
            cbk.cancell();
        }

		cancelPingWinType();

		requests.clear();
		handler.removeCallbacksAndMessages(null);
	}


	@Override
	protected void onResume() {
        super.onResume();
		// onResume shows the sync button and re-allows retries, but it does not restart win-type
		// polling.
		gameView.getSlideMenu().findViewById(R.id.slide_menu_button_sync).setVisibility(View.VISIBLE);
		isResumed = true;
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three values are the ones onCreate reads back from the restored bundle.
        outState.putInt(SYNC_COUNT_KEY, syncCount);
        outState.putBoolean(REPORT_SENT_KEY, reportSent);
		outState.putBoolean(GIVE_UP_SENT_KEY, giveUpSent);
    }
	 

}
