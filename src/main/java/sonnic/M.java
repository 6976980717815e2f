package sonnic;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ListScreen;

/**
 * The MIDlet that the host starts: it shows one ListScreen, created on the first start only.
 */
public class M extends MIDlet {
	/** The running MIDlet. */
	public static M instance;

	public ListScreen screen;

	public M() {
		instance = this;
	}

	protected void startApp() {
		if (screen == null) {
			screen = new ListScreen(this);
			Display.getDisplay(this).setCurrent(screen);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
