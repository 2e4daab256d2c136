/*
 * Holds the text the quiz shows to the user: command labels, menu labels with index constants that
 * address them, settings options kept as parallel arrays, and message texts. The fill methods
 * build text at run time by replacing the placeholders "$0", "$1" and "$2" in a template, calling
 * replaceFirst once for each placeholder in turn.
 */
package net.ixtalio.xmasquiz;

/** 
* The strings used within the application.
*/
public class Strings
{
	
	/**
	 * Unlike the constants below, these labels are not final, so any code can reassign them at run
	 * time.
	 */
	public static String CMD_SELECT = "Select";
	public static String CMD_MENU = "Main Menu";
	public static String CMD_BACK = "Back";
	
	public static String CMD_OK = "OK";
	public static String CMD_YES = "Yes";
	public static String CMD_NO = "No";
	public static String CMD_EXIT = "Exit";
	public static String CMD_CONTINUE = "Continue";
	public static String CMD_CHANGE = "Change";
	public static String CMD_PAUSE = "Pause";
	public static String CMD_SAVE = "Save";
	public static String CMD_CANCEL = "Cancel";
	public static String CMD_OPTIONS = "Options";
	public static String CMD_RESET = "Reset Progress";
	public static String CMD_NEXT_QUESTION = "Next Question";
	public static String CMD_NEXT_ROUND = "Next Round";
	
	//the menu items
	public static final String[] MENU_ITEMS = {
				      								"New Game",
						      		              	"Resume Game", 
						      		              	"Quiz Progress",
						      		               	"Settings",
						      		              	"Help",
						      		              	"About",
						      		              	"GMG",
						      		              	"Exit"
		      		            				};

	//the menu item indices
	public static final int MENU_NEW_GAME_INDEX = 0;
	/**
	 * Each index must match the position of its label in MENU_ITEMS; for example, MENU_EXIT_INDEX
	 * 7 selects "Exit".
	 */
	public static final int MENU_RESUME_GAME_INDEX = 1;
	public static final int MENU_PROGRESS_INDEX = 2;
	public static final int MENU_SETTINGS_INDEX = 3;
	public static final int MENU_HELP_INDEX = 4;
	public static final int MENU_ABOUT_INDEX = 5;
	public static final int MENU_GMG_INDEX = 6;
	public static final int MENU_EXIT_INDEX = 7;
	
	//standard message texts
	public static final String ABOUT_TEXT =
					"The Ultimate Christmas Quiz\n\n" +
					"Example Games\n" +
					"Version " +	GameRes.VERSION_STRING +
					"\n\nFor more information visit www.quizmaker.example or contact us on support@quizmaker.example";
	
	public static final String NEW_GAME_TEXT = "Are you sure you want to start a new game?\n\nYour current game progress will be lost.";
	public static final String EXIT_GAME_TEXT = "Are you sure you want to exit?\n\n";
	public static final String GAME_TYPE_TEXT = "Please select the type of game you would like to play below:";
	public static final String RESET_QUIZ_TEXT = "Reset Quiz Progress\n\nAre you sure you want to reset your quiz progress?\n\nNote. This will also end your current game.";
				
	//options settings for the settings menu
	public static final String[] OPTIONS_MENU_ITEMS = {"Sound", "Countdown Timer", "Show Answers"};
	
	/**
	 * Rows line up by index with OPTIONS_MENU_ITEMS, and each label pairs with the value at the
	 * same position in OPTIONS_MENU_ITEM_VALUES.
	 */
	public static final String[][] OPTIONS_MENU_ITEM_SETTINGS =
	{
		{"Off", "On"},
		{"Off", "On"},
		{"Off", "On"},
	};

	/**
	 * Each value here equals its label's index, so "Off" maps to 0 and "On" to 1; the defaults {1,
	 * 0, 1} turn Sound and Show Answers on and the Countdown Timer off.
	 */
	public static final int[][] OPTIONS_MENU_ITEM_VALUES =
	{
		{0, 1},
		{0, 1},
		{0, 1},
	};

	//defaults
	public static final int[] OPTIONS_MENU_ITEM_DEFAULT = {1, 0, 1};
	
	//help items
	public static final String[] HELP_MENU_ITEMS = {"Getting Started",
							      					"Quiz Progress",
							      					"Settings",	};
	
	public static final String ui_modified_settings =
		"Rules changes will take effect when a new game is started.";
	
	public static String fill(String template, String data)
	{
		return replaceFirst(template, "$0", data);
	}
  
	public static String fill(String template, String data0, String data1)
	{
		// Placeholders are replaced in order, so fill("$0 and $1", "A", "B") first gives "A and
		// $1", then "A and B".
		return replaceFirst(replaceFirst(template, "$0", data0), "$1", data1);
	}
  
	public static String fill(String template, String data0, String data1, String data2)
	{
		return replaceFirst(replaceFirst(replaceFirst(template, "$0", data0), "$1", data1), "$2", data2);
	}
  
	private static String replaceFirst(String src, String find, String replace)
	{
		// Only the first occurrence is replaced; a null replacement deletes the placeholder, so
		// ("Hi $0!", "$0", null) gives "Hi !".
		int p = src.indexOf(find);
		if (p >= 0)
		{
			StringBuffer sb = new StringBuffer(src.substring(0, p));
			if (replace != null)
			{
				sb.append(replace);
			}
			sb.append(src.substring(p + find.length()));
			return sb.toString();
		}
		else
		{
			// A template without the placeholder comes back unchanged.
			return src;
		}
	}
	
}
