/*
 * Holds the current quiz working set of question ids and caches the text of just those questions
 * from the bundled qa.txt resource. setQuestionIds must run first: it stores the ids in play order
 * plus a sorted copy, and marks the cache stale. cacheQuestions then scans the resource once,
 * matching questions against the sorted copy in ascending order, and fills a Hashtable keyed by id
 * that getQuestion reads through the play-order array. Only the two id arrays are saved and
 * restored, so after loadState the text must be cached again before use.
 */
package net.ixtalio.xmasquiz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import net.ixtalio.api.RecordManager;

/**
 * This is a temporary cache of some or all of the questions.
 */
public class QuestionsDB
{

    // total questions
    public static final int NUM_QUESTIONS = 500;

    // Hashtable of the cached questions, keyed by question id
    private static Hashtable questions;

    // a list of ids of questions in the current working set, in the order
    // they are asked
    private static int[] questionIds;

    // a sorted list of the id numbers in the current working set
    private static int[] sortedIds;

    // whether or not we've already cached the questions 
    private static boolean cached = false;

    /**
     * Copies ids rather than keeping the caller's array, and sorts the copy ascending so
     * cacheQuestions can match ids in one forward pass over the file; clearing the flag forces a
     * later recache.
     */
    public static void setQuestionIds( int[] ids )
    {
        questionIds = new int[ ids.length ];

        System.out.print( "Unsorted: " );

        sortedIds = new int[ questionIds.length ];

        for( int i = 0; i < sortedIds.length; i++ )
        {
            questionIds[ i ] = ids[ i ];
            sortedIds[ i ] = ids[ i ];
            System.out.print( sortedIds[ i ] + "  " );
        }
        System.out.println( "" );

        quick_srt( sortedIds, 0, sortedIds.length - 1 );

        System.out.print( "Sorted: " );

        for( int i = 0; i < sortedIds.length; i++ )
        {
            System.out.print( sortedIds[ i ] + "  " );
        }
        System.out.println( "" );

        cached = false;
    }

