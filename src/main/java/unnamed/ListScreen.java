/*
 * Runs a full-screen canvas application as a state machine: the integer state decides how
 * handleKey treats each key, and refreshScreen redraws that state's background and button bar into
 * an off-screen image that paint copies to the screen. onLayout loads the menu and entry tables
 * from bundled resources once. After that, startGame builds the main menu list, and choices lead
 * to lists held in currentList (PagedList) and text views held in dialog (ScrollView). Entry
 * titles and bodies are parallel arrays, and the letter index filters titles by their first byte
 * through filterByLetter, which records in mapping where each shown row came from. A worker thread
 * running run either repeats scrolling while a key is held or performs the registration check and
 * shows its result as a message.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sonnic.M;

/**
 * Implements Runnable so that this same object is the body of every worker thread, for key repeat
 * as well as for the registration check.
 */
public final class ListScreen extends KeyMapCanvas implements Runnable {

	/**
	 * Screen-sized off-screen image that all drawing goes into through graphics; paint only copies
	 * it, so changes appear only after repaint.
	 */
	public Image backBuffer;

	/**
	 * Reused for whichever picture is current: the splash, the tiled main-menu strip, or the
	 * bottom picture of states 2 and 3. In those states its height feeds the layout in
	 * refreshScreen.
	 */
	public Image background;

	public M midlet;

	/**
	 * Set to 1 when a state 3 text was opened from an entry list, or after a digit is appended in
	 * state 11, and to 0 for messages and credits. With demoFlag 1 and subState 1, confirm in
	 * state 3 starts registration and refreshScreen draws an extra right frame.
	 */
	public int subState;

	/**
	 * Index of the last digit stored in choices, or -1 when none is stored; appendChoice raises it
	 * up to choices.length - 1, and key group 300 lowers it.
	 */
	public int selectionIndex = -1;

	public int selectionCursor = -1;

	public Graphics graphics;

	/**
	 * Main menu row picked in state 1: 0 and 1 are the two entry lists, 2 the letter index and 3
	 * the credits. It chooses the background in refreshScreen and decides where back leads from
	 * state 3.
	 */
	public int selectedMenu;

	/**
	 * Index 0 holds titles, each prefixed by a signed byte length and so at most 127 bytes; index
	 * 1 holds bodies, paired index for index with the titles.
	 */
	public byte[][][] maleData;
	public byte[][][] femaleData;

	/**
	 * dataIndex[0] holds 1-based positions into the title arrays, and dataIndex[1] holds their
	 * source: 1 for maleData, 2 for femaleData. Both are stored as unsigned values through mask.
	 */
	public int[][] dataIndex;
	/**
	 * Filled by filterByLetter: mapping[0][k] is the zero-based title index and mapping[1][k] the
	 * source (1 or 2) of row k in the filtered list, so state 4 can open the matching body.
	 */
	public int[][] mapping;

	/**
	 * Current screen, 0 to 14. startGame increments it, so callers set it to 0 first in order to
	 * land on the main menu at 1.
	 */
	public int state;

	/**
	 * columnA and columnC, with their formatters, exist only around the main menu: startGame
	 * creates them and leaving state 1 drops them. columnB lives for the whole run because the
	 * layout for states 2 and 3 reads its height.
	 */
	public Settings columnA;
	public Settings columnB;
	public Settings columnC;
	public LabelFormatter scrollerA;
	public LabelFormatter scrollerB;
	public LabelFormatter scrollerC;

	public SpriteSheet arrowsImages;
	public SpriteSheet buttonsImages;

	/**
	 * Set to bodyHeight whenever refreshScreen recomputes the layout in states 1 to 3.
	 */
	public int scrollRange;

	public int scrollOffset;

	/**
	 * Requested thumb length, which drawScrollbar clamps into scrollLength before drawing.
	 */
	public int scrollTarget;

	public int scrollLength;

	/** Height in pixels of the content that the current list or text view measured. */
	public int contentSize;

	public Font font;

	/**
	 * textPainter draws list titles and texts, and its lineHeight is the font's line height;
	 * focusedPainter and labelPainter draw the selected and the other main-menu rows.
	 */
	public TextPainter metrics;
	public TextPainter textPainter;
	public TextPainter focusedPainter;
	public TextPainter labelPainter;

	public ScrollView dialog;

	/**
	 * Last worker started. A new thread is created for every repeat or registration request, and
	 * none is joined.
	 */
	public Thread worker;

	/**
	 * Layout values computed by refreshScreen only in states 1 to 3; every later state reuses them
	 * unchanged for its dialogs.
	 */
	public int bodyTop;
	public int bodyHeight;
	public int trackHeight;
	public int rightBound;
	public int marginX;
	public int marginY;

	public byte[] flags;

	/**
	 * 0 for the full version, 1 for demo mode, in which most texts are replaced by a registration
	 * notice.
	 */
	public int demoFlag;

	/**
	 * Result of the last Verifier.check; run treats 3 as success and any other value as a prompt
	 * to send the registration message.
	 */
	public int smsError;

	public String credits;

	/**
	 * Pairs of character code and table value for characters outside the ranges toGlyph computes
	 * directly. toGlyph scans this table linearly and subtracts 32 from the matched second
	 * column.
	 */
	public static int[][] cp1251Map = {
		{1026, 128}, {1027, 129}, {8218, 130}, {1107, 131},
		{8222, 132}, {8230, 133}, {8224, 134}, {8225, 135},
		{8364, 136}, {8240, 137}, {1033, 138}, {8249, 139},
		{1034, 140}, {1036, 141}, {1035, 142}, {1039, 143},
		{1106, 144}, {8216, 145}, {8217, 146}, {8220, 147},
		{8221, 148}, {8226, 149}, {8211, 150}, {8212, 151},
		{8482, 153}, {1113, 154}, {8250, 155}, {1114, 156},
		{1116, 157}, {1115, 158}, {1119, 159}, {1038, 161},
		{1118, 162}, {1032, 163}, {164, 164}, {1168, 165},
		{166, 166}, {167, 167}, {1025, 168}, {169, 169},
		{1028, 170}, {171, 171}, {172, 172}, {173, 173},
		{174, 174}, {1031, 175}, {176, 176}, {177, 177},
		{1030, 178}, {1110, 179}, {1169, 180}, {181, 181},
		{182, 182}, {183, 183}, {1105, 184}, {8470, 185},
		{1108, 186}, {187, 187}, {1112, 188}, {1029, 189},
		{1109, 190}, {1111, 191}
	};

