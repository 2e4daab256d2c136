/*
 * Reads a small text resource holding a text colour and an optional shadow colour in hex, and
 * draws strings in the handset's large plain proportional font. A shadow is drawn one pixel down
 * and right before the text itself. wrap splits text at newlines and spaces into lines that fit a
 * pixel width, measuring with stringWidth.
 */
package net.ixtalio.api;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class FontRenderer
{

  /* Draws text with the handset's own font, in the colours that the font
     resource gives: its text colour, then its shadow colour or "none" */

  private Font font;
  /**
   * Stays white unless the resource gives another colour.
   */
  private int colour = 0xffffff;
  /**
   * -1 marks no shadow.
   */
  private int shadowColour = -1;

  public FontRenderer(String resource)
  {
    // The font is fixed here whatever the resource contains.
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    StringBuffer text = new StringBuffer();
    try
    {
      InputStream stream = getClass().getResourceAsStream(resource);
      int ch;
      while ((ch = stream.read()) != -1)
      {
        // Each byte becomes one char.
        text.append((char) ch);
      }
      stream.close();

      String colours = text.toString().trim();
      int space = colours.indexOf(' ');
      // For "ff0000 000000", space is 6, colour becomes 0xff0000 and the shadow 0x000000; for
      // "ffffff none" the shadow stays -1. A missing resource, a missing space or bad hex lands in
      // the catch, and fields set before the failure keep their values.
      colour = Integer.parseInt(colours.substring(0, space), 16);
      String shadow = colours.substring(space + 1).trim();
      if (!shadow.equals("none"))
      {
        shadowColour = Integer.parseInt(shadow, 16);
      }
    } catch (Exception exception)
    {
      System.out.println("WARNING: Unable to load font: " + resource);
    }
  }

  public void purge()
  {
    font = null;
  }

  public int getHeight()
  {
    return font.getHeight();
  }

  public int stringWidth(String text)
  {
    return font.stringWidth(text);
  }

  public void drawString(Graphics g, String text, int x, int y)
  {
    g.setFont(font);
    if (shadowColour != -1)
    {
      g.setColor(shadowColour);
      g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }
    g.setColor(colour);
    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }

  public void drawCenteredString(Graphics g, String text, int width, int y)
  {
    // For width 240 and a 100-pixel string, x is 70.
    drawString(g, text, (width - stringWidth(text)) >> 1, y);
  }

  public String[] wrap(String text, int width)
  {
    Vector lines = new Vector();
    int start = 0;
    // The <= makes empty text give one empty line, and text ending in a newline give a final empty
    // line.
    while (start <= text.length())
    {
      int end = text.indexOf('\n', start);
      if (end == -1)
      {
        end = text.length();
      }

      // fill the line word by word, up to the width
      String line = null;
      int wordStart = start;
      while (wordStart <= end)
      {
        int wordEnd = text.indexOf(' ', wordStart);
        // A space beyond this newline does not count, so a word never crosses a line break.
        if ((wordEnd == -1) || (wordEnd > end))
        {
          wordEnd = end;
        }
        String word = text.substring(wordStart, wordEnd);
        if (line == null)
        {
          // The first word of a line is taken even when it alone is wider than the width.
          line = word;
        } else if (stringWidth(line + " " + word) <= width)
        {
          line = line + " " + word;
        } else
        {
          lines.addElement(line);
          line = word;
        }
        // Steps past the space or newline that ended the word.
        wordStart = wordEnd + 1;
      }
      lines.addElement(line);
      start = end + 1;
    }

    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }
}
