package net.ixtalio.xmasquiz;

import java.awt.Graphics2D;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import net.ixtalio.api.RunnableCanvas;

/**
 * Runs the real Quiz MIDlet in MicroEmulator, headless, in the test's JVM, and
 * plays it as a player would: keys and taps go to its master canvas.
 */
public class Handset
{
    public static final String JAD = "src/main/jad/xmasquiz.jad";
    /**
     * Key codes of the left and right soft keys. A JAD can swap which of them selects.
     */
    public static final int LSK = -6, RSK = -7;

    /**
     * Set again on every start and launch, because a relaunch makes a new Quiz instance.
     */
    public static Quiz quiz;

    /** Starts the MIDlet with the attributes of the given JAD, on a 360x640 screen. */
    public static Quiz start( String jad )
    {
        // The system class loader runs Quiz from the test classpath. That way the statics the
        // tests read and set, such as GameRes, QuizDB and QuestionsDB, are the ones the MIDlet
        // uses.
        Headless.main( new String[] { "--appclassloader", "system", "--resizableDevice", "360", "640",
                "net.ixtalio.xmasquiz.Quiz", "--propertiesjad", jad } );
        quiz = (Quiz) MIDletBridge.getCurrentMIDlet();
        return quiz;
    }

    /** Starts the game and skips the splash screen to the main menu. */
    public static Quiz toMenu( String jad )
    {
        start( jad );
        skipSplash();
        return quiz;
    }

    /** Exits the game as the Exit item does, then starts it again in the same handset. */
    public static Quiz restart()
    {
        quiz.exitApplication();
        return launch();
    }

    /** Starts the game again in the same handset, after it has ended. */
    public static Quiz launch()
    {
        ( (Common) MIDletBridge.getMicroEmulator() ).initMIDlet( true );
        // initMIDlet makes a new MIDlet, so the old reference must be replaced.
        quiz = (Quiz) MIDletBridge.getCurrentMIDlet();
        skipSplash();
        return quiz;
    }

    static void skipSplash()
    {
        // Polls for up to 200 x 100 ms = 20 s. The menu alone is not enough: the game's resources
        // must also have loaded.
        for( int i = 0; i < 200 && !( screen() == quiz.menuCanvas && GameRes.resourcesLoaded ); i++ )
        {
            // A key press skips the splash. It is sent only while the splash is showing, so no key
            // reaches the menu.
            if( screen() instanceof SplashScreen )
                quiz.masterCanvas.keyPressed( Canvas.KEY_NUM0 );
            sleep( 100 );
        }
        // Throws if the menu is still not on screen after up to a further 10 s.
        waitFor( MenuCanvas.class );
    }

    /** The screen that the master canvas hosts. */
    public static RunnableCanvas screen()
    {
        // Read by reflection from the master canvas's private field "canvas". Renaming that field
        // breaks every helper here.
        return (RunnableCanvas) field( quiz.masterCanvas, "canvas" );
    }

    /** Waits until the master canvas hosts a screen of the type. */
    public static void waitFor( Class type )
    {
        // Polls up to 200 x 50 ms = 10 s, then throws with the screen found.
        for( int i = 0; i < 200 && !type.isInstance( screen() ); i++ )
            sleep( 50 );
        if( !type.isInstance( screen() ) )
            throw new AssertionError( "still on " + screen() );
    }

    /** Waits up to 10 seconds until the screen shows the text and no loading stage is still at work. */
    public static void waitForText( String text )
    {
        for( int i = 0; i < 200 && ( text().indexOf( text ) < 0 || loading() ); i++ )
            sleep( 50 );
        if( text().indexOf( text ) < 0 || loading() )
            throw new AssertionError( "'" + text + "' not on screen, or still loading:\n" + text() );
    }

    /** Whether a loading stage shows the spinner: it hides it once its work is done. */
    static boolean loading()
    {
        // Read from the private field "spinnerShown". It must stay a boolean.
        return ( (Boolean) field( quiz.masterCanvas, "spinnerShown" ) ).booleanValue();
    }

