/*
 * Settings screen listing each option with its current value on the right. settingValues holds,
 * per option, an index into Strings.OPTIONS_MENU_ITEM_SETTINGS; select, fire or a second tap on a
 * row cycles that index forward. Leaving with back copies the values into GameRes through
 * applySettings and returns to the menu, while loadSettings and saveSettings keep them in the
 * record store as one int per option.
 */
package net.ixtalio.xmasquiz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.api.GMG;
import net.ixtalio.api.RecordManager;
import net.ixtalio.api.RunnableCanvas;

/**
 *	settings canvas
 */
public class SettingsCanvas extends RunnableCanvas
{

    // layout metrics
    private int rowHeight = 28;

    private int margin = 14;

    private int spacing = 4;

    private Quiz quiz;

    /**
     * images
     */
    public static Image settingsTitleImage;

    /**
     * loaded or unloaded?
     */
    public boolean resourcesLoaded = false;

    /**
     * setting values
     */
    private int[] settingValues = new int[ Strings.OPTIONS_MENU_ITEM_DEFAULT.length ];

    /**
     * currently selected menu index
     */
    public int selectedIndex = 0;

    /**
     * constructor
     */
    public SettingsCanvas( Quiz quiz )
    {
        this.quiz = quiz;

        // Taller screens get taller rows; paintCanvas and pointerPressedEvent share rowHeight so
        // taps line up with what is drawn.
        if( RunnableCanvas.screenHeight > 320 )
            rowHeight = 46;

        // initial settings
        for( int i = 0; i < settingValues.length; i++ )
            settingValues[ i ] = Strings.OPTIONS_MENU_ITEM_DEFAULT[ i ];
    }

    /**
     * loads images
     */
    public void loadResources()
    {
        // Repeat calls do nothing until purgeResources clears the flag.
        if( resourcesLoaded )
            return;

        // load sequence here
        settingsTitleImage = loadImage( "/settings_title.png" );
        resourcesLoaded = true;
    }

    /**
     * purges images from memory
     *
     */
    public void purgeResources()
    {

        settingsTitleImage = null;
        resourcesLoaded = false;
    }

    /**
     * process per-frame stuff
     * @param elapsedTime the time in milliseconds since the last frame
     */
    public void processFrame( int elapsedTime )
    {
        GameRes.processToasts();
    }

    public void paintCanvas( Graphics g, int w, int h )
    {
        // Nothing is drawn while the title image is purged, since the layout below needs its
        // height.
        if( !this.resourcesLoaded )
            return;

        g.setColor( 0x0000cc );
        g.fillRect( 0, 0, w, h );

        // A screen shorter than the background shows its top; otherwise the image is pinned to the
        // bottom edge, so h 320 with an image height of 200 draws it at y 120.
        if( h < GameRes.bgImage.getHeight() )
            g.drawImage( GameRes.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT );
        else
            g.drawImage( GameRes.bgImage, 0, h - GameRes.bgImage.getHeight(), Graphics.TOP | Graphics.LEFT );

        g.drawImage( settingsTitleImage, 0, 0, Graphics.TOP | Graphics.LEFT );

        int y = settingsTitleImage.getHeight() + spacing;

        // Vertical offset that centres text in a row; a row height of 28 and a font height of 16
        // give 6.
        int ty = ( rowHeight - GameRes.gameFont.getHeight() ) >> 1;

        for( int i = 0; i < Strings.OPTIONS_MENU_ITEMS.length; i++ )
        {
            if( selectedIndex == i )
            {
                // Clipping to the row keeps the highlight image from spilling onto other rows; the
                // full clip is restored for the text.
                g.setClip( 0, y, w, rowHeight );
                g.drawImage( MenuCanvas.menuSelectedImage, 0, y, Graphics.TOP | Graphics.LEFT );
                g.setClip( 0, 0, w, h );
            }

            GameRes.gameFont.drawString( g, Strings.OPTIONS_MENU_ITEMS[ i ], margin, y + ty );

            // The value is the label for the option's current index, drawn right-aligned so its
            // right edge sits margin pixels from the screen edge.
            String value = Strings.OPTIONS_MENU_ITEM_SETTINGS[ i ][ settingValues[ i ] ];

            // draw setting value
            int x = w - margin - GameRes.gameFont.stringWidth( value );
            GameRes.gameFont.drawString( g, value, x, y + ty );

            if( i > 0 && i < Strings.MENU_ITEMS.length )
                g.drawImage( MenuCanvas.menuSeparatorImage, ( w - MenuCanvas.menuSeparatorImage.getWidth() ) >> 1, y, Graphics.TOP | Graphics.LEFT );

            y += rowHeight;
        }

        g.drawImage( GameRes.menuBarImage, 0, h - GameRes.menuBarImage.getHeight(), Graphics.TOP | Graphics.LEFT );
        drawLeftCommand( g, Strings.CMD_SELECT, GameRes.gameFont );
        drawRightCommand( g, Strings.CMD_BACK, GameRes.gameFont );
    }

