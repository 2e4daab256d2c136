/*
 * Shows scrollable help text read from a bundled file; lines starting with '+' are drawn as
 * headings in the game font. loadResources loads the title image and text and wraps the text
 * through setText, which must run before paintCanvas because painting uses lines and isHeading,
 * and GameRes resources must already be loaded. Up/down keys or a press on the scrollbar set
 * scrollDirection, processFrame turns that into a speed that ramps up to 12 and back to 0, and the
 * offset is clamped to maxScroll. Releasing any key or the pointer stops the acceleration, and the
 * back soft key returns to the main menu.
 */
package net.ixtalio.xmasquiz;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.api.RunnableCanvas;

/**
 * Canvas for in-game help
 */
public class HelpCanvas extends RunnableCanvas
{
    /* ************************************************************************
     * Properties
     * ************************************************************************ */
    private Quiz quiz;
    /** Image for screen title */
    private Image titleImage;
    /** Help text split into lines */
    private String[] lines;
    /** Lines starting with '+' are headings */
    private boolean[] isHeading;
    /** Boolean so we can determine if we have pointer support */
    private boolean hasPointer          = false;

    /** Pressed scrollbar part: 0 none, 1 top, 2 bottom */
    private int pointerZone                 = 0;
    /** Our scrolling/paging position */
    private int scrollOffset                = 0;
    /** The scrolling speed */
    private int scrollSpeed                 = 0;
    /** The scroll direction */
    private int scrollDirection             = 0;
    /** The max scroll position */
    private int maxScroll                   = 0;
    /** Height of the area the scrollbar is centered in */
    private int barAreaHeight               = 0;
    
    public boolean resourcesLoaded          = false;


    /* ************************************************************************
     * Methods
     * ************************************************************************ */

    public HelpCanvas(Quiz m)
    {
        quiz = m;

        // The area between a 60-pixel top band and 25 pixels at the bottom, in which the scrollbar
        // image is centred. For example, screenHeight 320 gives 235.
        barAreaHeight =  RunnableCanvas.screenHeight - 60 - 25;
        
        if (hasPointerEvents())
            hasPointer = true;
    }
    
    public void loadResources()
    {
        // Skipped while already loaded; purgeResources clears the flag.
        if (resourcesLoaded)
            return;
        
        titleImage = loadImage("/help_title.png");

        // A missing file gives an empty string to wrap.
        setText(readText("/help/help.txt"));
        resourcesLoaded = true;
    }
    

    /** Sets the help text */
    public void setText(String txt)
    {
        // With a pointer, the wrap width loses 20 more pixels so the text stays clear of the
        // scrollbar column at the right edge.
        if (hasPointer)
            lines = GameRes.whiteFont.wrap(txt, RunnableCanvas.screenWidth - 24 - 20);
        else
            lines = GameRes.whiteFont.wrap(txt, RunnableCanvas.screenWidth - 24);

        isHeading = new boolean[lines.length];
        for (int n = 0; n < lines.length; n++)
        {
            // The '+' marker stays in lines and is stripped only when painting.
            isHeading[n] = lines[n].startsWith("+");
        }

        // The scroll range is the total text height (white font height plus 2 per line) minus a
        // visible area of screenHeight - 120. For example, 30 lines of a 16-pixel font on a 320
        // screen give 540 - 200 = 340, and short text clamps to 0.
        maxScroll = (lines.length * (GameRes.whiteFont.getHeight() + 2)) - (
            RunnableCanvas.screenHeight - 120);
        if (maxScroll < 0)
            maxScroll = 0;
    }
    

    public void purgeResources()
    {
        resourcesLoaded = false;
        
        titleImage = null;
        // paintCanvas reads lines, so it must not run until loadResources or setText fills them
        // again.
        lines = null;
    }


    /** Resets the scrolling */
    public void resetScrolling()
    {
        scrollOffset = 0;
        scrollSpeed  = 0;
        scrollDirection = 0;
    }