    /** Waits until the frame thread has run more frames, so that a frame begun before now has ended. */
    public static void frames( int count )
    {
        // spinnerFrame serves as a frame counter. Waits up to 200 x 10 ms = 2 s. If the frames
        // haven't run by then, it returns without throwing.
        int end = intField( quiz.masterCanvas, "spinnerFrame" ) + count;
        for( int i = 0; i < 200 && intField( quiz.masterCanvas, "spinnerFrame" ) < end; i++ )
            sleep( 10 );
    }

    /** Presses and releases a key. */
    public static void key( int keyCode )
    {
        quiz.masterCanvas.keyPressed( keyCode );
        // Released at once, so it is a short press. Holding a key has effects of its own, such as
        // scrolling, as HelpTest shows.
        quiz.masterCanvas.keyReleased( keyCode );
    }

    /** Presses and releases the key of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
    public static void action( int gameAction )
    {
        // getKeyCode maps the action to this device's key, so tests don't depend on the keypad
        // layout.
        key( quiz.masterCanvas.getKeyCode( gameAction ) );
    }

    public static void tap( int x, int y )
    {
        // Press and release at the same point make a tap, not a drag.
        quiz.masterCanvas.pointerPressed( x, y );
        quiz.masterCanvas.pointerReleased( x, y );
    }

    /** The words that the screen draws now, a line each. */
    public static String text()
    {
        return text( quiz.masterCanvas );
    }

    /** The words that the canvas draws now, a line each. */
    public static String text( RunnableCanvas canvas )
    {
        final StringBuffer text = new StringBuffer();
        // Only drawString calls are recorded; the image itself is thrown away.
        J2SEMutableImage image = new J2SEMutableImage( RunnableCanvas.screenWidth, RunnableCanvas.screenHeight );
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip( 0, 0, image.getWidth(), image.getHeight() );
        paint( canvas, new J2SEDisplayGraphics( awt, image )
        {
            String shadow;
            int shadowX, shadowY;

            public void drawString( String str, int x, int y, int anchor )
            {
                // A shadowed string is drawn twice, the second time one pixel up and left of the
                // first. For example, it is drawn at (11, 21) and then at (10, 20), and is
                // recorded only once.
                if( !( str.equals( shadow ) && x == shadowX - 1 && y == shadowY - 1 ) ) // not the text over its shadow
                    text.append( str ).append( '\n' );
                shadow = str;
                shadowX = x;
                shadowY = y;
                // Still drawn, so that later calls see the same graphics state as in a real paint.
                super.drawString( str, x, y, anchor );
            }
        } );
        return text.toString();
    }

    /** Paints the canvas while the frame thread can't take away a toast that has run out. */
    static void paint( RunnableCanvas canvas, Graphics g )
    {
        // Before any toast queue exists, a new object is locked, which no other thread holds.
        Object toasts = GameRes.toastQueue == null ? new Object() : GameRes.toastQueue;
        synchronized( toasts )
        {
            canvas.paint( g );
        }
    }

    /** Whether the screen draws the lines one after another, each as a whole line. */
    public static boolean shows( String[] lines )
    {
        // Leading and trailing newlines make it match whole lines only. For example, ["ab"]
        // matches "\nab\n" but not "\nxab\n".
        StringBuffer block = new StringBuffer( "\n" );
        for( int i = 0; i < lines.length; i++ )
            block.append( lines[ i ] ).append( '\n' );
        return ( "\n" + text() ).indexOf( block.toString() ) >= 0;
    }

    /** Whether the question screen draws the answer, in the lines that it wraps the answer into. */
    public static boolean showsAnswer( String answer )
    {
        // answerTexts and answerLines are parallel arrays indexed by slot.
        String[] texts = (String[]) field( quiz.questionCanvas, "answerTexts" );
        for( int i = 0; i < texts.length; i++ )
            if( texts[ i ].equals( answer ) )
                return shows( ( (String[][]) field( quiz.questionCanvas, "answerLines" ) )[ i ] );
        throw new AssertionError( "'" + answer + "' is not an answer of the question" );
    }

