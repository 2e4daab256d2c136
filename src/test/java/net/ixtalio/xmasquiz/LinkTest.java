/*
 * Checks the menu's link item by wrapping the emulator in a dynamic proxy that catches
 * platformRequest, keeps the URL, and either throws or returns the value held in answer. Three
 * cases run in order: a throw must show the error popup, false must leave the MIDlet running, and
 * true must end it.
 */
package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class LinkTest
{
    /**
     * Both static fields are shared with the proxy's handler: requested holds the last URL asked
     * for, and a null answer makes the request throw.
     */
    static String requested;
    static Boolean answer;

    /** The link item calls platformRequest with the JAD's URL; a failing request shows the error popup. */
    @Test
    public void getMoreGamesLink()
    {
        Handset.toMenu( Handset.JAD );
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // the phone's side of platformRequest: it fails, or answers whether the MIDlet must exit
        MIDletBridge.setMicroEmulator( (MicroEmulator) Proxy.newProxyInstance( MicroEmulator.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, new InvocationHandler()
                {
                    public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
                    {
                        // Every other call goes to the real emulator, so the MIDlet keeps running
                        // as usual.
                        if( !method.getName().equals( "platformRequest" ) )
                            return method.invoke( emulator, args );
                        requested = (String) args[ 0 ];
                        if( answer == null )
                            throw new IllegalStateException( "no browser" );
                        return answer;
                    }
                } ) );

        assertTrue( Handset.text().indexOf( "More Quizzes" ) >= 0 );
        Handset.menu( Strings.MENU_GMG_INDEX );
        assertEquals( "http://www.quizmaker.example/", requested );
        assertTrue( Handset.text().indexOf( "Unable to open the link." ) >= 0 );
        assertTrue( Handset.text().indexOf( "OK" ) >= 0 );
        Handset.key( Handset.RSK );
        assertFalse( Handset.text().indexOf( "Unable to open the link." ) >= 0 );

        // With false the phone needs no exit, so the same MIDlet must still be the current one.
        answer = Boolean.FALSE;
        Handset.menu( Strings.MENU_GMG_INDEX );
        assertTrue( MIDletBridge.getCurrentMIDlet() == Handset.quiz );

        answer = Boolean.TRUE; // the phone must close the MIDlet to open the link
        Handset.menu( Strings.MENU_GMG_INDEX );
        assertFalse( MIDletBridge.getCurrentMIDlet() == Handset.quiz );
    }
}
