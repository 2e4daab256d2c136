package net.ixtalio.xmasquiz;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.api.FrameRenderer;
import net.ixtalio.api.RunnableCanvas;

/**
 * Shows overall quiz progress over a background image and offers a confirmed reset of that
 * progress.
 */
public class ProgressCanvas extends RunnableCanvas {

	// Link to Quiz
	private Quiz quiz;

	// Progress Display background
	public Image progressBgImage;

	// Resources loaded flag
	public boolean resourcesLoaded = false;

	// Overall progress message
	private String[] messageLines;

	// Progress confirm reset pop-up dimensions
	private int resetWidth = 300;
	/**
	 * Size of the reset confirmation pop-up in pixels.
	 */
	private int resetHeight = 290;

	// Progress Pop-up state
	private int popupOpening = 1;
	private int popupClosing = 2;
	/**
	 * 0 means no pop-up; popupOpening is the only state that takes pop-up input.
	 */
	private int popupState = 0;
	private int popupConfirmReset = 1;

	// Pop-up type currently set at "Confirm reset popup"
	private int popupType = popupConfirmReset;

	// Pop-up dimension properties
	private int popupWidth = 0;
	private int popupHeight = 0;
	private int popupDuration = 0;
	private int popupTimer = 0;

	// Reset confirm popup button state
	private int confirmSelected = 0;

	// Confirm popup button positions
	private int yesX = 0;
	private int yesY = 0;
	private int noX = 0;
	private int noY = 0;

	public ProgressCanvas(Quiz quizMidlet) {
		quiz = quizMidlet;
	}

	/**
	 * Loads the overall quiz progress message from QuizDB. Display background is loaded.
	 */
	public void loadResources() {
		
		// Protect against multiple loading
		if (resourcesLoaded) return;
		
		// Load the background image
		progressBgImage = loadImage("/progress_bg.jpg");

		// Construct the overall quiz progress message
		String message = "You have answered\n"
				+ QuizDB.getProgress() + " out of "
				+ QuizDB.getTotalQuestions()
				+ "\nquestions correctly!";
		if (QuizDB.getMaximumRoundsCleared() > 0) {
			message += "\n\nHighest Round Cleared: " + QuizDB.getMaximumRoundsCleared();
		}

		// Wrap the progress message
		messageLines = GameRes.whiteFont.wrap(message,
				240);

		// Loading complete
		resourcesLoaded = true;
	}

	/**
	 * Clearing the flag lets the next loadResources rebuild the progress message from QuizDB.
	 */
	public void purgeResources() {
		resourcesLoaded = false;
		progressBgImage = null;
	}

