package layout;

import battle.BattleCanvas;
import game.GameScreen;
import javax.microedition.lcdui.Graphics;
import current.RPGMIDlet;

import java.util.Random;

public class LayoutView {

	long seed = 33L;
	Random random = new Random(BattleCanvas.currentMillis());

	int cellSize = 64;
	private int screenWidth = RPGMIDlet.instance.canvas.getWidth(), screenHeight = RPGMIDlet.instance.canvas.getHeight();
	int panelWidth = 176;
	private int panelHeight = 220;
	int panelX = (screenWidth - panelWidth) / 2, panelY = (screenHeight - panelHeight) / 2;
	int originX = 0 + panelX, originY = 0 + panelY, cells[][] = {};
	int PLAY_START = -6, PLAY_END = 63;
	int slots[] = {};
	int offsets[] = new int[] { -1, 0, 1 }, history[] = {},
			rows[][] = {}, columns[][] = {}, queue[] = {};
	int itemWidth = 82, itemHeight = 18;
	int menuIcons[] = {}, menuPositions[] = {};
	int targetAreaWidth = 75, targetAreaHeight = 18, innerPadding = 5, iconPositions[][] = {};
	int secondColumnX = 4 + panelX, secondColumnY = 22 + panelY, indexRowX = 42 + panelX,
			indexRowY = 27 + panelY, centerX = 60 + panelX, centerY = 116 + panelY, leftX = 4 + panelX,
			topY = 107 + panelY, currentSelectionIndex = 0, moveSteps = 4, frameCount = -7, maxColumnWidth = 23,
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

	public void run() {
	}
}
