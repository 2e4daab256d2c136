/*
 * Keeps one cleared flag per question and the highest round cleared, picks random question ids for
 * the next set, and saves both to the record store. getProgress counts cleared flags lazily and
 * caches the count, which clearQuestion invalidates. The picker prefers questions not yet cleared
 * and tops up from cleared ones only when too few remain.
 */
package net.ixtalio.xmasquiz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import net.ixtalio.api.RecordManager;

public class QuizDB
{

    // this keeps track of whether or not the question has been answered (cleared) before
    private static boolean[] cleared = new boolean[ QuestionsDB.NUM_QUESTIONS ];

    // the number of the highest round cleared
    private static int maximumRoundsCleared = 0;

    // generator
    private static Random random = new Random();

    // cached progress
    private static int progress = -1;

    /**
     * Resets every flag; loadState then replaces them with any saved ones.
     */
    public static void init()
    {
        for( int i = 0; i < cleared.length; i++ )
            cleared[ i ] = false;
    }

    public static int getTotalQuestions()
    {
        return cleared.length;
    }

    public static int getProgress()
    {
        // -1 marks the count as stale; clearQuestion sets it, and resetProgress stores 0 directly
        // since all flags are then false.
        if( progress == -1 )
        {

            progress = 0;

            for( int i = 0; i < cleared.length; i++ )
            {
                if( cleared[ i ] )
                    progress++;
            }
        }

        return progress;
    }

    public static void resetProgress()
    {
        for( int i = 0; i < cleared.length; i++ )
            cleared[ i ] = false;

        maximumRoundsCleared = 0;
        progress = 0;
    }

    public static void clearQuestion( int qid )
    {
        // qid indexes the flag array, so it must lie in 0 to NUM_QUESTIONS - 1.
        cleared[ qid ] = true;
        progress = -1;
    }

    public static void setMaximumRoundsCleared( int max )
    {
        QuizDB.maximumRoundsCleared = max;
    }

    public static int getMaximumRoundsCleared()
    {
        return maximumRoundsCleared;
    }

    /**
     * Draws without replacement by removing each pick from the pool, so the ids returned are
     * distinct while the pool lasts. Example: with 3 questions uncleared and 10 requested, all 3
     * are drawn first, need becomes 7, and 7 more come from the cleared ones. If more are
     * requested than there are questions, the unfilled slots stay 0.
     */
    public static int[] getRandomUnansweredQuestionIds( int requestedAmount )
    {
        int rnd = 0;
        int[] outputQuestionIds = new int[ requestedAmount ];
        Vector availableIds = new Vector();

        // get the ids for questions that haven't yet been answered correctly
        // and pick from them at random

        for( int i = 0; i < cleared.length; i++ )
        {
            if( !cleared[ i ] )
                availableIds.addElement( new Integer( i ) );
        }

        int need = 0;

        for( int i = 0; i < outputQuestionIds.length; i++ )
        {
            if( availableIds.size() > 0 )
            {
                rnd = rnd( availableIds.size() );
                outputQuestionIds[ i ] = ( (Integer) availableIds.elementAt( rnd ) ).intValue();
                availableIds.removeElementAt( rnd );
            }
            else
            {
                // we've run out - need some more
                need = requestedAmount - i;
                break;
            }
        }

        // The first loop breaks only once the pool is empty, so the pool here holds just cleared
        // ids.
        if( need > 0 )
        {
            // get some previously answered questions

            // get the ids for questions that have been answered correctly
            // and pick from them at random

            for( int i = 0; i < cleared.length; i++ )
            {
                if( cleared[ i ] )
                    availableIds.addElement( new Integer( i ) );
            }

            for( int i = requestedAmount - need; i < requestedAmount; i++ )
            {
                if( availableIds.size() > 0 )
                {
                    rnd = rnd( availableIds.size() );
                    outputQuestionIds[ i ] = ( (Integer) availableIds.elementAt( rnd ) ).intValue();
                    availableIds.removeElementAt( rnd );
                }
                else
                {
                    // more ids requested than there are questions
                    System.out.println( "Oh dear, seems we've got into some kind of problem" );
                    break;
                }
            }
        }

        return outputQuestionIds;
    }

    public static void saveState()
    {
        try
        {
            RecordManager.save( toByteArray(), "quizdb" );
        }
        catch( Exception e )
        {
        }
    }

    public static void loadState()
    {
        try
        {
            if( RecordManager.exists( "quizdb" ) )
                fromByteArray( RecordManager.load( "quizdb" ) );
        }
        catch( Exception e )
        {
        }
    }

    /**
     * Layout: 500 one-byte booleans followed by a 4-byte int, 504 bytes in all.
     */
    public static byte[] toByteArray()
    {
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        DataOutputStream ostreamd = new DataOutputStream( ostream );

        try
        {
            for( int i = 0; i < QuestionsDB.NUM_QUESTIONS; i++ )
                ostreamd.writeBoolean( cleared[ i ] );

            ostreamd.writeInt( maximumRoundsCleared );
        }
        catch( Exception e )
        {
            System.out.println( e.toString() );
        }
        return ostream.toByteArray();
    }

    public static void fromByteArray( byte[] buffer )
    {
        if( buffer == null )
            return;

        ByteArrayInputStream istream = new ByteArrayInputStream( buffer );
        DataInputStream istreamd = new DataInputStream( istream );

        try
        {
            // A new array means a record that ends early leaves the unread flags false.
            cleared = new boolean[ QuestionsDB.NUM_QUESTIONS ];

            for( int i = 0; i < QuestionsDB.NUM_QUESTIONS; i++ )
                cleared[ i ] = istreamd.readBoolean();

            maximumRoundsCleared = istreamd.readInt();
        }
        catch( Exception e )
        {
            System.out.println( e.toString() );
        }
    }

    public static int rnd( int limit )
    {
        if( random == null )
            random = new Random();
        // The remainder lies between -(limit - 1) and limit - 1, so its absolute value is a valid
        // index; -7 % 5 is -2, giving 2. limit must be positive.
        return Math.abs( random.nextInt() % limit );
    }
}