    /**
     * Rebuilds the cache from scratch, so questions from an earlier set are dropped. The cached
     * flag is set at the end even when reading failed or the resource was missing, and getQuestion
     * then falls back to empty questions.
     */
    public static void cacheQuestions()
    {
        if( questions == null )
        {
            questions = new Hashtable();
        }
        else
        {
            questions.clear();
        }

        try
        {
            char[] tempString = new char[ 1024 ];
            int tempStringPtr = 0;
            // currentQuestionId counts questions in the file from 0, currentPart says which of a
            // question's four lines comes next (0 question, 1 to 3 answers), and sortedIdPtr walks
            // sortedIds.
            int currentQuestionId = 0;
            int currentPart = 0;
            int sortedIdPtr = 0;

            int nextQuestionId = sortedIds[ 0 ];

            InputStream s = null;

            Question q = new Question();
            int c;

            // The resource is looked up at the root of the class path; a missing file leaves the
            // table empty.
            if( ( s = q.getClass().getResourceAsStream( "/qa.txt" ) ) != null )
            {
                while( ( c = s.read() ) != -1 )
                {

                    // A line is processed only when its \r or \n arrives, so a last line with no
                    // break after it is not read. With \r\n the second character ends an empty
                    // line, which just resets the buffer.
                    if( c == '\r' || c == '\n' )
                    {

                        // skip empty lines and lines starting with '*', '#' or ':'
                        if( tempStringPtr != 0 && tempString[ 0 ] != '*' && tempString[ 0 ] != '#' && tempString[ 0 ] != ':' )
                        {
                            // Lines of questions outside the working set are still counted below
                            // but not stored.
                            if( currentQuestionId == nextQuestionId )
                            {

                                if( currentPart == 0 )
                                {
                                    q.question = new String( tempString, 0, tempStringPtr );
                                }
                                else if( currentPart == 1 )
                                {
                                    q.answer1 = new String( tempString, 0, tempStringPtr );

                                }
                                else if( currentPart == 2 )
                                {
                                    q.answer2 = new String( tempString, 0, tempStringPtr );

                                }
                                else if( currentPart == 3 )
                                {

                                    q.answer3 = new String( tempString, 0, tempStringPtr );
                                }

                            }

                            tempStringPtr = 0;

                            // The fourth significant line completes a question. Example: with
                            // sortedIds {3, 7}, questions 0 to 2 are skipped, 3 is stored, the
                            // pointer moves to 7, and after 7 is stored the scan stops without
                            // reading the rest of the file.
                            if( currentPart == 3 )
                            {
                                if( currentQuestionId == nextQuestionId )
                                {
                                    q.id = currentQuestionId;
                                    questions.put( new Integer( currentQuestionId ), q );
                                    q = new Question();

                                    // Reaching the last sorted id ends the scan early; leaving the
                                    // loop still closes the stream.
                                    if( sortedIdPtr == sortedIds.length - 1 )
                                    {
                                        break;
                                    }

                                    sortedIdPtr += 1;
                                    nextQuestionId = sortedIds[ sortedIdPtr ];
                                }

                                currentPart = 0;
                                currentQuestionId++;
                            }
                            else
                            {
                                currentPart += 1;
                            }
                        }
                        else
                        {
                            tempStringPtr = 0;
                        }

                    }
                    else
                    {
                        tempString[ tempStringPtr++ ] = (char) c;
                    }
                }
                s.close();
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        cached = true;
    }

    public static boolean questionsCached()
    {
        return cached;
    }

    /**
     * The table is created by cacheQuestions, so this needs a prior call to it.
     */
    public static int numQuestionsCached()
    {
        return questions.size();
    }

    /**
     * index is a position in play order, not a question id; an id missing from the cache yields a
     * new empty Question rather than null.
     */
    public static Question getQuestion( int index )
    {
        int i = questionIds[ index ];
        Question q;

        if( ( q = (Question) questions.get( new Integer( i ) ) ) != null )
        {
            return q;
        }
        else
        {
            return new Question();
        }
    }

    public static int getQuestionId( int index )
    {
        return questionIds[ index ];
    }

    public static int getTotalQuestions()
    {
        return NUM_QUESTIONS;
    }

    public static void saveState()
    {
        try
        {
            RecordManager.save( toByteArray(), "questionsdb" );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void loadState()
    {
        try
        {
            if( RecordManager.exists( "questionsdb" ) )
                fromByteArray( RecordManager.load( "questionsdb" ) );
        }
        catch( Exception e )
        {
        }
    }

    /**
     * Layout: the id count as an int, then for each position its play-order id followed by its
     * sorted id; two ids give 4 + 2 × 8 = 20 bytes. With no working set it returns null, which
     * fromByteArray ignores.
     */
    public static byte[] toByteArray()
    {
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        DataOutputStream ostreamd = new DataOutputStream( ostream );

        if( questionIds == null )
            return null;

        try
        {
            // number of ids in the working set
            ostreamd.writeInt( questionIds.length );

            for( int i = 0; i < questionIds.length; i++ )
            {
                ostreamd.writeInt( questionIds[ i ] );
                ostreamd.writeInt( sortedIds[ i ] );
            }
        }
        catch( Exception e )
        {
            System.out.println( e.toString() );
            e.printStackTrace();
        }
        return ostream.toByteArray();
    }

    /**
     * Restores both id arrays but not question text, so the cache is marked stale; a buffer that
     * ends early leaves the unread entries 0.
     */
    public static void fromByteArray( byte[] buffer )
    {
        if( buffer == null )
            return;

        ByteArrayInputStream istream = new ByteArrayInputStream( buffer );
        DataInputStream istreamd = new DataInputStream( istream );

        try
        {
            cached = false;

            int length = istreamd.readInt();
            questionIds = new int[ length ];
            sortedIds = new int[ length ];

            for( int i = 0; i < questionIds.length; i++ )
            {
                questionIds[ i ] = istreamd.readInt();
                sortedIds[ i ] = istreamd.readInt();
            }
        }
        catch( Exception e )
        {
            System.out.println( e.toString() );
            e.printStackTrace();
        }
    }

    /**
     * Quick sort implementation
     */

    public static void quick_srt( int array[], int low, int n )
    {
        // Sorts array[low..n] in place, ascending; n is the last index and is inclusive, which is
        // why setQuestionIds passes length - 1.
        int lo = low;
        int hi = n;
        if( lo >= n )
        {
            return;
        }
        // The pivot is the value at the middle index; low 0 and n 4 take array[2].
        int mid = array[ ( lo + hi ) / 2 ];
        // The cursors close in from both ends, stop at values on the wrong side of the pivot and
        // swap them, until lo meets hi.
        while( lo < hi )
        {
            while( lo < hi && array[ lo ] < mid )
            {
                lo++;
            }
            while( lo < hi && array[ hi ] > mid )
            {
                hi--;
            }
            if( lo < hi )
            {
                int T = array[ lo ];
                array[ lo ] = array[ hi ];
                array[ hi ] = T;
            }
        }
        if( hi < lo )
        {
            int T = hi;
            hi = lo;
            lo = T;
        }
        // Recurse on low up to the meeting point, then from it up to n.
        quick_srt( array, low, lo );

        // This avoids infinite recursion.
        quick_srt( array, lo == low ? lo + 1 : lo, n );
    }

}