    /**
     * interative canvas key handling
     */
    public void keyPressedEvent( int keyCode, int gameAction, int softKey )
    {

        if( gameAction == Canvas.DOWN )
        {
            // When GMG.DISPLAY_GET_MORE_GAMES_LINK is false, row 6 is stepped over in both
            // directions, jumping between 5 and 7.
            if( !GMG.DISPLAY_GET_MORE_GAMES_LINK && selectedIndex == 5 )
            {
                selectedIndex += 2;
                return;
            }

            // The selection wraps at both ends of the list.
            if( selectedIndex == Strings.OPTIONS_MENU_ITEMS.length - 1 )
            {
                selectedIndex = 0;
                return;
            }
            else
            {
                selectedIndex += 1;
                return;
            }
        }
        else if( gameAction == Canvas.UP )
        {
            if( !GMG.DISPLAY_GET_MORE_GAMES_LINK && selectedIndex == 7 )
            {
                selectedIndex -= 2;
                return;
            }

            if( selectedIndex == 0 )
            {
                selectedIndex = Strings.OPTIONS_MENU_ITEMS.length - 1;
                return;
            }
            else
            {
                selectedIndex -= 1;
                return;
            }
        }
        else if( gameAction == Canvas.FIRE || softKey == LSK )
        {
            performMenuSelect();
        }
        else if( softKey == BACK_SK || softKey == RSK )
        {
            // Values take effect in GameRes here but reach the record store only through
            // saveSettings, which Quiz calls from destroyApp.
            applySettings();
            GameRes.displayToast( "Modified difficulty settings will take effect when a new game is started" );
            quiz.displayMainMenu();
            return;
        }
    }

    /**
     * interative canvas key handling
     */
    public void keyReleasedEvent( int keyCode, int gameAction, int softKey )
    {
    }

    /**
     * interative canvas mouse handling
     */
    public void pointerPressedEvent( int x, int y )
    {
        // Rows are hit-tested with the same geometry paintCanvas uses, and a y on the shared edge
        // of two rows matches the upper one. The first tap selects a row, and a tap on the
        // selected row changes its value.
        int ry = settingsTitleImage.getHeight() + spacing;

        for( int i = 0; i < Strings.OPTIONS_MENU_ITEMS.length; i++ )
        {
            if( y >= ry && y <= ry + rowHeight )
            {
                if( selectedIndex == i )
                {
                    performMenuSelect();
                    return;
                }
                else
                {
                    selectedIndex = i;
                    return;
                }
            }

            ry += rowHeight;
        }
    }

    /**
     * menu selection handling
     */
    public void performMenuSelect()
    {
        changeSetting( selectedIndex, true );
    }

    /**
     * changes the currently selected menu item's setting
     * @param setting the index of the setting to change
     * @param forward 'next' or 'previous'
     */
    public void changeSetting( int setting, boolean forward )
    {

        // Values cycle: with three choices, forward from 2 goes to 0 and backward from 0 goes to
        // 2.
        if( forward )
        {
            if( settingValues[ setting ] == Strings.OPTIONS_MENU_ITEM_SETTINGS[ setting ].length - 1 )
                settingValues[ setting ] = 0;
            else
                settingValues[ setting ]++;
        }
        else
        {
            if( settingValues[ setting ] == 0 )
                settingValues[ setting ] = Strings.OPTIONS_MENU_ITEM_SETTINGS[ setting ].length - 1;
            else
                settingValues[ setting ]--;
        }
    }

    /**
     * load settings from recordstore
     */
    public void loadSettings()
    {
        try
        {
            System.out.println( "Loading settings" );

            // With no saved record the defaults from the constructor stay and are still applied;
            // an exception while reading skips applySettings and keeps any values read so far.
            if( RecordManager.exists( "quiz_settings" ) )
            {
                DataInputStream ds = new DataInputStream( new ByteArrayInputStream( RecordManager.load( "quiz_settings" ) ) );

                for( int i = 0; i < settingValues.length; i++ )
                    settingValues[ i ] = ds.readInt();
            }

            applySettings();
        }
        catch( Exception e )
        {
        }
    }

    /**
     * save settings to recordstore
     */
    public void saveSettings()
    {
        try
        {
            System.out.println( "Saving settings" );
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream( os );

            // The record holds settingValues.length ints in index order, so changing the number of
            // options changes the layout loadSettings expects.
            for( int i = 0; i < settingValues.length; i++ )
                ds.writeInt( settingValues[ i ] );

            RecordManager.save( os.toByteArray(), "quiz_settings" );
        }
        catch( Exception e )
        {
        }
    }

    /**
     * apply settings to GameRes
     */
    public void applySettings()
    {
        System.out.println( "Applying settings" );

        // Index 0 is sound, where 0 means off, and it also picks the volume from
        // OPTIONS_MENU_ITEM_VALUES; indexes 1 and 2 turn the countdown and answer display on for
        // any non-zero value.
        GameRes.setting_sound = settingValues[ 0 ] != 0;
        GameRes.setting_sound_volume = Strings.OPTIONS_MENU_ITEM_VALUES[ 0 ][ settingValues[ 0 ] ];
        GameRes.setting_countdown = settingValues[ 1 ] != 0;
        GameRes.setting_show_answers = settingValues[ 2 ] != 0;

        // The setting can only raise soundEnabled; the support check below decides last and forces
        // it false on a device without sound.
        if( GameRes.setting_sound )
            GameRes.soundEnabled = true;

        if( !GameRes.supportsSound() )
            GameRes.soundEnabled = false;

        System.out.println( "anwers=" + GameRes.setting_show_answers );
    }
}