	/**
	 * For each chapter, indices into pages; selectChapter copies those pages into selectedPages
	 * for the state 4 list.
	 */
	public byte[][] chapterPages;

	/**
	 * Element 1 of each entry is the body shown in state 5. The state 6 list takes only its size
	 * from endings and its titles from pages.
	 */
	public byte[][][] endings;

	/**
	 * List currently on screen. Handlers read its selectedIndex and itemData after a choice, so
	 * they must do so before replacing it.
	 */
	public PagedList currentList;

	public byte[][][] menuData;
	public byte[][] gameOverTexts;
	public byte[][] selectedPages;

	public int chapter;

	public byte[] tileMap;

	public byte[][] sceneData;

	public int phase;

	public byte[][] pages;

	/**
	 * Up to three digits chosen in state 11; only the first selectionIndex + 1 of them are
	 * meaningful.
	 */
	public int[] choices;

	/**
	 * Row last opened from the state 6 list, or the last chapter opened; selectChapter(-1)
	 * restores the list selection from it.
	 */
	public int lastChoice;

	/**
	 * Direction of a held scroll key (1 or 2), or 0 when none is held. run loops while it is
	 * nonzero, and keyReleased stops the loop by zeroing it.
	 */
	public int repeatKey;

	/**
	 * Sets only the plain fields: midlet stays null and no images, tables or layout are built.
	 */
	public ListScreen() {
		char[][] keyLetters = {
			new char[0], new char[] { 'а', 'б', 'в', 'г'},
			new char[] { 'д', 'е', 'ж', 'з'},
			new char[] { 'и', 'й', 'к', 'л'},
			new char[] { 'м', 'н', 'о', 'п'},
			new char[] { 'р', 'с', 'т', 'у'},
			new char[] { 'ф', 'х', 'ц', 'ч'},
			new char[] { 'ш', 'щ', 'ъ', 'ы'},
			new char[] { 'ь', 'э', 'ю', 'я'}
		};
		byte[][] keyCodes = {
			new byte[0], new byte[] { 1, 2, 3, 4},
			new byte[] { 5, 6, 7, 8},
			new byte[] { 9, 10, 11, 12},
			new byte[] { 13, 14, 15, 16},
			new byte[] { 17, 18, 19, 20},
			new byte[] { 21, 22, 23, 24},
			new byte[] { 25, 26, 27, 28},
			new byte[] { 29, 30, 31, 32}
		};
		state = 0;
		demoFlag = 0;
		credits = " \n\r" +
				"Цитаты Великих Людей.\n\r" +
				"\n\r" +
				"Разработчик: Nordwell.\n\r" +
				"\n\r" +
				"Версия: 1.0.";
		int[] digits = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
		lastChoice = 0;
	}

	/**
	 * Stores the midlet before any layout because the registration texts read its application
	 * properties. The layout is built here only when layoutPending is false.
	 */
	public ListScreen(M midlet) {
		char[][] keyLetters = {
			new char[0], new char[] { 'а', 'б', 'в', 'г'},
			new char[] { 'д', 'е', 'ж', 'з'},
			new char[] { 'и', 'й', 'к', 'л'},
			new char[] { 'м', 'н', 'о', 'п'},
			new char[] { 'р', 'с', 'т', 'у'},
			new char[] { 'ф', 'х', 'ц', 'ч'},
			new char[] { 'ш', 'щ', 'ъ', 'ы'},
			new char[] { 'ь', 'э', 'ю', 'я'}
		};
		byte[][] keyCodes = {
			new byte[0], new byte[] { 1, 2, 3, 4},
			new byte[] { 5, 6, 7, 8},
			new byte[] { 9, 10, 11, 12},
			new byte[] { 13, 14, 15, 16},
			new byte[] { 17, 18, 19, 20},
			new byte[] { 21, 22, 23, 24},
			new byte[] { 25, 26, 27, 28},
			new byte[] { 29, 30, 31, 32}
		};
		state = 0;
		demoFlag = 0;
		credits = " \n\r" +
				"Цитаты Великих Людей.\n\r" +
				"\n\r" +
				"Разработчик: Nordwell.\n\r" +
				"\n\r" +
				"Версия: 1.0.";
		int[] digits = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
		lastChoice = 0;
		this.midlet = midlet;
		if (!layoutPending) {
			onLayout();
		}
		flags = new byte[] { 1};
	}

	/**
	 * Creates the buffer and its graphics first because loadSplash draws into them, then the
	 * sprite sheets and columnB that refreshScreen needs, then loads every table. The screen stays
	 * on the splash until a key press reaches state 0.
	 */
	public final void onLayout() {
		backBuffer = Image.createImage(screenWidth, screenHeight);
		graphics = backBuffer.getGraphics();
		graphics.setColor(255, 255, 255);
		background = Image.createImage(screenWidth, 100);
		choices = new int[3];
		arrowsImages = new SpriteSheet("arrows");
		buttonsImages = new SpriteSheet("buttons");
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		textPainter = metrics = new TextPainter(this, 0x000000);
		focusedPainter = new TextPainter(this, 0xB50115);
		labelPainter = new TextPainter(this, 0x404040);
		columnB = new Settings();
		columnB.setMode(1);
		scrollerB = new LabelFormatter(columnB);
		loadData();
		loadSplash();
		repaint();
	}

