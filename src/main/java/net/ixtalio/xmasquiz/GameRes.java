/*
 * Holds the quiz's shared static state (user settings, fonts, images, the sound manager and a
 * toast queue) plus helpers used across screens. loadResources and purgeResources pair up around
 * the resourcesLoaded flag, so a repeat load is skipped until a purge clears it. Sound goes
 * through a single BasicSoundManager built by initSound, and doSound queues a sound only when both
 * soundEnabled and setting_sound are true. Toasts are added by displayToast, removed once expired
 * by processToasts and drawn by renderToasts at the end of a canvas paint. Settings persist as a
 * small binary record that is written and read in the same field order.
 */
package net.ixtalio.xmasquiz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import net.ixtalio.api.BasicSoundManager;
import net.ixtalio.api.FontRenderer;
import net.ixtalio.api.RecordManager;
import net.ixtalio.api.RunnableCanvas;
import net.ixtalio.api.Toast;

/**
 * Loads and stores shared resources and common methods
 */
public class GameRes
{

    public static final String RES_FOLDER				= "";
    public static final boolean SOUND_SUPPORTS_VOLUME   = false;
    public static final boolean DISABLE_ALPHA_EFFECTS   = false;

    /** APPLICATION VERSION (default, updated by getVersion()) */
    public static String VERSION_STRING                 = "1.0.0";
    /** Disables the scrollbar animation on panels */
    public static final boolean DISABLE_ANIMATING_PANELS = true;
    /** Toggles output of the log() method */
    public static boolean debug                 = true;
    /** User wants sound enabled */
    public static boolean setting_sound     = true;
    /**
     * Handed to the sound manager before every queued sound and stored by saveSettings as a
     * four-byte int.
     */
    public static int setting_sound_volume  = 100;
    /** User wants the countdown enabled */
    public static boolean setting_countdown = false;
    /** User wants answers to be shown */
    public static boolean setting_show_answers = true;

    /** Sound file names, loaded from the /sounds folder */
    public static final String soundResources[] =
    {
        "applause",
        "incorrect",
        "joker",
        "whistle_end_lose",
        "whistle_end_win",
        "whistle_start"
    };
    /**
     * Checked by doSound together with setting_sound; both must be true for anything to be queued.
     */
    public static boolean soundEnabled          = false;
    public static BasicSoundManager soundMan    = null;
    /**
     * Read only when initSound first builds the sound manager, so changing it later has no effect
     * on the existing manager.
     */
    public static boolean useVolumeControl      = false;
    public static boolean supportsMixing        = false;
    /** Shared fonts */
    public static FontRenderer gameFont, gameBlackFont;
    public static FontRenderer whiteFont;
    /** Shared images: background, title, default (reusable) menubar,
     * scrollbar and others */
    public static Image bgImage, menuBarImage,
            scrollBarOnImage, scrollBarOffImage,
            quizTitleImage,
            meshImage, scrollImage,
            yesOnImage, yesOffImage,
            noOnImage,  noOffImage;

    /**
     * Set only after every image has loaded, and cleared by purgeResources.
     */
    public static boolean resourcesLoaded    = false;
    /** random number generator */
    private static Random rng                = new Random();
    /** Vector of toast notifications */
    public static Vector toastQueue = null;

    /* ************************************************************************
     * Methods
     * ************************************************************************ */

    // CONSTRUCTOR
    /** Empty constructor */
    public GameRes() {}

    /** Frees the shared resources */
    public static void purgeResources()
    {
        // Cleared first so that the next loadResources call rebuilds everything, including the
        // fonts released below.
        resourcesLoaded = false;

        menuBarImage   = null;
        quizTitleImage = null;
        bgImage         = null;
        scrollBarOffImage = scrollBarOnImage = null;

        // Each font is purged before its reference is dropped, and the null checks make a purge
        // before any load harmless.
        if (gameFont != null) {
            gameFont.purge();
            gameFont = null;
        }

        if (gameBlackFont != null) {
            gameBlackFont.purge();
            gameBlackFont = null;
        }

        if (whiteFont != null) {
            whiteFont.purge();
            whiteFont = null;
        }

        // Requests a garbage collection so the dropped images and fonts can be reclaimed.
        System.gc();
    }


