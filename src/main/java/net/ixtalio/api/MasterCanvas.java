/*
 * A thread launched by start runs frames about every 50 ms: it calls processFrame on the hosted
 * canvas with the elapsed milliseconds, advances the spinner, halves the slide offset and
 * repaints. stop ends that loop by clearing the thread field. setCanvas swaps the hosted canvas,
 * sending hide and show notifications and setting a starting slide offset. paintCanvas draws the
 * hosted canvas shifted by that offset, then the spinner. Key, pointer and start/stop
 * notifications are passed on to the hosted canvas.
 */
package net.ixtalio.api;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MasterCanvas extends RunnableCanvas implements Runnable
{

  /* The one canvas on the display: hosts one RunnableCanvas at a time,
     runs its frames and draws the loading spinner over it */

  public static Image tintImage;

  private RunnableCanvas canvas = null;
  private Thread thread = null;
  private boolean spinnerShown = false;
  private int spinnerFrame = 0;
  private int slideOffset = 0;

  /**
   * Dot offsets on a circle of radius about 20, starting at the top and going clockwise.
   */
  private final static int[] SPINNER_X = new int[]
  {
    0, 14, 20, 14, 0, -14, -20, -14
  };
  private final static int[] SPINNER_Y = new int[]
  {
    -20, -14, 0, 14, 20, 14, 0, -14
  };

  public void loadResources()
  {
    int[] rgb = new int[48 * 64];
    for (int index = 0; index < rgb.length; index++)
    {
      // Black with alpha 0x80, about half opaque; processAlpha true keeps the alpha.
      rgb[index] = 0x80000000;
    }
    tintImage = Image.createRGBImage(rgb, 48, 64, true);
  }

  public void start()
  {
    thread = new Thread(this);
    thread.start();
  }

  public void stop()
  {
    // run compares this field with its own thread, so its loop ends after the current frame.
    thread = null;
  }

  public void run()
  {
    long lastFrame = System.currentTimeMillis();
    while (thread == Thread.currentThread())
    {
      long now = System.currentTimeMillis();
      // A local copy, so a setCanvas from another thread cannot change the canvas between the null
      // check and the call.
      RunnableCanvas hosted = canvas;
      if (hosted != null)
      {
        hosted.processFrame((int) (now - lastFrame));
      }
      lastFrame = now;
      spinnerFrame++;
      // Integer halving: 240 becomes 120, 60, 30, 15, 7, 3, 1, then 0 after eight frames; negative
      // offsets also shrink to 0.
      slideOffset = slideOffset / 2;
      repaint();
      if (!DISABLE_SERVICE_REPAINTS)
      {
        serviceRepaints();
      }
      try
      {
        Thread.sleep(50);
      } catch (InterruptedException exception)
      {
      }
    }
  }

  public void setCanvas(RunnableCanvas newCanvas, int transition)
  {
    // A new screen starts with the spinner hidden.
    spinnerShown = false;
    if (canvas != null)
    {
      canvas.hideNotify();
    }
    newCanvas.showNotify();
    // Transition 3 starts the new canvas one screen width to the right, 2 one width to the left,
    // and any other value shows it in place.
    slideOffset = (transition == 3) ? screenWidth : (transition == 2) ? -screenWidth : 0;
    canvas = newCanvas;
  }

  public void displaySpinner(boolean show)
  {
    spinnerShown = show;
  }

  public void paintCanvas(Graphics g, int width, int height)
  {
    RunnableCanvas hosted = canvas;
    int offset = slideOffset;
    // Black fill only while sliding, to cover the strip the shifted canvas leaves bare.
    if (offset != 0)
    {
      g.setColor(0);
      g.fillRect(0, 0, width, height);
    }
    if (hosted != null)
    {
      g.translate(offset, 0);
      hosted.paintCanvas(g, width, height);
      g.translate(-offset, 0);
      // Resets the clip in case the hosted canvas changed it.
      g.setClip(0, 0, width, height);
    }
    if (spinnerShown)
    {
      // eight dots round the centre, the brightest one turning
      for (int dot = 0; dot < 8; dot++)
      {
        // Shades run from 0x33 to 0xDB in steps of 0x18. The brightest dot is the one where (dot +
        // spinnerFrame) % 8 is 7, so its index falls each frame and the light moves anticlockwise.
        int shade = 0x33 + ((dot + spinnerFrame) % 8) * 0x18;
        g.setColor((shade << 16) | (shade << 8) | shade);
        // A 10 by 10 circle centred on the dot's offset from the screen centre.
        g.fillArc((width >> 1) + SPINNER_X[dot] - 5, (height >> 1) + SPINNER_Y[dot] - 5, 10, 10, 0, 360);
      }
    }
  }

  public void startNotify()
  {
    if (canvas != null)
    {
      canvas.showNotify();
    }
  }

  public void stopNotify()
  {
    if (canvas != null)
    {
      canvas.hideNotify();
    }
  }

  public void keyPressedEvent(int keyCode, int gameAction, int softKey)
  {
    if (canvas != null)
    {
      // Events are dropped while no canvas is hosted.
      canvas.keyPressedEvent(keyCode, gameAction, softKey);
    }
  }

  public void keyReleasedEvent(int keyCode, int gameAction, int softKey)
  {
    if (canvas != null)
    {
      canvas.keyReleasedEvent(keyCode, gameAction, softKey);
    }
  }

  public void pointerPressedEvent(int cursorX, int cursorY)
  {
    if (canvas != null)
    {
      canvas.pointerPressedEvent(cursorX, cursorY);
    }
  }

  public void pointerReleasedEvent(int cursorX, int cursorY)
  {
    if (canvas != null)
    {
      canvas.pointerReleasedEvent(cursorX, cursorY);
    }
  }

  public void pointerDraggedEvent(int cursorX, int cursorY, int deltaX, int deltaY)
  {
    if (canvas != null)
    {
      canvas.pointerDraggedEvent(cursorX, cursorY, deltaX, deltaY);
    }
  }
}
