package net.ixtalio.xmasquiz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.api.MasterCanvas;
import net.ixtalio.api.RecordManager;
import net.ixtalio.api.Rect;
import net.ixtalio.api.RunnableCanvas;

/**
 * A Canvas which draws a multiple choice quiz question.
 */
public class QuestionCanvas extends RunnableCanvas {
	/**
	 * Canvas for one quiz question, cycling through states 0 (question), 1 (answer shown) and 2
	 * (round summary, rounds games only). Key and pointer presses only set flags; the matching
	 * release performs the action.
	 */
	public static final boolean debug = false;

	// game type constants
	public static final int GAME_TYPE_ROUNDS = 0;
	public static final int GAME_TYPE_CONTINUOUS = 1;

	// image resources
	private Image radioOff;
	private Image radioOn;
	private Image radioSelected;
	private Image radioSelected2;
	private Image radioSelected3;
	private Image radioSelected4;

	private Image answerButton;
	private Image answerButtonDisabled;
	private Image buttonSelected;
	private Image nextQuestionButton;
	private Image nextRoundButton;

	private Image tickImage;
	private Image crossImage;
	private Image roundClearImage;
	private Image countdownTitleImage;
	private Image progressBarImage;

	// reference to our quiz object
	private Quiz quiz;

	// game type and options
	private boolean gameActive = false;
	private int gameType = GAME_TYPE_ROUNDS; // GAME_TYPE_ROUNDS or GAME_TYPE_CONTINUOUS
	private boolean showAllAnswers = true;
	private boolean timed = false;

	// scrolling related variables
	private boolean pointerEnabled = false;
	private int scrollBarState = 0;
	private int scrollOffset = 0;
	private int scrollSpeed = 0; // speed and direction
	private int scrollDirection = 0; // used for input devices (real and virtual) that are digital in nature
	private int maxScroll = 0; // record the maximum scroll offset
	private int contentWidth = 0; // width of the usable screen area
	private int contentHeight = 0; // height of the content to be rendered (usually greater than the actual screen height)
	private Rect[] answerRects = new Rect[4]; // screen areas of the answers and answer button (for pointer support)

	// popup menu attributes
	public Vector popupMenuItems = null;
	public int popupMenuSelectedIndex = 0;
	public boolean displayPopupMenu = false;

	// round and countdown
	private int roundNumber = 0; // continuous number of active round
	private boolean countdownPaused = false; // used to pause the countdown when the menu is displayed, etc
	private int countdownProgress = 100; // percentage progress (using 100 so countdown is 10 seconds)

	// question and multiple choice answer variables
	private Question question;
	private int questionInRound = 0; // reset every round
	private int questionIndex = 0; // continuous number, connected to QuestionsDB
	private int selectedAnswer = -1; // answer index selected, 0 to 2
	private int questionId = 0;
	private boolean answeredCorrectly = false;
	private Vector correctQuestionIds; // local list of correct questions, removed from DB at end of round
	/**
	 * correctSlot, slot2 and slot3 are the display positions of answer1, answer2 and answer3, and
	 * always hold 0, 1 and 2 in some order.
	 */
	private int correctSlot = 0;
	private int slot2 = 1;
	private int slot3 = 2;

	private String[] questionLines; // word-wrapped text of question
	private String[] answerTexts = new String[3]; // answer text for each slot
	private String[][] answerLines = new String[3][1]; // word-wrapped answer text

	// round clear info
	private String[] roundLines;

	// joker information - at most 2 jokers per question
	private int jokerSlot1 = 0;
	private int jokerSlot2 = 1;
	/**
	 * jokers lasts the whole game: two at the start of a rounds game and one more per cleared
	 * round. jokersUsed counts those spent on the current question; 1 hides jokerSlot1, and 2 also
	 * hides jokerSlot2, leaving only the correct answer.
	 */
	private int jokers = 0;
	private int jokersUsed = 0;

	/**
	 * Also -1 when a joker hid the focused answer, or after restoring state 0.
	 */
	private int focusIndex = -1; // 0 to 2 = slots, 3 = button
	/**
	 * Set on press and consumed on release by keyReleasedEvent or pointerReleasedEvent.
	 */
	private boolean submitPressed = false;
	private boolean noAnswerSelected = true;

	// state 0 = question, state 1 = answer, state 2 = round complete
	private int state = 0;

	// misc
	public boolean resourcesLoaded = false;
	public int autoScrollDirection = 0; // used by focusScrolling() to automatically scroll to focused radio item
	public int autoScrollAmount = 0; // used by focusScrolling() to automatically scroll to focused radio item
	private long countdownStart = 0;
	private long countdownPauseTime = 0; // used as flag that a pause occurred


	/**
	 * Default constructor.
	 * @param quiz a reference to the quiz object.
	 */
	public QuestionCanvas(Quiz quiz) {
		this.quiz = quiz;
		this.gameActive = false;

		correctQuestionIds = new Vector();

		// On touch devices, 20 pixels on the right are kept for the scrollbar drawn at w - 20.
		contentWidth = RunnableCanvas.screenWidth; // determine content width
		if (hasPointerEvents() == true) {
			// reduce width for scrollbar
			contentWidth -= 20;
			pointerEnabled = true;
		}
	}

	/**
	 * Load resources used by the canvas.
	 */
	public void loadResources() {
		// Repeated calls reuse the loaded images.
		if (resourcesLoaded == true) {
			return;
		}

		radioOff = loadImage("/radio_off.png");
		radioOn = loadImage("/radio_on.png");
		radioSelected = loadImage("/radio_selected.png");
		radioSelected2 = loadImage("/radio_selected2.png");
		radioSelected3 = loadImage("/radio_selected3.png");
		radioSelected4 = loadImage("/radio_selected4.png");

		answerButton = loadImage("/answer_button.png");
		answerButtonDisabled = loadImage("/answer_button_disabled.png");
		nextQuestionButton = loadImage("/nextquestion_button.png");
		nextRoundButton = loadImage("/nextround_button.png");

		tickImage = loadImage("/tick.png");
		crossImage = loadImage("/cross.png");
		buttonSelected = loadImage("/button_selected.png");
		countdownTitleImage = loadImage("/question_countdown_title.png");
		progressBarImage = loadImage("/progress_bar.png");
		roundClearImage = loadImage("/round_clear.png");

		resourcesLoaded = true;
	}

	/**
	 * Purge resources used by the canvas.
	 */
	public void purgeResources() {
		// After purging, paintCanvas draws nothing. loadQuestion and measureCanvas need the
		// images, so loadResources must run first.
		resourcesLoaded = false;

		answerButtonDisabled = null;
		buttonSelected = null;
		answerButton = null;
		nextQuestionButton = null;
		radioSelected4 = null;
		radioSelected3 = null;
		radioSelected2 = null;
		radioSelected = null;
		radioOn = null;
		radioOff = null;
		crossImage = null;
		tickImage = null;
		progressBarImage = null;
		countdownTitleImage = null;
		roundClearImage = null;
		nextRoundButton = null;
	}

	/**
	 * Initialise the game according to the specified settings. Must be called
	 * before the canvas can be resumed again.
	 *
	 * @param gameType the type of quiz, GAME_TYPE_ROUNDS or GAME_TYPE_CONTINUOUS.
	 * @param timed options for timer (countdown clock).
	 * @param showAllAnswers render all answers, or just selected one.
	 */
	public void newGame(int gameType, boolean timed, boolean showAllAnswers) {
		this.gameType = gameType;
		this.timed = timed;
		this.showAllAnswers = showAllAnswers;

		// Both counters start at -1 so the increments in nextQuestion give 0.
		questionInRound = -1;
		roundNumber = 0;
		questionIndex = -1;
		gameActive = true;

		correctQuestionIds.removeAllElements();
		if (gameType == GAME_TYPE_ROUNDS) {
			// Continuous games do not change jokers; the joker item is only offered in rounds
			// games.
			jokers = 2;
		}

		// setup the next question
		nextQuestion();
	}

