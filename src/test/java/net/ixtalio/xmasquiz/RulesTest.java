package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import net.ixtalio.api.FontRenderer;
import net.ixtalio.api.RecordManager;

/** The rules that the game rests on, in a running handset. */
public class RulesTest
{
    @BeforeClass
    public static void start()
    {
        Handset.start( Handset.JAD );
        Handset.waitFor( SplashScreen.class ); // the first loading stage has read the saved state
    }

    /** The splash clears once: a key pressed after it has cleared, while the menu loads, fades it no more. */
    @Test
    public void splashClearsOnce()
    {
        // A new splash on the running quiz, so its state starts from the constructor and not from
        // the shown one.
        SplashScreen splash = new SplashScreen( Handset.quiz );
        splash.startNotify();
        for( int press = 0; press < 2; press++ ) // the first shows the logo, the second clears the splash
        {
            splash.keyPressedEvent( Canvas.KEY_NUM0, 0, 0 );
            // Fourteen frames of 50 ms run 700 ms of splash time after each press.
            for( int frame = 0; frame < 14; frame++ )
                splash.processFrame( 50 );
        }
        assertTrue( ( (Boolean) Handset.field( splash, "cleared" ) ).booleanValue() );
        splash.keyPressedEvent( Canvas.KEY_NUM0, 0, 0 );
        // A zero counter shows that the press after clearing started no new fade.
        assertEquals( 0, Handset.intField( splash, "fadeCounter" ) );
    }

    /** QuizDB draws unanswered questions first, then cleared ones, and no id twice. */
    @Test
    public void drawTakesUnansweredFirst()
    {
        QuizDB.init();
        // Clearing ids 0 to 494 leaves exactly five of the 500 unanswered, ids 495 to 499.
        for( int id = 0; id < 495; id++ )
            QuizDB.clearQuestion( id );
        assertEquals( 495, QuizDB.getProgress() );

        int[] ids = QuizDB.getRandomUnansweredQuestionIds( 10 );
        // One flag per question id, 0 to 499, to catch an id drawn twice.
        boolean[] seen = new boolean[ 500 ];
        for( int i = 0; i < ids.length; i++ )
        {
            // Of the ten drawn, the first five must be the five unanswered ids and the last five
            // cleared ones.
            assertEquals( i < 5, ids[ i ] >= 495 );
            assertFalse( seen[ ids[ i ] ] );
            seen[ ids[ i ] ] = true;
        }
        QuizDB.clearQuestion( 0 ); // cleared twice, counted once
        assertEquals( 495, QuizDB.getProgress() );
    }

    /** QuestionsDB reads all 500 questions from qa.txt whole, skipping comments and blank lines and keeping "\n" in questions. */
    @Test
    public void everyQuestionLoads()
    {
        int[] ids = new int[ 500 ];
        // Ids in reverse, so position i holds id 499 - i and the cache must keep set order, not id
        // order.
        for( int id = 0; id < ids.length; id++ )
            ids[ id ] = 499 - id;
        QuestionsDB.setQuestionIds( ids );
        QuestionsDB.cacheQuestions();
        assertEquals( 500, QuestionsDB.numQuestionsCached() );

        int breaks = 0;
        for( int i = 0; i < 500; i++ )
        {
            Question q = QuestionsDB.getQuestion( i );
            assertEquals( 499 - i, q.id );
            assertTrue( q.question.length() > 0 && q.answer1.length() > 0 && q.answer2.length() > 0 && q.answer3.length() > 0 );
            assertFalse( q.question.startsWith( "#" ) || q.answer3.startsWith( "#" ) );
            // "\\n" is backslash and n as written in qa.txt; a position above zero means the break
            // is inside the question.
            if( q.question.indexOf( "\\n" ) > 0 )
                breaks++;
        }
        // Position 499 holds id 0, the first question in the file; position 0 holds id 499, the
        // last.
        assertEquals( "On the first day of Christmas, what did my true love send to me?", QuestionsDB.getQuestion( 499 ).question );
        assertEquals( "Egypt, to see the pyramids", QuestionsDB.getQuestion( 0 ).answer3 );
        assertTrue( breaks > 0 );
    }

    /** QuestionsDB's saved state brings back the working set, in its order, to be read again. */
    @Test
    public void questionSetRoundTrip()
    {
        QuestionsDB.setQuestionIds( new int[] { 7, 3, 5 } );
        byte[] state = QuestionsDB.toByteArray();
        // A different set is cached before loading, so the loaded state must drop that cache.
        QuestionsDB.setQuestionIds( new int[] { 1, 2 } );
        QuestionsDB.cacheQuestions();

        QuestionsDB.fromByteArray( state );
        assertFalse( QuestionsDB.questionsCached() );
        QuestionsDB.cacheQuestions();
        assertEquals( 3, QuestionsDB.numQuestionsCached() );
        // Position 1 still holds 3, so the saved order comes back unsorted.
        assertEquals( 3, QuestionsDB.getQuestionId( 1 ) );
        assertEquals( 5, QuestionsDB.getQuestion( 2 ).id );
    }

    /** FontRenderer.wrap: lines within the width, broken between words and at each '\n', an empty line for "\n\n", a long word alone. */
    @Test
    public void wrapRules()
    {
        FontRenderer font = new FontRenderer( "/fonts/komik_thin_20pt" );
        int width = font.stringWidth( "Deck the halls" );
        // The width is the first line's own width, so a line exactly that wide stays whole.
        assertArrayEquals( new String[] { "+Deck the halls", "with boughs of", "holly" },
                font.wrap( "+Deck the halls with boughs of holly", font.stringWidth( "+Deck the halls" ) ) );
        assertArrayEquals( new String[] { "Deck", "", "the halls" }, font.wrap( "Deck\n\nthe halls", width ) );
        // A word wider than the limit stands on its own line, unbroken.
        assertArrayEquals( new String[] { "a", "Merrychristmaseverybody", "b" }, font.wrap( "a Merrychristmaseverybody b", width ) );
    }

    /** RecordManager keeps one record a store, replaces it, and removes the store when saving null. */
    @Test
    public void recordManagerSaveNullRemoves() throws Exception
    {
        RecordManager.save( new byte[] { 1, 2 }, "rules" );
        // The second save replaces the first record instead of adding one.
        RecordManager.save( new byte[] { 3 }, "rules" );
        assertArrayEquals( new byte[] { 3 }, RecordManager.load( "rules" ) );
        RecordManager.save( null, "rules" );
        assertFalse( RecordManager.exists( "rules" ) );
    }
}
