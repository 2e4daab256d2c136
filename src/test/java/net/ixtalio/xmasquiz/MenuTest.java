package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu, started from a JAD with no get-more-games link and its own version. */
public class MenuTest
{
    @BeforeClass
    public static void start()
    {
        // This JAD has no get-more-games link and gives version 2.3.4. The class shares this one
        // MIDlet.
        Handset.toMenu( "src/test/resources/nolink.jad" );
    }

    /** Moving skips Resume Game while no game is in progress, and the link item the JAD leaves out. */
    @Test
    public void movingSkipsHiddenItems()
    {
        assertFalse( Handset.text().indexOf( "Resume Game" ) >= 0 );
        assertFalse( Handset.text().indexOf( "Get More Games" ) >= 0 );

        // Set directly, because the other test in the class may have moved the selection.
        Handset.quiz.menuCanvas.selectedIndex = Strings.MENU_NEW_GAME_INDEX;
        Handset.action( Canvas.DOWN );
        assertEquals( Strings.MENU_PROGRESS_INDEX, Handset.quiz.menuCanvas.selectedIndex );
        Handset.action( Canvas.UP );
        assertEquals( Strings.MENU_NEW_GAME_INDEX, Handset.quiz.menuCanvas.selectedIndex );
        // Up from the first visible item wraps to Exit, past the hidden link item.
        Handset.action( Canvas.UP );
        assertEquals( Strings.MENU_EXIT_INDEX, Handset.quiz.menuCanvas.selectedIndex );
        // About sits just above Exit at the bottom of the menu.
        Handset.action( Canvas.UP );
        assertEquals( Strings.MENU_ABOUT_INDEX, Handset.quiz.menuCanvas.selectedIndex );
        Handset.action( Canvas.DOWN );
        assertEquals( Strings.MENU_EXIT_INDEX, Handset.quiz.menuCanvas.selectedIndex );
        // Down from Exit wraps to New Game, past the hidden Resume Game.
        Handset.action( Canvas.DOWN );
        assertEquals( Strings.MENU_NEW_GAME_INDEX, Handset.quiz.menuCanvas.selectedIndex );
    }

    /** About shows the version that the JAD gives, and OK closes it. */
    @Test
    public void aboutShowsTheJadVersion()
    {
        Handset.menu( Strings.MENU_ABOUT_INDEX );
        // The version shown comes from the JAD, not from the MIDlet's code.
        assertTrue( Handset.text().indexOf( "Version 2.3.4" ) >= 0 );
        Handset.key( Handset.RSK );
        assertFalse( Handset.text().indexOf( "Version 2.3.4" ) >= 0 );
    }
}
