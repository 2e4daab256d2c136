/*
 * Opens the settings screen from the main menu, toggles all three settings, and checks both the
 * screen text and the GameRes flags before and after Back. A restart then shows that the new
 * values come back from saved state.
 */
package net.ixtalio.xmasquiz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SettingsTest
{
    /** Each setting toggles, is applied on Back, and is kept across a restart. */
    @Test
    public void settingsToggleApplyAndKeep()
    {
        Handset.toMenu( Handset.JAD );
        Handset.menu( Strings.MENU_SETTINGS_INDEX );
        Handset.waitFor( SettingsCanvas.class );
        assertTrue( Handset.text().indexOf( "Sound\nOn\nCountdown Timer\nOff\nShow Answers\nOn\n" ) >= 0 );

        // FIRE toggles the highlighted row and DOWN moves to the next, so these five steps flip
        // Sound, Countdown Timer and Show Answers once each.
        Handset.action( Canvas.FIRE );
        Handset.action( Canvas.DOWN );
        Handset.action( Canvas.FIRE );
        Handset.action( Canvas.DOWN );
        Handset.action( Canvas.FIRE );
        assertTrue( Handset.text().indexOf( "Sound\nOff\nCountdown Timer\nOn\nShow Answers\nOff\n" ) >= 0 );
        // The screen already shows the new values, but GameRes still holds the old ones until
        // Back.
        assertTrue( GameRes.setting_sound && !GameRes.setting_countdown );

        Handset.key( Handset.RSK ); // Back applies them
        Handset.waitFor( MenuCanvas.class );
        assertTrue( !GameRes.setting_sound && GameRes.setting_countdown && !GameRes.setting_show_answers );

        // Setting sound back to true in memory before the restart proves that the false read
        // afterwards was loaded from storage.
        GameRes.setting_sound = true;
        Handset.restart();
        assertTrue( !GameRes.setting_sound && GameRes.setting_countdown && !GameRes.setting_show_answers );
        Handset.menu( Strings.MENU_SETTINGS_INDEX );
        Handset.waitFor( SettingsCanvas.class );
        assertTrue( Handset.text().indexOf( "Sound\nOff\nCountdown Timer\nOn\nShow Answers\nOff\n" ) >= 0 );
        assertFalse( Handset.text().indexOf( "Sound\nOn" ) >= 0 );
    }
}