	/**
	 * Returns the number of questions per round.
	 * @return the maximum number of question per round.
	 */
	public int getQuestionsPerRound() {
		// The rounds value matches the fixed round length of ten used in nextQuestion and the
		// progress texts.
		if (gameType == GAME_TYPE_ROUNDS) {
			return 10;
		}
		else {
			return 50;
		}
	}

	/**
	 * Determine if the canvas can be resumed (i.e. a game paused or stopped
	 * mid-session.
	 *
	 * @return true if the canvas can be resumed, otherwise false.
	 */
	public boolean canResume() {
		return gameActive;
	}

	/**
	 * Handler method for answering a question.
	 */
	public void answerQuestion() {
		answeredCorrectly = false;

		// determine if answer is correct
		if (selectedAnswer == correctSlot) {
			answeredCorrectly = true;

			// Rounds games only record correct ids; they are cleared from QuizDB at round end, and
			// only if the player qualifies. Continuous games clear each one at once.
			if (gameType == GAME_TYPE_ROUNDS) {
				correctQuestionIds.addElement(new Integer(questionId));
			}
			else {
				QuizDB.clearQuestion(questionId);
			}
		}

		if (answeredCorrectly) {
			GameRes.doSound("applause");
		}
		else {
			GameRes.doSound("incorrect");
		}

		System.out.println("Question answered corrected: " + answeredCorrectly);

		resetScrolling();
		// Focusing the button lets the next FIRE go straight on to the next question.
		focusIndex = 3; // button
		state = 1;
		measureCanvas();
	}

	/**
	 * Handler method for jumping to the next question.
	 */
	public void nextQuestion() {
		// questionInRound is tested before it is incremented below, so 9 means the tenth question
		// of the round has just been answered. Continuous games never reach the round summary.
		resetScrolling();

		// if end of round, check for win
		if (gameType == GAME_TYPE_ROUNDS && questionInRound == 9) {
			// win logic, 5 or more correct answers
			if (correctQuestionIds.size() >= 5) {
				// Five of ten is the pass mark, also used by nextRound, measureCanvas and the
				// renderers.
				for (int loop = 0; loop < correctQuestionIds.size(); loop++) {
					// remove from DB permanently
					QuizDB.clearQuestion(((Integer)(correctQuestionIds.elementAt(loop))).intValue());
				}

				GameRes.doSound("whistle_end_win");
			}
			else {
				// loser
				GameRes.doSound("whistle_end_lose");
			}

			// display round over
			state = 2;
			measureCanvas();
			return;
		}

		// -1 marks the first question of a round.
		if (questionInRound == -1) {
			// start of round
			GameRes.doSound("whistle_start");
		}

		// we check if we are at the end of our current cache set
		if (QuestionsDB.numQuestionsCached() == (questionIndex + 1)) {
			// finished our current set, load another set
			questionIndex = -1;
			// The whole cached set has been used, e.g. 20 cached with questionIndex 19.
			// questionInRound is left alone so the round count carries into the new set. Index -1
			// makes the next pass start at cached question 0.
			quiz.loadNextQuestionSet(); // loads the next set, then continues the game
			return;
		}

		// randomize the three answer positions
		// pick the correct answer's position first, then order the remaining two
		correctSlot = QuizDB.rnd(3);
		// The correct answer's slot is drawn from 0 to 2, and rnd orders the other two. Example:
		// correctSlot 1 with rnd 0 gives slot2 = 0 and slot3 = 2.
		int rnd = QuizDB.rnd(2);
		if (correctSlot == 0) {
			// setup remaining two
			slot2 = rnd == 0 ? 1 : 2;
			slot3 = rnd == 0 ? 2 : 1;
		}
		else if (correctSlot == 1) {
			// setup remaining two
			slot2 = rnd == 0 ? 0 : 2;
			slot3 = rnd == 0 ? 2 : 0;
		}
		else if (correctSlot == 2) {
			// setup remaining two
			slot2 = rnd == 0 ? 0 : 1;
			slot3 = rnd == 0 ? 1 : 0;
		}

		// Jokers only ever remove wrong answers. jokerSlot1 and jokerSlot2 are always the two
		// slots other than correctSlot, ordered independently of slot2 and slot3.
		int rnd2 = QuizDB.rnd(2);
		if (correctSlot == 0) {
			// the joker slots are the two wrong answers in random order
			jokerSlot1 = rnd2 == 0 ? 1 : 2;
			jokerSlot2 = rnd2 == 0 ? 2 : 1;
		}
		else if (correctSlot == 1) {
			// the joker slots are the two wrong answers in random order
			jokerSlot1 = rnd2 == 0 ? 0 : 2;
			jokerSlot2 = rnd2 == 0 ? 2 : 0;
		}
		else if (correctSlot == 2) {
			// the joker slots are the two wrong answers in random order
			jokerSlot1 = rnd2 == 0 ? 0 : 1;
			jokerSlot2 = rnd2 == 0 ? 1 : 0;
		}

		// setup next question
		state = 0; // question/answer
		// Per-question state is reset here, before loadQuestion and measureCanvas read it.
		questionInRound++;
		questionIndex++;
		jokersUsed = 0;
		noAnswerSelected = true;
		submitPressed = false;
		answeredCorrectly = false;
		selectedAnswer = -1; // none
		focusIndex = 0; // start at first radio item

		// get question, break down lines and answer, ordering answer positions
		loadQuestion();

		// start countdown if enabled
		if (timed == true) {
			startCountdown();
		}

		// calculate height of canvas
		measureCanvas();
	}

	/**
	 * Handler method for loading the next question.
	 */
	public void loadQuestion() {
		// get question according to question index
		question = QuestionsDB.getQuestion(questionIndex);
		questionId = QuestionsDB.getQuestionId(questionIndex);

		// convert escaped newlines in the question text
		StringBuffer temp = new StringBuffer();
		char[] c = question.question.toCharArray();

		// A backslash followed by n becomes a newline, and any other backslash pair is kept as
		// written. A lone backslash at the very end is dropped, because skip is still set when the
		// loop ends.
		boolean skip = false;
		for (int loop = 0; loop < c.length; loop++) {
			if (skip == true) {
				if (c[loop] == 'n') {
					// newline character
					temp.append('\n');
				}
				else {
					// some other sequence that we can't handle
					temp.append('\\');
					temp.append(c[loop]);
				}

				skip = false;
			}
			else if (c[loop] == '\\') {
				skip = true;
			}
			else {
				temp.append(c[loop]);
				skip = false;
			}
		}

		// break into multiple lines because of carriage return char
		questionLines = GameRes.whiteFont.wrap(temp.toString(), contentWidth - 17 - 17);

		// reorder answers
		for (int loop = 0; loop < 3; loop++) {
			// question.answer1 is always the correct answer, so it goes to correctSlot.
			if (correctSlot == loop) {
				answerTexts[loop] = question.answer1;
			}
			else if (slot2 == loop) {
				answerTexts[loop] = question.answer2;
			}
			else if (slot3 == loop) {
				answerTexts[loop] = question.answer3;
			}
		}

		// word-wrap answer text
		for (int loop = 0; loop < 3; loop++) {
			// Wrap width is the highlight image width minus the radio icon and 20 pixels of
			// padding. radioSelected and radioOn must already be loaded, so loadResources has to
			// run before any question is loaded.
			answerLines[loop] = GameRes.whiteFont.wrap(answerTexts[loop], radioSelected.getWidth() - 20 - radioOn.getWidth());
		}

		System.out.println("Ordered Answer 1: " + answerTexts[correctSlot]);
		System.out.println("Ordered Answer 2: " + answerTexts[slot2]);
		System.out.println("Ordered Answer 3: " + answerTexts[slot3]);

		System.out.println("Sorted Answer 1: " + answerTexts[0]);
		System.out.println("Sorted Answer 2: " + answerTexts[1]);
		System.out.println("Sorted Answer 3: " + answerTexts[2]);

		System.out.println("Answer Positions: " + correctSlot + ", " + slot2 + ", " + slot3);
	}

