/*
 * Draws a bevelled rectangular frame with rounded corners onto an MIDP Graphics context, filled
 * either with a tiled image or a solid colour. The main renderFrame first turns the anchor into a
 * top-left corner, then paints the fill, the outline, the light and dark inner shades, and finally
 * touches up each corner pixel by pixel. The shorter overloads pass LEFT|TOP and/or a null image
 * into it.
 */
package net.ixtalio.api;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameRenderer
{

  /* Small generic pure Java utility methods/classes and constants to provide some 
     nice repetitive rendering functions */

  public final static int BACKGROUND_COLOUR = 0x990000;
  /**
   * RGB values passed to setColor: the outline and corner pixels, the lighter top/left inner edge,
   * and the darker right/bottom inner edge.
   */
  public final static int OUTLINE_COLOUR = 0x00000;
  public final static int LIGHT_SHADE_COLOUR = 0xCC0000;
  public final static int DARK_SHADE_COLOUR = 0x660000;

  public static void renderFrame(Graphics g, int x, int y, int width, int height, int anchor, Image background)
  {
    // HCENTER is tested before RIGHT and VCENTER before BOTTOM, so a centre flag wins if both are
    // set; e.g. x=60, width=100, HCENTER gives x=10.
    if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
    {
      x -= (width >> 1);
    } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
    {
      x -= width;
    }
    if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
    {
      y -= (height >> 1);
    } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
    {
      y -= height;
    }

    // Fill with background image

    if (background != null)
    {
      // The caller's clip is saved so it can be restored after tiling; otherwise later drawing
      // would stay confined to the frame's interior.
      int cx = g.getClipX();
      int cy = g.getClipY();
      int cw = g.getClipWidth();
      int ch = g.getClipHeight();

      // The fill area is inset 2 pixels on each side, leaving room for the outline and shade lines
      // drawn afterwards.
      g.setClip(x + 2, y + 2, width - 4, height - 4);

      int imageWidth = background.getWidth();
      int imageHeight = background.getHeight();
      // Tiles start at the interior's top-left and step by the image size until they pass the
      // interior; e.g. width 100 and a 32-pixel-wide image gives tiles at x+2, x+34 and x+66, and
      // the clip trims the overhang.
      for (int ay = y + 2; ay < y + height - 2; ay += imageHeight)
      {
        for (int ax = x + 2; ax < x + width - 2; ax += imageWidth)
        {
          g.drawImage(background, ax, ay, Graphics.TOP | Graphics.LEFT);
        }
      }

      g.setClip(cx, cy, cw, ch);
    } else
    {
      g.setColor(BACKGROUND_COLOUR);
      g.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    // Setup frame's outline

    g.setColor(OUTLINE_COLOUR);
    g.drawLine(x + 2, y, x + width - 4, y);
    g.drawLine(x, y + 2, x, y + height - 4); // outside left
    g.drawLine(x + width - 1, y + 3, x + width - 1, y + height - 3); // outside right
    g.drawLine(x + width - 2, y + 3, x + width - 2, y + height - 3); // inside right top + 1 bottom
    g.drawLine(x + 3, y + height - 2, x + width - 3, y + height - 2); // inside bottom
    g.drawLine(x + 3, y + height - 1, x + width - 3, y + height - 1); // outside bottom

    // Setup frame's inside shades

    g.setColor(LIGHT_SHADE_COLOUR);
    g.drawLine(x + 2, y + 1, x + width - 4, y + 1);
    g.drawLine(x + 1, y + 2, x + 1, y + height - 4);

    g.setColor(DARK_SHADE_COLOUR);
    g.drawLine(x + width - 3, y + 2, x + width - 3, y + height - 4);
    g.drawLine(x + 3, y + height - 3, x + width - 4, y + height - 3);

    // Setup frame's top-left rounded corner

    g.setColor(OUTLINE_COLOUR);
    g.drawLine(x + 1, y + 1, x + 2, y + 1);
    g.drawLine(x + 1, y + 1, x + 1, y + 2);

    g.setColor(LIGHT_SHADE_COLOUR);
    g.drawLine(x + 2, y + 2, x + 2, y + 2);

    // Setup frame's top-right rounded corner

    g.setColor(OUTLINE_COLOUR);
    g.drawLine(x + width - 4, y + 1, x + width - 3, y + 1);
    g.drawLine(x + width - 3, y + 2, x + width - 2, y + 2);

    g.setColor(LIGHT_SHADE_COLOUR);
    g.drawLine(x + width - 4, y + 2, x + width - 4, y + 2);

    // Setup frame's bottom-right rounded corner

    g.setColor(OUTLINE_COLOUR);
    // A 3x3 outline block with one dark pixel at its top-left forms the bottom-right corner.
    g.fillRect(x + width - 4, y + height - 4, 3, 3);

    g.setColor(DARK_SHADE_COLOUR);
    g.fillRect(x + width - 4, y + height - 4, 1, 1);

    // Setup frame's bottom-left rounded corner

    g.setColor(OUTLINE_COLOUR);
    g.drawLine(x + 1, y + height - 4, x + 1, y + height - 3);
    g.drawLine(x + 2, y + height - 3, x + 2, y + height - 2);

    g.setColor(LIGHT_SHADE_COLOUR);
    g.drawLine(x + 2, y + height - 4, x + 2, y + height - 4);
  }

  public static void renderFrame(Graphics g, int x, int y, int width, int height)
  {
    renderFrame(g, x, y, width, height, Graphics.LEFT | Graphics.TOP, null);
  }

  public static void renderFrame(Graphics g, int x, int y, int width, int height, int anchor)
  {
    renderFrame(g, x, y, width, height, anchor, null);
  }
}
