package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CountdownTest
{
    /** With the countdown on, the question answers itself after 10 seconds; the Options menu pauses it. */
    @Test
    public void countdown()
    {
        Handset.toMenu( Handset.JAD );
        Handset.menu( Strings.MENU_SETTINGS_INDEX );
        Handset.waitFor( SettingsCanvas.class );
        // Down moves to the second setting, the countdown, which this start leaves off.
        Handset.action( Canvas.DOWN );
        Handset.action( Canvas.FIRE ); // Countdown Timer: On
        Handset.key( Handset.RSK );
        Handset.waitFor( MenuCanvas.class );

        QuestionCanvas canvas = Handset.newGame( 0 );
        Handset.sleep( 2000 );
        Handset.key( Handset.RSK ); // Options pause the countdown
        // The countdown is read only once two frames have run.
        Handset.frames( 2 ); // a frame that was counting down as the key came has ended
        // If it were read sooner, a frame that began before the key could still raise it, and the
        // check below would fail.
        int paused = Handset.intField( canvas, "countdownProgress" );
        Handset.sleep( 2000 );
        assertEquals( paused, Handset.intField( canvas, "countdownProgress" ) );
        Handset.key( Handset.RSK ); // Cancel
        Handset.frames( 2 );
        // After Cancel the countdown carries on from where it paused. The two paused seconds must
        // not be added, so it stays under paused + 10.
        assertTrue( Handset.intField( canvas, "countdownProgress" ) < paused + 10 );

        // a second before the time runs out
        for( int i = 0; i < 1000 && Handset.intField( canvas, "countdownProgress" ) < 90; i++ )
            Handset.sleep( 20 );
        // At 90 the countdown is a second from its end, going by the comment above. The wait is
        // capped at 1000 x 20 ms = 20 s. Until the end, the question must still be open.
        assertTrue( Handset.text().indexOf( "Round 1 - Question 1" ) >= 0 );
        Handset.waitForText( "Round 1 - Bad Luck!" );
    }
}
