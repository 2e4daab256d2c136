package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpTest
{
    static int scrollOffset()
    {
        return Handset.intField( Handset.quiz.helpCanvas, "scrollOffset" );
    }

    /** Holds a direction key down until the help has scrolled down past the offset, or up to it, then lets it go and waits for the scrolling to stop. */
    static void hold( int gameAction, int offset )
    {
        // The key is held, not tapped: the help keeps scrolling while a direction key is down.
        int keyCode = Handset.quiz.masterCanvas.getKeyCode( gameAction );
        Handset.quiz.masterCanvas.keyPressed( keyCode );
        // Down waits until the offset is past the target, Up until it is at or below it, for up to
        // 200 x 50 ms = 10 s.
        for( int i = 0; i < 200 && ( gameAction == Canvas.DOWN ? scrollOffset() <= offset : scrollOffset() > offset ); i++ )
            Handset.sleep( 50 );
        Handset.quiz.masterCanvas.keyReleased( keyCode );
        // After release the scroll runs on until it stops. Waiting for scrollSpeed 0 lets the
        // offset settle before it is checked.
        for( int i = 0; i < 200 && Handset.intField( Handset.quiz.helpCanvas, "scrollSpeed" ) != 0; i++ )
            Handset.sleep( 50 );
    }

    /** The help text shows with its headings, scrolls down and up, and Back returns to the menu. */
    @Test
    public void helpShowsAndScrolls()
    {
        Handset.toMenu( Handset.JAD );
        Handset.menu( Strings.MENU_HELP_INDEX );
        Handset.waitFor( HelpCanvas.class );
        String text = Handset.text();
        assertTrue( text.startsWith( "Getting Started\nChoose New Game from the main menu" ) );
        assertFalse( text.indexOf( "\n+" ) >= 0 );

        hold( Canvas.DOWN, 100 );
        assertTrue( scrollOffset() > 100 );
        assertFalse( Handset.text().indexOf( "Getting Started" ) >= 0 );
        assertTrue( Handset.text().indexOf( "Quiz Progress\n" ) >= 0 );

        hold( Canvas.UP, 0 );
        assertEquals( 0, scrollOffset() );
        // Back at the top, the help must draw exactly what it drew first.
        assertEquals( text, Handset.text() );

        Handset.key( Handset.RSK );
        Handset.waitFor( MenuCanvas.class );
    }
}
