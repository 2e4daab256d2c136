package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpTest
{
    /** Holds a direction key down for a while, then lets it go. */
    static void hold( int gameAction, long ms )
    {
        int keyCode = Handset.quiz.masterCanvas.getKeyCode( gameAction );
        Handset.quiz.masterCanvas.keyPressed( keyCode );
        Handset.sleep( ms );
        Handset.quiz.masterCanvas.keyReleased( keyCode );
        Handset.sleep( 600 );
    }

    /** Job 12: the help text shows with its headings, scrolls down and up, and Back returns to the menu. */
    @Test
    public void helpShowsAndScrolls()
    {
        Handset.toMenu( Handset.JAD );
        Handset.menu( Strings.MENU_HELP_INDEX );
        Handset.waitFor( HelpCanvas.class );
        String text = Handset.text();
        assertTrue( text.startsWith( "Getting Started\nChoose New Game from the main menu" ) );
        assertFalse( text.indexOf( "\n+" ) >= 0 );

        hold( Canvas.DOWN, 1500 );
        assertTrue( Handset.intField( Handset.quiz.helpCanvas, "scrollOffset" ) > 100 );
        assertFalse( Handset.text().indexOf( "Getting Started" ) >= 0 );
        assertTrue( Handset.text().indexOf( "Quiz Progress\n" ) >= 0 );

        hold( Canvas.UP, 2500 );
        assertEquals( 0, Handset.intField( Handset.quiz.helpCanvas, "scrollOffset" ) );
        assertEquals( text, Handset.text() );

        Handset.key( Handset.RSK );
        Handset.waitFor( MenuCanvas.class );
    }
}