    /** Canvas paint() handler */
    public void paintCanvas(Graphics gfx, int width, int height)
    {
        // Clear canvas
        gfx.setColor(0x0000cc);
        gfx.fillRect(0, 0, width, height);
        
        // Draw bg
        if ( height < GameRes.bgImage.getHeight() )
        {
            // A screen shorter than the background draws it from the top; otherwise it is aligned
            // to the bottom edge over the blue fill.
            gfx.drawImage(GameRes.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            gfx.drawImage(GameRes.bgImage, 0, height - GameRes.bgImage.getHeight(),
                Graphics.TOP | Graphics.LEFT);
        }

        int startY = titleImage.getHeight() + 6;
        // Scrolling moves the first line up by scrollOffset pixels from just below the title.
        startY -= scrollOffset;

        // Draw text
        int headingHeight = GameRes.gameFont.getHeight() + 2;
        int lineHeight = GameRes.whiteFont.getHeight() + 2;
        
        for (int n = 0; n < lines.length; n++)
        {
            // Only lines whose top lies strictly inside the screen are drawn, but startY advances
            // for every line so positions stay consistent.
            if (startY < height && startY > 0)
            {
                if ( isHeading[n] )
                {
                    GameRes.gameFont.drawString(gfx, lines[n].substring(1), 12, startY);
                }
                else
                {
                    GameRes.whiteFont.drawString(gfx, lines[n], 12, startY);
                }
            }
            
            // Headings advance by the game font's height and body lines by the white font's, each
            // plus 2 pixels.
            if ( isHeading[n] )
                startY += ( headingHeight );
            else
                startY += ( lineHeight );
        }

        if (hasPointer)
        {
            // Draw scrollbar
            int renderY = (barAreaHeight - GameRes.scrollBarOffImage.getHeight()) >> 1;
            // The bar is centred in barAreaHeight and then shifted below the 60-pixel top band;
            // pointerPressedEvent repeats this calculation for hit testing.
            renderY += 60;
            gfx.drawImage(GameRes.scrollBarOffImage, width - 20, renderY , Graphics.TOP | Graphics.LEFT);

            // The pressed half is shown by drawing the 'on' image clipped to it (its first 89
            // pixels for the top, everything below for the bottom), and then the clip is reset to
            // the whole canvas.
            if ( pointerZone == 1 ) // top part
            {
                gfx.setClip(width - 20, renderY, 20, 89);
                gfx.drawImage(GameRes.scrollBarOnImage, width - 20, renderY , Graphics.TOP | Graphics.LEFT);
                gfx.setClip(0, 0, width, height);
            }
            else if ( pointerZone == 2 ) // bottom part
            {
                gfx.setClip(width - 20, renderY + 89, 20, height);
                gfx.drawImage(GameRes.scrollBarOnImage, width - 20, renderY , Graphics.TOP | Graphics.LEFT);
                gfx.setClip(0, 0, width, height);
            }
        }
                
        // Draw title
        gfx.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Draw menubar
        if (GameRes.menuBarImage != null) {
            // The title and menubar are painted after the text, so they cover lines scrolling
            // beneath them.
            gfx.drawImage(GameRes.menuBarImage, 0, height - GameRes.menuBarImage.getHeight(),
            Graphics.TOP | Graphics.LEFT);
        }
        
        // Draw soft keys
        drawRightCommand(gfx, Strings.CMD_BACK, GameRes.gameFont);
    }


    /** Canvas frame processing */
    public void processFrame(int elapsedTime)
    {
        GameRes.processToasts();

        // While a direction is held, speed grows by 1 per frame up to ±12; after release it decays
        // by 1 per frame toward 0. For example, holding down for 3 frames moves 1+2+3 = 6 pixels,
        // and releasing adds 2+1 more.
        if (scrollDirection > 0)
        {
            if (scrollSpeed < 12)
                scrollSpeed++;
        }
        else if (scrollDirection < 0)
        {
            if (scrollSpeed > -12)
                scrollSpeed--;
        }
        else if (scrollDirection == 0 && scrollSpeed != 0)
        {
            if (scrollSpeed < 0)
                scrollSpeed++;
            else
                scrollSpeed--;
        }

        scrollOffset += scrollSpeed;

        // The clamp stops the offset at either end, but speed is left as is and keeps decaying on
        // later frames.
        if (scrollOffset < 0)
            scrollOffset = 0;
        if (scrollOffset > maxScroll)
            scrollOffset = maxScroll;
    }


    /** Canvas keyPressed() handler */
    public void keyPressedEvent(int keyCode, int gameAction, int softKey)
    {
        if (gameAction == Canvas.UP)
        {
            scrollDirection = -1;
        }
        else if (gameAction == Canvas.DOWN)
        {    
            scrollDirection = 1;
        }
        else if (softKey == BACK_SK || softKey == RSK)
        {
            // Reached only when the key is neither up nor down.
            quiz.displayMainMenu();
        }
    }


    /** Canvas keyReleased() handler */
    public void keyReleasedEvent(int keyCode, int gameAction, int softKey) {
        // Any key release stops acceleration, not just up or down.
        scrollDirection = 0;
    }


    /** Canvas pointerPressed() handler */
    public void pointerPressedEvent(int x, int y)
    {
        if (!hasPointer)
            return;
        
        // Same bar position as in paintCanvas. The touch column is 50 pixels wide, wider than the
        // 20-pixel bar.
        int renderY = 60 + ( (barAreaHeight - GameRes.scrollBarOffImage.getHeight()) >> 1 );

        if (x >= screenWidth - 20 - 30 )
        {
            // Presses no lower than 89 pixels into the bar, including any above it, scroll up, and
            // lower presses scroll down. Presses left of the column do nothing.
            if (y <= renderY + 89 )
            {
                pointerZone = 1; // top of bar
                scrollDirection = -1;
            }
            else
            {
                pointerZone = 2; // bottom of bar
                scrollDirection = 1;
            }
        }
    }
    
    
    /** Canvas pointerReleased() handler */
    public void pointerReleasedEvent(int x, int y) {
        // Clears both the highlight and the scroll direction, so the speed then decays in
        // processFrame.
        pointerZone = 0;
        scrollDirection = 0;
    }


    /**
     * Reads a resource relative to this class, one char per byte. A null name or missing resource
     * returns an empty string, and an error prints itself and returns whatever was read so far.
     */
    private String readText(String f) {

        if (f == null) {
            return "";
        }

        InputStream is;
        int ch;
        StringBuffer str = new StringBuffer();

        try {

            is = this.getClass().getResourceAsStream(f);
            if (is != null) {

                while((ch = is.read()) != -1)
                    str.append((char)ch);

                is.close();
            }
        }
        catch(Exception e) {
            System.out.println(e.toString());
        }

        return str.toString();
    }

}
