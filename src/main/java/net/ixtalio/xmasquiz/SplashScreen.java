package net.ixtalio.xmasquiz;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.api.RunnableCanvas;

/**
* This class encapsulates the requirements of the applications
* splash screen.
*/
public class SplashScreen
extends RunnableCanvas
{
	/** Reference to the Quiz
	*/
	private Quiz quiz;
	
	/** The main splash screen image
	*/
	private Image splashImage;
	
	/** The logo image to be shown in the second frame
	 */
	private Image logoImage;
	
	/** A fading image that will slide from the top of the 
	* canvas downwards.
	*/
	private Image fadeImage;
	
	/** The time that the splash screen started to display
	* used to determine how long each frame should be shown.
	*/
	private long startTime = -1;

	/** The time between frames.
	*/
	private long displayDuration = 3000;
	
	/** true when the splash screen has been cleared.
	*/
	private boolean cleared = false;
	
	/** A counter specifying which frame in the fade effect we 
	* are currently drawing.  The counter will count down to zero.
	*/
	private int fadeCounter = 0;
	
	/** Private stage counter used to count which stage of the splash
	 * screen we are at.
	 * Stage 0 indicates the splash screen background image is showing.
	 * Stage 1 indicates the logo image is showing.
	 */
	private int stage = 0;
	
	/** Creates a new instance of <CODE>SplashScreen</CODE>.
	*/
	public SplashScreen(Quiz quiz)
	{
		// Only the Quiz is stored; it is told once the splash screen clears.
		this.quiz = quiz;
		stage = 0;
	}
	
	/** Loads the resources required by this screen into memory.
	*
	* @see net.ixtalio.api.RunnableCanvas#loadResources
	*/
	public void loadResources()
	{
		splashImage = loadImage("/splash.jpg");
		logoImage = loadImage("/ixtalio.png");
		fadeImage = loadImage("/fade.png");
	}
	
	/** Releases the resources used by this screen
	 * Removes the reference to the splash screen images so they can be
	 * destroyed by the garbage collector.
	 *
	 * @see net.ixtalio.api.RunnableCanvas#purgeResources
	 */
	public void purgeResources()
	{
		logoImage = null;
		fadeImage = null;
		splashImage = null;
		
		//Hint the garbage collector to clean up resources.
		System.gc();
	}
	
	/** Called on each frame
	 *
	 * @see net.ixtalio.api.RunnableCanvas#processFrame
	 */
	public void processFrame(int ms)
	{
		//check if we are in a fade and do something.
		if (fadeCounter > 0)
		{
			// A fade runs 14 frames and the image switches at 7, midway, so the last 7 frames of
			// the fade play over the new image.
			fadeCounter --;
			if (fadeCounter == 7)
			{
				//switch the image
				if (stage == 0)
					stage = 1;
				else
				{
					//mark as cleared and tell the quiz..
					cleared = true;
					// Reached only from a fade started in stage 1, and startFade refuses fades
					// once cleared, so this runs at most once until startNotify resets cleared.
					quiz.splashScreenCleared();
				}
			}
		}
		
		//have we started?
		if (startTime < 0)
		{
			// startTime begins at -1, so the first frame sets it if startNotify has not run.
			startTime = System.currentTimeMillis();
			cleared = false;
		}

		//if we have exceeded the display duration start a fade..
		if (stage == 0 && (System.currentTimeMillis() - startTime > displayDuration))
		{
			// Stage 0 ends by itself after displayDuration, 3000 ms, with no input.
			startFade();
		}
		
		//if the splash screen has not been cleared after twice the display duration, fade again
		if (!cleared && ((System.currentTimeMillis() - startTime) > (displayDuration << 1)))
		{
			// With 3000 ms this fires after 6000 ms; a fade already running is not restarted, so
			// the check may repeat every frame.
			startFade();
		}
	}
	
	/** Called when the screen is about to display.
	*/
	public void startNotify()
	{
		startTime = System.currentTimeMillis();
		cleared = false;
		stage = 0;
	}
	
	/** This method paints the entire canvas. The parameter <CODE>g</CODE> is
	* the graphics object of the entire <CODE>RunnableCanvas</CODE>. The sizes
	* of <CODE>canvasWidth</CODE> and <CODE>canvasHeight</CODE> are also
	* provided.
	*
	* @param g graphics context for this screen
	* @param canvasWidth width of the canvas
	* @param canvasHeight height of the canvas
	*/
	public void paintCanvas(Graphics g, int canvasWidth, int canvasHeight)
	{
		//clear the screen
		g.setColor(0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		
		//display the first part of the splash screen
		if (stage == 0)
		{
			if (splashImage != null)
				g.drawImage(splashImage, 0, (canvasHeight - splashImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		}
		else if (stage == 1)
		{
			//display the second part
			if (logoImage != null)
				g.drawImage(logoImage, (canvasWidth - logoImage.getWidth()) / 2, (canvasHeight - logoImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		}
		
		//check if we display the fade effect
		if (fadeCounter > 0)
		{
			// The fade image is drawn in 4-pixel bands, each clipped to its band and shifted by
			// 4*(1-fadeCounter): 52 pixels up at 14, offset 0 at 1.
			for (int cnt = 0; cnt < screenHeight; cnt += 4)
			{
				g.setClip(0, cnt, screenWidth, 4);
				if (fadeImage != null)
					g.drawImage(fadeImage, 0, (cnt + (4 * (1 - fadeCounter))), Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	
	/** Starts the fade effect.  Note the fade effect will not be started if 
	 fadeCounter is already greater than zero.
	 */
	private void startFade()
	{
		// Ignored while a fade runs or after clearing, so timers and input can all call this.
		if (fadeCounter == 0 && !cleared)
			fadeCounter = 14;
	}

	/**
	 * Skips ahead by starting the fade effect.
	 */
	public void keyPressedEvent(int keyCode, int gameAction, int softKey)
	{
		// In stage 0 this moves on to the logo; in stage 1 it clears the splash screen.
		startFade();		
	}
	
	/**
	 * Skips ahead by starting the fade effect.
	 */
	public void pointerPressedEvent(int x, int y)
	{
		startFade();		
	}
}