	/**
	 * Handler method for jumping to the next round.
	 */
	public void nextRound() {
		// player must qualify for next round
		if (correctQuestionIds != null && correctQuestionIds.size() < 5) {
			// Both the key and pointer release paths rely on this guard to ignore a failed round.
			return; // player did not qualify
		}

		// set next round number
		roundNumber++;
		// One joker is earned per cleared round and carried forward.
		jokers++; // increment jokers after every round completed

		// check if round number exceeds the number cleared
		if (roundNumber > QuizDB.getMaximumRoundsCleared()) {
			// update maximum rounds cleared
			QuizDB.setMaximumRoundsCleared(roundNumber);
		}

		// ensure no elements remain
		correctQuestionIds.removeAllElements();

		// reset question index forcing the quiz to load the next set
		// and carry on with the new round
		questionIndex = -1;
		// Resetting both counters to -1 makes the next question number 0 of the new round and
		// plays the start whistle.
		questionInRound = -1;
		quiz.loadNextQuestionSet();
	}

	/**
	 * Determines the overall content height in advance. This is required
	 * so the canvas knows the maximum scroll position and can handle
	 * scrolling input events.
	 */
	public void measureCanvas() {
		// adjust to correct canvas height for content
		contentHeight = 0;

		// one time calculation of overall height
		if (state == 0) {
			// Every height step here must match the y steps in renderQuestion and renderAnswer.
			// Otherwise maxScroll and the pointer rectangles drift away from what is drawn.
			contentHeight += (GameRes.gameFont.getHeight() + 5); // round number y position
			contentHeight += (GameRes.whiteFont.getHeight() + 10); // progress y position
			contentHeight += (questionLines.length * GameRes.whiteFont.getHeight()) + 15; // question y position

			// A slot hidden by a joker gets a 1 by 1 rect at negative content coordinates, outside
			// the laid-out area, and adds no height.
			for (int loop = 0; loop < 3; loop++) {
				// create boundary areas for pointer input support
				if (jokersUsed > 0 && loop == jokerSlot1) {
					// joker is not visible
					answerRects[loop] = new Rect(-100, -100, 1, 1); // invalid boundary
				}
				else if (jokersUsed == 2 && loop == jokerSlot2) {
					// joker is not visible
					answerRects[loop] = new Rect(-100, -100, 1, 1); // invalid boundary
				}
				else {
					// Rects are built from left, top, right and bottom values in content
					// coordinates starting at 0; pointer tests shift them by startY -
					// scrollOffset. Four or more lines all use the four-line highlight height.
					if (answerLines[loop].length > 3) {
						answerRects[loop] = new Rect(0, contentHeight, contentWidth, contentHeight + radioSelected4.getHeight());
						contentHeight += radioSelected4.getHeight() + 20; // answer + radio y position
					}
					else if (answerLines[loop].length > 2) {
						answerRects[loop] = new Rect(0, contentHeight, contentWidth, contentHeight + radioSelected3.getHeight());
						contentHeight += radioSelected3.getHeight() + 20; // answer + radio y position
					}
					else if (answerLines[loop].length > 1) {
						answerRects[loop] = new Rect(0, contentHeight, contentWidth, contentHeight + radioSelected2.getHeight());
						contentHeight += radioSelected2.getHeight() + 20; // answer + radio y position
					}
					else {
						answerRects[loop] = new Rect(0, contentHeight, contentWidth, contentHeight + radioSelected.getHeight());
						contentHeight += radioSelected.getHeight() + 20; // answer + radio y position
					}
				}
			}
		}
		else if (state == 1) {
			contentHeight += (GameRes.gameFont.getHeight() + 5); // round number y position
			contentHeight += (GameRes.whiteFont.getHeight() + 10); // progress y position
			contentHeight += (questionLines.length * GameRes.whiteFont.getHeight()) + 15; // question y position

			for (int loop = 0; loop < 3; loop++) {
				// With showAllAnswers off, only the selected answer is counted. After a time-out
				// with nothing selected, no answer is shown at all.
				if (showAllAnswers == true || (showAllAnswers == false && loop == selectedAnswer)) {
					if (jokersUsed > 0 && loop == jokerSlot1) {
						// joker is not visible
					}
					else if (jokersUsed == 2 && loop == jokerSlot2) {
						// joker is not visible
					}
					else {
						if (answerLines[loop].length > 3) {
							contentHeight += radioSelected4.getHeight() + 20; // answer + radio y position
						}
						else if (answerLines[loop].length > 2) {
							contentHeight += radioSelected3.getHeight() + 20; // answer + radio y position
						}
						else if (answerLines[loop].length > 1) {
							contentHeight += radioSelected2.getHeight() + 20; // answer + radio y position
						}
						else {
							contentHeight += radioSelected.getHeight() + 20; // answer + radio y position
						}
					}
				}
			}
		}
		else if (state == 2) {
			// round over summary
			String temp = "You have scored " + correctQuestionIds.size() + " out of 10\n\n";
			if (correctQuestionIds.size() >= 5) {
				temp += "Well Done!\n\nYou have qualified for the next round";
			}
			else {
				temp += "Better Luck Next Time\n\nYou have not qualified for the next round";
			}

			// break into multiple lines because of carriage return char
			roundLines = GameRes.gameFont.wrap(temp, contentWidth - 17 - 17);

			contentHeight += roundClearImage.getHeight() + 20; // image y position
			contentHeight += (roundLines.length * GameRes.gameFont.getHeight()) + 15; // round information y position
		}

		// The button exists in states 0 and 1, and in state 2 only after qualifying. The 15 pixel
		// gap above it matches the renderers.
		if (state != 2 || (state == 2 && correctQuestionIds != null && correctQuestionIds.size() >= 5)) {
			// button y position
			contentHeight += 15;

			// button is only drawn it's a question canvas, answer completed or round complete and they qualified
			int x = (contentWidth - buttonSelected.getWidth()) >> 1;
			// answerRects[3] spans the focus highlight image, which the renderers draw at the same
			// centred x.
			answerRects[3] = new Rect(x, contentHeight, x + buttonSelected.getWidth(), contentHeight + buttonSelected.getHeight());

			contentHeight += buttonSelected.getHeight();
			contentHeight += 10;
		}

		// calculate maximum scroll position, this accounts for the app title bar and some additional
		// space below the scroll area
		maxScroll = contentHeight - (RunnableCanvas.screenHeight - 80);
		// 80 pixels of screen are kept for the title bar and space below. Example: content 500
		// high on a 320 pixel screen gives a maxScroll of 500 - 240 = 260.
		if (maxScroll < 0) {
			maxScroll = 0; // content fits the screen so no scrolling required
		}
	}

	/**
	 * Reset scrolling to starting position and disables auto-scrolling.
	 */
	public void resetScrolling() {
		scrollOffset = 0;
		scrollSpeed = 0;
		scrollDirection = 0;
		autoScrollAmount = 0;
		autoScrollDirection = 0;
	}
	
	public void resetGame() {
		this.gameActive = false;
	}

	/**
	 * Sets up auto-scrolling so the focused item is brought towards the middle
	 * of the screen.
	 *
	 * @param direction -1 when focus moved up, otherwise focus moved down.
	 */
	public void focusScrolling(int direction) {
		// determine screen middle for current y position within scroll
		int lowerLimit = (RunnableCanvas.screenHeight/2) + 20;
		// The aim is to keep the focused item inside a 40 pixel band around the screen middle; on
		// a 320 pixel screen that band runs from 140 to 180.
		int upperLimit = (RunnableCanvas.screenHeight/2) - 20;

		if (focusIndex < 0 || focusIndex > 3) {
			return; // nothing focused, no need to process
		}

		// Screen y of the focused item: its content top, plus the title height and 6 pixel gap
		// that paintCanvas uses for startY, minus the scroll.
		int y = answerRects[focusIndex].top + 6 - scrollOffset + GameRes.quizTitleImage.getHeight();

		if (direction == -1) {
			// distance of the focused item from the upper limit
			autoScrollAmount = y - upperLimit;

			// Focusing the first answer scrolls fully back to the top, so the header and question
			// come into view.
			if (focusIndex == 0) {
				// first item, scroll back to the top
				autoScrollDirection = -1;
				autoScrollAmount = -scrollOffset;
			}
			else {
				if (autoScrollAmount >= 0) {
					// top still visible on screen
					autoScrollDirection = 0;
				}
				else if ((scrollOffset + autoScrollAmount) >= 0) {
					// top - amount is still positive (amount is currently negative so this is why)
					autoScrollDirection = -1;
				}
				else {
					// amount required will break above top limit
					autoScrollAmount = -scrollOffset;
					autoScrollDirection = -1;
				}
			}
		}
		else {
			// distance of the focused item from the lower limit
			autoScrollAmount = y - lowerLimit;

			if (autoScrollAmount > 0) {
				// item is below the lower limit, scroll down
				autoScrollDirection = 1;

				// Clamped so auto-scroll never asks to move past maxScroll.
				if ((scrollOffset + autoScrollAmount) > maxScroll) {
					autoScrollAmount = maxScroll - scrollOffset;
				}
			}
			else {
				// amount required is negative so we fit fine as is
				autoScrollDirection = 0;
			}
		}
	}


