/*
 * Runs a watcher thread that polls the current screen while Handset.toMenu starts the MIDlet. Each
 * time the screen changes it records the screen's class name, takes the loading screen's text, and
 * notes when the splash appeared. The assertions then check the order of screens and how long the
 * splash stayed up.
 */
package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

import net.ixtalio.api.RunnableCanvas;

public class StartTest
{
    /** The loading screen, then the splash, then the main menu; a key skips the splash. */
    @Test
    public void startShowsLoadingThenSplashThenMenu()
    {
        // These are final containers because the anonymous thread writes to them; the one-element
        // array holds the splash time as a mutable long.
        final Vector screens = new Vector();
        final StringBuffer loadingText = new StringBuffer();
        final long[] splashShown = new long[ 1 ];
        Thread watcher = new Thread()
        {
            public void run()
            {
                RunnableCanvas last = null;
                // The 20-second limit stops the polling if the menu never appears; otherwise the
                // loop ends once a MenuCanvas is seen.
                long end = System.currentTimeMillis() + 20000;
                while( System.currentTimeMillis() < end && ( last == null || !( last instanceof MenuCanvas ) ) )
                {
                    // Handset.quiz is set from the bridge as soon as a Quiz is running, so
                    // Handset.screen() has a MIDlet to read from.
                    if( MIDletBridge.getCurrentMIDlet() instanceof Quiz )
                        Handset.quiz = (Quiz) MIDletBridge.getCurrentMIDlet();
                    RunnableCanvas now = Handset.quiz == null ? null : Handset.screen();
                    // Only a change of screen object is recorded, so each screen is listed once
                    // even though the loop polls without pause.
                    if( now != last && now != null )
                    {
                        screens.addElement( now.getClass().getName() );
                        if( now instanceof LoadingScreen )
                            loadingText.append( Handset.text( now ) );
                        if( now instanceof SplashScreen )
                            splashShown[ 0 ] = System.currentTimeMillis();
                        last = now;
                    }
                }
            }
        };
        watcher.start();
        Handset.toMenu( Handset.JAD );
        // This short wait gives the watcher time to see the menu and record it as the third
        // screen.
        Handset.sleep( 200 );

        assertEquals( LoadingScreen.class.getName(), screens.elementAt( 0 ) );
        assertTrue( loadingText.toString().indexOf( "Loading, please wait ..." ) >= 0 );
        assertEquals( SplashScreen.class.getName(), screens.elementAt( 1 ) );
        assertEquals( MenuCanvas.class.getName(), screens.elementAt( 2 ) );
        // the splash shows for 6 seconds unless a key skips it
        assertTrue( System.currentTimeMillis() - splashShown[ 0 ] < 5000 );
        assertTrue( Handset.text().indexOf( "New Game" ) >= 0 );
    }
}
