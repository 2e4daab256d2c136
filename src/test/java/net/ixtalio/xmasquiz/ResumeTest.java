/*
 * Tests saving a game across MIDlet lifetimes, with one MIDlet started once for both tests;
 * exitSavesAndEnds launches it again at its end so that the handset is left running.
 */
package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import net.ixtalio.api.RecordManager;

public class ResumeTest
{
    @BeforeClass
    public static void start()
    {
        Handset.toMenu( Handset.JAD );
    }

    /** The game in progress, saved on exit, resumes at the same question after a restart. */
    @Test
    public void resumeAfterRestart()
    {
        Handset.newGame( 0 );
        Handset.answer( true );
        Handset.key( Handset.LSK );
        Handset.answer( false );
        // The answer screen and the first line of its question are kept to compare after the
        // restart; this is the second question of round 1, answered wrong.
        String answerScreen = Handset.text();
        String question = ( (String[]) Handset.field( Handset.quiz.questionCanvas, "questionLines" ) )[ 0 ];

        Handset.restart();
        assertTrue( Handset.text().indexOf( "Resume Game" ) >= 0 );
        Handset.menu( Strings.MENU_RESUME_GAME_INDEX );
        Handset.waitFor( QuestionCanvas.class );
        assertEquals( answerScreen, Handset.text() );
        // One right answer out of two gives Bad Luck on the second question, with 1 out of 10
        // correct.
        assertTrue( answerScreen.indexOf( "Round 1 - Bad Luck!\nProgress: 1 out of 10 correct\n" + question ) >= 0 );

        Handset.key( Handset.LSK );
        assertTrue( Handset.text().indexOf( "Round 1 - Question 3" ) >= 0 );
    }

    /** Exit saves the game, the progress and the settings, and ends the MIDlet. */
    @Test
    public void exitSavesAndEnds()
    {
        Handset.quiz.displayMainMenu();
        Handset.newGame( 0 );
        // A game is started and then left, so that there is a game state for Exit to save.
        Handset.quiz.displayMainMenu();
        Handset.menu( Strings.MENU_EXIT_INDEX );

        assertFalse( MIDletBridge.getCurrentMIDlet() instanceof Quiz );
        assertTrue( RecordManager.exists( "gamestate" ) );
        assertTrue( RecordManager.exists( "questionsdb" ) );
        assertTrue( RecordManager.exists( "quizdb" ) );
        assertTrue( RecordManager.exists( "quiz_settings" ) );
        Handset.launch();
    }
}