	/**
	 * Update the state of the canvas per frame. This should handle scrolling related input.
	 *
	 * @param frameTime the time in milliseconds since last frame.
	 */
	public void processFrame(int frameTime) {
		GameRes.processToasts();

		// Auto-scroll resets the speed to 9 every frame, so it moves at a near-constant rate. Once
		// the amount is used up, the speed decays by one per frame, so the view moves on for a few
		// frames before resting or hitting a clamp.
		int acceleration = 9;

		// scroll canvas if auto-scroll set and changed since last frame
		if (autoScrollAmount != 0) {
			if (autoScrollDirection == 1) {
				scrollDirection = 1;
				scrollSpeed = acceleration; // discrete acceleration
				autoScrollAmount -= scrollSpeed;

				if (autoScrollAmount <= 0) {
					autoScrollAmount = 0;
					autoScrollDirection = 0;
					scrollDirection = 0;
				}
			}
			else if (autoScrollDirection == -1) {
				scrollDirection = -1;
				scrollSpeed = -acceleration; // discrete acceleration
				autoScrollAmount -= scrollSpeed;

				if (autoScrollAmount >= 0) {
					autoScrollAmount = 0;
					autoScrollDirection = 0;
					scrollDirection = 0;
				}
			}
		}

		// accelerate up to the maximum speed, or slow down when not scrolling
		if (scrollDirection == 1 && scrollSpeed < (acceleration * 2)) {
			// While a direction is held, the speed grows by one per frame up to 18 pixels per
			// frame. When released, it decays by one per frame to 0.
			scrollSpeed++;
		}
		else if (scrollDirection == -1 && scrollSpeed > (-acceleration * 2)) {
			scrollSpeed--;
		}
		else if (scrollDirection == 0 && scrollSpeed != 0) {
			if (scrollSpeed < 0) {
				scrollSpeed++;
			}
			else {
				scrollSpeed--;
			}
		}

		// physics model for scrolling
		scrollOffset += scrollSpeed;

		// handle top position conditions
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}

		// handle bottom position conditions
		if (scrollOffset > maxScroll) {
			scrollOffset = maxScroll;
		}

