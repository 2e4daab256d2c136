package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import net.ixtalio.api.Rect;

public class RoundsTest
{
    @BeforeClass
    public static void start()
    {
        Handset.toMenu( Handset.JAD );
    }

    @Before
    public void toMenu()
    {
        // All tests share the MIDlet started once for the class. A test may leave a game running,
        // and newGame then answers the confirm popup.
        Handset.quiz.displayMainMenu();
        Handset.waitFor( MenuCanvas.class );
    }

    /** The y on screen of a point of the question's content, as the canvas is scrolled now. */
    static int screenY( QuestionCanvas canvas, int contentY )
    {
        // Content y to screen y: content starts below the title image and a 6-pixel gap, moved up
        // by the scroll. For example, with a 40-pixel title and no scroll, content y 10 is screen
        // y 56.
        return contentY + GameRes.quizTitleImage.getHeight() + 6 - Handset.intField( canvas, "scrollOffset" );
    }

    /** The confirm popup comes first with a game in progress; either type of game starts on a question from qa.txt. */
    @Test
    public void newGameStartsEitherType()
    {
        QuestionCanvas canvas = Handset.newGame( 0 );
        // A game of rounds has 10 questions per round.
        assertEquals( 10, canvas.getQuestionsPerRound() );
        Handset.waitForText( "Round 1 - Question 1" );
        assertTrue( Handset.showsAnswer( QuestionsDB.getQuestion( 0 ).answer1 ) );

        // A game is now in progress, so New Game must ask for confirmation first.
        toMenu();
        Handset.menu( Strings.MENU_NEW_GAME_INDEX );
        assertTrue( Handset.text().indexOf( "Are you sure you" ) >= 0 );
        Handset.key( Handset.RSK ); // No
        assertFalse( Handset.text().indexOf( "Are you sure" ) >= 0 );

        Handset.newGame( 1 );
        // The same canvas instance now runs the continuous game, with 50 questions per round.
        assertEquals( 50, canvas.getQuestionsPerRound() );
        Handset.waitForText( "Question 1\n" );
        // A continuous game shows no round in its title.
        assertFalse( Handset.text().indexOf( "Round" ) >= 0 );
        assertTrue( Handset.showsAnswer( QuestionsDB.getQuestion( 0 ).answer2 ) );
    }

    /** The Answer button shows Well Done! or Bad Luck!, Next Question moves on, and taps do the same as keys. */
    @Test
    public void answeringByKeysAndTaps()
    {
        QuestionCanvas canvas = Handset.newGame( 0 );
        Handset.answer( true );
        assertTrue( Handset.text().indexOf( "Round 1 - Well Done!" ) >= 0 );
        Handset.key( Handset.LSK );
        assertTrue( Handset.text().indexOf( "Round 1 - Question 2" ) >= 0 );
        Handset.answer( false );
        assertTrue( Handset.text().indexOf( "Round 1 - Bad Luck!" ) >= 0 );
        Handset.key( Handset.LSK );

        // a tap focuses an answer, a second tap chooses it, and a tap on the button answers
        Rect[] rects = (Rect[]) Handset.field( canvas, "answerRects" );
        Rect right = rects[ Handset.intField( canvas, "correctSlot" ) ];
        // The first tap focuses the answer and the second chooses it. The point is 5 pixels inside
        // the top of the answer's rect.
        Handset.tap( 100, screenY( canvas, right.top + 5 ) );
        Handset.tap( 100, screenY( canvas, right.top + 5 ) );
        // rects[3] is the button, tapped at its centre x and 20 pixels below its top.
        Handset.tap( ( rects[ 3 ].left + rects[ 3 ].right ) / 2, screenY( canvas, rects[ 3 ].top + 20 ) );
        assertTrue( Handset.text().indexOf( "Round 1 - Well Done!" ) >= 0 );
        // After an answer, the same button is Next Question.
        Handset.tap( ( rects[ 3 ].left + rects[ 3 ].right ) / 2, screenY( canvas, rects[ 3 ].top + 20 ) );
        assertTrue( Handset.text().indexOf( "Round 1 - Question 4" ) >= 0 );
    }

    /** Show Answers off: the answer screen shows only the chosen answer, and a tap on its Next Question button moves on. */
    @Test
    public void showAnswersOff()
    {
        // A static setting is set here. finally puts it back, so the other tests in the class see
        // answers shown.
        GameRes.setting_show_answers = false;
        try
        {
            QuestionCanvas canvas = Handset.newGame( 0 );
            String[][] answers = (String[][]) Handset.field( canvas, "answerLines" );
            int correct = Handset.intField( canvas, "correctSlot" );
            Handset.answer( true );
            for( int i = 0; i < 3; i++ )
                assertEquals( i == correct, Handset.shows( answers[ i ] ) );

            Rect button = ( (Rect[]) Handset.field( canvas, "answerRects" ) )[ 3 ];
            int x = ( button.left + button.right ) / 2;
            int y = screenY( canvas, button.top + 30 );
            // Checks that the point hits the button before it is tapped, 30 pixels below the
            // button's top.
            assertEquals( 0x2266cc, Handset.pixel( x, y ) ); // the blue Next Question button
            Handset.tap( x, y );
            assertTrue( Handset.text().indexOf( "Round 1 - Question 2" ) >= 0 );
        }
        finally
        {
            GameRes.setting_show_answers = true;
        }
    }

    /** Waits up to 10 seconds until the question screen has scrolled from the top. */
    static void waitForScroll( QuestionCanvas canvas )
    {
        // Polls up to 500 x 20 ms = 10 s.
        for( int i = 0; i < 500 && Handset.intField( canvas, "scrollOffset" ) == 0; i++ )
            Handset.sleep( 20 );
    }

