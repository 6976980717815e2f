package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base LCDUI canvas with key mapping and screen metrics.
 *
 * <p>Provides orientation-safe dimensions, a unified key mapping
 * (numeric &amp; navigation), and placeholders for layout/paint.</p>
 *
 * <p>Subclasses may override {@link #onLayout()} and {@link #paint(Graphics)}.</p>
 */
public class KeyMapCanvas extends Canvas {
    /** Soft key codes, compared by absolute value in mapping. */
    public static int rightSoftKey = -7, leftSoftKey = -6;   

    /** Current viewport size. */
    public int screenHeight, screenWidth;
    
    /** If true, {@link #sizeChanged(int, int)} triggers {@link #onLayout()}. */
    public boolean layoutPending = false;

    /** Initializes fullscreen mode and caches screen dimensions. */
    public KeyMapCanvas() {
        // Full screen mode must be set before reading the size, because the reported height
        // changes once the title and command areas are removed.
        setFullScreenMode(true);
        screenHeight = getHeight();
        screenWidth  = getWidth();
    }

    /** Override to relayout on size/orientation changes. */
    public void onLayout() {}
    /** Override to draw the UI. */
    public void paint(Graphics g) {}

    /**
     * Width and height are always refreshed, but onLayout only runs when layoutPending is set, so
     * subclasses that rely on relayout must set that flag.
     */
    public void sizeChanged(int newWidth, int newHeight) {
        screenWidth = newWidth; 
        screenHeight = newHeight;
        if (layoutPending) onLayout();
    }

    /**
     * Maps a raw key code (or character) to a canonical code.
     * Returns application-specific values for digits/soft keys/navigation or
     * the original {@link #getGameAction(int)} for others.
     */
	public final int mapKeyCode(final int keyCode) {
		switch (keyCode) {
                case '0': return 10;
                case '1': return 1011;
                case '2': return 112;
                case '3': return 2013;
                case '4': return 314;
                case '5': return 10015;
                case '6': return 416;
                case '7': return 17;
                case '8': return 218;
                case '9': return 19;
                case '*': return 20;
                case '#': return 21;
        }
        // Soft keys are matched by absolute value, so a device reporting -6 or +6 gives the same
        // code 11000; digit and symbol characters are checked first, so they never reach this
        // test.
        if (Math.abs(keyCode) == Math.abs(leftSoftKey)) {
            return 11000;
        } else if (Math.abs(keyCode) == Math.abs(rightSoftKey)) {
            return 12000;
        }
        else
            switch (getGameAction(keyCode)) {
                case LEFT: return 300;
                case RIGHT: return 400;
                case UP : return 100;
                case DOWN: return 200;
                case FIRE: return 10000;
                // Actions other than the five listed pass through as the raw game action value, 0
                // when the key has none, so callers can tell these apart from the mapped codes.
                default: return getGameAction(keyCode);
            }
    }
    /**
     * Returns {@code true} if {@code keyCode} belongs to the same numeric group
     * as {@code fromKeyGroup}. Groups encode digits/softkeys into padded buckets:
     * <ul>
     *   <li>≥10000: compare leading 1–2 digits</li>
     *   <li>≥1000 : compare thousands digit</li>
     *   <li>≥100  : compare hundreds digit</li>
     *   <li>≥10   : compare last two digits</li>
     * </ul>
     */
    public static boolean sameKeyGroup(int keyCode, int fromKeyGroup) {
        
        // The bucket is chosen by the size of fromKeyGroup, not keyCode; for example
        // sameKeyGroup(10015, 10000) compares 10 with 10 and is true, while the soft keys' 11000
        // and 12000 give 11 and 12 against 10000 and are false.
        if (fromKeyGroup >= 10000)
            return (keyCode / 1000) == (fromKeyGroup / 1000);
        else if (fromKeyGroup >= 1000)
            return ((keyCode / 1000) % 10) == (fromKeyGroup / 1000);
        else if (fromKeyGroup >= 100)
            return ((keyCode / 100) % 10) == (fromKeyGroup / 100);
        else if (fromKeyGroup >= 10)
            return (keyCode % 100) == (fromKeyGroup);
        else return false;

    }
}