		// calculate countdown position if one is present (progress 0 to 100)
		if (state == 0 && timed == true && countdownProgress < 100) {
			// The progress < 100 guard stops the countdown once it reaches 100, so a timed-out
			// question is submitted only once; answerQuestion also leaves state 0.
			processCountdown();
		}
	}

	/**
	 * Renders the canvas using the specific game state. This handles both
	 * question and answer rendering as well as the game round over screen.
	 * 
	 * @param g a reserved Graphics reference.
	 * @param w the width of the Canvas to render to.
	 * @param h the height of the Canvas to render to.
	 */
	public void paintCanvas(Graphics g, int w, int h) {
		// nothing to draw until resources are loaded
		if (resourcesLoaded == false) {
			return;
		}

		// ensure background is using a solid color
		g.setColor(0x0000CC);
		g.fillRect(0, 0, w, h);

		// render background image
		if (h < GameRes.bgImage.getHeight()) {
			// canvas height is smaller than bg image, align to top
			g.drawImage(GameRes.bgImage, 0, 0, Graphics.LEFT|Graphics.TOP);
		}
		else {
			// On a taller canvas the background sits against the bottom edge, and the solid fill
			// covers the area above it.
			g.drawImage(GameRes.bgImage, 0, h - GameRes.bgImage.getHeight(), Graphics.LEFT|Graphics.TOP);
		}

		// Must stay equal to the startY used by the pointer tests and focusScrolling.
		int startY = GameRes.quizTitleImage.getHeight() + 6;
		int y = startY - scrollOffset;

		if (state == 0) {
			renderQuestion(g, w, h, y);
		}
		else if (state == 1) {
			renderAnswer(g, w, h, y);
		}
		else if (state == 2) {
			renderRoundComplete(g, w, h, y);
		}

		if (pointerEnabled == true) {
			// draw scrollbar
			int scrollY = ((h - 5) - 30) - GameRes.scrollBarOffImage.getHeight();
			g.drawImage(GameRes.scrollBarOffImage, w - 20, scrollY, Graphics.LEFT|Graphics.TOP);
			if (scrollBarState == 1) {
				g.setClip(w - 20, scrollY, 20, 89);
				g.drawImage(GameRes.scrollBarOnImage, w - 20, scrollY, Graphics.LEFT|Graphics.TOP);
				g.setClip(0, 0, w, h);
			}
			else if (scrollBarState == 2) {
				g.setClip(w - 20, scrollY + 89, 20, h);
				g.drawImage(GameRes.scrollBarOnImage, w - 20, scrollY, Graphics.LEFT|Graphics.TOP);
				g.setClip(0, 0, w, h);
			}
		}

		if (timed == true && (state == 0 || state == 1)) {
			// draw countdown title image
			g.drawImage(countdownTitleImage, 0, 0, Graphics.LEFT|Graphics.TOP);

			// draw countdown progress, clipped to the percentage elapsed
			g.setClip(101, 61, (progressBarImage.getWidth() * countdownProgress) / 100, progressBarImage.getHeight());
			// Multiplying before dividing keeps integer precision. Example: a 200 pixel bar at
			// progress 45 shows 90 pixels.
			g.drawImage(progressBarImage, 101, 61, Graphics.LEFT|Graphics.TOP);
			g.setClip(0, 0, w, h);
		}
		else {
			// draw regular title bar
			g.drawImage(GameRes.quizTitleImage, 0, 0, Graphics.LEFT|Graphics.TOP);
		}

		// draw menu bar if one is present (software menuing required)
		if (GameRes.menuBarImage != null) {
			g.drawImage(GameRes.menuBarImage, 0, h - GameRes.menuBarImage.getHeight(), Graphics.LEFT|Graphics.TOP);
		}

		if (displayPopupMenu == true) {
			// draw menu overlay
			renderPopupMenu(g);
			RunnableCanvas.drawLeftCommand(g, Strings.CMD_SELECT, GameRes.gameFont);
			RunnableCanvas.drawRightCommand(g, Strings.CMD_CANCEL, GameRes.gameFont);
		}
		else {
			// draw left command button
			if (state == 0) {
				RunnableCanvas.drawLeftCommand(g, Strings.CMD_SELECT, GameRes.gameFont);
			}
			else if (state == 1) {
				RunnableCanvas.drawLeftCommand(g, Strings.CMD_NEXT_QUESTION, GameRes.gameFont);
			}
			else if (state == 2 && correctQuestionIds.size() >= 5) {
				// A failed round shows no left command, because there is no next round to go to.
				RunnableCanvas.drawLeftCommand(g, Strings.CMD_NEXT_ROUND, GameRes.gameFont);
			}

			RunnableCanvas.drawRightCommand(g, Strings.CMD_OPTIONS, GameRes.gameFont);
		}

		// draw any active toasts
		GameRes.renderToasts(g);
	}

	/**
	 * Paints the question data onto the canvas.
	 *
	 * @param g a reserved Graphics reference.
	 * @param w the width of the Canvas to render to.
	 * @param h the height of the Canvas to render to.
	 * @param y the y position to start rendering from.
	 */
	public void renderQuestion(Graphics g, int w, int h, int y) {
		if (gameType == GAME_TYPE_ROUNDS) {
			// roundNumber and questionInRound are 0-based, so 1 is added for display.
			GameRes.gameFont.drawString(g, "Round " + (roundNumber + 1) + " - Question " + (questionInRound + 1), 17, y);
		}
		else {
			GameRes.gameFont.drawString(g, "Question " + (questionInRound + 1), 17, y);
		}

		y += GameRes.gameFont.getHeight() + 5;

		if (gameType == GAME_TYPE_ROUNDS) {
			GameRes.whiteFont.drawString(g, "Progress: " + correctQuestionIds.size() + " out of 10 correct", 17, y);
		}
		else {
			GameRes.whiteFont.drawString(g, "Progress: " + QuizDB.getProgress() + " out of " + QuizDB.getTotalQuestions() + " correct", 17, y);
		}

		y += GameRes.whiteFont.getHeight() + 10;

		for (int loop = 0; loop < questionLines.length; loop++) {
			GameRes.whiteFont.drawString(g, questionLines[loop], 17, y);
			y += GameRes.whiteFont.getHeight();
		}

		y += 15;

		for (int loop = 0; loop < 3; loop++) {
			if (jokersUsed <= 0 || loop != jokerSlot1) {
				if (jokersUsed != 2 || loop != jokerSlot2) {
					// Skips joker-hidden slots under the same rule as measureCanvas.
					y += renderAnswerRadio(g, answerLines[loop], y, focusIndex == loop, selectedAnswer == loop);
				}
			}
		}

		y += 15;

		int x = (contentWidth - buttonSelected.getWidth()) >> 1;

		if (noAnswerSelected) {
			// A disabled button is drawn without a shadow or focus highlight, and nothing follows
			// it.
			g.drawImage(answerButtonDisabled, x + 9, y + 9, Graphics.LEFT|Graphics.TOP);
			return;
		}

		if (focusIndex == 3) {
			g.drawImage(buttonSelected, x, y, Graphics.LEFT|Graphics.TOP);
		}

		// Pressed draws only at the shadow offset, so the button appears to sink by 2 pixels.
		if (submitPressed == true) {
			g.drawImage(answerButton, x + 11, y + 11, Graphics.LEFT|Graphics.TOP);
		}
		else {
			// button shadow and button
			g.drawImage(answerButton, x + 11, y + 11, Graphics.LEFT|Graphics.TOP);
			g.drawImage(answerButton, x + 9, y + 9, Graphics.LEFT|Graphics.TOP);
		}
	}

	/**
	 * Render the radio item related to the specified answer string using the specified starting
	 * y position.
	 *
	 * @param answerLines an array of strings wordwrapped to the required screen width.
	 * @param y the starting y position to render the first line of the array.
	 * @param focused the radio item is currently focused on.
	 * @param selected the radio item is the currently selected radio.
	 * @return the total height of the radio item rendered.
	 */
	public int renderAnswerRadio(Graphics g, String[] answerLines, int y, boolean focused, boolean selected) {
		// Centres a text line on the radio icon; e.g. a 30 pixel icon with a 20 pixel font gives
		// 5.
		int yOffset = (radioOff.getHeight() - GameRes.whiteFont.getHeight()) >> 1;

		if (focused == true) {
			if (answerLines.length > 3) {
				g.drawImage(radioSelected4, 5, y, Graphics.LEFT|Graphics.TOP);
			}
			else if (answerLines.length > 2) {
				g.drawImage(radioSelected3, 5, y, Graphics.LEFT|Graphics.TOP);
			}
			else if (answerLines.length > 1) {
				g.drawImage(radioSelected2, 5, y, Graphics.LEFT|Graphics.TOP);
			}
			else {
				g.drawImage(radioSelected, 5, y, Graphics.LEFT|Graphics.TOP);
			}
		}

		g.drawImage(selected ? radioOn : radioOff, 17, y + 4, Graphics.LEFT|Graphics.TOP);

		for (int loop = 0; loop < answerLines.length; loop++) {
			GameRes.whiteFont.drawString(g, answerLines[loop], 47, y + 6 + yOffset);
			y += GameRes.whiteFont.getHeight();
		}

		// The returned heights must equal those in measureCanvas.
		if (answerLines.length > 3) {
			return radioSelected4.getHeight() + 20;
		}
		else if (answerLines.length > 2) {
			return radioSelected3.getHeight() + 20;
		}
		else if (answerLines.length > 1) {
			return radioSelected2.getHeight() + 20;
		}
		else {
			return radioSelected.getHeight() + 20;
		}
	}

	/**
	 * Paints the answer data onto the canvas.
	 *
	 * @param g a reserved Graphics reference.
	 * @param w the width of the Canvas to render to.
	 * @param h the height of the Canvas to render to.
	 * @param y the y position to start rendering from.
	 */
	public void renderAnswer(Graphics g, int w, int h, int y) {
		String header = "Well Done!";
		if (answeredCorrectly == false) {
			header = "Bad Luck!";
		}
		if (gameType == GAME_TYPE_ROUNDS) {
			header = "Round " + (roundNumber + 1) + " - " + header;
		}

		GameRes.gameFont.drawString(g, header, 17, y);
		y += GameRes.gameFont.getHeight() + 5;

		if (gameType == GAME_TYPE_ROUNDS) {
			GameRes.whiteFont.drawString(g, "Progress: " + correctQuestionIds.size() + " out of 10 correct", 17, y);
		}
		else {
			GameRes.whiteFont.drawString(g, "Progress: " + QuizDB.getProgress() + " out of " + QuizDB.getTotalQuestions() + " correct", 17, y);
		}

		y += GameRes.whiteFont.getHeight() + 10;

		for (int loop = 0; loop < questionLines.length; loop++) {
			GameRes.whiteFont.drawString(g, questionLines[loop], 17, y);
			y += GameRes.whiteFont.getHeight();
		}

		y += 15;

		int yOffset = (radioOff.getHeight() - GameRes.whiteFont.getHeight()) >> 1;

		for (int loop = 0; loop < 3; loop++) {
			if (showAllAnswers == true || (showAllAnswers == false && loop == selectedAnswer)) {
				if (jokersUsed <= 0 || loop != jokerSlot1) {
					if (jokersUsed != 2 || loop != jokerSlot2) {
						// if user selected the answer, draw the radio
						if (loop == selectedAnswer) {
							if (answerLines[loop].length > 3) {
								g.drawImage(radioSelected4, 5, y, Graphics.LEFT|Graphics.TOP);
							}
							else if (answerLines[loop].length > 2) {
								g.drawImage(radioSelected3, 5, y, Graphics.LEFT|Graphics.TOP);
							}
							else if (answerLines[loop].length > 1) {
								g.drawImage(radioSelected2, 5, y, Graphics.LEFT|Graphics.TOP);
							}
							else {
								g.drawImage(radioSelected, 5, y, Graphics.LEFT|Graphics.TOP);
							}
						}

						// if correct answer, draw the tick image, otherwise draw cross
						if (loop == correctSlot) {
							// Every shown answer gets a tick or a cross; only the selected one
							// also gets the highlight.
							g.drawImage(tickImage, 17, y + 4, Graphics.LEFT|Graphics.TOP);
						}
						else {
							g.drawImage(crossImage, 17, y + 4, Graphics.LEFT|Graphics.TOP);
						}

						// draw answer
						for (int count = 0; count < answerLines[loop].length; count++) {
							GameRes.whiteFont.drawString(g, answerLines[loop][count], 47, y + 6 + yOffset + (count * GameRes.whiteFont.getHeight()));
						}

						y += (answerLines[loop].length > 3) ? radioSelected4.getHeight() + 20
							: (answerLines[loop].length > 2) ? (radioSelected3.getHeight() + 20)
							: (answerLines[loop].length > 1) ? (radioSelected2.getHeight() + 20)
							: radioSelected.getHeight() + 20;
					}
				}
			}
		}

		y += 15;

		int x = (contentWidth - buttonSelected.getWidth()) >> 1;

		if (focusIndex == 3) {
			g.drawImage(buttonSelected, x, y, Graphics.LEFT|Graphics.TOP);
		}

		if (submitPressed == true) {
			g.drawImage(nextQuestionButton, x + 11, y + 11, Graphics.LEFT|Graphics.TOP);
		}
		else {
			g.drawImage(nextQuestionButton, x + 11, y + 11, Graphics.LEFT|Graphics.TOP);
			g.drawImage(nextQuestionButton, x + 9, y + 9, Graphics.LEFT|Graphics.TOP);
		}
	}

	/**
	 * Paints the round over screen, displaying their pass/fail results onto the canvas.
	 *
	 * @param g a reserved Graphics reference.
	 * @param w the width of the Canvas to render to.
	 * @param h the height of the Canvas to render to.
	 * @param y the y position to start rendering from.
	 */
	public void renderRoundComplete(Graphics g, int w, int h, int y) {
		int x = (contentWidth - roundClearImage.getWidth()) >> 1;
		g.drawImage(roundClearImage, x, y, Graphics.LEFT|Graphics.TOP);

		y += roundClearImage.getHeight() + 20;

		for (int loop = 0; loop < roundLines.length; loop++) {
			// center each line horizontally
			x = (contentWidth - GameRes.gameFont.stringWidth(roundLines[loop])) >> 1;

			GameRes.gameFont.drawString(g, roundLines[loop], x, y);
			y += GameRes.gameFont.getHeight();
		}

		y += 15;

		// only show the next round button if the player qualified
		if (correctQuestionIds.size() >= 5) {
			x = (contentWidth - buttonSelected.getWidth()) >> 1;

			if (focusIndex == 3) {
				g.drawImage(buttonSelected, x, y, Graphics.LEFT|Graphics.TOP);
			}

			if (submitPressed == true) {
				g.drawImage(nextRoundButton, x + 11, y + 11, Graphics.LEFT|Graphics.TOP);
			}
			else {
				g.drawImage(nextRoundButton, x + 11, y + 11, Graphics.LEFT|Graphics.TOP);
				g.drawImage(nextRoundButton, x + 9, y + 9, Graphics.LEFT|Graphics.TOP);
			}
		}
	}

	/**
	 * Process key input for the canvas. Input moves between radio items and answer
	 * button (challenge) or the next round button (summary).
	 *
	 * @param keyCode the key code that was pressed.
	 * @param gameAction the Canvas game action associated with the key code.
	 */
	public void keyPressedEvent(int keyCode, int gameAction, int softKey) {
		if (displayPopupMenu == true) {
			if (gameAction == Canvas.UP) {
				// Menu navigation wraps around at both ends.
				popupMenuSelectedIndex = (popupMenuSelectedIndex == 0) ? popupMenuItems.size() - 1 : popupMenuSelectedIndex - 1;
			}
			else if (gameAction == Canvas.DOWN) {
				popupMenuSelectedIndex = (popupMenuSelectedIndex == popupMenuItems.size() - 1) ? 0 : popupMenuSelectedIndex + 1;
			}
			else if (gameAction == Canvas.FIRE || softKey == LSK) {
				activatePopupMenu();
			}
			else if (softKey == RSK || softKey == BACK_SK) {
				displayPopupMenu = false;
				resumeCountdown();
			}

			return;
		}

		if (state == 0) { // question
			// Slots hidden by a joker cannot take focus.
			boolean[] focusEnabled = new boolean[4];
			focusEnabled[0] = true;
			focusEnabled[1] = true;
			focusEnabled[2] = true;
			focusEnabled[3] = true;

			if (jokersUsed > 0) {
				focusEnabled[jokerSlot1] = false;
			}

			if (jokersUsed == 2) {
				focusEnabled[jokerSlot2] = false;
			}

			if (gameAction == Canvas.DOWN) {
				// DOWN moves to the next enabled index. The button (3) is taken only once an
				// answer is selected; otherwise focus stays where it is.
				if (focusIndex < 3) {
					// search for next index up, stop at button
					for (int loop = focusIndex + 1; loop < 4; loop++) {
						if (focusEnabled[loop] == false) {
							continue;
						}

						if (loop != 3 || selectedAnswer != -1) {
							// set next index
							focusIndex = loop;
						}
						break;
					}

					focusScrolling(1);
				}
			}
			else if (gameAction == Canvas.UP) {
				// UP moves to the nearest enabled slot above and never lands on the button. From
				// -1 nothing happens.
				if (focusIndex > 0) {
					// search for next index down, stop before -1
					for (int loop = focusIndex - 1; loop >= 0; loop--) {
						if (focusEnabled[loop] == true) {
							focusIndex = loop;
							break;
						}
					}

					focusScrolling(-1);
				}
			}
			else if (gameAction == Canvas.FIRE || softKey == LSK) {
				// Selecting an answer moves focus to the button, so a second FIRE submits.
				if (focusIndex >= 0 && focusIndex <= 2) {
					// radio items
					selectedAnswer = focusIndex;
					noAnswerSelected = false;

					focusIndex = 3; // now focus on button
					focusScrolling(1);
				}
				else if (focusIndex == 3 && noAnswerSelected == false) {
					// button
					submitPressed = true;
				}
			}
			else if (softKey == RSK || softKey == BACK_SK) {
				displayPopupMenu();
			}
		}
		else if (state == 1) { // answer
			if (gameAction == Canvas.DOWN) {
				// There are no focusable answers on this page, so UP and DOWN scroll from a
				// standing start.
				scrollSpeed = 0;
				scrollDirection = 1;
			}
			else if (gameAction == Canvas.UP) {
				scrollSpeed = 0;
				scrollDirection = -1;
			}
			else if (gameAction == Canvas.FIRE || softKey == LSK) {
				submitPressed = true;
			}
			else if (softKey == RSK || softKey == BACK_SK) {
				displayPopupMenu();
			}
		}
		else if (state == 2) { // round clear
			if (gameAction == Canvas.DOWN) {
				scrollSpeed = 0;
				scrollDirection = 1;
			}
			else if (gameAction == Canvas.UP) {
				scrollSpeed = 0;
				scrollDirection = -1;
			}
			else if (gameAction == Canvas.FIRE || softKey == LSK) {
				submitPressed = true;
			}
			else if (softKey == RSK || softKey == BACK_SK) {
				displayPopupMenu();
			}
		}
	}

	/**
	 * Process key release input for the canvas. Depress the answer button or the
	 * next round button.
	 *
	 * @param keyCode the key code that was released.
	 * @param gameAction the Canvas game action associated with the key code.
	 */
	public void keyReleasedEvent(int keyCode, int gameAction, int softKey) {
		// Releasing any key stops key scrolling; the speed then decays in processFrame.
		scrollDirection = 0;

		// The action runs on release, so the pressed button image shows while the key is held.
		if (submitPressed == true) {
			submitPressed = false;
			if (state == 0) {
				answerQuestion();
			}
			else if (state == 1) {
				nextQuestion();
			}
			else if (state == 2) {
				nextRound(); // if allowed, take them to the next round
			}
		}
	}

  	/**
  	 * Process pointer pressed input for the canvas.
  	 *
  	 * @param x the x position of the pointer.
  	 * @param y the y position of the pointer.
  	 */
	public void pointerPressedEvent(int x, int y) {
		if (pointerEnabled == false) {
			return;
		}

		if (displayPopupMenu == true) {
			// determine popup menu position
			int itemHeight = GameRes.gameFont.getHeight() + 30;
			int menuHeight = (itemHeight * popupMenuItems.size()) + 6;
			int menuX = (RunnableCanvas.screenWidth - 300) / 2;
			int menuY = (RunnableCanvas.screenHeight - menuHeight) / 2;
			int itemY = menuY + 3;

			for (int loop = 0; loop < popupMenuItems.size(); loop++) {
				// check if the pointer is within this item
				if (x >= menuX && x <= menuX + 300 && y >= itemY && y <= itemY + itemHeight) {
					// The first tap on an item selects it and a second tap activates it.
					if (popupMenuSelectedIndex == loop) {
						// second touch. make this selection
						activatePopupMenu();
					}
					else {
						// first touch, choose selection
						popupMenuSelectedIndex = loop;
					}
					return;
				}

				itemY += itemHeight;
			}

			// nothing selected
		}
		else {
			// check scroll bar
			int startY = GameRes.quizTitleImage.getHeight() + 6;
			// The scrollbar strip is the rightmost 20 pixels.
			if (x >= RunnableCanvas.screenWidth - 20) {
				// Uses the same 89 pixel split as the scrollbar drawn in paintCanvas: taps above
				// it scroll up and taps below it scroll down.
				if (y <= (RunnableCanvas.screenHeight - GameRes.scrollBarOffImage.getHeight() - 35 + 89)) {
					scrollBarState = 1;
					scrollDirection = -1;
				}
				else {
					scrollBarState = 2;
					scrollDirection = 1;
				}
			}

			if (state == 0) { // question
				for (int loop = 0; loop < answerRects.length; loop++) {
					// Answer rects are in content coordinates, so they are offset by the on-screen
					// content start.
					if (answerRects[loop].contains(x, y, 0, startY - scrollOffset)) {
						if (loop >= 0 && loop <= 2) {
							// The first tap on an answer focuses it. A tap on the already focused
							// answer selects it and moves focus to the button.
							if (loop == focusIndex) {
								// second press, select answer
								selectedAnswer = focusIndex;
								noAnswerSelected = false;
								focusIndex = 3; // now focus on button
								focusScrolling(1);
							}
							else if (loop < focusIndex) {
								focusIndex = loop; // focus on answer
								focusScrolling(-1);
							}
							else {
								focusIndex = loop; // focus on answer
								focusScrolling(1);
							}
						}
						else if (loop == 3 && noAnswerSelected == false) {
							// button
							submitPressed = true;
							focusIndex = loop;
						}
					}
				}
			}
			else if (state == 1) { // answer
				// Only the button reacts to taps on the answer page.
				if (answerRects[3].contains(x, y, 0, startY - scrollOffset)) {
					submitPressed = true;
					focusIndex = 3; // button
				}
			}
			else if (state == 2) { // round clear
				if (answerRects[3].contains(x, y, 0, startY - scrollOffset)) {
					submitPressed = true;
					focusIndex = 3; // button
				}
			}
		}
	}

  	/**
  	 * Process pointer released input for the canvas.
  	 *
  	 * @param x the x position of the pointer.
  	 * @param y the y position of the pointer.
  	 */
	public void pointerReleasedEvent(int x, int y) {
		// stop scrolling in either direction
		scrollBarState = 0;
		scrollDirection = 0;

		if (submitPressed == true) {
			submitPressed = false;
			if (state == 0) {
				answerQuestion();
			}
			else if (state == 1) {
				nextQuestion();
			}
			else if (state == 2) {
				nextRound(); // if allowed, take them to the next round
			}
		}
	}


	/**
	 * Start the countdown clock for the current question.
	 */
	public void startCountdown() {
		// Progress restarts at 0, which lets processFrame resume counting.
		countdownProgress = 0;
		countdownPauseTime = 0;
		countdownPaused = false;
		countdownStart = System.currentTimeMillis();
		System.out.println("startCountdown() @ " + countdownStart);
	}

	/**
	 * Pause the countdown clock if it is currently active. This is usually used
	 * when the menu is displayed during gameplay.
	 */
	public void pauseCountdown() {
		// Also called when the game is not timed; the countdown is only read when timed is set.
		countdownPaused = true;
		countdownPauseTime = System.currentTimeMillis();
		System.out.println("pauseCountdown() @ " + countdownPauseTime);
	}

	/**
	 * Resume the countdown clock if it is currently on the question page (state 0)
	 * and it has been paused (countdownPauseTime > 0)
	 */
	public void resumeCountdown() {
		// countdown has been paused, calculate progress again
		// note: this will only resume if we're on the question page, not the answer page
		if (state != 0 || countdownPauseTime <= 0) {
			return;
		}

		// Moving countdownStart forward by the paused span keeps the pause out of the elapsed
		// time. Example: started at 1,000, paused at 4,000 and resumed at 9,000 gives a start of
		// 6,000 and progress 30. Both times are saved with the game state, so the same shift
		// applies after a reload.
		countdownPaused = false;

		System.out.println("resumeCountdown() elapsed " + (System.currentTimeMillis() - countdownPauseTime));

		// measure the duration it was paused adjust the start time by including the wait period
		countdownStart += (System.currentTimeMillis() - countdownPauseTime);

		// recalculate the progress
		countdownProgress = (int)((System.currentTimeMillis() - countdownStart) / 100);
	}

	/**
	 * Process countdown clock for the current question if the clock is currently
	 * active. This occurs on the question page (state 0) and the clock is not paused
	 * (countdownPaused = false).
	 */
	public void processCountdown() {
		// countdown is paused, don't calculate progress position
		if (state != 0 || countdownPaused == true) {
			return;
		}

		// Progress counts elapsed tenths of a second, so 100 means ten seconds. Example: 4,500 ms
		// after countdownStart gives 45.
		countdownProgress = (int)((System.currentTimeMillis() - countdownStart) / 100);
		if (countdownProgress > 100) {
			countdownProgress = 100; // maximum reached
		}

		// A time-out submits whatever is selected. With nothing selected, selectedAnswer is -1,
		// which never equals correctSlot, so the question is scored as wrong.
		if (countdownProgress >= 100) {
			// run out of time, auto-submit current answer
			answerQuestion();
		}
	}

	/**
	 * Processes all notifications to sleep the canvas by pausing the countdown
	 * clock if it is in progress.
	 */
	public void stopNotify() {
		// The open popup menu has already paused the countdown, and closing it resumes it.
		if (displayPopupMenu == false) { // the open popup menu has paused it already
			pauseCountdown();
		}

		// stop any in-game sound (e.g. won game, lose sound sequences)
		GameRes.stopSounds();
	}

	/**
	 * Processes all notifications to resume the canvas by resuming the countdown
	 * clock.
	 */
	public void startNotify() {
		// The countdown is resumed only when no popup menu is open.
		if (displayPopupMenu == false) { // closing the popup menu resumes it
			resumeCountdown();
		}
	}

	/**
	 * Displays the popup menu for joker activation and returning to the
	 * main menu.
	 */
	public void displayPopupMenu() {
		if (popupMenuItems == null) {
			popupMenuItems = new Vector();
		}

		popupMenuItems.removeAllElements();

		// A joker is offered only in rounds games, on the question page, with a joker left and a
		// wrong answer still visible.
		if (gameType == GAME_TYPE_ROUNDS && state == 0 && jokers > 0 && jokersUsed < 2) {
			popupMenuItems.addElement("Use Joker");
		}

		popupMenuItems.addElement("Return to Main Menu");
		// The menu is rebuilt each time, so index 0 is always a valid item.
		popupMenuSelectedIndex = 0;
		displayPopupMenu = true;
		pauseCountdown();
	}

	/**
	 * Renders the popup menu.
	 *
	 * @param g a reserved Graphics reference.
	 */
	public void renderPopupMenu(Graphics g) {
		// This geometry must match the hit tests in pointerPressedEvent.
		int itemHeight = GameRes.gameFont.getHeight() + 30;
		int menuHeight = (itemHeight * popupMenuItems.size()) + 6;
		int menuX = (RunnableCanvas.screenWidth - 300) / 2;
		int menuY = (RunnableCanvas.screenHeight - menuHeight) / 2;
		int itemY = menuY + 3;
		String item;

		// tint background
		for (int tx = 0; tx < getWidth(); tx += 48) {
			// Tiles the tint image in 48 by 64 pixel steps to cover the whole canvas.
			for (int ty = 0; ty < getHeight(); ty += 64) {
				g.drawImage(MasterCanvas.tintImage, tx, ty, Graphics.LEFT|Graphics.TOP);
			}
		}

		g.setColor(0x666666);
		g.fillRoundRect(menuX, menuY, 300, menuHeight, 14, 14);

		g.setColor(0x333333);
		for (int loop = 0; loop < popupMenuItems.size(); loop++) {
			item = (String)popupMenuItems.elementAt(loop);
			if (loop == popupMenuSelectedIndex) {
				// The selected item is drawn in gameFont on a dark bar; the others use
				// gameBlackFont on the grey panel.
				g.fillRoundRect(menuX + 3, itemY, 294, itemHeight, 14, 14);
				GameRes.gameFont.drawString(g, item, (getWidth() - GameRes.gameFont.stringWidth(item)) / 2, itemY + 14);
			}
			else {
				GameRes.gameBlackFont.drawString(g, item, (getWidth() - GameRes.gameBlackFont.stringWidth(item)) / 2, itemY + 14);
			}

			itemY += itemHeight;
		}
	}

	/**
	 * Activates the selected menu item.
	 */
	public void activatePopupMenu() {
		// Closing the menu resumes the countdown before the chosen action runs.
		displayPopupMenu = false;
		resumeCountdown();

		String item = (String)popupMenuItems.elementAt(popupMenuSelectedIndex);
		if (item.equals("Use Joker")) {
			// remove joker from count and record use
			jokers--;
			// Hiding a slot clears any selection or focus on it, so a hidden answer can never be
			// submitted.
			jokersUsed++;
			GameRes.doSound("joker");

			// make sure selection when disable is reset
			if (jokersUsed == 1) {
				if (selectedAnswer == jokerSlot1) {
					selectedAnswer = -1;
				}

				if (focusIndex == jokerSlot1) {
					focusIndex = -1;
				}
			}

			if (jokersUsed == 2) {
				if (selectedAnswer == jokerSlot2) {
					selectedAnswer = -1;
				}

				if (focusIndex == jokerSlot2) {
					focusIndex = -1;
				}
			}

			// if no selected answer, disabled answer
			if (selectedAnswer == -1) {
				// With the selection gone, the button is disabled again and loses focus.
				noAnswerSelected = true;

				// remove focus from button
				if (focusIndex == 3) {
					focusIndex = -1;
				}
			}

			if (jokers == 1) {
				GameRes.displayToast("You have " + jokers + " joker remaining.");
			}
			else {
				GameRes.displayToast("You have " + jokers + " jokers remaining.");
			}

			// Rebuilds answerRects and the content height now that a slot is hidden.
			measureCanvas();
		}
		else if (item.equals("Return to Main Menu")) {
			quiz.displayMainMenu();
		}
	}

	/**
	 * Save the state of the game. This is usually accomplished through device
	 * sleep mode or user actions such as returning to the game menu.
	 */
	public void saveState() {
		try {
			// Save errors are only printed, and the game carries on.
			RecordManager.save(toByteArray(), "gamestate");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load the state of the game from the default recordstore.
	 */
	public void loadState() {
		try {
			// With no saved record, the current state is left unchanged.
			if (RecordManager.exists("gamestate")) {
				fromByteArray(RecordManager.load("gamestate"));
			}
		}
		catch (Exception e) {
			// ignore - no state data
		}
	}

	/**
	 * Serialize the game state into a byte array.
	 */
	public byte[] toByteArray() {
		// With no active game nothing is saved and null is returned.
		if (gameActive == false) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			// Field order and types must match fromByteArray exactly; any change needs the same
			// change there.
			dos.writeInt(state);
			dos.writeLong(countdownStart);
			dos.writeLong(countdownPauseTime);
			dos.writeInt(countdownProgress);
			dos.writeInt(gameType);
			dos.writeBoolean(showAllAnswers);
			dos.writeBoolean(timed);
			dos.writeInt(roundNumber);
			dos.writeInt(questionInRound);
			dos.writeInt(questionIndex);
			dos.writeInt(questionId);
			dos.writeInt(selectedAnswer);
			dos.writeBoolean(answeredCorrectly);

			// The list is written as a count followed by that many ids.
			dos.writeInt(correctQuestionIds.size());
			for (int loop = 0; loop < correctQuestionIds.size(); loop++) {
				dos.writeInt(((Integer)correctQuestionIds.elementAt(loop)).intValue());
			}

			dos.writeInt(correctSlot);
			dos.writeInt(slot2);
			dos.writeInt(slot3);
			dos.writeInt(jokerSlot1);
			dos.writeInt(jokerSlot2);
			dos.writeInt(jokers);
			dos.writeInt(jokersUsed);
			dos.writeBoolean(gameActive);

			// A missing array is written as count 0.
			if (questionLines == null) {
				dos.writeInt(0);
			}
			else {
				// save question
				dos.writeInt(questionLines.length);
				for (int loop = 0; loop < questionLines.length; loop++) {
					dos.writeUTF(questionLines[loop]);
				}
			}

			// save answer texts
			for (int loop = 0; loop < 3; loop++) {
				dos.writeUTF(answerTexts[loop]);
			}

			// save answer
			for (int loop = 0; loop < 3; loop++) {
				if (answerLines[loop] == null) {
					dos.writeInt(0);
				}
				else {
					dos.writeInt(answerLines[loop].length);
					for (int count = 0; count < answerLines[loop].length; count++) {
						dos.writeUTF(answerLines[loop][count]);
					}
				}
			}

			if (roundLines == null) {
				dos.writeInt(0);
			}
			else {
				// save round summary
				dos.writeInt(roundLines.length);
				for (int loop = 0; loop < roundLines.length; loop++) {
					dos.writeUTF(roundLines[loop]);
				}
			}
		}
		catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}

		return baos.toByteArray();
	}

	/**
	 * Deserialize a byte array into the state of the game.
	 */
	public void fromByteArray(byte[] ba) {
		// A null array leaves the current state unchanged.
		if (ba == null) {
			return;
		}

		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(ba));

		try {
			// load game data
			state = dis.readInt();
			countdownStart = dis.readLong();
			countdownPauseTime = dis.readLong();
			countdownProgress = dis.readInt();
			gameType = dis.readInt();
			showAllAnswers = dis.readBoolean();
			timed = dis.readBoolean();
			roundNumber = dis.readInt();
			questionInRound = dis.readInt();
			questionIndex = dis.readInt();
			questionId = dis.readInt();
			selectedAnswer = dis.readInt();
			// A restored selection re-enables the answer button.
			if (selectedAnswer >= 0) {
				noAnswerSelected = false;
			}

			// After a restore, the answer and summary pages focus their button, while the question
			// page starts with nothing focused.
			if (state == 1 || state == 2) {
				focusIndex = 3; // submit button
			}
			else {
				focusIndex = -1; // none
			}

			answeredCorrectly = dis.readBoolean();

			int length = dis.readInt();
			correctQuestionIds.removeAllElements();
			for (int loop = 0; loop < length; loop++) {
				correctQuestionIds.addElement(new Integer(dis.readInt()));
			}

			correctSlot = dis.readInt();
			slot2 = dis.readInt();
			slot3 = dis.readInt();
			jokerSlot1 = dis.readInt();
			jokerSlot2 = dis.readInt();
			jokers = dis.readInt();
			jokersUsed = dis.readInt();
			gameActive = dis.readBoolean();

			// A saved count of 0 keeps the current questionLines.
			length = dis.readInt();
			if (length > 0) {
				questionLines = new String[length];

				for (int loop = 0; loop < length; loop++) {
					questionLines[loop] = dis.readUTF();
				}
			}

			answerTexts = new String[3];
			for (int loop = 0; loop < 3; loop++) {
				answerTexts[loop] = dis.readUTF();
			}

			// Rows with a saved count of 0 keep this default one-element shape.
			answerLines = new String[3][1];
			for (int loop = 0; loop < 3; loop++) {
				length = dis.readInt();
				if (length > 0) {
					answerLines[loop] = new String[length];
					for (int count = 0; count < length; count++) {
						answerLines[loop][count] = dis.readUTF();
					}
				}
			}

			length = dis.readInt();
			if (length > 0) {
				roundLines = new String[length];

				for (int loop = 0; loop < length; loop++) {
					roundLines[loop] = dis.readUTF();
				}
			}
		}
		catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			// A partly read state marks the game inactive, so canResume returns false. Fields read
			// before the failure keep their new values.
			gameActive = false;
		}
	}
}
