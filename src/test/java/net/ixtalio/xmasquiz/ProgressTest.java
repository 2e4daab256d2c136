package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ProgressTest
{
    /** Quiz Progress shows the questions cleared and the highest round; Reset Progress, No keeps them, Yes clears them and ends the game. */
    @Test
    public void progressAndReset()
    {
        // a fresh start, then a first round passed with 6 right answers
        Handset.toMenu( Handset.JAD );
        // With this fresh start, the game's own confirm popup can't get in the way.
        Handset.newGame( 0 );
        // 6 right answers out of 10 pass the round, so progress becomes 6.
        Handset.playRound( 6 );
        Handset.key( Handset.LSK ); // Next Round
        Handset.waitForText( "Round 2 - Question 1" );
        // Goes back to the menu with the game still in progress, so it can be resumed.
        Handset.quiz.displayMainMenu();

        Handset.menu( Strings.MENU_PROGRESS_INDEX );
        Handset.waitFor( ProgressCanvas.class );
        assertTrue( Handset.text().indexOf( "6 out of 500" ) >= 0 );
        assertTrue( Handset.text().indexOf( "Highest Round Cleared: 1" ) >= 0 );

        Handset.key( Handset.LSK ); // Reset Progress
        // The popup's focus starts on No.
        Handset.action( Canvas.FIRE ); // No
        assertTrue( Handset.text().indexOf( "6 out of 500" ) >= 0 );
        assertTrue( Handset.quiz.canResumeGame() );

        Handset.key( Handset.LSK );
        // Left moves the focus to Yes.
        Handset.action( Canvas.LEFT );
        Handset.action( Canvas.FIRE ); // Yes
        assertTrue( Handset.text().indexOf( "0 out of 500" ) >= 0 );
        assertTrue( Handset.text().indexOf( "Quiz progress has been reset" ) >= 0 );
        assertFalse( Handset.quiz.canResumeGame() );
        assertTrue( QuizDB.getProgress() == 0 && QuizDB.getMaximumRoundsCleared() == 0 );
        // The toast goes away by itself. This waits up to 100 x 50 ms = 5 s for it.
        for( int i = 0; i < 100 && Handset.text().indexOf( "Quiz progress has been reset" ) >= 0; i++ )
            Handset.sleep( 50 );
        assertFalse( Handset.text().indexOf( "Quiz progress has been reset" ) >= 0 ); // the toast has gone

        Handset.key( Handset.RSK ); // Back
        Handset.waitFor( MenuCanvas.class );
        assertFalse( Handset.text().indexOf( "Resume Game" ) >= 0 );
    }
}
