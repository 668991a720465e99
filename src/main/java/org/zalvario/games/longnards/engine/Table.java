package org.zalvario.games.longnards.engine;

/**
 * Class store table parameters.
 * 
 */
public class Table {
	/** The time. */
	public static boolean time = false;
	
	/** The turn_time. */
	public static volatile int[] turn_time = new int[2];
	
	/** The game_time. */
	public static volatile int[] game_time = new int[2];
	
	/** The Constant TURN_TIME_OUT. */
	public static final int TURN_TIME_OUT = 40;
	
	/** The Constant TURN_GAME_OUT. */
	public static final int TURN_GAME_OUT = 180;
	
	/** The timeout. */
	public static int timeout = 0;
	
	
	/** The israting. */
	public static boolean israting = false;
	
	/** The number. */
	public static String number;
	
	/** The first player name. */
	public static String firstPlayerName;
	
	/** The second player name. */
	public static String secondPlayerName;
	
	/** The playercolor. */
	public static int playercolor;
	
	
	/** The first ready. */
	public static boolean firstReady = false;
	
	/** The second ready. */
	public static boolean secondReady = false;
	
	/**
	 * Clear.
	 */
	public static void clear(){
		// playercolor -1 means no colour is assigned yet.
		number = "";
		firstPlayerName = "";
		secondPlayerName = "";
		playercolor = -1;
		firstReady = false;
		secondReady = false;
		timeout = 0;
		israting = false;
		clearTimeLimit();
	}
	
	/**
	 * Sets the time limit.
	 */
	public static void setTimeLimit(){
    	time = true;
    	turn_time[0] = Table.TURN_TIME_OUT;
    	turn_time[1] = Table.TURN_TIME_OUT;
    	game_time[0] = Table.TURN_GAME_OUT;
    	game_time[1] = Table.TURN_GAME_OUT;
	}
	
	/**
	 * Clear time limit.
	 */
	public static void clearTimeLimit(){
		time = false;
		turn_time[0] = 0;
		turn_time[1] = 0;
		game_time[0] = 0;
		game_time[1] = 0;
	}
	
	/**
	 * Sets the time limit.
	 * 
	 * @param color the color
	 * @param turt_limit the turt_limit
	 * @param game_limit the game_limit
	 */
	public static void setTimeLimit(int color, int turt_limit, int game_limit){
		turn_time[color] = turt_limit;
		game_time[color] = game_limit;
	}
	
	/**
	 * Time code for game.
	 * 
	 * @return the string
	 */
	public static String timeCode(){
		if(!time){
			return "x";
		}
		// Encodes only the game clocks as "white,black" seconds, for example "180,180"; "x" means
		// no time limit.
		return ""+game_time[0]+","+game_time[1];
	}
	
	
	/**
	 * Time decode - set game limit time.
	 * 
	 * @param code the code
	 */
	public static void timeDecode(String code){
		// An empty string or "x" leaves the clocks unchanged.
		if(code.length()!=0){
			if(!code.equals("x")){
				String[] codes = code.split(",");
				
				try{
					// Integer.decode also takes hex or octal prefixes; a malformed value or a
					// missing second field is swallowed, leaving whatever was already assigned.
					game_time[0] = Integer.decode(codes[0]);
					game_time[1] = Integer.decode(codes[1]);
					turn_time[0] = TURN_TIME_OUT;
					turn_time[1] = TURN_TIME_OUT;
				}catch (Exception e) {
				}
			}
		}
		
	}
	
	/**
	 * Update time buffer for protocol.
	 */
	public static void updateTimeBuffer(){
		
		turn_time[0] = TURN_TIME_OUT;
		turn_time[1] = TURN_TIME_OUT;
	}
	
	/**
	 * Time to strings.
	 * 
	 * @param color the color
	 * 
	 * @return the string[]
	 */
	public static String[] timeToStrings(int color){
		String[] result = null;
		if(!time){ 
			
		}else{
			// Game time is in seconds: 125 gives "2:05", and a turn time of 7 gives "07".
			int tmin = game_time[color]/60;
			int tsec = game_time[color]%60;
			int ttime = turn_time[color];
			
			result = new String[]{
					""+tmin+":"+((tsec<10)?"0"+tsec:tsec),
					""+((ttime<10)?"0"+ttime:ttime)
			};
		}
		return result;
	}
	
	/**
	 * Time to string.
	 * 
	 * @param color the color
	 * 
	 * @return the string
	 */
	public static String timeToString(int color){
		StringBuilder result = new StringBuilder();
		// timeToStrings returns null when no limit is set, so this throws NullPointerException
		// unless time is true.
		String[] time = timeToStrings(color);
		result.append(time[0]).append(" (").append(time[1]).append(")");
		return result.toString();
	}

	public static String getOponentName(int playercolor2) {
		// Colour 0 means the first player, so its opponent is the second player, and any other
		// colour maps to the first player.
		return playercolor2 == 0 ? secondPlayerName : firstPlayerName;
	}
	

	
	
}