    /** The colour of the screen's pixel, as 0xRRGGBB, once the screen has slid in. */
    public static int pixel( int x, int y )
    {
        // Waits up to 100 x 20 ms = 2 s for the slide to end, so the pixel is at its final place.
        for( int i = 0; i < 100 && intField( quiz.masterCanvas, "slideOffset" ) != 0; i++ )
            sleep( 20 );
        J2SEMutableImage image = new J2SEMutableImage( RunnableCanvas.screenWidth, RunnableCanvas.screenHeight );
        paint( quiz.masterCanvas, image.getGraphics() );
        // The mask drops the alpha byte.
        return ( (java.awt.image.BufferedImage) image.getImage() ).getRGB( x, y ) & 0xffffff;
    }

    /** Moves the menu selection to the item and chooses it. */
    public static void menu( int index )
    {
        // At most 10 moves. If the item is hidden, the selection never reaches it, and Fire
        // chooses whatever is selected.
        for( int i = 0; i < 10 && quiz.menuCanvas.selectedIndex != index; i++ )
            action( Canvas.DOWN );
        action( Canvas.FIRE );
    }

    /** Starts a new game of the type (0 rounds, 1 continuous) from the main menu. */
    public static QuestionCanvas newGame( int gameType )
    {
        menu( Strings.MENU_NEW_GAME_INDEX );
        // With a game in progress, New Game first asks for confirmation.
        if( quiz.canResumeGame() )
            action( Canvas.FIRE ); // Yes, start a new game
        if( gameType == 1 )
            action( Canvas.RIGHT );
        action( Canvas.FIRE );
        waitFor( QuestionCanvas.class );
        return quiz.questionCanvas;
    }

    /** Answers the question on screen, right or wrong, with keys, and shows the answer. */
    public static void answer( boolean right )
    {
        QuestionCanvas canvas = quiz.questionCanvas;
        int correct = intField( canvas, "correctSlot" );
        // The wrong slot is slot 0, or slot 1 when slot 0 is the right answer.
        int slot = right ? correct : ( correct == 0 ? 1 : 0 );
        // If the first joker took that wrong slot away, the slot of the second joker is used
        // instead.
        if( !right && intField( canvas, "jokersUsed" ) > 0 && slot == intField( canvas, "jokerSlot1" ) )
            slot = intField( canvas, "jokerSlot2" );
        // Each Up or Down moves the focus one slot.
        while( intField( canvas, "focusIndex" ) > slot )
            action( Canvas.UP );
        while( intField( canvas, "focusIndex" ) < slot )
            action( Canvas.DOWN );
        action( Canvas.FIRE ); // choose the answer
        action( Canvas.FIRE ); // press the Answer button
    }

    /** Plays the ten questions of a round, the first ones right, and shows the round's end. */
    public static void playRound( int right )
    {
        for( int i = 0; i < 10; i++ )
        {
            answer( i < right );
            // Pressed after the tenth answer too, which brings up the round's end.
            key( LSK ); // Next Question
        }
    }

    public static Object field( Object object, String name )
    {
        try
        {
            // getDeclaredField looks only in the object's own class, not in its superclasses.
            Field field = object.getClass().getDeclaredField( name );
            field.setAccessible( true );
            return field.get( object );
        }
        catch( Exception e )
        {
            // Wraps the checked reflection exceptions, so callers need no try blocks.
            throw new RuntimeException( e );
        }
    }

    public static int intField( Object object, String name )
    {
        // The field must hold an int; any other type throws ClassCastException.
        return ( (Integer) field( object, name ) ).intValue();
    }

    public static void sleep( long ms )
    {
        try
        {
            // An interrupt ends the sleep early and is swallowed. Callers poll in bounded loops,
            // so a short sleep only costs a turn.
            Thread.sleep( ms );
        }
        catch( InterruptedException e )
        {
        }
    }
}
