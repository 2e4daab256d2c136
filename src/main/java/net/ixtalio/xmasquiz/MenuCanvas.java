/*
 * Draws and drives the quiz main menu: a vertical list of Strings.MENU_ITEMS over a background
 * image, plus modal pop-ups for about text, new-game confirmation, game-type choice and a link
 * error. processFrame advances the pop-up timer each frame, and paintCanvas draws the list and
 * then delegates to renderPopup. Key and pointer handlers either move selectedIndex or act through
 * performMenuSelect, which opens pop-ups or calls into Quiz. The get-more-games and resume items
 * are skipped both when painting and when navigating, depending on GMG.DISPLAY_GET_MORE_GAMES_LINK
 * and quiz.canResumeGame(). renderPopup records button positions that pointerPressedEvent later
 * hit-tests, so taps match the layout from the most recent paint.
 */
package net.ixtalio.xmasquiz;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.api.FrameRenderer;
import net.ixtalio.api.GMG;
import net.ixtalio.api.RunnableCanvas;

public class MenuCanvas extends RunnableCanvas {

	// Main Menu Position Properties
	private int itemHeight = 38;
	private int textX = 14;
	private int titleGap = 4;

	/**
	 * Passed to setColor as 0xRRGGBB, so 204 is 0x0000CC, a pure blue.
	 */
	public static final int BACKGROUND_COLOUR = 204;

	// About Pop-up Dimensions
	private int aboutWidth = 300;
	private int aboutHeight = 250;

	// New Game confirm Pop-up Dimensions
	private int newGameWidth = 300;
	private int newGameHeight = 270;

	// Link to Quiz
	private Quiz quiz;

	// Static images
	public static Image menuSeparatorImage;
	public static Image menuSelectedImage;
	public static Image yesImage;
	public static Image noImage;
	public static Image yesNoSelectedImage;
	public static Image roundImage;
	public static Image continuousImage;
	public static Image gameTypeSelectedImage;

	// Main menu state
	public int selectedIndex = 0;

	// Pop-up menu states
	private int popupOpening = 1;
	private int popupClosing = 2;
	/**
	 * 0 means no pop-up, otherwise popupOpening or popupClosing; popupType below picks the content
	 * and is only read while this is non-zero.
	 */
	private int popupState = 0;
	private int popupAbout = 0;
	private int popupConfirm = 1;
	private int popupGameType = 2;
	private int popupError = 3;
	private int popupType = 0;

	// Pop-up dimension properties
	private int popupWidth = 0;
	private int popupHeight = 0;
	private int popupDuration = 0;
	private int popupTimer = 0;

	// Confirm popup button state
	private int selectedButton = 0;

	// Confirm popup button positions
	private int yesX = 0;
	private int yesY = 0;
	private int noX = 0;
	private int noY = 0;


	public MenuCanvas(Quiz quiz) {
		super();
		this.quiz = quiz;
		// Screens taller than 320 pixels get 64-pixel rows instead of 38, and painting and pointer
		// hit-testing both step by this value.
		if (screenHeight > 320) {
			itemHeight = 64;
		}
	}

	/**
	 * The images are static so other canvases can read them; paintCanvas and the pointer hit-test
	 * use them without null checks.
	 */
	public void loadResources() {
		menuSeparatorImage = RunnableCanvas.loadImage("/menu_separator.png");
		menuSelectedImage = RunnableCanvas.loadImage("/menu_selected.png");
		yesImage = loadImage("/yes_button.png");
		noImage = loadImage("/no_button.png");
		yesNoSelectedImage = loadImage("/yes_no_selected.png");
		gameTypeSelectedImage = loadImage("/game_type_selected.png");
		roundImage = loadImage("/round_button.png");
		continuousImage = loadImage("/continuous_button.png");
	}