	public final void paint(Graphics g) {
		// The buffer is centred on half the width and height and covers a screen of the same size
		// exactly.
		g.drawImage(backBuffer, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void keyReleased(int keyCode) {
		// Zeroing this ends the repeat loop in run, which makes at most one more scroll step after
		// its current 500 ms sleep.
		repeatKey = 0;
	}

	public final void keyPressed(int keyCode) {
		// Device codes pass through mapKeyCode before handleKey compares them by group.
		handleKey(mapKeyCode(keyCode));
	}

	/**
	 * Dispatches on state. Groups 100 and 200 scroll text or move a list window in directions 1
	 * and 2, and 300 and 400 move the selection or a page. Mostly 2000 and 10000 confirm and 1000
	 * goes back. Unhandled keys return without a repaint.
	 */
	private void handleKey(int key) {
		System.currentTimeMillis();
		// States 13 and 14 behave alike: they scroll the text, or any of the three action groups
		// returns to the main menu.
		if (state == 14) {
			if (sameKeyGroup(key, 100)) {
				dialog.scroll(1);
			} else if (sameKeyGroup(key, 200)) {
				dialog.scroll(2);
			} else {
				if ((sameKeyGroup(key, 2000))
						|| (sameKeyGroup(key, 1000))
						|| (sameKeyGroup(key, 10000))) {
					refreshScreen();
					resetAndStart(key);
				} else {
					return;
				}
			}
			repaint();
			return;
		} else if (state == 13) {
			if (sameKeyGroup(key, 100)) {
				dialog.scroll(1);
			} else if (sameKeyGroup(key, 200)) {
				dialog.scroll(2);
			} else {
				if ((sameKeyGroup(key, 2000))
						|| (sameKeyGroup(key, 1000))
						|| (sameKeyGroup(key, 10000))) {
					refreshScreen();
					resetAndStart(key);
				} else {
					return;
				}
			}
			repaint();
			return;
		} else if (state == 12) {
			if (sameKeyGroup(key, 100)) {
				dialog.scroll(1);
				repaint();
				return;
			}
			if (sameKeyGroup(key, 200)) {
				dialog.scroll(2);
				repaint();
				return;
			}
			if (sameKeyGroup(key, 2000)) {
				worker = new Thread(this);
				worker.start();
				return;
			} else if (sameKeyGroup(key, 1000)) {
				refreshScreen();
				resetAndStart(key);
				repaint();
				return;
			} else if (sameKeyGroup(key, 10000)) {
				worker = new Thread(this);
				worker.start();
				return;
			} else {
				return;
			}
		} else if (state == 11) {
			if (sameKeyGroup(key, 10)) {
				appendChoice(0);
				return;
			}
			if (sameKeyGroup(key, 11)) {
				appendChoice(1);
				return;
			}
			if (sameKeyGroup(key, 12)) {
				appendChoice(2);
				return;
			}
			if (sameKeyGroup(key, 13)) {
				appendChoice(3);
				return;
			}
			if (sameKeyGroup(key, 14)) {
				appendChoice(4);
				return;
			}
			if (sameKeyGroup(key, 15)) {
				appendChoice(5);
				return;
			}
			if (sameKeyGroup(key, 16)) {
				appendChoice(6);
				return;
			}
			if (sameKeyGroup(key, 17)) {
				appendChoice(7);
				return;
			}
			if (sameKeyGroup(key, 18)) {
				appendChoice(8);
				return;
			}
			if (sameKeyGroup(key, 19)) {
				appendChoice(9);
				return;
			}
			if (sameKeyGroup(key, 300)) {
				// Nothing is removed when no digit is stored.
				if (selectionIndex <= -1) {
					return;
				}
				selectionIndex--;
				selectionCursor--;
				refreshScreen();
			} else if (sameKeyGroup(key, 100)) {
				return;
			} else if (sameKeyGroup(key, 200)) {
				return;
			} else if (sameKeyGroup(key, 2000)) {
				return;
			} else if ((sameKeyGroup(key, 1000))
					|| (sameKeyGroup(key, 10000))) {
				state = 10;
				currentList = new PagedList(this, sceneData, 10, 50, 200, 200, tileMap, 3);
			} else {
				return;
			}
			repaint();
			return;
		} else if (state == 10) {
			if (sameKeyGroup(key, 200)) {
				currentList.adjustWindow(2);
			} else if (sameKeyGroup(key, 100)) {
				currentList.adjustWindow(1);
			} else if (sameKeyGroup(key, 400)) {
				currentList.moveSelection(1);
			} else if (sameKeyGroup(key, 300)) {
				currentList.moveSelection(2);
			} else {
				// Only 2000 and 10000 reach the switch to state 11; 1000 returns to the main menu
				// and every other key is ignored.
				if (!sameKeyGroup(key, 2000)) {
					if (sameKeyGroup(key, 1000)) {
						resetAndStart(key);
						return;
					}
					if (!sameKeyGroup(key, 10000)) {
						return;
					}
				}
				state = 11;
				showDemoNotice();
			}
			repaint();
			return;
		} else if (state == 9) {
			if (sameKeyGroup(key, 100)) {
				dialog.scroll(1);
			} else if (sameKeyGroup(key, 200)) {
				dialog.scroll(2);
			} else {
				if (sameKeyGroup(key, 2000)) {
					return;
				} else if ((sameKeyGroup(key, 1000))
						|| (sameKeyGroup(key, 10000))) {
					refreshScreen();
					resetAndStart(key);
				} else {
					return;
				}
			}
			repaint();
			return;
		} else if (state == 8) {
			if (sameKeyGroup(key, 100)) {
				dialog.scroll(1);
			} else if (sameKeyGroup(key, 200)) {
				dialog.scroll(2);
			} else {
				if (sameKeyGroup(key, 2000)) {
					return;
				} else {
					if (sameKeyGroup(key, 1000)) {
						refreshScreen();
						state = 7;
						currentList = new PagedList(this, menuData[2], 10, 50,
								200, 200);
					} else if (sameKeyGroup(key, 10000)) {
						refreshScreen();
						state = 7;
						currentList = new PagedList(this, menuData[2], 10, 50,
								200, 200);
					} else {
						return;
					}
				}
			}
			repaint();
			return;
		} else if (state == 7) {
			if (sameKeyGroup(key, 200)) {
				currentList.adjustWindow(2);
			} else if (sameKeyGroup(key, 100)) {
				currentList.adjustWindow(1);
			} else {
				if (!sameKeyGroup(key, 2000)) {
					if (sameKeyGroup(key, 1000)) {
						resetAndStart(key);
						return;
					}
					if (!sameKeyGroup(key, 10000)) {
						return;
					}
				}
				state = 8;
				refreshScreen();
				// The non-short-circuit | still gives a plain or here. The first row opens even in
				// demo mode; any other row in demo mode shows the notice in state 12 instead.
				if (demoFlag == 0
					| currentList.selectedIndex == 0) {
					dialog = new ScrollView(gameOverTexts[currentList.selectedIndex],
						this, marginX, marginY, bodyTop, bodyHeight, trackHeight, rightBound);
				} else if (demoFlag == 1) {
					state = 12;
					refreshScreen();
					dialog = new ScrollView("Это демо-версия. Для заказа полной версии необходимо зарегистрировать приложение.",
							this, marginX, bodyTop, bodyHeight, trackHeight, rightBound);
				}
			}
			repaint();
			return;
		} else if (state == 6) {
			if (sameKeyGroup(key, 200)) {
				currentList.adjustWindow(2);
			} else if (sameKeyGroup(key, 100)) {
				currentList.adjustWindow(1);
			} else {
				if (sameKeyGroup(key, 400)) {
					currentList.moveSelection(1);
				} else if (sameKeyGroup(key, 300)) {
					currentList.moveSelection(2);
				} else {
					if (sameKeyGroup(key, 2000)) {
						state = 5;
						refreshScreen();
						// Saved so that selectChapter(-1) can reselect this row when the reader
						// comes back from state 5.
						lastChoice = currentList.selectedIndex;
						if (demoFlag == 0
							| currentList.selectedIndex == 0) {
							dialog = new ScrollView(endings[currentList.selectedIndex][1],
								this, marginX, marginY, bodyTop, bodyHeight, trackHeight, rightBound);
						} else if (demoFlag == 1) {
							state = 12;
							refreshScreen();
							dialog = new ScrollView("Это демо-версия. Для заказа полной версии необходимо зарегистрировать приложение.",
									this, marginX, bodyTop, bodyHeight, trackHeight, rightBound);
						}
					} else if (sameKeyGroup(key, 1000)) {
						phase = 0;
						refreshScreen();
						state = 2;
						currentList = new PagedList(this, menuData[1], 10,
								50, 200, 200);
					} else if (sameKeyGroup(key, 10000)) {
						state = 5;
						refreshScreen();
						lastChoice = currentList.selectedIndex;
						if (demoFlag == 0
							| currentList.selectedIndex == 0) {
							dialog = new ScrollView(endings[currentList.selectedIndex][1],
								this, marginX, marginY, bodyTop, bodyHeight, trackHeight, rightBound);
						} else if (demoFlag == 1) {
							state = 12;
							refreshScreen();
							dialog = new ScrollView("Это демо-версия. Для заказа полной версии необходимо зарегистрировать приложение.",
									this, marginX, bodyTop, bodyHeight, trackHeight, rightBound);
						}
					} else {
						return;
					}
				}
			}
			repaint();
			return;
		} else if (state == 5) {
			if (sameKeyGroup(key, 100)) {
				dialog.scroll(1);
				repaint();
				return;
			}
			if (sameKeyGroup(key, 200)) {
				dialog.scroll(2);
				repaint();
				return;
			}
			if (sameKeyGroup(key, 2000)) {
				return;
			}
			if ((sameKeyGroup(key, 1000)) || (sameKeyGroup(key, 10000))) {
				selectChapter(chapter);
			}
			return;
		} else if (state == 4) {
			if (sameKeyGroup(key, 200)) {
				currentList.adjustWindow(2);
			} else if (sameKeyGroup(key, 100)) {
				currentList.adjustWindow(1);
			} else {
				if (sameKeyGroup(key, 400)) {
					currentList.moveSelection(1);
				} else if (sameKeyGroup(key, 300)) {
					currentList.moveSelection(2);
				} else {
					if (sameKeyGroup(key, 2000)) {
						state = 3;
						refreshScreen();
						if (demoFlag == 0) {
							// mapping[1] picks the body array and mapping[0] the index within it,
							// so the body matches the title even though the filtered list numbers
							// its rows from 0. A source other than 1 or 2 leaves the previous
							// dialog in place.
							if (mapping[1][currentList.selectedIndex] == 1) {
								dialog = new ScrollView(
									maleData[1][mapping[0][currentList.selectedIndex]], this,
									marginX, marginY, bodyTop, bodyHeight, bodyHeight, rightBound);
							} else if (mapping[1][currentList.selectedIndex] == 2) {
								dialog = new ScrollView(
									femaleData[1][mapping[0][currentList.selectedIndex]], this,
									marginX, marginY, bodyTop, bodyHeight, bodyHeight, rightBound);
							}
						} else if (demoFlag == 1) {
							dialog = new ScrollView("Это демо-версия. Для заказа полной версии необходимо зарегистрировать приложение. "
								+ "Стоимость полной версии: " + midlet.getAppProperty("SMS-Price") + ".",
									this, marginX, bodyTop, bodyHeight, trackHeight, rightBound);
						}
					} else {
						if (sameKeyGroup(key, 1000)) {
							// Rebuilds the same letter list the main menu builds, so back from the
							// filtered list returns to choosing a letter.
							String cyr = "АБВГДЕЖИКЛМНОПРСТУФХЦЧШЭ";
							byte[][] n = new byte[cyr.length()][1];
							for (int j = 0; j < cyr.length(); j++) {
								n[j][0] = (byte) toGlyph(cyr
											.charAt(j));
							}
							state = 2;
							subState = 0;
							refreshScreen();
							currentList = new PagedList(this, n, 10, 50, 200, 200);
						} else {
							if (sameKeyGroup(key, 10000)) {
								state = 3;
								refreshScreen();
								if (demoFlag == 0) {
									if (mapping[1][currentList.selectedIndex] == 1) {
										dialog = new ScrollView(
											maleData[1][mapping[0][currentList.selectedIndex]], this,
											marginX, marginY, bodyTop, bodyHeight, bodyHeight, rightBound);
									} else if (mapping[1][currentList.selectedIndex] == 2) {
										dialog = new ScrollView(
											femaleData[1][mapping[0][currentList.selectedIndex]], this,
											marginX, marginY, bodyTop, bodyHeight, bodyHeight, rightBound);
									}
								} else if (demoFlag == 1) {
									dialog = new ScrollView("Это демо-версия. Для заказа полной версии необходимо зарегистрировать приложение. "
										+ "Стоимость полной версии: " + midlet.getAppProperty("SMS-Price") + ".",
											this, marginX, bodyTop, bodyHeight, trackHeight, rightBound);
								}
							} else {
								return;
							}
						}
					}
				}
			}
			repaint();
			return;
		} else if (state == 3) {
			// Scroll keys set repeatKey before starting the worker, so run enters its repeat loop
			// rather than the registration branch. Page keys also set it but start no thread, and
			// the next keyReleased clears it.
			if (sameKeyGroup(key, 100)) {
				repeatKey = 1;
				dialog.scroll(1);
				worker = new Thread(this);
				worker.start();
			} else if (sameKeyGroup(key, 200)) {
				repeatKey = 2;
				dialog.scroll(2);
				worker = new Thread(this);
				worker.start();
			} else if (sameKeyGroup(key, 300)) {
				repeatKey = 1;
				dialog.scrollPage(1);
			} else if (sameKeyGroup(key, 400)) {
				repeatKey = 2;
				dialog.scrollPage(2);
			} else if (sameKeyGroup(key, 2000)) {
				// Only a demo text opened from an entry list offers registration. repeatKey is 0
				// here because keyReleased cleared it after any earlier scroll key, so run takes
				// the check branch.
				if (demoFlag == 1 && subState == 1) {
					worker = new Thread(this);
					worker.start();
				}
				return;
			} else if ((sameKeyGroup(key, 1000))
					|| (sameKeyGroup(key, 10000))) {
				// Back redraws the saved currentList for rows 0 to 2 without rebuilding it, so its
				// selection is kept; for credits it goes to state 0 so that startGame shows the
				// main menu.
				if (selectedMenu < 2) {
					state = 2;
					refreshScreen();
					currentList.draw();
				} else {
					if (selectedMenu == 2) {
						state = 4;
						refreshScreen();
						currentList.draw();
					} else {
						if (selectedMenu == 3) {
							state = 0;
							startGame();
						}
					}
				}
			} else {
				return;
			}
			repaint();
			return;
		} else if (state == 2) {
			if (sameKeyGroup(key, 100)) {
				currentList.adjustWindow(1);
				repaint();
				return;
			}
			if (sameKeyGroup(key, 200)) {
				currentList.adjustWindow(2);
				repaint();
				return;
			}
			if (sameKeyGroup(key, 400)) {
				currentList.moveSelection(1);
				repaint();
				return;
			}
			if (sameKeyGroup(key, 300)) {
				currentList.moveSelection(2);
				repaint();
				return;
			}
			if (!sameKeyGroup(key, 2000)) {
				if (sameKeyGroup(key, 1000)) {
					// Two decrements take state from 2 to 0, so startGame's increment lands on the
					// main menu at 1.
					state--;
					state--;
					startGame();
					return;
				}
				if (!sameKeyGroup(key, 10000)) {
					return;
				}
			}
			// For the two entry lists the selected row indexes the body array directly, because
			// titles and bodies are paired by index.
			if (selectedMenu < 2) {
				state = 3;
				subState = 1;
				refreshScreen();
				if (demoFlag == 0) {
					if (selectedMenu == 0) {
						dialog = new ScrollView(maleData[1][currentList.selectedIndex], this,
							marginX, marginY, bodyTop, bodyHeight, bodyHeight, rightBound);
					} else if (selectedMenu == 1) {
						dialog = new ScrollView(femaleData[1][currentList.selectedIndex], this,
							marginX, marginY, bodyTop, bodyHeight, bodyHeight, rightBound);
					}
				} else if (demoFlag == 1) {
					dialog = new ScrollView("Это демо-версия. Для заказа полной версии необходимо зарегистрировать приложение. "
						+ "Стоимость полной версии: " + midlet.getAppProperty("SMS-Price") + ".",
							this, marginX, bodyTop, bodyHeight, trackHeight, rightBound);
				}
			} else {
				if (selectedMenu == 2) {
					state = 4;
					refreshScreen();
					subState = 0;
					refreshScreen();
					// Filters by the letter byte of the chosen row. A title matches only when its
					// first byte holds the same toGlyph value, so titles must be stored in that
					// encoding.
					currentList = new PagedList(this,
							filterByLetter(currentList.itemData[currentList.selectedIndex][0]), 10,
							50, 200, 200);
					repaint();
				}
			}
			repaint();
			return;
		} else if (state == 1) {
			if (sameKeyGroup(key, 100)) {
				currentList.adjustWindow(1);
				repaint();
				return;
			}
			if (sameKeyGroup(key, 200)) {
				currentList.adjustWindow(2);
				repaint();
				return;
			}
			if (sameKeyGroup(key, 1000)) {
				return;
			}
			if ((sameKeyGroup(key, 2000))
					|| (sameKeyGroup(key, 10000))) {
				// Releases the columns used only by the main menu before a list is built;
				// startGame recreates them on return.
				columnA = null;
				scrollerA = null;
				columnC = null;
				scrollerC = null;
				System.gc();
				if (currentList.selectedIndex < 2) {
					state = 2;
					selectedMenu = currentList.selectedIndex;
					refreshScreen();
					if (currentList.selectedIndex == 0) {
						currentList = new PagedList(this, maleData[0],
								10, 50, 200, 200);
					} else if (currentList.selectedIndex == 1) {
						currentList = new PagedList(this, femaleData[0],
								10, 50, 200, 200);
					}
					repaint();
				} else if (currentList.selectedIndex == 2) {
					// Each letter becomes a one-byte item holding its toGlyph value. For example,
					// the first letter, code 1040, gives 160 + 0 = 160, which is stored as the
					// byte -96.
					String cyr = "АБВГДЕЖИКЛМНОПРСТУФХЦЧШЭ";
					byte[][] n = new byte[cyr.length()][1];
					for (int j = 0; j < cyr.length(); j++) {
						n[j][0] = (byte) toGlyph(cyr
									.charAt(j));
					}
					state = 2;
					subState = 0;
					selectedMenu = currentList.selectedIndex;
					refreshScreen();
					currentList = new PagedList(this, n, 10, 50, 200, 200);
					repaint();
				} else if (currentList.selectedIndex == 3) {
					state = 3;
					subState = 0;
					selectedMenu = currentList.selectedIndex;
					refreshScreen();
					dialog = new ScrollView(credits,
							this, marginX, bodyTop, bodyHeight, trackHeight, rightBound);
					repaint();
				} else if (currentList.selectedIndex == 4) {
					M.instance.quit();
				}
			}
			return;
		} else if (state == 0) {
			// Any key on the splash opens the main menu.
			startGame();
		}
	}

	/**
	 * Expects state to hold one less than the target, which every caller arranges. columnC must
	 * exist before refreshScreen, because the state 1 layout takes marginY from its height.
	 */
	private void startGame() {
		state++;
		System.out.println("Step=" + state);
		columnA = new Settings();
		columnA.setMode(0);
		scrollerA = new LabelFormatter(columnA);
		columnC = new Settings();
		columnC.setMode(2);
		scrollerC = new LabelFormatter(columnC);
		refreshScreen();
		currentList = new PagedList(this, menuData[0], 10, 50,
				200, 200);
		repaint();
	}

	/**
	 * A missing splash image is ignored, leaving the buffer blank.
	 */
	private void loadSplash() {
		try {
			background = Image.createImage("/splashpage.png");
			graphics.drawImage(background, 0, 0, 0);
		} catch (IOException ioEx) {
		}
	}

	private void loadData() {
		loadMenus();
		loadDataFiles();
	}

	/**
	 * Each /Menu0 to /Menu2 resource holds a signed-byte item count, then for each item a
	 * signed-byte length, that many bytes and two unsigned shorts that are read and discarded. A
	 * count or length above 127 reads as negative, and the resulting exception stops that menu,
	 * leaving it null or partly filled.
	 */
	private void loadMenus() {
		DataInputStream tMenuData = null;
		menuData = new byte[3][][];
		for (int i = 0; i < 3; i++) {
			try {
				tMenuData = new DataInputStream(this.getClass().getResourceAsStream("/Menu" + i));
				menuData[i] = new byte[tMenuData.readByte()][];
				for (int j = 0; j < menuData[i].length; j++) {
					menuData[i][j] = new byte[tMenuData.readByte()];
					for (int n = 0; n < menuData[i][j].length; n++) {
						menuData[i][j][n] = tMenuData.readByte();
					}
					tMenuData.readUnsignedShort();
					tMenuData.readUnsignedShort();
				}
				tMenuData.close();
			} catch (Exception ex) {
				try {
					tMenuData.close();
				} catch (Exception ignExc) {
				}
			}
		}
	}

	/**
	 * Tiles the main-menu strip over the body again, so the menu rows are redrawn on a clean
	 * background.
	 */
	public final void clearArea() {
		graphics.setClip(0, bodyTop, screenWidth, bodyHeight);
		for (int i = 0; i < ((screenWidth / background.getWidth()) + 1); i++) {
			graphics.drawImage(background, i * background.getWidth(), 0, 0);
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Draws at the right edge of the body area a grey track, one arrow frame just above and one
	 * just below it, and a thumb sized from scrollTarget and placed by scrollOffset.
	 */
	public final void drawScrollbar() {
		if (bodyHeight < scrollRange) {
		}
		scrollLength = scrollTarget;
		// The bodyHeight limit is applied before the minimum, so the arrow width wins when
		// bodyHeight is smaller. For example, scrollTarget 300 with bodyHeight 150 gives 150, and
		// scrollTarget 3 with an 8-pixel arrow gives 8.
		if (scrollLength > bodyHeight) {
			scrollLength = bodyHeight;
		}

		if (scrollLength < arrowsImages.frameWidth(1)) {
			scrollLength = arrowsImages.frameWidth(1);
		}
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}

		graphics.setColor(204, 204, 204);
		graphics.fillRect(screenWidth - (arrowsImages.frameWidth(1) + 2), bodyTop, screenWidth, bodyHeight);

		graphics.setColor(255, 255, 255);
		int scrollTop = bodyTop;
		// Moves the base up so the thumb ends exactly at the bottom of the body. With bodyTop 30,
		// bodyHeight 150, scrollOffset 140 and length 20, the end at 190 exceeds 180, so scrollTop
		// becomes 20 and the thumb fills 160 to 180.
		if (scrollTop + scrollOffset + scrollLength > bodyHeight + bodyTop)
			scrollTop = (bodyHeight + bodyTop) - (scrollOffset + scrollLength);
		graphics.setColor(255, 255, 255);
		// Clears a column reaching one arrow height above and below the body, so the arrows and
		// thumb are drawn on a blank area.
		graphics.fillRect(screenWidth - (arrowsImages.frameWidth(2) + 2), bodyTop - arrowsImages.frameHeight(2), screenWidth, bodyHeight + (arrowsImages.frameHeight(2) * 2));
		graphics.setColor(255, 255, 255);
		arrowsImages.drawFrame(graphics, 2, screenWidth -
			(arrowsImages.frameWidth(2) + 1), bodyTop - arrowsImages.frameHeight(2));
		arrowsImages.drawFrame(graphics, 1, screenWidth -
			(arrowsImages.frameWidth(2) + 1), bodyHeight + bodyTop);
		// Scrollbar
		graphics.setColor(0xB5, 0x01, 0x15);
		graphics.fillRect(screenWidth - (arrowsImages.frameWidth(2) + 1),
			scrollTop + scrollOffset,
			arrowsImages.frameWidth(2), scrollLength);
		graphics.setColor(255, 255, 255);
		System.out.println("Скроллбар выведен. l=" + scrollLength);
	}

	/**
	 * Reads six resources in order. /3 and /z_3 each hold an unsigned-short count and that many
	 * bytes, widened by mask. /1 and /2 hold an unsigned-short title count and
	 * byte-length-prefixed titles. /z_1 and /z_2 start with an unsigned short, then give each body
	 * as an unsigned-short length and its bytes.
	 */
	private void loadDataFiles() {
		DataInputStream tFiltersData = null;
		DataInputStream tMaleData = null;
		DataInputStream tFemaleData = null;
		maleData = new byte[2][][];
		femaleData = new byte[2][][];
		// Both rows start empty, so filterByLetter finds nothing when the index resources fail to
		// load.
		dataIndex = new int[2][0];
		try {
			tFiltersData = new DataInputStream(this.getClass().getResourceAsStream("/3"));
			dataIndex[0] = new int[tFiltersData.readUnsignedShort()];
			for (int i = 0; i < dataIndex[0].length; i++) {
				dataIndex[0][i] = mask(tFiltersData.readByte());
			}
			tFiltersData.close();
		} catch (Exception ex) {
			try {
				tFiltersData.close();
			} catch (Exception ignExc) {
			}
		}
		try {
			tFiltersData = new DataInputStream(this.getClass().getResourceAsStream("/z_3"));
			dataIndex[1] = new int[tFiltersData.readUnsignedShort()];
			for (int i = 0; i < dataIndex[1].length; i++) {
				dataIndex[1][i] = mask(tFiltersData.readByte());
			}
			tFiltersData.close();
		} catch (Exception ex) {
			try {
				tFiltersData.close();
			} catch (Exception ignExc) {
			}
		}
		try {
			tMaleData = new DataInputStream(this.getClass().getResourceAsStream("/1"));
			maleData[0] = new byte[tMaleData.readUnsignedShort()][];
			// The title count also sizes index 1, which ties the number of bodies read from /z_1
			// to the number of titles.
			maleData[1] = new byte[maleData[0].length][];
			for (int i = 0; i < maleData[0].length; i++) {
				maleData[0][i] = new byte[tMaleData.readByte()];
				for (int j = 0; j < maleData[0][i].length; j++) {
					maleData[0][i][j] = tMaleData.readByte();
				}
			}
			tMaleData.close();
		} catch (Exception ex) {
			try {
				tMaleData.close();
			} catch (Exception ignExc) {
			}
		}
		try {
			tMaleData = new DataInputStream(this.getClass().getResourceAsStream("/z_1"));
			// The stored count is discarded; maleData[1].length decides how many bodies are read.
			tMaleData.readUnsignedShort();
			for (int i = 0; i < maleData[1].length; i++) {
				maleData[1][i] = new byte[tMaleData.readUnsignedShort()];
				for (int j = 0; j < maleData[1][i].length; j++) {
					maleData[1][i][j] = tMaleData.readByte();
				}
			}
			tMaleData.close();
		} catch (Exception ex) {
			try {
				tMaleData.close();
			} catch (Exception ignExc) {
			}
		}
		try {
			tFemaleData = new DataInputStream(this.getClass().getResourceAsStream("/2"));
			femaleData[0] = new byte[tFemaleData.readUnsignedShort()][];
			femaleData[1] = new byte[femaleData[0].length][];
			for (int i = 0; i < femaleData[0].length; i++) {
				femaleData[0][i] = new byte[tFemaleData.readByte()];
				for (int j = 0; j < femaleData[0][i].length; j++) {
					femaleData[0][i][j] = tFemaleData.readByte();
				}
			}
			tFemaleData.close();
		} catch (Exception ex) {
			try {
				tFemaleData.close();
			} catch (Exception ignExc) {
			}
		}
		try {
			tFemaleData = new DataInputStream(this.getClass().getResourceAsStream("/z_2"));
			tFemaleData.readUnsignedShort();
			for (int i = 0; i < femaleData[1].length; i++) {
				femaleData[1][i] = new byte[tFemaleData.readUnsignedShort()];
				for (int j = 0; j < femaleData[1][i].length; j++) {
					femaleData[1][i][j] = tFemaleData.readByte();
				}
			}
			tFemaleData.close();
		} catch (Exception ex) {
			try {
				tFemaleData.close();
			} catch (Exception ignExc) {
			}
		}
	}

	/**
	 * Only states 1, 2 and 3 redraw a background and recompute the layout; every state then
	 * overlays its button frames.
	 */
	public final void refreshScreen() {
		if (state == 1) {
			try {
				background = Image.createImage("/mainmenubg.png");
				// Tiles the strip across the width: with a 176-pixel screen and a 50-pixel image,
				// 176 / 50 + 1 = 4 copies cover 200 pixels.
				for (int i = 0; i < ((screenWidth / background.getWidth()) + 1); i++) {
					graphics.drawImage(background, i * background.getWidth(), 0, 0);
				}
				marginX = 0;
				marginY = columnC.height;
				bodyTop = marginY;
				// The body runs from under the columnC header to above the button bar. For
				// example, a 208-pixel screen, a 30-pixel header and 20-pixel buttons give bodyTop
				// 30 and bodyHeight 158.
				bodyHeight = screenHeight - buttonsImages.frameHeight(1) - bodyTop;
				rightBound = screenWidth;
				trackHeight = scrollRange = bodyHeight;
			} catch (IOException ex) {
			}
		} else if (state == 2 | state == 3) {
			try {
				if (selectedMenu == 0) {
					background = Image.createImage("/womanbg.png");
				} else if (selectedMenu == 1) {
					background = Image.createImage("/manbg.png");
				} else if (selectedMenu == 2 || selectedMenu == 3) {
					background = Image.createImage("/womanbg.png");
				}
				// The picture sits on the bottom edge, and the body ends where the picture begins.
				graphics.drawImage(background, 0, screenHeight - background.getHeight(), 0);
				marginX = columnB.height;
				marginY = columnB.height;
				bodyTop = marginX;
				bodyHeight = screenHeight - (background.getHeight()) - bodyTop;
				rightBound = screenWidth - marginX;
				scrollRange = bodyHeight;
			} catch (IOException ex) {
			}
		}

		// Chooses the left and right frame indices for each state; -1 leaves that corner undrawn.
		if (state == 1) {
			drawButtonBar(-1, 3);
		} else if (state == 2) {
			drawButtonBar(2, 3);
		} else if (state == 3) {
			drawButtonBar(2, -1);
			// The extra right frame is drawn only under the same condition that makes the state 3
			// handler start registration on 2000.
			if (demoFlag != 1 || subState != 1) {
				return;
			}
			drawButtonBar(2, 0);
		} else if (state == 4) {
			drawButtonBar(2, 3);
		} else if (state == 5) {
			drawButtonBar(2, -1);
		} else if (state == 6) {
			drawButtonBar(2, 1);
		} else if (state == 7) {
			drawButtonBar(2, 1);
		} else if (state == 8) {
			drawButtonBar(2, -1);
		} else if (state == 9) {
			drawButtonBar(2, -1);
		} else if (state == 10) {
			drawButtonBar(2, 3);
		} else if (state == 11) {
			drawButtonBar(2, -1);
		} else if (state == 12) {
			drawButtonBar(2, 4);
		} else if (state == 13 | state == 14) {
			drawButtonBar(-1, 4);
		}
	}

	/**
	 * Both frames sit on the bottom edge, offset by frameHeight(1); the right one is placed one
	 * frameWidth(0) in from the right edge.
	 */
	private void drawButtonBar(int left, int right) {
		if (left > -1) {
			buttonsImages.drawFrame(graphics, left, 0,
					screenHeight - buttonsImages.frameHeight(1));
		}
		if (right > -1) {
			buttonsImages.drawFrame(graphics, right,
					screenWidth - 0 -
					(buttonsImages.frameWidth(0)),
					screenHeight - buttonsImages.frameHeight(1));
		}
	}

	/**
	 * Runs on a worker thread in one of two modes chosen by repeatKey at start. With 0 it performs
	 * the registration check and replaces the dialog with the result in state 3; otherwise it
	 * scrolls the dialog every 500 ms until keyReleased zeroes repeatKey or a newer worker takes
	 * over.
	 */
	public final void run() {
		if (repeatKey == 0) {
			smsError = Verifier.check(midlet.getAppProperty("SMS-Number"), midlet.getAppProperty("SMS-Code"));
			System.gc();
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
			}
			System.out.println("Error id: " + String.valueOf(smsError));
			// Both outcomes reset subState to 0, so the result message itself never offers
			// registration again.
			if (smsError == 3) {
				state = 3;
				subState = 0;
				refreshScreen();
				dialog = new ScrollView("Регистрация проведена успешно.",
					this, marginX, bodyTop, bodyHeight, trackHeight, rightBound);
			} else {
				state = 3;
				subState = 0;
				refreshScreen();
				dialog = new ScrollView("Для заказа полной версии игры отправьте смс "
						+ "с кодом ''" + midlet.getAppProperty("SMS-Code") + "'' на номер "
						+ midlet.getAppProperty("SMS-Number") + ".",
					this, marginX, bodyTop, bodyHeight, trackHeight, rightBound);
			}
			repaint();
			return;
		}
		if (repeatKey != 0) {
			while (repeatKey != 0 && worker == Thread.currentThread()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
				}
				dialog.scroll(repeatKey);
				repaint();
			}
		}
	}

	// Maps a character to its glyph index in the bitmap font (-1 if unknown)
	static int toGlyph(final int ch) {
		// Codes 32 to 127 shift down by 32 (65 gives 33), codes 1040 to 1103 map to 160 onward
		// (1041 gives 161), code 10 gives 225, and any other code is looked up in cp1251Map.
		int glyph = -1;
		if (ch == 10) {
			glyph = 225;
		} else if (ch >= 32
				&& ch <= 127) {
			glyph = ch - 32;
		} else if (ch >= 1040
				&& ch <= 1103) {
			glyph = 160 + (ch - 1040);
		} else {
			for (int i = 0; i < cp1251Map.length; i++) {
				if (cp1251Map[i][0] == ch) {
					glyph = cp1251Map[i][1] - 32;
					break;
				}
			}
		}
		return glyph;
	}

	/**
	 * Ignores its argument; it clears phase and sets state to 0 so that startGame lands on the
	 * main menu.
	 */
	private void resetAndStart(int kc) {
		phase = 0;
		state = 0;
		startGame();
	}

	/**
	 * Makes two passes over dataIndex. The first counts titles whose first byte equals letter so
	 * that the result and mapping can be allocated exactly; the second fills them in dataIndex
	 * order, turning 1-based positions into zero-based ones. Entries whose source is neither 1 nor
	 * 2 are skipped in both passes.
	 */
	private byte[][] filterByLetter(byte letter) {
		int count = 0;
		for (int j = 0; j < dataIndex[1].length; j++) {
			if (dataIndex[1][j] == 1) {
				if (maleData[0][dataIndex[0][j] - 1][0] == letter) {
					count++;
				}
			} else if (dataIndex[1][j] == 2) {
				if (femaleData[0][dataIndex[0][j] - 1][0] == letter) {
					count++;
				}
			}
		}
		byte[][] n = new byte[count][];
		mapping = new int[2][count];
		// Starts at -1 and is incremented before each store, so it always names the last filled
		// row.
		int pos = -1;
		for (int i = 0; i < dataIndex[0].length; i++) {
			if (dataIndex[1][i] == 1) {
				if (maleData[0][(dataIndex[0][i] - 1)][0] == letter) {
					pos++;
					n[pos] = maleData[0][dataIndex[0][i] - 1];
					mapping[0][pos] = dataIndex[0][i] - 1;
					mapping[1][pos] = dataIndex[1][i];
				} else {
					continue;
				}
			} else if (dataIndex[1][i] == 2) {
				if (femaleData[0][(dataIndex[0][i] - 1)][0] == letter) {
					pos++;
					n[pos] = femaleData[0][dataIndex[0][i] - 1];
					mapping[0][pos] = dataIndex[0][i] - 1;
					mapping[1][pos] = dataIndex[1][i];
				} else {
					continue;
				}
			}
		}
		return n;
	}

	private static int mask(byte b) {
		// The byte is sign-extended before masking, so the two masks together keep its low eight
		// bits, giving 0 to 255; for example, byte -1 becomes 0xF0 | 0x0F = 255.
		return (b & 0xf0) | (b & 0x0f);
	}

	/**
	 * In full mode it resets the digit selection for state 11; in demo mode it replaces digit
	 * entry with the notice in state 12.
	 */
	private void showDemoNotice() {
		if (demoFlag == 0) {
			state = 11;
			selectionIndex = -1;
			selectionCursor = -1;
			refreshScreen();
		} else if (demoFlag == 1) {
			state = 12;
			refreshScreen();
			dialog = new ScrollView("Это демо-версия. Для заказа полной версии необходимо зарегистрировать приложение.",
					this, marginX, bodyTop, bodyHeight, trackHeight, rightBound);
			repaint();
		}
	}

	/**
	 * A chapter index of 0 or more lists that chapter's pages in state 4; -1 lists the first
	 * endings.length pages in state 6 and restores the row from lastChoice. The index is stored in
	 * chapter so that state 5 can return here.
	 */
	private void selectChapter(int n) {
		phase = 1;
		refreshScreen();
		chapter = n;
		if (n > -1) {
			state = 4;
			lastChoice = n;
			selectedPages = new byte[chapterPages[n].length][];
			for (int i = 0; i < chapterPages[n].length; i++) {
				selectedPages[i] = pages[chapterPages[n][i]];
			}
			currentList = new PagedList(this, selectedPages, 10, 50, 200, 200);
		} else if (n == -1) {
			state = 6;
			selectedPages = new byte[endings.length][];
			for (int i = 0; i < endings.length; i++) {
				selectedPages[i] = pages[i];
			}
			currentList = new PagedList(this, selectedPages, 10, 50, 200, 200);
			// Sets both the selection and the first visible row to the saved row; for a row above
			// 0 it then makes one adjustWindow call in each direction.
			currentList.selectedIndex = lastChoice;
			currentList.firstIndex = lastChoice;
			if (lastChoice > 0) {
				currentList.adjustWindow(1);
				currentList.adjustWindow(2);
			}
		}
		repaint();
	}

	/**
	 * Stores at most choices.length digits; further presses are ignored without a repaint.
	 */
	private void appendChoice(final int n) {
		subState = 1;
		if (selectionIndex < choices.length - 1) {
			selectionIndex++;
			selectionCursor = selectionIndex;
			choices[selectionIndex] = n;
			System.out.println(state + " " + selectionIndex + " " + choices[0] + " " + choices[1] + " " + choices[2]);
			refreshScreen();
			repaint();
		}
	}

}
