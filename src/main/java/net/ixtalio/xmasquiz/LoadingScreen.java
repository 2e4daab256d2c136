/*
 * A full-screen placeholder that paints centred loading text on black; its lifecycle hooks are
 * empty because it holds no resources and does no frame work.
 */
package net.ixtalio.xmasquiz;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import net.ixtalio.api.RunnableCanvas;

/**
 * Loading in-app screen.
 */
public class LoadingScreen extends RunnableCanvas {

    public LoadingScreen() {}

    public void loadResources() {}

    public void purgeResources() {}

    public void processFrame(int elapsedTime) {}

    public void paintCanvas(Graphics gfx, int width, int height)
    {
        // Draw a black background clear
        gfx.setColor(0);
        gfx.fillRect(0, 0, width, height);

        // Draw loading
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        gfx.setFont(f);
        gfx.setColor(0xffffff);

        // Centred using half the spare width and height of the small plain system font set above.
        gfx.drawString("Loading, please wait ...",
            (width - f.stringWidth("Loading, please wait ...")) >> 1,
            (height - f.getHeight()) >> 1,
            Graphics.TOP | Graphics.LEFT);
    }
}