	/**
	 * Renders quiz progress information to the Graphics context using the
	 * specified screen dimensions.
	 */
	public void paintCanvas(Graphics g, int screenWidth, int screenHeight) {
		
		// Return only if the resources are not loaded
		if (!resourcesLoaded) return;
		
		// Set rendering colour to white
		g.setColor(0xFFFFFF);

		// Paint background colour
		g.fillRect(0, 0, screenWidth, screenHeight);

		// Paint the background image
		int startY = (screenHeight - GameRes.menuBarImage.getHeight() - progressBgImage.getHeight()) >> 1;
		g.drawImage(progressBgImage, 0, startY, Graphics.TOP | Graphics.LEFT);

		// Draw overall quiz progress
		int textY = startY + 320 - ((messageLines.length * GameRes.whiteFont.getHeight()) >> 1);

		for (int index = 0; index < messageLines.length; ++index) {
			GameRes.whiteFont.drawCenteredString(g, messageLines[index], screenWidth,
					textY);
			textY += GameRes.whiteFont.getHeight();
		}

		if (GameRes.menuBarImage != null) {
			g.drawImage(GameRes.menuBarImage, 0, screenHeight - GameRes.menuBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		}

		// Draw command text
		if (popupState == 0) {
			drawLeftCommand(g, Strings.CMD_RESET, GameRes.gameFont);
			drawRightCommand(g, Strings.CMD_BACK, GameRes.gameFont);
		}
		
		renderPopup(g, screenWidth, screenHeight);
		
		// Render displayToast messages
		GameRes.renderToasts(g);
	}

	public void renderPopup(Graphics g, int screenWidth, int screenHeight) {
		if (popupState > 0) {
			// Render the popup based on its current state
			if (popupTimer < popupDuration) {
				if (popupState == popupOpening) {
					// Runs only while popupTimer < popupDuration, so popupDuration is positive
					// here; each frame grows by the truncated popupWidth / popupDuration.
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

					// Decide which popup to render and wordwrap
					// accordingly
					String[] lines = null;

					if (popupType == popupConfirmReset) {
						lines = GameRes.whiteFont.wrap("Reset Quiz Progress\n\n"
								+ "Are you sure you want to reset your quiz progress?\n\n"
								+ "Note. This will also end your current game.",
								popupWidth - 32);

						int startY = (screenHeight - (lines.length * GameRes.whiteFont
								.getHeight())) >> 1;

						// Lifts the text 20 pixels to make room for the buttons, and the later +20
						// spaces the buttons below it.
						startY -= 20;
						int x;
						for (int index = 0; index < lines.length; ++index) {
							x = (screenWidth - GameRes.whiteFont.stringWidth(lines[index])) >> 1;
							GameRes.whiteFont.drawString(g, lines[index], x, startY);
							startY += GameRes.whiteFont.getHeight();
						}

						startY += 20;

						// Reuses MenuCanvas's yes/no images, so MenuCanvas resources must already
						// be loaded.
						int startX = (screenWidth - (2 * MenuCanvas.yesImage.getWidth()) - 20) / 2;

						yesX = startX;
						yesY = startY;
						noX = startX + MenuCanvas.yesImage.getWidth() + 20;
						noY = startY;
						
						if (confirmSelected == 0) {
							g.drawImage(MenuCanvas.yesNoSelectedImage, startX - 9, startY - 9, 
										Graphics.TOP | Graphics.LEFT);
						}
						// The clip shows one 42-pixel state: the top half when selected, the
						// bottom half otherwise.
						g.setClip(startX, startY, MenuCanvas.yesImage.getWidth(), 42);
						if (confirmSelected == 0) {
							g.drawImage(MenuCanvas.yesImage, startX, startY, Graphics.TOP
									| Graphics.LEFT);
						} else {
							g.drawImage(MenuCanvas.yesImage, startX, startY - 42,
									Graphics.TOP | Graphics.LEFT);
						}
						g.setClip(0, 0, screenWidth, screenHeight);
						if (confirmSelected == 1) {
							g.drawImage(MenuCanvas.yesNoSelectedImage, startX + MenuCanvas.yesImage.getWidth() + 20 - 9, startY - 9, Graphics.TOP | Graphics.LEFT);
						}
						g.setClip(startX + MenuCanvas.yesImage.getWidth() + 20, startY, MenuCanvas.noImage.getWidth(), 42);
						if (confirmSelected == 1) {
							g.drawImage(MenuCanvas.noImage, startX + MenuCanvas.yesImage.getWidth() + 20, startY, Graphics.TOP
									| Graphics.LEFT);
						} else {
							g.drawImage(MenuCanvas.noImage, startX + MenuCanvas.yesImage.getWidth() + 20, startY - 42,
									Graphics.TOP | Graphics.LEFT);
						}
						g.setClip(0, 0, screenWidth, screenHeight);

						drawLeftCommand(g, Strings.CMD_YES, GameRes.gameFont);
						drawRightCommand(g, Strings.CMD_NO, GameRes.gameFont);
					}
			}
		}
	}

	public void keyPressedEvent(int keyCode, int gameAction, int softKey) {
		// Quiz progress popup active
		if (popupState == popupOpening) {
			if (softKey == BACK_SK || softKey == RSK) {
				popupState = 0;
			} else if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
				confirmSelected = (confirmSelected == 0 ? 1 : 0);
			} else if (gameAction == Canvas.FIRE || softKey == LSK) {
				if (popupType == popupConfirmReset) {

					// Check whether to reset the quiz progress
					if (confirmSelected == 0) {

						// Display reset progress message
						GameRes.displayToast("Quiz progress has been reset");

						// The message is rebuilt with 0 correct answers and without the
						// highest-round line, rather than re-read from QuizDB.
						quiz.resetProgress();
						String message = "You have answered\n0 out of "
								+ QuizDB.getTotalQuestions()
								+ "\nquestions correctly!";

						// Wrap the progress message
						messageLines = GameRes.whiteFont.wrap(message,
								240);
					}

					// Finally close the reset confirm popup
					popupState = 0;
				}
			}
			// Quiz progress canvas active
		} else {
			// Handle backing out of progress screen
			if (softKey == BACK_SK || softKey == RSK) {
				// Back leaves the progress screen; the reset pop-up has to be closed first, since
				// pop-up keys are handled above.
				quiz.displayMainMenu();
				// Handle button selections
			} else if (softKey == LSK) {
				// Display confirm reset progress popup
				popupState = popupOpening;
				popupTimer = 0;
				popupDuration = 5;
				// The reset pop-up opens with No selected, so pressing fire straight away does not
				// reset progress.
				confirmSelected = 1;
				popupWidth = resetWidth;
				popupHeight = resetHeight;
				// Setting the timer to the duration shows the pop-up at full size at once.
				popupTimer = popupDuration;
				popupType = popupConfirmReset;
			}
		}
	}

	public void pointerPressedEvent(int x, int y) {

			// Quiz progress popup active
			if (popupState == popupOpening) {
				if (popupType == popupConfirmReset) {
					// Hit areas are the positions stored by the last paint and cover only the top
					// half of each image. Taps outside the pop-up are ignored.
					if (x >= yesX && x <= (yesX + MenuCanvas.yesImage.getWidth()) && y >= yesY && y <= (yesY + (MenuCanvas.yesImage.getHeight() / 2))) {
						if (confirmSelected == 0) {
							keyPressedEvent(0, Canvas.FIRE, 0);
						} else {
							confirmSelected = 0;
						}
					} else if (x >= noX && x <= (noX + MenuCanvas.noImage.getWidth()) && y >= noY && y <= (noY + (MenuCanvas.noImage.getHeight() / 2))) {
						if (confirmSelected == 1) {
							keyPressedEvent(0, Canvas.FIRE, 0);
						} else {
							confirmSelected = 1;
						}
					}
				}
			}
	}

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
}
