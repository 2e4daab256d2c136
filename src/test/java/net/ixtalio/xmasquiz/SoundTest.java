/*
 * Swaps GameRes.soundMan for a BasicSoundManager subclass that records every queued sound name in
 * the static queued vector. One right and one wrong answer are then given with Sound on, and again
 * after Sound is turned off in settings.
 */
package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import net.ixtalio.api.BasicSoundManager;

public class SoundTest
{
    static Vector queued = new Vector();

    /** Answering right and wrong queues applause and incorrect while Sound is on, nothing while it is off. */
    @Test
    public void answersQueueSoundsWhileSoundIsOn()
    {
        GameRes.soundMan = new BasicSoundManager( "/sounds", "audio/x-wav", "wav" )
        {
            public void queueSound( String name )
            {
                // The name is recorded before it is passed on, so queued keeps the order of the
                // calls.
                queued.addElement( name );
                super.queueSound( name );
            }
        };
        Handset.toMenu( Handset.JAD );
        Handset.newGame( 0 );
        Handset.answer( true );
        Handset.key( Handset.LSK );
        Handset.answer( false );
        Handset.key( Handset.LSK );
        // whistle_start comes from starting the new game, ahead of the two answer sounds.
        assertEquals( "[whistle_start, applause, incorrect]", queued.toString() );

        Handset.quiz.displayMainMenu();
        Handset.menu( Strings.MENU_SETTINGS_INDEX );
        Handset.waitFor( SettingsCanvas.class );
        Handset.action( Canvas.FIRE ); // Sound: Off
        Handset.key( Handset.RSK );
        Handset.waitFor( MenuCanvas.class );
        Handset.menu( Strings.MENU_RESUME_GAME_INDEX );
        Handset.waitFor( QuestionCanvas.class );
        // Emptied here so that the check below counts only sounds queued while Sound is off.
        queued.removeAllElements();
        Handset.answer( true );
        Handset.key( Handset.LSK );
        Handset.answer( false );
        assertEquals( 0, queued.size() );
    }
}
