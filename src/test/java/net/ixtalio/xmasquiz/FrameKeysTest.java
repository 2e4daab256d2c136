package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import net.ixtalio.api.RunnableCanvas;

/** RunnableCanvas's keys, run from a JAD that flips the soft keys. */
public class FrameKeysTest
{
    @BeforeClass
    public static void start()
    {
        // flip.jad swaps the soft keys for the whole class: the right key selects and the left key
        // cancels.
        Handset.toMenu( "src/test/resources/flip.jad" );
    }

    @Before
    public void menuWithNoPopup()
    {
        // The class runs one MIDlet for all its tests, so each test starts from New Game with no
        // popup, whatever the last test left behind.
        Handset.quiz.menuCanvas.selectedIndex = Strings.MENU_NEW_GAME_INDEX;
        Handset.key( Handset.LSK ); // flipped, it cancels any popup
    }

    static boolean popupShown()
    {
        return Handset.text().indexOf( "Select Game Type" ) >= 0;
    }

    /** Each soft-key code, flipped by the JAD: the right key selects and the left one cancels. */
    @Test
    public void softKeysFlippedByJad()
    {
        // LSK_VALUES and RSK_VALUES pair up by index. Each right code must open the popup, and the
        // left code at the same index must close it.
        for( int i = 0; i < RunnableCanvas.LSK_VALUES.length; i++ )
        {
            Handset.key( RunnableCanvas.RSK_VALUES[ i ] );
            assertTrue( popupShown() );
            Handset.key( RunnableCanvas.LSK_VALUES[ i ] );
            assertFalse( popupShown() );
        }
    }

    /** The keypad digits 2, 4, 6, 8 and 5 move and fire. */
    @Test
    public void keypadDigitsAsDirections()
    {
        // From New Game, 8 goes straight to Quiz Progress, because Resume Game is hidden while no
        // game is in progress.
        Handset.key( Canvas.KEY_NUM8 );
        assertEquals( Strings.MENU_PROGRESS_INDEX, Handset.quiz.menuCanvas.selectedIndex );
        Handset.key( Canvas.KEY_NUM2 );
        assertEquals( Strings.MENU_NEW_GAME_INDEX, Handset.quiz.menuCanvas.selectedIndex );
        Handset.key( Canvas.KEY_NUM5 );
        assertTrue( popupShown() );
        // 6 and 4 move between the popup's buttons 0 and 1.
        Handset.key( Canvas.KEY_NUM6 );
        assertEquals( 1, Handset.intField( Handset.quiz.menuCanvas, "selectedButton" ) );
        Handset.key( Canvas.KEY_NUM4 );
        assertEquals( 0, Handset.intField( Handset.quiz.menuCanvas, "selectedButton" ) );
    }

    /** A tap in the bottom 50 pixels is the soft key of its half of the screen. */
    @Test
    public void tapOnMenuBarIsSoftKey()
    {
        // On the 360x640 screen, y = 620 lies in the bottom band of 590 to 640. x = 20 is the left
        // half and x = 340 the right half. With this JAD, the left half opens the popup and the
        // right half closes it.
        Handset.tap( 20, 620 );
        assertTrue( popupShown() );
        Handset.tap( 340, 620 );
        assertFalse( popupShown() );
    }

    /** Turns the handset's display to the size, as MicroEmulator's window does when resized. */
    static void turn( int width, int height )
    {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle( new Rectangle( 0, 0, width, height ) );
        // Without this call the MIDlet is not told of the new display rectangle.
        MIDletBridge.getMIDletAccess( Handset.quiz ).getDisplayAccess().sizeChanged();
    }

    /** In landscape the game asks for portrait and takes no keys. */
    @Test
    public void portraitOnly()
    {
        turn( 640, 360 );
        try
        {
            assertEquals( "Return handset to portrait mode to continue.\n", Handset.text() );
            // In landscape, Down must leave the selection where it was.
            Handset.action( Canvas.DOWN );
            assertEquals( Strings.MENU_NEW_GAME_INDEX, Handset.quiz.menuCanvas.selectedIndex );
        }
        finally
        {
            // The turn back to portrait sits in finally, so a failed check can't leave the shared
            // MIDlet in landscape for the other tests.
            turn( 360, 640 );
        }
        assertTrue( Handset.text().indexOf( "New Game" ) >= 0 );
        Handset.action( Canvas.DOWN );
        assertEquals( Strings.MENU_PROGRESS_INDEX, Handset.quiz.menuCanvas.selectedIndex );
    }
}
