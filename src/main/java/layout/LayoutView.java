/*
 * Runs a modal system menu over the map. run loops, each frame reading GameScreen.keyToFlags to
 * move the selection, toggle sound, step the volume or open a sub-page. It then redraws a panel
 * centred on the canvas, refreshes the screen and pauses 100 ms, until flag 2048 or the leave row
 * ends the loop. showList is a nested loop of the same shape that pages text lines inside that
 * panel. Panel placement comes from the canvas size read once at construction.
 */
package layout;

import battle.BattleCanvas;
import game.GameScreen;
import game.GameStrings;
import game.GameView;
import game.MapData;
import game.OptionsScreen;
import game.TitleScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import current.RPGMIDlet;

import java.util.Random;

public class LayoutView {

	long seed = 33L;
	Random random = new Random(BattleCanvas.currentMillis());

	int cellSize = 64;
	/**
	 * RPGMIDlet.instance.canvas must already exist when a LayoutView is built.
	 */
	private int screenWidth = RPGMIDlet.instance.canvas.getWidth(), screenHeight = RPGMIDlet.instance.canvas.getHeight();
	int panelWidth = 176;
	private int panelHeight = 220;
	/**
	 * Fields initialise in textual order, so the screen size above is set first; e.g. a 240×320
	 * canvas gives panelX=32 and panelY=50.
	 */
	int panelX = (screenWidth - panelWidth) / 2, panelY = (screenHeight - panelHeight) / 2;
	int originX = panelX, originY = panelY, cells[][] = {};
	int PLAY_START = -6, PLAY_END = 63;
	int slots[] = {};
	int offsets[] = new int[] { -1, 0, 1 }, history[] = {},
			rows[][] = {}, columns[][] = {}, queue[] = {};
	int itemWidth = 82, itemHeight = 18;
	int menuIcons[] = {}, menuPositions[] = {};
	int valueOffsetX = 75, targetAreaHeight = 18, volumeBarOffsetY = 5, iconPositions[][] = {};
	/**
	 * These positions are fixed at construction as offsets from the panel origin; run uses labelX
	 * and firstRowY for its rows.
	 */
	int secondColumnX = 4 + panelX, secondColumnY = 22 + panelY, labelX = 42 + panelX,
			firstRowY = 27 + panelY, centerX = 60 + panelX, centerY = 116 + panelY, leftX = 4 + panelX,
			topY = 107 + panelY, currentSelectionIndex = 0, volumeStep = 4, frameCount = -7, maxColumnWidth = 23,
			maxIconPositions = -58, bootStage = 2, panelRect[] = { 15 + panelX, 4 + panelY, 31 },
			figures[][] = {{}, {}};
	int minIconCount = 18, skillX = 6 + panelX, baseY = 199 + panelY, basePrice = 2, idleTimer = 5;
	int yellowColor = 16773497, creamColor = 16775134, whiteColor = 16777215;
	String[] names, descriptions;
	int[] values;
	String[] labels, hints;
	int grid1IDs[] = {}, grid2IDs[] = {}, timerArray[] = {};

	GameScreen screen;
	Graphics graphics;

	public LayoutView(GameScreen screen, Graphics graphics) {
		this.screen = screen;
		this.graphics = graphics;
	}