	/**
	 * Clears the shared statics for every reader, then hints the VM to collect the freed bitmaps.
	 */
	public void purgeResources() {
		menuSelectedImage = null;
		menuSeparatorImage = null;
		noImage = null;
		yesNoSelectedImage = null;
		yesImage = null;
		gameTypeSelectedImage = null;
		continuousImage = null;
		roundImage = null;
		System.gc();
	}

	/**
	 * popupTimer counts frames up to popupDuration; reaching it while closing clears popupState,
	 * which removes the pop-up.
	 */
	public void processFrame(int elapsedTime) {
		GameRes.processToasts();
		if (popupTimer < popupDuration) {

			++popupTimer;

			if (popupTimer == popupDuration) {
				if (popupState == popupClosing) {
					popupState = 0;
				}
			}
		}
	}

	public void paintCanvas(Graphics g, int screenWidth, int screenHeight) {
		// Nothing is drawn until GameRes reports its shared images and fonts are ready.
		if (!GameRes.resourcesLoaded) return;

		// Paint background colour
		g.setColor(BACKGROUND_COLOUR);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// Paint bottom of the background image
		if (screenHeight < GameRes.bgImage.getHeight()) {
			g.drawImage(GameRes.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(GameRes.bgImage, 0, screenHeight - GameRes.bgImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(GameRes.quizTitleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		int menuY = GameRes.quizTitleImage.getHeight() + titleGap;
		// Centres text vertically in a row, e.g. itemHeight 38 and font height 20 give an offset
		// of 9.
		int textOffsetY = (itemHeight - GameRes.gameFont.getHeight()) >> 1;
		for (int index = 0; index < Strings.MENU_ITEMS.length; ++index) {
			if (selectedIndex == index) {
				// Clipping to one row keeps the highlight image from spilling over neighbouring
				// rows; the full clip is restored straight after.
				g.setClip(0, menuY, screenWidth, itemHeight);
				g.drawImage(menuSelectedImage, 0, menuY, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, screenWidth, screenHeight);
			}

			// Hidden items use continue, which also skips the menuY step, so following rows move
			// up without a gap; pointerPressedEvent repeats this skip to stay aligned.
			if (index == Strings.MENU_GMG_INDEX) {
				if (!GMG.DISPLAY_GET_MORE_GAMES_LINK) {
					continue;
				} else {
					GameRes.gameFont.drawString(g, GMG.GET_MORE_GAMES_LABEL, textX, menuY + textOffsetY);
				}
			} else if (index == Strings.MENU_RESUME_GAME_INDEX) {
				if (!quiz.canResumeGame()) {
					continue;
				} else {
					GameRes.gameFont.drawString(g, Strings.MENU_ITEMS[index], textX, menuY + textOffsetY);
				}
			} else {
				GameRes.gameFont.drawString(g, Strings.MENU_ITEMS[index], textX, menuY + textOffsetY);
			}

			// Draws a separator at the top edge of every visible row except the first.
			if (index > 0 && index < Strings.MENU_ITEMS.length) {
				g.drawImage(menuSeparatorImage, ((screenWidth - menuSeparatorImage.getWidth()) >> 1), menuY,
						Graphics.TOP | Graphics.LEFT);
			}
			menuY += itemHeight;
		}

		g.drawImage(GameRes.menuBarImage, 0, screenHeight - GameRes.menuBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);

		// The select label is only shown when no pop-up owns the soft keys.
		if (popupState == 0) {
			drawLeftCommand(g, Strings.CMD_SELECT, GameRes.gameFont);
		}

		renderPopup(g, screenWidth, screenHeight);
		
		// Render displayToast messages
		GameRes.renderToasts(g);
	}

	/**
	 * While popupTimer is below popupDuration the frame grows or shrinks about the screen centre
	 * in integer steps, e.g. width 300 over 5 frames gives 60 per frame, so timer 2 draws it 120
	 * wide; afterwards the full frame and its content are drawn.
	 */
	public void renderPopup(Graphics g, int screenWidth, int screenHeight) {
		if (popupState > 0) {
			if (popupTimer < popupDuration) {
				if (popupState == popupOpening) {
					FrameRenderer.renderFrame(g, screenWidth >> 1, screenHeight >> 1, popupTimer
							* (popupWidth / popupDuration), popupTimer
							* (popupHeight / popupDuration),
							Graphics.HCENTER | Graphics.VCENTER, null);
				} else if (popupState == popupClosing) {
					FrameRenderer.renderFrame(g, screenWidth >> 1, screenHeight >> 1,
							(popupDuration - popupTimer)
									* (popupWidth / popupDuration),
							(popupDuration - popupTimer)
									* (popupHeight / popupDuration),
							Graphics.HCENTER | Graphics.VCENTER, null);
				}
			} else {
					FrameRenderer.renderFrame(g, ((screenWidth - popupWidth) >> 1), ((screenHeight - popupHeight) >> 1),
                                          popupWidth, popupHeight,
                                          Graphics.TOP | Graphics.LEFT, null);

					// Decide which popup to render and wordwrap accordingly
					String[] lines = null;

					if (popupType == popupAbout) {
						lines = GameRes.whiteFont.wrap(Strings.ABOUT_TEXT, popupWidth - 32);

						drawRightCommand(g, Strings.CMD_OK, GameRes.gameFont);
					} else if (popupType == popupConfirm) {
						// Wrapping to popupWidth - 32 leaves a 16-pixel margin on each side.
						lines = GameRes.whiteFont.wrap("Are you sure you "
								+ "want to start a new game?\n\n"
								+ "Your current game progress will be lost.",
								popupWidth - 32);

						// The text block is centred vertically, then lifted 20 pixels so the
						// buttons fit below it.
						int startY = (screenHeight - (lines.length * GameRes.whiteFont
								.getHeight())) >> 1;

						startY -= 20;
						int x;
						for (int index = 0; index < lines.length; ++index) {
							x = (screenWidth - GameRes.whiteFont.stringWidth(lines[index])) >> 1;
							GameRes.whiteFont.drawString(g, lines[index], x, startY);
							startY += GameRes.whiteFont.getHeight();
						}

						startY += 20;

						// Centres two buttons with a 20-pixel gap, e.g. a 360-wide screen and
						// 100-wide buttons give startX 70 and the second button at 190.
						int startX = (screenWidth - (2 * yesImage.getWidth()) - 20) / 2;

						// Stored so pointerPressedEvent can hit-test the buttons as last drawn.
						yesX = startX;
						yesY = startY;
						noX = startX + yesImage.getWidth() + 20;
						noY = startY;

						if (selectedButton == 0) {
							// The highlight is drawn 9 pixels up and left of the button, before
							// the button itself so the button sits on top.
							g.drawImage(yesNoSelectedImage, startX - 9, startY - 9, Graphics.TOP | Graphics.LEFT);
						}
						// Each button image holds two 42-pixel states stacked; the clip shows the
						// top state when selected, and drawing 42 pixels higher shows the lower
						// state otherwise.
						g.setClip(startX, startY, yesImage.getWidth(), 42);
						if (selectedButton == 0) {
							g.drawImage(yesImage, startX, startY, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawImage(yesImage, startX, startY - 42,
									Graphics.TOP | Graphics.LEFT);
						}
						g.setClip(0, 0, screenWidth, screenHeight);
						if (selectedButton == 1) {
							g.drawImage(yesNoSelectedImage, startX + yesImage.getWidth() + 20 - 9, startY - 9, Graphics.TOP | Graphics.LEFT);
						}
						g.setClip(startX + yesImage.getWidth() + 20, startY, noImage.getWidth(), 42);
						if (selectedButton == 1) {
							g.drawImage(noImage, startX + yesImage.getWidth() + 20, startY, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawImage(noImage, startX + yesImage.getWidth() + 20, startY - 42,
									Graphics.TOP | Graphics.LEFT);
						}
						g.setClip(0, 0, screenWidth, screenHeight);

						drawLeftCommand(g, Strings.CMD_YES, GameRes.gameFont);
						drawRightCommand(g, Strings.CMD_NO, GameRes.gameFont);
					} else if (popupType == popupGameType) {
						lines = GameRes.whiteFont.wrap("Please select the type of game you would like to play below:", popupWidth - 32);
						
						int startY = GameRes.gameFont.getHeight();
						startY += 10;
						startY += lines.length * GameRes.whiteFont.getHeight();
						startY += 20;
						// Adds up title, 10-pixel gap, text, 20-pixel gap and half a button
						// height, then centres that total, replacing the running sum with the
						// title's top edge.
						startY = (screenHeight - (startY + continuousImage.getHeight() / 2)) >> 1;
						
						// Render title centred
						GameRes.gameFont.drawString(g, "Select Game Type", (screenWidth - GameRes.gameFont.stringWidth("Select Game Type")) >> 1, startY);
						startY += GameRes.gameFont.getHeight() + 10;

						int x;
						for (int index = 0; index < lines.length; ++index) {
							x = (screenWidth - GameRes.whiteFont.stringWidth(lines[index])) >> 1;
							GameRes.whiteFont.drawString(g, lines[index], x, startY);
							startY += GameRes.whiteFont.getHeight();
						}

						startY += 20;

						int startX = (screenWidth - (2 * roundImage.getWidth()) - 20) / 2;

						yesX = startX;
						yesY = startY;
						noX = startX + roundImage.getWidth() + 20;
						noY = startY;

						if (selectedButton == 0) {
							g.drawImage(gameTypeSelectedImage, startX - 9, startY - 9, Graphics.TOP | Graphics.LEFT);
						}
						g.setClip(startX, startY, roundImage.getWidth(), 42);
						if (selectedButton == 0) {
							g.drawImage(roundImage, startX, startY, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawImage(roundImage, startX, startY - 42,
									Graphics.TOP | Graphics.LEFT);
						}
						g.setClip(0, 0, screenWidth, screenHeight);
						if (selectedButton == 1) {
							g.drawImage(gameTypeSelectedImage, startX + continuousImage.getWidth() + 20 - 9, startY - 9, Graphics.TOP | Graphics.LEFT);
						}
						g.setClip(startX + roundImage.getWidth() + 20, startY, continuousImage.getWidth(), 42);
						if (selectedButton == 1) {
							g.drawImage(continuousImage, startX + roundImage.getWidth() + 20, startY, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawImage(continuousImage, startX + roundImage.getWidth() + 20, startY - 42,
									Graphics.TOP | Graphics.LEFT);
						}
						g.setClip(0, 0, screenWidth, screenHeight);

						drawLeftCommand(g, Strings.CMD_SELECT, GameRes.gameFont);
						drawRightCommand(g, Strings.CMD_CANCEL, GameRes.gameFont);
					} else if (popupType == popupError) {
						lines = GameRes.whiteFont.wrap("Unable to open the link.", popupWidth - 32);

						drawRightCommand(g, Strings.CMD_OK, GameRes.gameFont);
					}
					
					// About and error share this generic centred text; lines is always set for
					// these two types.
					if (popupType != popupConfirm && popupType != popupGameType) {

						int startY = (screenHeight - (lines.length * GameRes.whiteFont.getHeight())) >> 1;
	
						int x;
						for (int index = 0; index < lines.length; ++index) {
							x = (screenWidth - GameRes.whiteFont.stringWidth(lines[index])) >> 1;
							GameRes.whiteFont.drawString(g, lines[index], x, startY);
							startY += GameRes.whiteFont.getHeight();
						}
					}
			}
		}
	}

	/**
	 * Pop-up input is only handled while popupState equals popupOpening, which is what every
	 * pop-up opened here sets; back or the right soft key removes the pop-up at once.
	 */
	public void keyPressedEvent(int keyCode, int gameAction, int softKey) {
		
		if (popupState == popupOpening) {
			if (softKey == BACK_SK || softKey == RSK) {
				popupState = 0;
			} else if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
				selectedButton = (selectedButton == 0 ? 1 : 0);
			} else if (gameAction == Canvas.FIRE || softKey == LSK) {
				if (popupType == popupConfirm) {

					// Check whether to start a new game or close the pop-up
					if (selectedButton == 0) {

						// Open the game type pop-up
						popupType = popupGameType;
						// Switching popupType in place keeps the frame open and turns the confirm
						// into the game-type choice, with the first button preselected.
						selectedButton = 0;
					} else {
						popupState = 0;
					}
				} else if (popupType == popupGameType) {
					popupState = 0;
					// selectedButton is passed on as the game type, 0 for the left button and 1
					// for the right.
					quiz.startNewGame(selectedButton);
				}
			}
		} else {

			// Handle cursor movement
			if (gameAction == Canvas.DOWN) {

				// Check for Get More Games
				if (!GMG.DISPLAY_GET_MORE_GAMES_LINK && selectedIndex == Strings.MENU_ABOUT_INDEX) {
					// The jump of 2 skips the hidden entry after About, so it depends on the item
					// order in Strings.
					selectedIndex += 2;
				} else if (!quiz.canResumeGame() && selectedIndex == Strings.MENU_NEW_GAME_INDEX) {
					selectedIndex += 2;
				} else if (selectedIndex == Strings.MENU_ITEMS.length - 1) {
					selectedIndex = 0;
				} else {
					++selectedIndex;
				}
				// Handle cursor movement
			} else if (gameAction == Canvas.UP) {

				// Check for Get More Games
				if (!GMG.DISPLAY_GET_MORE_GAMES_LINK && selectedIndex == Strings.MENU_EXIT_INDEX) {
					selectedIndex -= 2;
				} else if (!quiz.canResumeGame() && selectedIndex == Strings.MENU_PROGRESS_INDEX) {
					selectedIndex -= 2;
				} else if (selectedIndex == Strings.MENU_NEW_GAME_INDEX) {
					// Up from New Game wraps to the last item, mirroring Down's wrap to 0.
					selectedIndex = Strings.MENU_ITEMS.length - 1;
				} else {
					--selectedIndex;
				}
				// Handle cursor selection
			} else {

				// Menu button pressed
				if (gameAction == Canvas.FIRE || softKey == LSK) {
					performMenuSelect();
				}
			}
		}
	}

	public void keyReleasedEvent(int keyCode, int gameAction, int softKey) {
	}

	/**
	 * A first tap on a button only selects it; a tap on the already selected button sends FIRE
	 * through keyPressedEvent, so both input paths share the same actions.
	 */
	public void pointerPressedEvent(int x, int y) {
		// Starts from the same top offset paintCanvas uses so row bounds match what is drawn.
		int menuY = GameRes.quizTitleImage.getHeight() + titleGap;
		if (popupState == popupOpening) {
			if (popupType == popupConfirm) {
				// Hit areas use half the image height, matching the visible 42-pixel half of each
				// two-state button image.
				if (x >= yesX && x <= (yesX + yesImage.getWidth()) && y >= yesY && y <= (yesY + (yesImage.getHeight() / 2))) {
					if (selectedButton == 0) {
						keyPressedEvent(0, Canvas.FIRE, 0);
					} else {
						selectedButton = 0;
					}
				} else if (x >= noX && x <= (noX + noImage.getWidth()) && y >= noY && y <= (noY + (noImage.getHeight() / 2))) {
					if (selectedButton == 1) {
						keyPressedEvent(0, Canvas.FIRE, 0);
					} else {
						selectedButton = 1;
					}
				}
			} else if (popupType == popupGameType) {
				if (x >= yesX && x <= (yesX + roundImage.getWidth()) && y >= yesY && y <= (yesY + (roundImage.getHeight() / 2))) {
					if (selectedButton == 0) {
						keyPressedEvent(0, Canvas.FIRE, 0);
					} else {
						selectedButton = 0;
					}
				} else if (x >= noX && x <= (noX + continuousImage.getWidth()) && y >= noY && y <= (noY + (continuousImage.getHeight() / 2))) {
					if (selectedButton == 1) {
						keyPressedEvent(0, Canvas.FIRE, 0);
					} else {
						selectedButton = 1;
					}
				}
			}
		} else {
			// Handle cursor selection
			for (int index = 0; index < Strings.MENU_ITEMS.length; ++index) {

				if (index == Strings.MENU_GMG_INDEX) {
					if (!GMG.DISPLAY_GET_MORE_GAMES_LINK) {
						continue;
					}
				} else if (index == Strings.MENU_RESUME_GAME_INDEX) {
					if (!quiz.canResumeGame()) {
						continue;
					}
				}

				// Bounds are inclusive, so a y on a shared row edge matches the upper row first;
				// tapping an unselected row only moves the highlight.
				if (y >= menuY && y <= (menuY + itemHeight)) {
					if (selectedIndex == index) {
						performMenuSelect();
					} else {
						selectedIndex = index;
					}
					break;
				}
				
				menuY += itemHeight;
			}
		}
	}
	
	/**
	 * Acts on the item at selectedIndex, either opening a pop-up here or handing control to Quiz.
	 */
	public void performMenuSelect() {
		
		// New Game option selected
		if (selectedIndex == Strings.MENU_NEW_GAME_INDEX) {
			// Show new game popup
			popupState = popupOpening;
			popupTimer = 0;
			popupDuration = 5;
			selectedButton = 0;
			popupWidth = newGameWidth;
			popupHeight = newGameHeight;
			// Setting the timer to the duration right after zeroing it makes the pop-up appear at
			// full size with no opening animation.
			popupTimer = popupDuration;

			// Display confirm if there is a game in progress
			if (quiz.questionCanvas.canResume()) {
				popupType = popupConfirm;
			} else {
				popupType = popupGameType;
			}
		// Resume Round option selected
		} else if (selectedIndex == Strings.MENU_RESUME_GAME_INDEX) {
			// Resume the game in progress
			quiz.resumeGame();
		// Game Progress option selected
		} else if (selectedIndex == Strings.MENU_PROGRESS_INDEX) {
			// Display overall progress
			quiz.displayProgress();

			// Help option selected
		} else if (selectedIndex == Strings.MENU_HELP_INDEX) {
			quiz.displayHelp();

			// Settings option selected
		} else if (selectedIndex == Strings.MENU_SETTINGS_INDEX) {
			quiz.displaySettings();

			// About option selected
		} else if (selectedIndex == Strings.MENU_ABOUT_INDEX) {
			// Display about information pop-up
			popupState = popupOpening;
			popupType = popupAbout;
			popupTimer = 0;
			popupDuration = 5;
			popupWidth = aboutWidth;
			popupHeight = aboutHeight;
			popupTimer = popupDuration;

			// Get More Games option selected
		} else if (selectedIndex == Strings.MENU_GMG_INDEX) {

			try {
				// Attempt to bring up MIDlet requests browser to
				// GET_MORE_GAMES_URL
				if (quiz.platformRequest(GMG.GET_MORE_GAMES_URL) && !GMG.IGNORE_PLATFORM_REQUEST_EXIT) {
					quiz.exitApplication();
				}
			} catch (Exception e) {
				// An error occurred trying to request the URL
				popupState = popupOpening;
				popupType = popupError;
				popupTimer = 0;
				popupDuration = 5;
				// Any exception from the request opens a smaller 200 by 140 error pop-up instead.
				popupWidth = 200;
				popupHeight = 140;
				popupTimer = popupDuration;
			}
			// Exit option selected
		} else if (selectedIndex == Strings.MENU_EXIT_INDEX) {
			// Exit goes straight to Quiz with no confirmation.
			quiz.exitApplication();
		}
	}
}
