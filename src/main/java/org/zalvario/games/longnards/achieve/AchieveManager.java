package org.zalvario.games.longnards.achieve;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.achieve.milestone.HomeMars25Achievement;
import org.zalvario.games.longnards.achieve.milestone.HomeMars5Achievement;
import org.zalvario.games.longnards.achieve.milestone.HomeMarsWinAchievement;
import org.zalvario.games.longnards.achieve.milestone.Koks100Achievement;
import org.zalvario.games.longnards.achieve.milestone.Koks10Achievement;
import org.zalvario.games.longnards.achieve.milestone.KoksWinAchievement;
import org.zalvario.games.longnards.achieve.milestone.MarsAttackAchievement;
import org.zalvario.games.longnards.achieve.milestone.MarsRoverAchievement;
import org.zalvario.games.longnards.achieve.milestone.MarsStreakAchievement;
import org.zalvario.games.longnards.achieve.milestone.MarsWinAchievement;
import org.zalvario.games.longnards.achieve.wins.AmateurAchievement;
import org.zalvario.games.longnards.achieve.wins.FirstWinAchievement;
import org.zalvario.games.longnards.achieve.wins.LegendAchievement;
import org.zalvario.games.longnards.achieve.wins.MasterAchievement;
import org.zalvario.games.longnards.achieve.wins.NoviceAchievement;
import org.zalvario.games.longnards.achieve.wins.PersistentAchievement;
import org.zalvario.games.longnards.achieve.wins.WinnerAchievement;
import org.zalvario.games.longnards.achieve.games.TotalScore10Achievement;
import org.zalvario.games.longnards.achieve.games.TotalScore100Achievement;
import org.zalvario.games.longnards.achieve.games.TotalScore1000Achievement;
import org.zalvario.games.longnards.achieve.games.FirstGameAchievement;
import org.zalvario.games.longnards.achieve.game.BlockAchievement;
import org.zalvario.games.longnards.achieve.game.BlockHeadAchievement;
import org.zalvario.games.longnards.achieve.game.ColdBloodAchievement;
import org.zalvario.games.longnards.achieve.game.GreedyAchievement;
import org.zalvario.games.longnards.achieve.game.LuckMasterAchievement;
import org.zalvario.games.longnards.achieve.game.TankAchievement;
import org.zalvario.games.longnards.achieve.game.WillAchievement;
import org.zalvario.games.longnards.achieve.game.StrategistAchievement;
import org.zalvario.games.longnards.achieve.game.VergeAchievement;
import org.zalvario.games.longnards.achieve.game.TurtleAchievement;
import org.zalvario.games.longnards.achieve.game.SkyscraperAchievement;
import org.zalvario.games.longnards.achieve.game.LuckAchievement;
import org.zalvario.games.longnards.achieve.streak.Streak10Achievement;
import org.zalvario.games.longnards.achieve.streak.Streak2Achievement;
import org.zalvario.games.longnards.achieve.streak.Streak5Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.settings.AppSettings;
import org.zalvario.games.longnards.rest.model.GameMove;

/**
 * Loads every achievement's unlock state from preferences and moves each one from pending to
 * unlocked as the game reports moves and final board states.
 */
public final class AchieveManager {
	

	private final String TAG = "BotAchieveManager";
	private final String achieveListLabel = "achieve list";	
	protected final String keyPrefix = "is_";
	