	/** The system menu on the map: music, volume, key help, credits, version, save, leave; the right soft key closes it */
	public void run() {
		labels = GameStrings.getMainMenuItems();
		Image panel = TitleScreen.loadImage("/images/title/saveupdata.png");
		Image cursor = TitleScreen.loadImage("/images/title/systemcursor.png");
		Image back = TitleScreen.loadImage("/images/service/back.png");
		boolean open = true;
		while (open) {
			switch (GameScreen.keyToFlags()) {
				case GameCanvas.UP_PRESSED:
					// Adding labels.length before subtracting keeps the modulo non-negative: with
					// 7 labels, UP from 0 gives (0+7-1)%7 = 6, the last row.
					currentSelectionIndex = (currentSelectionIndex + labels.length - 1) % labels.length;
					break;
				case GameCanvas.DOWN_PRESSED:
					currentSelectionIndex = (currentSelectionIndex + 1) % labels.length;
					break;
				case GameCanvas.LEFT_PRESSED:
					// Left and right act only on row 1, the volume row, moving by volumeStep and
					// clamped to 0..100.
					if (currentSelectionIndex == 1)
						OptionsScreen.setVolume(MapData.bgmPlayer, Math.max(OptionsScreen.volume - volumeStep, 0));
					break;
				case GameCanvas.RIGHT_PRESSED:
					if (currentSelectionIndex == 1)
						OptionsScreen.setVolume(MapData.bgmPlayer, Math.min(OptionsScreen.volume + volumeStep, 100));
					break;
				case GameCanvas.FIRE_PRESSED:
					// The fire key is awaited released both before and after the action, so
					// showList, which also closes on fire, does not see the same press.
					TitleScreen.waitForRelease(screen);
					switch (currentSelectionIndex) {
						case 0:
							OptionsScreen.setSoundOn(!OptionsScreen.soundOn);
							break;
						case 2:
							showList(panel, GameStrings.getKeyHelp(), GameStrings.getKeyHelpColors());
							break;
						case 3:
							showList(panel, GameStrings.getStaffCredits(), null);
							break;
						case 4:
							showList(panel, GameStrings.getAboutInfo(), null);
							break;
						case 5:
							GameView.instance.save();
							break;
						case 6:
							// Leaving goes through GameView.showMenu(false); closing with flag
							// 2048 ends the loop without that call.
							GameView.instance.showMenu(false);
							open = false;
							break;
					}
					TitleScreen.waitForRelease(screen);
					break;
				case 2048:
					open = false;
					break;
			}
			graphics.drawImage(panel, panelX, panelY, 0);
			// Cursor y is firstRowY + index*18; e.g. index 2 sits at panelY+63.
			int y = firstRowY + currentSelectionIndex * itemHeight;
			graphics.drawImage(cursor, panelX, y, 0);
			for (int i = 0; i < labels.length; i++) {
				y = firstRowY + i * itemHeight;
				graphics.setColor(i == currentSelectionIndex ? yellowColor : whiteColor);
				graphics.drawString(labels[i], labelX, y, 0);
			}
			graphics.setColor(creamColor);
			// The ON/OFF text sits beside row 0 and the volume bar beside row 1, both at
			// labelX+75.
			graphics.drawString(OptionsScreen.soundOn ? "ON" : "OFF", labelX + valueOffsetX, firstRowY, 0);
			y = firstRowY + itemHeight + volumeBarOffsetY;
			graphics.setColor(0x483a0e);
			graphics.drawRect(labelX + valueOffsetX, y, 50, 7);
			graphics.setColor(0x560f0f);
			graphics.fillRect(labelX + valueOffsetX, y, 50, 7);
			graphics.setColor(0xe8ca6e);
			// Scales volume 0..100 onto 50 px with integer division; e.g. volume 64 fills 32 px.
			graphics.fillRect(labelX + valueOffsetX, y, OptionsScreen.volume * 50 / 100, 7);
			// The back icon is pinned 2 px inside the panel's bottom-right corner.
			graphics.drawImage(back, panelX + panelWidth - back.getWidth() - 2, panelY + panelHeight - back.getHeight() - 2, 0);
			TitleScreen.drawFrame(graphics);
			screen.refresh();
			// This gives about ten frames a second, and the calling thread stays blocked until the
			// menu closes.
			TitleScreen.pause(100);
		}
	}

	/** A page of lines over the panel, scrolled with up and down, closed with fire or the right soft key */
	private void showList(Image panel, String[] msgs, int[] colors) {
		Sprite arrow = new Sprite(TitleScreen.loadImage("/images/transaction/arrow.png"), 11, 7);
		int offset = 0;
		// (220-35)/18 = 10 lines per page, or fewer when msgs is shorter.
		int perPage = Math.min((panelHeight - 35) / itemHeight, msgs.length);
		boolean processing = true;
		while (processing) {
			switch (GameScreen.keyToFlags()) {
				case GameCanvas.UP_PRESSED:
					if (offset > 0) offset--;
					break;
				case GameCanvas.DOWN_PRESSED:
					// Scrolling stops once the last line is shown, so with 14 lines the offset
					// runs from 0 to 4.
					if (offset + perPage < msgs.length) offset++;
					break;
				case GameCanvas.FIRE_PRESSED:
				case 2048:
					processing = false;
					break;
			}
			graphics.drawImage(panel, panelX, panelY, 0);
			for (int i = offset; i < msgs.length && i < offset + perPage; i++) {
				// When given, colors is indexed per line, so it must be at least as long as msgs.
				graphics.setColor(colors != null ? colors[i] : whiteColor);
				// Each line is centred with the current font's width, starting 35 px below the
				// panel top at 18 px spacing.
				graphics.drawString(msgs[i], panelX + (panelWidth - graphics.getFont().stringWidth(msgs[i])) / 2, panelY + 35 + (i - offset) * itemHeight, 0);
			}
			// Frame 1 (bottom) shows that lines remain below; frame 0 (top) shows that the page is
			// scrolled down.
			if (offset + perPage < msgs.length) {
				arrow.setFrame(1);
				arrow.setPosition(panelX + 163, panelY + 209);
				arrow.paint(graphics);
			}
			if (offset > 0) {
				arrow.setFrame(0);
				arrow.setPosition(panelX + 163, panelY + 35);
				arrow.paint(graphics);
			}
			TitleScreen.drawFrame(graphics);
			screen.refresh();
			TitleScreen.pause(100);
		}
	}
}