    /** Waits up to 10 seconds until the question screen stops scrolling; whether it stopped. */
    static boolean stopsScrolling( QuestionCanvas canvas )
    {
        for( int i = 0; i < 500 && Handset.intField( canvas, "scrollSpeed" ) != 0; i++ )
            Handset.sleep( 20 );
        // False if it was still scrolling after 10 s.
        return Handset.intField( canvas, "scrollSpeed" ) == 0;
    }

    /** A question longer than the screen: focusing an answer below scrolls to it and stops; on its answer a short press of Down scrolls a little. */
    @Test
    public void longQuestionScrolls()
    {
        QuestionCanvas canvas = Handset.newGame( 0 );
        Handset.answer( true );
        StringBuffer text = new StringBuffer();
        for( int i = 0; i < 30; i++ )
            text.append( "Which line of this long question is this?\\n" );
        // The next cached question is changed before Next Question loads it.
        QuestionsDB.getQuestion( Handset.intField( canvas, "questionIndex" ) + 1 ).question = text.toString();
        Handset.key( Handset.LSK );
        Handset.waitForText( "Round 1 - Question 2" );

        // The second answer lies below the long question, so focusing it must scroll to it.
        Handset.action( Canvas.DOWN ); // focus the second answer
        waitForScroll( canvas );
        assertTrue( stopsScrolling( canvas ) );

        Handset.answer( true );
        int down = Handset.quiz.masterCanvas.getKeyCode( Canvas.DOWN );
        // Held only until scrolling starts, then released, which makes a short press.
        Handset.quiz.masterCanvas.keyPressed( down );
        waitForScroll( canvas );
        Handset.quiz.masterCanvas.keyReleased( down );
        assertTrue( stopsScrolling( canvas ) );
        // A short press may scroll less than half of the full scroll range.
        assertTrue( Handset.intField( canvas, "scrollOffset" ) < Handset.intField( canvas, "maxScroll" ) / 2 );
    }

    /** 5 or more right answers clear those questions, raise the highest round and offer Next Round; fewer do not. */
    @Test
    public void roundEnd()
    {
        Handset.newGame( 0 );
        // Progress before the round, because earlier tests in the class may already have cleared
        // questions.
        int cleared = QuizDB.getProgress();
        Handset.playRound( 6 );
        assertTrue( Handset.text().indexOf( "You have scored 6 out of 10" ) >= 0 );
        assertTrue( Handset.text().indexOf( "Next Round" ) >= 0 );
        assertEquals( cleared + 6, QuizDB.getProgress() );

        Handset.key( Handset.LSK ); // Next Round
        Handset.waitForText( "Round 2 - Question 1" );
        // Passing round 1 raises the highest round cleared to 1.
        assertEquals( 1, QuizDB.getMaximumRoundsCleared() );

        Handset.playRound( 4 );
        assertTrue( Handset.text().indexOf( "Better Luck Next Time" ) >= 0 );
        assertFalse( Handset.text().indexOf( "Next Round" ) >= 0 );
        Handset.key( Handset.LSK );
        // With no Next Round on offer, the left soft key must not start round 3. The score is
        // still on screen 300 ms later.
        Handset.sleep( 300 );
        assertTrue( Handset.text().indexOf( "You have scored 4 out of 10" ) >= 0 );
        // A failed round clears nothing: progress and highest round stay as they were after round
        // 1.
        assertEquals( cleared + 6, QuizDB.getProgress() );
        assertEquals( 1, QuizDB.getMaximumRoundsCleared() );
    }

    /** Each joker removes a wrong answer and counts down; Return to Main Menu leaves the game resumable. */
    @Test
    public void jokers()
    {
        QuestionCanvas canvas = Handset.newGame( 0 );
        String[] answers = (String[]) Handset.field( canvas, "answerTexts" );
        // The first joker removes jokerSlot1 and the second joker removes jokerSlot2.
        String first = answers[ Handset.intField( canvas, "jokerSlot1" ) ];
        String second = answers[ Handset.intField( canvas, "jokerSlot2" ) ];

        Handset.key( Handset.RSK ); // Options
        assertTrue( Handset.text().indexOf( "Use Joker" ) >= 0 );
        Handset.action( Canvas.FIRE );
        assertTrue( Handset.text().indexOf( "You have 1 joker remaining." ) >= 0 );
        assertFalse( Handset.showsAnswer( first ) );
        assertTrue( Handset.showsAnswer( second ) );

        Handset.key( Handset.RSK );
        Handset.action( Canvas.FIRE );
        assertTrue( Handset.text().indexOf( "You have 0 jokers remaining." ) >= 0 );
        assertFalse( Handset.showsAnswer( second ) );
        // With both jokers used, the right answer is still shown.
        assertTrue( Handset.showsAnswer( answers[ Handset.intField( canvas, "correctSlot" ) ] ) );

        Handset.key( Handset.RSK );
        // With no jokers left, Options offers no Use Joker, so Fire picks Return to Main Menu.
        assertFalse( Handset.text().indexOf( "Use Joker" ) >= 0 );
        Handset.action( Canvas.FIRE ); // Return to Main Menu
        Handset.waitFor( MenuCanvas.class );
        assertTrue( Handset.text().indexOf( "Resume Game" ) >= 0 );
        Handset.menu( Strings.MENU_RESUME_GAME_INDEX );
        Handset.waitFor( QuestionCanvas.class );
        // Using jokers doesn't move the game on: it resumes at the same question.
        assertTrue( Handset.text().indexOf( "Round 1 - Question 1" ) >= 0 );
    }
}
