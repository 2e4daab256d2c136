package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CountdownTest
{
    /** Job 8: with the countdown on, the question answers itself after 10 seconds; the Options menu pauses it. */
    @Test
    public void countdown()
    {
        Handset.toMenu( Handset.JAD );
        Handset.menu( Strings.MENU_SETTINGS_INDEX );
        Handset.waitFor( SettingsCanvas.class );
        Handset.action( Canvas.DOWN );
        Handset.action( Canvas.FIRE ); // Countdown Timer: On
        Handset.key( Handset.RSK );
        Handset.waitFor( MenuCanvas.class );

        QuestionCanvas canvas = Handset.newGame( 0 );
        Handset.sleep( 2000 );
        Handset.key( Handset.RSK ); // Options pause the countdown
        int paused = Handset.intField( canvas, "countdownProgress" );
        Handset.sleep( 2000 );
        assertEquals( paused, Handset.intField( canvas, "countdownProgress" ) );
        Handset.key( Handset.RSK ); // Cancel
        Handset.sleep( 200 );
        assertTrue( Handset.intField( canvas, "countdownProgress" ) < paused + 10 );

        Handset.sleep( ( 100 - paused ) * 100 - 1000 ); // a second before the time runs out
        assertTrue( Handset.text().indexOf( "Round 1 - Question 1" ) >= 0 );
        Handset.waitForText( "Round 1 - Bad Luck!" );
    }
}
