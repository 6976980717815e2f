/*
 * Runs the whole MIDlet inside a headless MicroEmulator that is started once for the class, then
 * drives it by calling key handlers on the current ListScreen and checking both its fields and the
 * pixels of its back buffer. All tests share that one screen and its state, and NAME_ASCENDING
 * fixes their order, so most tests begin with toMainMenu to reach a known screen. The pixel checks
 * go through find, which locates a colour within a tolerance, and scrollbarTop, which limits that
 * search to the right edge. Tests of held keys and of the SMS check depend on timing and wait with
 * sleeps or polling loops.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import sonnic.M;

/**
 * The jobs, run through the program as MicroEmulator starts it, with the keys its default device
 * gives. The first test sees the splash, the last one ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgramTest {
	/**
	 * Raw key codes passed straight to keyPressed: negative for soft and direction keys, and digit
	 * keys as their char codes.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	/**
	 * RGB colours without alpha that find looks for: the focused highlight and scrollbar, and the
	 * row marker in the left margin.
	 */
	static final int FOCUSED = 0xB50115, MARKER = 0x606060;
	/**
	 * Shared by every test, so whatever state one test leaves behind is what the next one starts
	 * from.
	 */
	static ListScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		// Starts the emulator with M as the MIDlet and takes its properties from sonnic.jad; test
		// h reads SMS-Price, SMS-Code and SMS-Number from there.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", "sonnic.jad", "sonnic.M" });
		// Polls up to 100 times at 50 ms, about 5 seconds, until the constructor has set
		// M.instance and startApp has made a displayable current; if it times out, the next line
		// fails.
		for (int i = 0; i < 100 && (M.instance == null || Display.getDisplay(M.instance).getCurrent() == null); i++) {
			Thread.sleep(50);
		}
		screen = (ListScreen) Display.getDisplay(M.instance).getCurrent();
	}

	/** Taps the keys: each is pressed and released. */
	static void press(int... keys) {
		for (int key : keys) {
			// The handlers run on the test thread and skip the emulator's event queue, so their
			// effects can be checked as soon as press returns.
			screen.keyPressed(key);
			screen.keyReleased(key);
		}
	}

	/** Holds a scroll key in a text long enough for the worker to start, then lets it go. */
	static void hold(int key, int millis) throws InterruptedException {
		screen.keyPressed(key);
		// The key stays pressed for the whole sleep, which is what lets a scroll repeat while it
		// is held.
		Thread.sleep(millis);
		screen.keyReleased(key);
	}

	static void toMainMenu() {
		// Forcing the splash state works because any key on the splash opens the main menu, so
		// FIRE lands there no matter where the last test stopped.
		screen.state = 0;
		press(FIRE);
	}

	static int[] pixels() {
		int w = screen.screenWidth, h = screen.screenHeight;
		int[] p = new int[w * h];
		// getRGB gives ARGB values, which is why callers mask with 0xFFFFFF or compare whole
		// arrays.
		screen.backBuffer.getRGB(p, 0, w, 0, 0, w, h);
		return p;
	}

	/** Top row, left and right column of the pixels near the colour rgb in columns x0 to x1 - 1. */
	static int[] find(int rgb, int x0, int x1) {
		int w = screen.screenWidth;
		// The starting values mean no match: top -1, left w, right -1.
		int[] p = pixels(), found = { -1, w, -1 };
		for (int i = 0; i < p.length; i++) {
			int x = i % w, c = p[i];
			// Sums the per-channel differences; for example 0x646464 against MARKER gives 12 and
			// matches, while 0x707070 gives 48 and does not, since the limit is 40.
			int d = Math.abs((c >> 16 & 255) - (rgb >> 16 & 255)) + Math.abs((c >> 8 & 255) - (rgb >> 8 & 255))
					+ Math.abs((c & 255) - (rgb & 255));
			if (x >= x0 && x < x1 && d < 40) {
				// Pixels are scanned row by row from the top, so the first match gives the top
				// row.
				if (found[0] < 0) found[0] = i / w;
				found[1] = Math.min(found[1], x);
				found[2] = Math.max(found[2], x);
			}
		}
		return found;
	}

	static int scrollbarTop() {
		// Only the rightmost 8 columns are searched, which is where the test expects the scrollbar
		// thumb in the focus colour.
		return find(FOCUSED, screen.screenWidth - 8, screen.screenWidth)[0];
	}

	@Test
	public void a_startShowsTheSplashAndAnyKeyOpensTheMainMenu() {
		assertEquals(0, screen.state);
		assertEquals(0x304070, pixels()[110 * screen.screenWidth + 88] & 0xFFFFFF);
		// A digit that is none of the confirm keys still leaves the splash.
		press('7');
		assertEquals(1, screen.state);
		assertEquals(5, screen.currentList.itemData.length);
	}

	@Test
	public void b_mainMenuMovesTheCentredSelectionAndOpensRowsWithEachConfirmKey() {
		toMainMenu();
		int[] first = find(FOCUSED, 0, screen.screenWidth);
		// If the left and right columns of the highlight add up to the screen width, within 4
		// pixels, the highlight is centred.
		assertTrue(Math.abs(first[1] + first[2] - screen.screenWidth) <= 4);
		press(DOWN);
		assertEquals(1, screen.currentList.selectedIndex);
		assertTrue(find(FOCUSED, 0, screen.screenWidth)[0] > first[0] + screen.metrics.lineHeight);
		press(LEFT_SOFT);
		assertEquals(1, screen.state);
		press(UP);
		assertEquals(0, screen.currentList.selectedIndex);
		// Each of these keys must open row 1, so the loop returns to the menu and repeats the move
		// once per key.
		int[] confirmKeys = { RIGHT_SOFT, FIRE, '5', '3' };
		for (int i = 0; i < confirmKeys.length; i++) {
			toMainMenu();
			press(DOWN, confirmKeys[i]);
			assertEquals(2, screen.state);
			assertSame(screen.femaleData[0], screen.currentList.itemData);
		}
	}

	@Test
	public void c_firstListDrawsTheMarkerAndScrollbarOpensTextsAndKeepsTheSelection() {
		toMainMenu();
		press(FIRE);
		assertSame(screen.maleData[0], screen.currentList.itemData);
		int marker = find(MARKER, 0, screen.marginX)[0], thumb = scrollbarTop();
		press(DOWN, DOWN, UP);
		PagedList list = screen.currentList;
		// DOWN, DOWN, UP leaves row 1 selected, so the marker sits exactly one row height plus
		// spacing below where it was.
		assertEquals(marker + list.rowHeights[0] + list.rowSpacing, find(MARKER, 0, screen.marginX)[0]);
		assertTrue(scrollbarTop() > thumb);
		int[] drawn = pixels();
		press(RIGHT_SOFT);
		assertEquals(3, screen.state);
		assertSame(screen.maleData[1][1], screen.dialog.bstr);
		press(LEFT_SOFT);
		assertEquals(2, screen.state);
		assertSame(list, screen.currentList);
		assertEquals(1, list.selectedIndex);
		// Returning from the text must redraw the list pixel for pixel as it was.
		assertArrayEquals(drawn, pixels());
		press(LEFT_SOFT);
		assertEquals(1, screen.state);
	}

	@Test
	public void d_secondListOpensItsTexts() {
		toMainMenu();
		press(DOWN, FIRE, DOWN, FIRE);
		assertSame(screen.femaleData[1][1], screen.dialog.bstr);
		// This text is shorter than one page, so the page key at the next step must leave topLine
		// at 0.
		assertTrue(screen.dialog.contentSize < screen.dialog.height / screen.metrics.lineHeight);
		press(RIGHT);
		assertEquals(0, screen.dialog.topLine);
		press(LEFT_SOFT);
		assertEquals(1, screen.currentList.selectedIndex);
		press(LEFT_SOFT);
		assertEquals(1, screen.state);
	}

	@Test
	public void e_letterIndexOpensTitlesOfBothListsInIndexOrderAndTheirTexts() {
		toMainMenu();
		press(DOWN, DOWN, FIRE, FIRE);
		assertEquals(4, screen.state);
		// For the first letter the index lists the female title before the male one.
		assertArrayEquals(new byte[][] { screen.femaleData[0][0], screen.maleData[0][0] }, screen.currentList.itemData);
		int textTop = find(0x000000, screen.marginX, screen.rightBound)[0], marker = find(MARKER, 0, screen.marginX)[0];
		assertTrue(marker >= textTop - 2 && marker < textTop + screen.metrics.lineHeight);
		press(DOWN, RIGHT_SOFT);
		assertSame(screen.maleData[1][0], screen.dialog.bstr);
		press(LEFT_SOFT, UP, FIRE);
		assertSame(screen.femaleData[1][0], screen.dialog.bstr);
		press(LEFT_SOFT);
		assertEquals(4, screen.state);
		press(LEFT_SOFT);
		assertEquals(2, screen.state);
		assertEquals(24, screen.currentList.itemData.length);
		press(LEFT_SOFT);
		assertEquals(1, screen.state);
	}

	@Test
	public void e_everyLetterOpensOnlyItsTitlesAndAllTitlesAreIndexed() {
		int titles = 0;
		for (int letter = 0; letter < 24; letter++) {
			toMainMenu();
			press(DOWN, DOWN, FIRE);
			// The first byte of a letter row is taken as the letter, and every title listed under
			// it must start with the same byte.
			byte first = screen.currentList.itemData[letter][0];
			for (int i = 0; i < letter; i++) {
				press(DOWN);
			}
			press(FIRE);
			byte[][] rows = screen.currentList.itemData;
			assertTrue(rows.length > 0);
			for (int i = 0; i < rows.length; i++) {
				assertEquals(first, rows[i][0]);
			}
			titles += rows.length;
		}
		// The counts add up to both lists together, so the index covers all titles.
		assertEquals(screen.maleData[0].length + screen.femaleData[0].length, titles);
	}

	@Test
	public void f_textScrollsByLineWhileHeldAndByPageWithTheScrollbarFollowing() throws Exception {
		toMainMenu();
		press(FIRE, FIRE);
		ScrollView text = screen.dialog;
		// page is the number of whole lines the view holds; for example a height of 200 with
		// 20-pixel lines gives 10.
		int lineHeight = screen.metrics.lineHeight, page = text.height / lineHeight;
		assertTrue(text.contentSize > 2 * page);
		hold(DOWN, 1200);
		Thread.sleep(700);
		int held = text.topLine;
		assertTrue(held >= 2);
		Thread.sleep(600);
		// topLine does not change after release, so scrolling stops once the key is let go.
		assertEquals(held, text.topLine);

		int w = screen.screenWidth, top = text.y;
		int[] before = pixels();
		hold(UP, 100);
		assertEquals(held - 1, text.topLine);
		int[] after = pixels();
		// After scrolling up by one line, every pixel row of the old view must reappear one
		// lineHeight lower in the text columns.
		for (int y = top; y < top + (page - 1) * lineHeight; y++) {
			for (int x = screen.marginX; x < text.rightBound; x++) {
				assertEquals(before[y * w + x], after[(y + lineHeight) * w + x]);
			}
		}

		int thumb = scrollbarTop();
		press(RIGHT);
		// RIGHT moves down by exactly one page of lines, and LEFT moves back by the same amount.
		assertEquals(held - 1 + page, text.topLine);
		assertTrue(scrollbarTop() > thumb);
		press(LEFT);
		assertEquals(held - 1, text.topLine);
		// Gives any scrolling still running time to settle before the next test starts.
		Thread.sleep(600);
	}

	@Test
	public void g_aboutShowsTheCredits() {
		toMainMenu();
		press(DOWN, DOWN, DOWN, FIRE);
		assertEquals(3, screen.state);
		assertSame(screen.credits, screen.dialog.str);
		press(LEFT_SOFT);
		assertEquals(1, screen.state);
	}

	@Test
	public void h_demoNoticeRunsTheCheckWhichAsksToSendTheSmsByHand() throws Exception {
		// The finally block puts demoFlag back so that later tests see the normal flow even if an
		// assertion fails.
		screen.demoFlag = 1;
		try {
			toMainMenu();
			press(FIRE, FIRE);
			assertTrue(screen.dialog.str.indexOf(M.instance.getAppProperty("SMS-Price")) > 0);
			ScrollView notice = screen.dialog;
			press(RIGHT_SOFT);
			// Waits up to about 5 seconds for the check to replace the notice, since it does not
			// finish inside the key press.
			for (int i = 0; i < 100 && screen.dialog == notice; i++) {
				Thread.sleep(50);
			}
			assertEquals(0, screen.smsError);
			String message = screen.dialog.str;
			assertTrue(message.indexOf(M.instance.getAppProperty("SMS-Code")) > 0);
			assertTrue(message.indexOf(M.instance.getAppProperty("SMS-Number")) > 0);
		} finally {
			screen.demoFlag = 0;
		}
	}

	@Test
	public void i_keysMapToTheGroupsThatTheHandlersTest() {
		int[][] inGroup = { { LEFT_SOFT, 1000 }, { '1', 1000 }, { RIGHT_SOFT, 2000 }, { '3', 2000 },
				{ FIRE, 10000 }, { '5', 10000 }, { UP, 100 }, { '2', 100 }, { DOWN, 200 }, { '8', 200 },
				{ LEFT, 300 }, { '4', 300 }, { RIGHT, 400 }, { '6', 400 } };
		for (int i = 0; i < inGroup.length; i++) {
			// Checks that both the soft keys and their digit counterparts map into the group
			// constants the handlers compare against.
			assertTrue(KeyMapCanvas.sameKeyGroup(screen.mapKeyCode(inGroup[i][0]), inGroup[i][1]));
		}
		int[][] outOfGroup = { { FIRE, 1000 }, { FIRE, 2000 }, { FIRE, 100 }, { '5', 100 }, { '5', 1000 },
				{ UP, 1000 }, { DOWN, 2000 }, { LEFT_SOFT, 2000 }, { RIGHT_SOFT, 1000 }, { '3', 1000 },
				{ LEFT_SOFT, 10000 }, { RIGHT_SOFT, 10000 } };
		for (int i = 0; i < outOfGroup.length; i++) {
			assertFalse(KeyMapCanvas.sameKeyGroup(screen.mapKeyCode(outOfGroup[i][0]), outOfGroup[i][1]));
		}
		// The left soft key code and its positive value must map the same way.
		assertEquals(screen.mapKeyCode(-6), screen.mapKeyCode(6));
	}

	@Test
	public void j_pagingRightReachesTheLastRowAndKeepsTheWindowOnScreen() {
		toMainMenu();
		// The first letter has two titles, so one page step must select the last row and show both
		// rows.
		press(DOWN, DOWN, FIRE, FIRE, RIGHT);
		PagedList pair = screen.currentList;
		assertEquals(1, pair.selectedIndex);
		assertEquals(0, pair.firstIndex);
		assertEquals(1, pair.lastIndex);

		toMainMenu();
		press(FIRE);
		PagedList list = screen.currentList;
		int last = list.itemData.length - 1;
		// The bound stops the loop even if paging stops moving the selection.
		for (int i = 0; i <= last && list.selectedIndex < last; i++) {
			press(RIGHT);
			int height = 0;
			for (int row = list.firstIndex; row <= list.lastIndex; row++) {
				height += list.rowHeights[row] + list.rowSpacing;
			}
			// The rows shown, each with its spacing, must fit the list area, and the selection
			// must stay inside the window.
			assertTrue(height <= list.areaHeight);
			assertTrue(list.firstIndex <= list.selectedIndex && list.selectedIndex <= list.lastIndex);
		}
		assertEquals(last, list.selectedIndex);
		assertEquals(last, list.lastIndex);
	}

	@Test
	public void z_exitEndsTheMidlet() throws Exception {
		toMainMenu();
		press(DOWN, DOWN, DOWN, DOWN, FIRE);
		// Polls until the emulator's current MIDlet is no longer M, which shows the MIDlet has
		// ended.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == M.instance; i++) {
			Thread.sleep(50);
		}
		assertNotSame(M.instance, MIDletBridge.getCurrentMIDlet());
	}
}