	private GameStats engine = GameStats.getInstance();
	private SharedPreferences prefs;
	private Resources resources;		
	private ArrayList<GameMove> moves;	
	private ArrayList<Achievement> pending;
	private Set<Achievement> unlocked;	
	/**
	 * Shared by all AchieveManager instances, so name and date set on these objects are visible
	 * through every manager and through getAll.
	 */
	static final List<Achievement> all = new ArrayList<Achievement>();
	static {
		all.add (new FirstGameAchievement ());
	
		all.add (new TotalScore10Achievement ());
		all.add (new TotalScore100Achievement ());
		all.add (new TotalScore1000Achievement ());
		
		all.add (new BlockAchievement ());
		all.add (new ColdBloodAchievement ());
		all.add (new GreedyAchievement ());
		all.add (new BlockHeadAchievement ());
		all.add (new LuckAchievement ());
		all.add (new SkyscraperAchievement ());
		all.add (new StrategistAchievement ());
		all.add (new TankAchievement ());
		all.add (new LuckMasterAchievement ());
		all.add (new TurtleAchievement ());
		all.add (new VergeAchievement ());
		all.add (new WillAchievement ());
		
		all.add (new AmateurAchievement ());
		all.add (new FirstWinAchievement ());
		all.add (new LegendAchievement ());
		all.add (new MasterAchievement ());
		all.add (new NoviceAchievement ());
		all.add (new PersistentAchievement ());
		all.add (new WinnerAchievement ());
		
		all.add (new Streak5Achievement ());
		all.add (new Streak10Achievement ());
		all.add (new Streak2Achievement ());
		
		all.add (new MarsStreakAchievement ());
		all.add (new HomeMarsWinAchievement ());
		all.add (new HomeMars5Achievement ());
		all.add (new HomeMars25Achievement ());
		
		all.add (new KoksWinAchievement ());
		all.add (new Koks10Achievement ());
		all.add (new Koks100Achievement ());
		
		all.add (new MarsWinAchievement ());
		all.add (new MarsRoverAchievement ());
		all.add (new MarsAttackAchievement ());
	}		

	/**
	 * Creates instance of AchieveManager.
	 * 
	 * @param context context used to resolve achievement resources
	 */
	public AchieveManager (Context context) {
		// The unlock dates live in the preferences returned here, so this store is the one record
		// of which achievements are unlocked.
		prefs = AppSettings.getInstance().getHitablePreferences();
		
		resources = context.getResources ();
		
		moves = new ArrayList<GameMove> ();
		pending = new ArrayList<Achievement> ();
		unlocked = new HashSet<Achievement> ();
		// A stored date of 0 means "never unlocked", because 0 is the default when the key is
		// missing; a real unlock time is always a positive epoch millisecond value.
		for (Achievement x : all) {
			String key = resources.getString(x.getKeyRes());
			x.setName(resources.getString(x.getNameRes()));
			x.setDate (prefs.getLong(key, 0L));
			if (x.getDate() == 0L) {
				pending.add (x);
			} else {
				unlocked.add (x);
			}
		}
	}

	/**
	 * Returns all available achievements in the application.
	 * 
	 * @return list of all available achievements
	 */
	public static List<Achievement> getAll () {
		return all;
	}
	
	/**
	 * Finds achievement by key resource it's associated with.
	 * If none found <code>null</code> is returned instead.
	 * 
	 * @param keyRes key resource id
	 * @return Achievement object, associated with given key resource if any, <code>null</code> otherwise.
	 */
	public static Achievement findByKey (int keyRes) {
		// Linear scan over the fixed list; returns the first match, so key resources are expected
		// to be unique.
		for (Achievement x : all) {
			if (x.getKeyRes() == keyRes)
				return x;
		}
		return null;
	}
	
	/**
	 * Does nothing; calling it loads the class and runs its static initializer.
	 */
	public static void prepare () {			
	}

	/**
	 * Score multiplier of offline games against the bot at a level (1 easy, 2 medium, 3 hard):
	 * the level itself.
	 */
	public static float forIndex (int level) {
		return level;
	}

	/**
	 * Score of the offline games at a level (1 easy, 2 medium, 3 hard), kept in the store of the
	 * achievement dates under "offline score &lt;level&gt;".
	 */
	public static int countFor (int level) {
		return AppSettings.getInstance().getHitablePreferences().getInt("offline score " + level, 0);
	}

