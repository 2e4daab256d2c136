/*
 * Plays a continuous game with the Handset driver: one right answer, then 49 wrong ones, checking
 * the progress kept by QuizDB and that the question cache is loaded with a new set after question
 * 50.
 */
package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinuousTest
{
    /** A right answer clears its question at once; after the 50th question the next set is loaded. */
    @Test
    public void continuousGame()
    {
        Handset.toMenu( Handset.JAD );
        QuestionCanvas canvas = Handset.newGame( 1 );
        int id = QuestionsDB.getQuestionId( 0 );

        Handset.answer( true );
        assertEquals( 1, QuizDB.getProgress() );
        assertTrue( Handset.text().indexOf( "Progress: 1 out of 500 correct" ) >= 0 );
        assertEquals( id, QuizDB.getRandomUnansweredQuestionIds( 500 )[ 499 ] );

        Handset.key( Handset.LSK );
        // Questions 2 to 50 are answered wrong, so the progress stays at 1 and only the change of
        // set is checked.
        for( int i = 2; i <= 50; i++ )
        {
            Handset.answer( false );
            Handset.key( Handset.LSK );
        }
        Handset.waitForText( "Question 51" );
        assertEquals( 1, QuizDB.getProgress() );
        assertTrue( QuestionsDB.getQuestionId( 0 ) != id );
        assertEquals( 50, QuestionsDB.numQuestionsCached() );
    }
}
