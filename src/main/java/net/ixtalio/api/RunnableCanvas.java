/*
 * Provides an abstract full-screen Canvas whose final MIDP callbacks (paint, show/hide, key and
 * pointer events) are translated into overridable hooks such as paintCanvas, keyPressedEvent and
 * pointerPressedEvent. Static flags, optionally set from JAD properties by getJadParameters, are
 * shared by every instance. They control soft-key swapping, landscape blocking and double
 * buffering. While the display is wider than tall and landscape is not allowed, paint shows a
 * message instead of the subclass's content, and most input is dropped. Screen size is held in
 * static fields set by the constructor and by paint.
 */
package net.ixtalio.api;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class RunnableCanvas extends Canvas
{

  /**
   * Soft-key identifiers reported to the key hooks; 0 means the key is not a soft key.
   */
  public final static int LSK = 1;
  public final static int RSK = 2;
  public final static int BACK_SK = 3;
  public final static int CLEAR_SK = 4;

  public static boolean FLIP_SOFT_KEYS = false;
  /**
   * When false, key releases report softKey 0, so subclasses see soft keys only on press.
   */
  public static boolean SOFTKEYS_GENERATE_KEY_RELEASED = true;
  public static boolean DISABLE_SERVICE_REPAINTS = true;

  public static boolean ALLOW_LANDSCAPE = false;
  public static boolean USE_DOUBLE_BUFFER = false;

  /**
   * Set true at the end of every paint; nothing in this class resets it.
   */
  public boolean finishedRepainting = false;
  public boolean showNotifyCalled = false;

  /**
   * Written by paint and read by the key and pointer-press/release handlers to ignore input while
   * the portrait message is shown.
   */
  private boolean landscapeBlocked = false;

  public int pointerStartX, pointerStartY;

  /**
   * Device key codes compared against the raw keyCode in handleKey; any match makes the key a left
   * or right soft key, swapped when FLIP_SOFT_KEYS is set.
   */
  public final static int[] LSK_VALUES = new int[]
  {
    -6, -21, -202, 21 /* samsung z SOFTKEY1 */
  };
  public final static int[] RSK_VALUES = new int[]
  {
    -7, -22, -203, 22 /* samsung z SOFTKEY2 */
  };

  public final static int[] BACK_KEY_VALUES = new int[]
  {
    -11, // generally, any mention of back key handling is extremely phone specific
  };

  public final static int[] CLEAR_KEY_VALUES = new int[]
  {
    -8, -204 /* samsung clear */
  };

  public static int screenWidth = 0;
  public static int screenHeight = 0;

  /**
   * Shared off-screen buffer, reused by later canvases when the screen size matches.
   */
  private static Image doubleBufferImage = null;

  public RunnableCanvas()
  {
    // Full-screen mode is set before reading the size, so the stored dimensions describe the
    // full-screen area.
    setFullScreenMode(true);

    screenWidth = getWidth();
    screenHeight = getHeight();

    // USE_DOUBLE_BUFFER is read here, so it must be set before a canvas is constructed for the
    // buffer to exist.
    if (USE_DOUBLE_BUFFER)
    {
      if ((doubleBufferImage == null) || (doubleBufferImage.getWidth() != screenWidth) || doubleBufferImage.getHeight() != screenHeight)
      {
        doubleBufferImage = Image.createImage(screenWidth, screenHeight);
      }
    }
  }

  /**
   * Called from showNotify only on the first show after a hide.
   */
  public void startNotify()
  {
    // empty
  }

  public void stopNotify()
  {
    // empty
  }

  /**
   * Receives the stored screen size rather than the current getWidth/getHeight.
   */
  public abstract void paintCanvas(Graphics g, int width, int height);

  public void processFrame(int elapsedTime)
  {
  }

  public void loadResources()
  {
  }

  public void purgeResources()
  {
  }

  public void keyPressedEvent(int keyCode, int gameAction, int softKey)
  {
  }

  public void keyReleasedEvent(int keyCode, int gameAction, int softKey)
  {
  }

  public void pointerPressedEvent(int cursorX, int cursorY)
  {
  }

  public void pointerReleasedEvent(int cursorX, int cursorY)
  {
  }

  public void pointerDraggedEvent(int cursorX, int cursorY, int deltaX, int deltaY)
  {
  }

  /////////////////////////
  // Non-overridable API
  /////////////////////////

  public final void paint(Graphics g)
  {
    // The stored size is updated only when the canvas has grown taller, e.g. once full-screen mode
    // takes effect after construction.
    if (getHeight() > screenHeight)
    {
      screenWidth = getWidth();
      screenHeight = getHeight();
    }

    // For example a 320x240 display counts as landscape and gets the centred message on black
    // instead of the subclass's content.
    if (!ALLOW_LANDSCAPE && (getWidth() > getHeight()))
    {
      landscapeBlocked = true;
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0xffffff);
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      g.setFont(font);
      g.drawString("Return handset to portrait mode to continue.", (getWidth() - font.stringWidth("Return handset to portrait mode to continue.")) / 2, (getHeight() - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    } else
    {
      landscapeBlocked = false;


      if (USE_DOUBLE_BUFFER && (doubleBufferImage != null))
      {
        // The subclass draws into the off-screen image, which is then copied to the screen in one
        // drawImage.
        paintCanvas(doubleBufferImage.getGraphics(), screenWidth, screenHeight);

        // render double buffered image to canvas
        g.drawImage(doubleBufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      } else
      {
        paintCanvas(g, screenWidth, screenHeight);
      }
    }

    finishedRepainting = true;
  }

  public final void showNotify()
  {
    // Repeated showNotify calls without a hideNotify in between do not call startNotify again.
    if (!showNotifyCalled)
    {
      startNotify();
    }
    showNotifyCalled = true;
  }

  public final void hideNotify()
  {
    showNotifyCalled = false;
    stopNotify();
  }

  public final void pointerPressed(int cursorX, int cursorY)
  {
    if (landscapeBlocked)
    {
      return;
    }

    pointerStartX = cursorX;
    pointerStartY = cursorY;

    // Taps in the bottom 50 pixels act as soft keys: with screenHeight 320, y=300 and x=10 give
    // LSK; x=0 or the right half give RSK. The key code and game action passed are 0.
    if (cursorY > screenHeight - 50)
    {
      if ((cursorX > 0) && (cursorX < (screenWidth >> 1)))
      {
        keyPressedEvent(0, 0, LSK);
      } else
      {
        keyPressedEvent(0, 0, RSK);
      }
    } else
    {
      pointerPressedEvent(cursorX, cursorY);
    }
  }

  public final void pointerReleased(int cursorX, int cursorY)
  {
    if (landscapeBlocked)
    {
      return;
    }

    if (cursorY > screenHeight - 50)
    {
      if ((cursorX > 0) && (cursorX < (screenWidth >> 1)))
      {
        keyReleasedEvent(0, 0, LSK);
      } else
      {
        keyReleasedEvent(0, 0, RSK);
      }
    } else
    {
      pointerReleasedEvent(cursorX, cursorY);
    }
  }

  public final void pointerDragged(int cursorX, int cursorY)
  {
    // Delta is measured from the last press point; e.g. a press at (10,100) dragged to (40,90)
    // gives (30,-10).
    pointerDraggedEvent(cursorX, cursorY, cursorX - pointerStartX, cursorY - pointerStartY);
  }

  public final void keyPressed(int keyCode)
  {
    if (landscapeBlocked)
    {
      return;
    }
    handleKey(keyCode, true);
  }

  public final void keyReleased(int keyCode)
  {
    if (landscapeBlocked)
    {
      return;
    }
    handleKey(keyCode, false);
  }

  private final void handleKey(int keyCode, boolean keyPressed)
  {
    int gameAction;
    try
    {
      // getGameAction can throw for key codes the device does not recognise; such keys then get
      // action 0.
      gameAction = getGameAction(keyCode);
    } catch (Exception exception)
    {
      gameAction = 0;
    }

    /* Non zero-action-value keyboard input */
    switch (keyCode)
    {
      // Keypad digits 2, 4, 6, 8 and 5 are forced to UP, LEFT, RIGHT, DOWN and FIRE, replacing
      // whatever the device mapped.
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM8:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM5:
      {
        // map keypad digits onto their game actions
        switch (keyCode)
        {
          case Canvas.KEY_NUM2:
            gameAction = Canvas.UP;
            break;
          case Canvas.KEY_NUM4:
            gameAction = Canvas.LEFT;
            break;
          case Canvas.KEY_NUM6:
            gameAction = Canvas.RIGHT;
            break;
          case Canvas.KEY_NUM8:
            gameAction = Canvas.DOWN;
            break;
          case Canvas.KEY_NUM5:
            gameAction = Canvas.FIRE;
            break;
        }
        break;
      }
    }

    int softKey = 0;

    // Keys that resolve to a direction are never reported as soft keys. The lookups run in order
    // back, clear, left, right, so a code found in more than one table takes the last match.
    if ((gameAction != Canvas.UP) && (gameAction != Canvas.DOWN) && (gameAction != Canvas.LEFT) && (gameAction != Canvas.RIGHT))
    {
      for (int index = 0; index < BACK_KEY_VALUES.length; index++)
      {
        if (keyCode == BACK_KEY_VALUES[index])
        {
          softKey = BACK_SK;
        }
      }
      for (int index = 0; index < CLEAR_KEY_VALUES.length; index++)
      {
        if (keyCode == CLEAR_KEY_VALUES[index])
        {
          softKey = CLEAR_SK;
        }
      }
      for (int index = 0; index < LSK_VALUES.length; index++)
      {
        if (keyCode == LSK_VALUES[index])
        {
          softKey = FLIP_SOFT_KEYS ? RSK : LSK;
        }
      }
      for (int index = 0; index < RSK_VALUES.length; index++)
      {
        if (keyCode == RSK_VALUES[index])
        {
          softKey = FLIP_SOFT_KEYS ? LSK : RSK;
        }
      }
    }

    if (keyPressed)
    {
      keyPressedEvent(keyCode, gameAction, softKey);
    } else
    {
      // Only the key path is affected; soft-key releases from the pointer bottom zone still report
      // LSK/RSK.
      if (!SOFTKEYS_GENERATE_KEY_RELEASED)
      {
        softKey = 0;
      }
      keyReleasedEvent(keyCode, gameAction, softKey);
    }
  }

  /////////////////////////////////////
  // Handy generic utility methods
  /////////////////////////////////////
  public final static Image loadImage(String filename)
  {
    try
    {
      // Returns null if the image cannot be created, so callers must allow for a missing image.
      return (Image.createImage(filename));
    } catch (java.lang.Exception exception)
    {
      System.out.println("WARNING: Unable to load image: " + filename);
      return (null);
    }
  }

  public final static void drawLeftCommand(Graphics g, String text, FontRenderer fr)
  {
    // Command labels sit 9 pixels in from the screen edge and 8 pixels above the bottom, using the
    // static screen size and the renderer's height and width.
    fr.drawString(g, text, 9, screenHeight - fr.getHeight() - 8);
  }

  public final static void drawRightCommand(Graphics g, String text, FontRenderer fr)
  {
    fr.drawString(g, text, (screenWidth - 9) - fr.stringWidth(text), screenHeight - fr.getHeight() - 8);
  }

  public static void getJadParameters(MIDlet parent)
  {
    try
    {
      // Each property matches "true" case-insensitively after trimming. A flag is only ever set to
      // true here, never cleared, and this has to run before a canvas is constructed for the
      // double-buffer flag to take effect.
      String property = parent.getAppProperty("Sprite-Flip-Softkeys");
      if (property != null)
      {
        property = property.toLowerCase().trim();
        if (property.equals("true"))
        {
          FLIP_SOFT_KEYS = true;
        }
      }
      property = parent.getAppProperty("Sprite-Allow-Landscape");
      if (property != null)
      {
        property = property.toLowerCase().trim();
        if (property.equals("true"))
        {
          ALLOW_LANDSCAPE = true;
        }
      }
      property = parent.getAppProperty("Sprite-Use-Double-Buffer");
      if (property != null)
      {
        property = property.toLowerCase().trim();
        if (property.equals("true"))
        {
          USE_DOUBLE_BUFFER = true;
        }
      }

    } catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
}