    /** Loads game resources */
    public static void loadResources()
    {
        // Returns at once after a completed load. A failed image load leaves the flag false, so
        // the next call retries and creates new fonts as well.
        if (resourcesLoaded)
            return;

        // FONTS
        gameFont       = new FontRenderer(RES_FOLDER+"/fonts/komik_thin_shadow_20pt");
        gameBlackFont  = new FontRenderer(RES_FOLDER+"/fonts/komik_thin_black_20pt");
        whiteFont      = new FontRenderer(RES_FOLDER+"/fonts/komik_thin_20pt");

        // An image failure is swallowed here, leaving the images after it null and resourcesLoaded
        // false.
        try
        {
            bgImage = RunnableCanvas.loadImage(RES_FOLDER+"/bg.png");
            quizTitleImage = RunnableCanvas.loadImage(RES_FOLDER+"/quiz_title.png");
            
            // Load shared menu bar background
            menuBarImage = RunnableCanvas.loadImage(RES_FOLDER+"/menu_bar.png");

            scrollBarOnImage = RunnableCanvas.loadImage(RES_FOLDER+"/scrollbar_on.png");
            scrollBarOffImage = RunnableCanvas.loadImage(RES_FOLDER+"/scrollbar_off.png");
            // Reached only when all five images loaded without throwing.
            resourcesLoaded = true;
        }
        catch(Exception e)
        {
        }
    }


    /** Loads the sounds and starts the sound manager */
    public static void initSound()
    {
        // The manager is built once; later calls do nothing, even if useVolumeControl has changed
        // since.
        if (soundMan == null) {
            soundMan = new BasicSoundManager(RES_FOLDER+"/sounds", "audio/x-wav", "wav");
            if (useVolumeControl)
                soundMan.enableVolumeControl();

            // Sounds are registered, then loaded, then the manager is started, in that order.
            soundMan.setSounds(soundResources);
            soundMan.loadSounds();
            soundMan.start();
        }
    }


    /** Pseudo-random number generator with absolute value */
    public static int random(int mod)
    {
        // Avoid division by zero
        if (mod == 0)
            return 0;

        // Java's % keeps the dividend's sign, so abs maps the result into 0 to |mod|-1. For
        // example, nextInt() = -7 with mod 5 gives -7 % 5 = -2, which is returned as 2. A negative
        // mod gives the same range as its absolute value.
        return Math.abs( rng.nextInt() % mod );
    }

    /** Queue and display a toast */
    public static void displayToast(String msg)
    {
        // The queue is created lazily, so processToasts and renderToasts both have to tolerate
        // null.
        if (toastQueue == null)
            toastQueue = new Vector();

        toastQueue.addElement(new Toast(msg, 3000));
    }

    /** Process the toasts */
    public static void processToasts()
    {
        if (toastQueue != null)
        {
            Toast t;
            for (int i = 0; i < toastQueue.size(); i++)
            {
                t = (Toast)toastQueue.elementAt(i);

                if (t.hasExpired())
                {
                    // Removal shifts later elements down by one, so i is decremented to re-examine
                    // the element now at this index. Without it, the toast after an expired one
                    // would be skipped this frame.
                    toastQueue.removeElementAt(i);
                    i--;
                }
            }
        }
    }

    /** Render the toasts (call last in paintCanvas) */
    public static void renderToasts(Graphics gfx)
    {
        if (toastQueue != null)
        {
            // Every toast's box ends 50 pixels above the screen bottom, so queued toasts overlap,
            // with later ones painted on top.
            int len = toastQueue.size();
            Toast t = null;

            for (int i = 0; i < len; i++)
            {
                t = (Toast)toastQueue.elementAt(i);
                renderToast(gfx, t);
            }
        }
    }