	/**
	 * Clears remembered player's moves history made during current game.
	 */
	public final void clearMoves () {
		moves.clear ();
	}
	
	/**
	 * Processes given game move to check if it unlocks any achievement. If so, achievement
	 * stored in the list returned, otherwise list is empty. 
	 * Received unlocked achievement list is incorporated into the unlocked list
	 * of AchieveManager 
	 * 
	 * @param playerColor colored identifier of the player on behalf of which the move is made
	 * @param move the game move to process and add to the history of moves
	 * @param board the current state of the game board
	 * @return the list of achievements that gets unlocked immediately after the last move was made
	 */
	public final List<Achievement> onMove (int playerColor, GameMove move, int[] board) {
		AppLog.d (TAG, "onMove :" + move + " \n " + Arrays.toString(board) + " playerColor:" + playerColor);
		int i;
		Achievement x;
		// Shadows the unlocked field; this list holds only the achievements unlocked by this call,
		// which are then merged into the field by markUnlocked.
		List<Achievement> unlocked = new ArrayList<Achievement> ();

		// The move is recorded before checking, so each check sees the whole history of the
		// current game, including this move.
		moves.add (move);
				
		// Walks backwards so that removing index i does not shift the entries still to be visited.
		for (i = pending.size () - 1; i >= 0; --i) {
			x = pending.get (i);						
			if (x.isMetOnMove (playerColor, moves, board)) {
				pending.remove (i);
				unlocked.add (x);
			}
		}
		
		if (unlocked.size () > 0) {
			AppLog.d (TAG, "ACHIEVES:" + unlocked.toString ());
		}
		
		// Runs even when the list is empty; then it only commits an empty preferences edit.
		markUnlocked (unlocked);

		return unlocked;
	}
	
	/**
	 * Processes board state at the end of game
	 * to determine if any game outcome related achievements are unlocked at that moment.
	 * If so, achievement stored in the list returned, otherwise list is empty.
	 * Received unlocked achievement list is incorporated into the unlocked list of AchieveManager 
	 * 
	 * @param playerColor colored identifier of the player on behalf of which the game is played
	 * @param board the finishing state of the game board
	 * @param outcome the outcome of the ending game 
	 * @return the list of unlocked achievements if any
	 * @see org.zalvario.games.longnards.engine.Desc.Outcome
	 * @see GameStats
	 */
	public final List<Achievement> onBoardState (int playerColor, int[] board, int outcome) {
		int i;
		Achievement x;
		List<Achievement> unlocked = new ArrayList<Achievement> ();
		
		// Moves are not added here; these checks use the history gathered by onMove since the last
		// clearMoves.
		for (i = pending.size () - 1; i >= 0; --i) {
			x = pending.get (i);						
			if (x.isMet (playerColor, outcome, moves, board, engine)) {
				pending.remove (i);
				unlocked.add (x);
			}
		}
					
		markUnlocked (unlocked);
		
		return unlocked;
	}	

	/**
	 * Returns a set of unlocked achievements. 
	 * 
	 * @return a set of unlocked achievements
	 */
	public final Set<Achievement> getUnlocked() {
		// Returns the live set, so callers see later unlocks and can change the manager's state
		// through it.
		return unlocked;
	}

	/*
	 * Marks given list of achievements as unlocked and save this state
	 * in persistent storage. 
	 */
	
	private void markUnlocked (List<Achievement> unlocked) {
		// One timestamp for the whole batch, so achievements unlocked together sort by name in
		// compareTo.
		long time= System.currentTimeMillis ();
		
		this.unlocked.addAll(unlocked);
		SharedPreferences.Editor editor = prefs.edit ();
		for (Achievement x : unlocked) {
			x.setDate (time);
			editor.putLong(resources.getString(x.getKeyRes()), time);
		}		
		// apply() writes to disk asynchronously; the in-memory dates are already updated before
		// the write finishes.
		editor.apply();		
	}
}