    /** Render a toast */
    public static void renderToast(Graphics gfx, Toast t)
    {
        // Nothing is drawn until loadResources has created the fonts.
        if (gameFont == null)   
            return;

        // The box is 50 pixels narrower than the screen and text wraps 12 pixels narrower still.
        // For example, a screenWidth of 240 gives a 190-pixel box and a 178-pixel wrap width.
        int rectWidth = RunnableCanvas.screenWidth - 50;
        String lines[] = whiteFont.wrap(t.getMessage(), rectWidth - 12);
        // The box height is 15 pixels of padding plus one font height per line; 2 lines at height
        // 20 give 55.
        int rectHeight = 15 + (lines.length * whiteFont.getHeight());

        // Anchors the box bottom 50 pixels above the screen bottom, so taller messages grow
        // upward. For example, screenHeight 320 with height 55 puts the top at 215.
        int y = RunnableCanvas.screenHeight - rectHeight - 50;

        gfx.setColor(0x00000000);
        // Starting at x = 25 with width screenWidth - 50 leaves equal 25-pixel margins, with
        // corner arcs of 14.
        gfx.fillRoundRect(25, y, rectWidth, rectHeight, 14, 14);

        for (int i = 0; i < lines.length; i++)
        {
            // Each line is centred on the screen and stacked one font height apart, starting 7
            // pixels inside the box.
            whiteFont.drawString(gfx, lines[i],
                (RunnableCanvas.screenWidth - whiteFont.stringWidth(lines[i])) / 2,
                y + 7 + (i*whiteFont.getHeight()));
        }
    }


    /** Gets the game version */
    public static void getVersion(MIDlet m)
    {
        try {
            // MIDlet-Version comes from the application descriptor or manifest. If it is absent or
            // the call fails, the default VERSION_STRING is kept.
            String v = m.getAppProperty("MIDlet-Version");
            if (v != null)
                VERSION_STRING = v.trim();
        }
        catch(Exception e) {
        }
    }


    /** 
     * Loads any text resource into a string.
     */
    public static String loadText(String f)
    {
        if (f == null)
            return "";

        InputStream is;
        int ch;
        StringBuffer str = new StringBuffer();

        try
        {
            is = f.getClass().getResourceAsStream(RES_FOLDER+f);
            // A missing resource yields a null stream, so an empty string is returned instead of
            // an error.
            if (is != null)
            {
                // Each byte is appended as one char, with no character decoding.
                while((ch = is.read()) != -1)
                    str.append((char)ch);

                is.close();
            }
        }
        catch(Exception e) {

            // Read errors are printed only in debug mode, and whatever was read before the error
            // is still returned.
            if (debug) System.out.println(e.toString());
        }

        return str.toString();
    }


    /** Will queue sound if sounds are enabled. */
    public static void doSound(String name)
    {
        // Both the global sound flag and the user's sound setting must be on.
        if (!soundEnabled || !setting_sound)
            return;
        
        if (soundMan != null)
        {
            // The volume is re-applied before each queued sound, so a changed setting takes effect
            // on the next sound.
            soundMan.setVolume(setting_sound_volume);
            soundMan.queueSound(name);
        }
    }


    /** Stops all sounds */
    public static void stopSounds()
    {
        if (soundMan != null)
            soundMan.stopSounds();
    }

    /** Sound is always reported as supported */
    public static boolean supportsSound()
    {
        return true;
    }


    /** Prints debug message (if enabled) */
    public static void log(String data) {
      if (debug)
                System.out.println(data);
    }

    
    /**
     * Reads the record written by saveSettings, so fields must be read in the same order and types
     * as written. A missing record keeps the defaults, and a failure midway keeps any fields
     * already read.
     */
    public void loadSettings()
    {
        try
        {
            if ( RecordManager.exists("quiz_settings") )
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordManager.load("quiz_settings")));
                setting_countdown = in.readBoolean();
                setting_show_answers = in.readBoolean();
                setting_sound     = in.readBoolean();
                setting_sound_volume = in.readInt();
            }
        }
        catch(Exception e) { }
    }

    
    public void saveSettings()
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            // This order defines the record layout: three booleans followed by an int, matching
            // loadSettings.
            out.writeBoolean(setting_countdown);
            out.writeBoolean(setting_show_answers);
            out.writeBoolean(setting_sound);
            out.writeInt(setting_sound_volume);
            
            // Failures are swallowed, and the caller is not told.
            RecordManager.save(baos.toByteArray(), "quiz_settings");
        }
        catch(Exception e) {
        }
    }


}
