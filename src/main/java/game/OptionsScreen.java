/*
 * Runs a blocking options menu on the title canvas. Each pass of the loop reads the key flags,
 * then changes the selected row, the volume or the sound state, then redraws the menu through a
 * LayerManager and refreshes the canvas. Choosing help, about or credits starts a nested scrolling
 * list loop, which keeps the screen until fire or the 2048 flag ends it. Volume and sound on/off
 * are static fields shared with other code, and each change made here is passed to
 * TitleScreen.saveSettings. The constructor must run before run(), because it loads the sprites
 * that the loop paints.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class OptionsScreen {	
	
	/**
	 * Used only for the downward wrap; the upward wrap in run() uses the literal 5, so both must
	 * change together.
	 */
	private int itemCount = 6;
	/**
	 * Row index 0..5: 0 sound toggle, 1 volume, 2 key help, 3 about, 4 credits, 5 back to menu.
	 * The redraw maps it to cursorY.
	 */
	private int selected = 0;
	
	private Sprite icon;
	private Sprite panelSprite;
	private Sprite cursorSprite;
	private Sprite arrowSprite;
	private Image backImage;
	
	/**
	 * Arrow positions are relative to TitleScreen.offsetX/offsetY inside the 176x220 screen area.
	 */
	private int upArrowX = 163;
	private int upArrowY = 35;
	private int downArrowX = 163;
	private int downArrowY = 209;
	
	/**
	 * Cleared only when row 5 is confirmed, which ends run().
	 */
	private boolean running = true;
	
	private Graphics graphics;
	private TitleScreen canvas;	
	
	/**
	 * Stays 0 until the first pass of run() sets it, so loadImages places the cursor at the top.
	 */
	private int cursorY;
	
	/**
	 * Kept in 0..100 by run() and setVolume when no VolumeControl is present; otherwise the value
	 * is read back from the control.
	 */
	public static int volume = 80;
	public static boolean soundOn = true;
	private LayerManager layers = new LayerManager();
	/**
	 * Stays null when MapData.bgmPlayer was null at construction. In that case volume changes are
	 * only clamped here.
	 */
	private VolumeControl volumeControl;
	
	/**
	 * Step sizes for held keys. Each poll with left held grows leftStep, so from 80 four polls
	 * give 79, 77, 74, 70. The step resets on an empty poll or on the opposite key.
	 */
	private int leftStep = 0;
	private int rightStep = 0;
	
	private String soundLabel ;
	private String volumeLabel;
	private String creditsLabel;
	private String aboutLabel;
	private String keyHelpLabel;
	private String exitLabel;

	/**
	 * Reads the labels, takes the music player's VolumeControl if one exists, calls
	 * TitleScreen.waitForRelease, then loads the sprites.
	 */
	OptionsScreen(Sprite icon, TitleScreen pCanvas, Graphics g) {
		this.soundLabel = GameStrings.musicLabel();
		this.volumeLabel = GameStrings.volumeLabel();
		this.creditsLabel = GameStrings.creditsLabel();
		this.aboutLabel = GameStrings.supportInfoLabel();
		this.keyHelpLabel = GameStrings.helpLabel();
		this.exitLabel = GameStrings.backToMenuLabel();
		
		this.canvas = pCanvas;
		this.graphics = g;
		this.icon = icon;
		
		if (MapData.bgmPlayer != null) {
			volumeControl = (VolumeControl)((Controllable)MapData.bgmPlayer).getControl("VolumeControl");
		}	
		
		TitleScreen.waitForRelease(canvas);		
		loadImages();
	}
	
	

	/**
	 * An IOException is only printed; images after the failing one are not loaded.
	 */
	private void loadImages(){	
		try {
			Image temp;
			
			temp = Image.createImage("/images/title/saveupdata.png");
			panelSprite = new Sprite(temp);
			
			temp = Image.createImage("/images/title/systemcursor.png");
			cursorSprite = new Sprite(temp);	
			
			temp = Image.createImage("/images/transaction/arrow.png");
			// two frames of 11x7: up and down arrow
			arrowSprite = new Sprite(temp, 11, 7);
						
			layers.setViewWindow(0, 0, 176, 220);
			// LayerManager paints index 0 on top, so the icon is drawn over the cursor, and the
			// cursor over the panel.
			layers.append(icon);
			layers.append(cursorSprite);
			layers.append(panelSprite);
			
			cursorSprite.setPosition(0, cursorY);
			icon.setPosition(20, cursorY + 2);
			
			backImage = Image.createImage("/images/service/back.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Blocks the calling thread until the back row is confirmed. It pauses 100 ms per pass.
	 */
	public final void run() {
		int key; 
		
		while (running) {			
			// The switch matches exact flag values, so a combination of keys matches no case and
			// only the redraw happens.
			switch (key = GameScreen.keyToFlags()) {
				case GameCanvas.UP_PRESSED:
					selected --;
					if (selected < 0) {
						selected = 5;
					}
					break;
				case GameCanvas.DOWN_PRESSED:
					
					// Wraps forward, for example 5 gives (5 + 1) % 6 = 0.
					selected = (selected + 1) % itemCount;
					break;
				case 0: // no key: the next press steps by one again
					leftStep = 0;
					rightStep = 0;
					break;
				case GameCanvas.LEFT_PRESSED: // left: lower the volume
					// Left and right act only on the volume row.
					if (selected == 1) {
						rightStep = 0;
						leftStep++;
						volume -= leftStep;
						if (volumeControl != null) {						
							volumeControl.setLevel(volume);
							// Reads the level back so that volume holds what the control accepted;
							// the clamp below then covers the case with no control.
							volume = volumeControl.getLevel();
						}
						if (volume < 0) {
							volume = 0;
						}
						// After the clamp, volume is in 0..100, so the byte cast keeps the value.
						TitleScreen.saveSettings(soundOn, (byte) volume);
					}	
					break;
				case GameCanvas.RIGHT_PRESSED: // right: raise the volume
					if (selected == 1) {
						leftStep = 0;
						rightStep++;
						volume += rightStep;
						if (volumeControl != null) {						
							volumeControl.setLevel(volume);
							volume = volumeControl.getLevel();
						}
						if (volume > 100) {
							volume = 100;
						}
						TitleScreen.saveSettings(soundOn, (byte) volume);
					}						
					break;
				case GameCanvas.FIRE_PRESSED:
					switch (selected) {
						case 0:
							soundOn = !soundOn;
							// setSoundOn also saves the setting and starts or stops the music.
							setSoundOn(soundOn);								
							break;
						// Inline version of showCenteredList that sets a color per line from
						// getKeyHelpColors and draws TitleScreen.frameImage instead of drawFrame.
						case 2	: //帮助
							String[] msgs = GameStrings.getKeyHelp();
							final int[] colors = GameStrings.getKeyHelpColors();
							int offset = 0;
							int msgH = TitleScreen.lineHeight;
							int total = msgs.length;
							// Lines per page. For example, a lineHeight of 16 gives 185 / 16 = 11,
							// capped at the message count.
							int msgPerPage = Math.min(185 / msgH, total);
							boolean processing = true;			

							// wait until all keys are released
							while (GameScreen.keyToFlags() != 0) {
								;
							}
							
							panelSprite.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);
							
							while (processing) {
								key = GameScreen.keyToFlags();
								//画背景
								panelSprite.paint(graphics);
								switch (key) {
									case GameCanvas.UP_PRESSED :
										offset--;//上翻								
										if (offset < 0) {
											offset = 0;
										}
										break;
									case GameCanvas.DOWN_PRESSED :
										offset++;//下翻
										// Keeps offset at or below total - msgPerPage. For
										// example, 20 lines with 11 per page stop at offset 9.
										if (offset + msgPerPage > total) {
											offset--;
										}
										break;
									case GameCanvas.FIRE_PRESSED	:
										processing = false;
										break;
									// The 2048 flag ends the list just as fire does.
									case 2048 :
										processing = false;
										break;
								}
								
								int drawCount = 0;
								for (int i = offset; i < total; i++, drawCount++) {
									graphics.setColor(colors[i]);
									// Centres each line from its character count. For example, 10
									// chars at charWidth 12 give x = (176 - 120) / 2 = 28.
									graphics.drawString(msgs[i], (176 - msgs[i].length() * TitleScreen.charWidth) / 2 + TitleScreen.offsetX, msgH * drawCount + TitleScreen.offsetY + 35, 0);
								}
								// Frame 1 (down arrow) shows while lines remain below. Frame 0 (up
								// arrow) shows while offset > 0.
								if (offset + msgPerPage < total) {
									arrowSprite.setPosition(TitleScreen.offsetX + downArrowX, TitleScreen.offsetY + downArrowY);
									arrowSprite.setFrame(1);
									arrowSprite.paint(graphics);
								}
								if (offset > 0) {
									arrowSprite.setPosition(TitleScreen.offsetX + upArrowX, TitleScreen.offsetY + upArrowY);
									arrowSprite.setFrame(0);
									arrowSprite.paint(graphics);
								}
								if (TitleScreen.frameImage != null) {
									graphics.drawImage(TitleScreen.frameImage, 0, 0, 0);
								}
								
								canvas.refresh();
								
								TitleScreen.pause(50);					
							}
							break;
						case 3: //游戏信息
							showCenteredList(GameStrings.getAboutInfo());
							break;
						case 4:	//游戏作者
							showBackedList(GameStrings.getStaffCredits(), 70);
							break;
						case 5: //返回主菜单
							running = false;							
							break;
					}
					
					//等待按键释放
					while (GameScreen.keyToFlags() != 0) {
						;
					}
					break;
			}

			// The list views move the panel to the screen offset. It goes back to 0,0 because
			// layers.paint adds the offset itself.
			panelSprite.setPosition(0, 0);
			// Rows are 18 px apart starting at 79, matching the y positions of the labels drawn
			// below.
			switch (selected) {
				case 0 :
					cursorY = 79;
					break;
				case 1 :
					cursorY = 97;					
					break;
				case 2 :
					cursorY = 115;					
					break;
				case 3 :
					cursorY = 133;					
					break;
				case 4 :
					cursorY = 151;
					break;
				case 5 :
					cursorY = 169;
					break;
			}
			graphics.setColor(0xffffff);
			// Clears the screen to white before the layers are painted over it.
			graphics.fillRect(0, 0, 176, 220);
			cursorSprite.setPosition(0, cursorY);
			icon.setPosition(20, cursorY + 2);			
			layers.paint(graphics, TitleScreen.offsetX, TitleScreen.offsetY);
			
			graphics.drawString(soundLabel, 41 + TitleScreen.offsetX, 79 + TitleScreen.offsetY, 0);
			if (soundOn) {
				graphics.drawString("ON", 41 + 74 + TitleScreen.offsetX, 79 + TitleScreen.offsetY, 0);
			}
			else {
				graphics.drawString("OFF", 41 + 74 + TitleScreen.offsetX, 79 + TitleScreen.offsetY, 0);
			}
			graphics.drawString(volumeLabel, 41 + TitleScreen.offsetX, 79 + 18 + TitleScreen.offsetY, 0);
			graphics.setColor(0x483a0e);
			graphics.drawRect(41 + 74 + TitleScreen.offsetX, 79 + 23 + TitleScreen.offsetY, 50, 7);
			graphics.setColor(0x560f0f);
			// The bar is 50 px wide and filled in proportion, for example volume 80 gives 80 * 50
			// / 100 = 40 px.
			graphics.fillRect(41 + 74 + TitleScreen.offsetX, 79 + 23 + TitleScreen.offsetY, 50, 7);
			graphics.setColor(0xe8ca6e);
			graphics.fillRect(41 + 74 + TitleScreen.offsetX, 79 + 23 + TitleScreen.offsetY, volume * 50 / 100, 7);
			graphics.setColor(0xffffff);
			
			graphics.drawString(keyHelpLabel, 41 + TitleScreen.offsetX, 79 + 36 + TitleScreen.offsetY, 0);
			graphics.drawString(aboutLabel, 41 + TitleScreen.offsetX, 79 + 54 + TitleScreen.offsetY, 0);
			graphics.drawString(creditsLabel, 41 + TitleScreen.offsetX, 79 + 72 + TitleScreen.offsetY, 0);
			graphics.drawString(exitLabel, 41 + TitleScreen.offsetX, 79 + 90 + TitleScreen.offsetY, 0);
			TitleScreen.drawFrame(graphics);

			canvas.refresh();
			TitleScreen.pause(100);
		}
	}
		
	/**
	 * Scrolling list drawn left-aligned at x 5, with the back image in the lower right. It uses
	 * the same paging rules and the same exit keys as showCenteredList.
	 */
	private void showBackedList(String[] msgs, int y) {
		int offset = 0;
		int msgH = TitleScreen.lineHeight;
		int total = msgs.length;
		int msgPerPage = Math.min(185 / msgH, total);
		boolean processing = true;			
	
		// wait until all keys are released
		while (GameScreen.keyToFlags() != 0) {
			;
		}
		
		panelSprite.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);
		
		while (processing) {
			int key = GameScreen.keyToFlags();
			//画背景
			panelSprite.paint(graphics);
			switch (key) {
				case GameCanvas.UP_PRESSED :
					offset--;//上翻								
					if (offset < 0) {
						offset = 0;
					}
					break;
				case GameCanvas.DOWN_PRESSED :
					offset++;//下翻
					if (offset + msgPerPage > total) {
						offset--;
					}
					break;
				case GameCanvas.FIRE_PRESSED	:
					processing = false;
					break;
				case 2048 :
					processing = false;
					break;
			}
			
			int drawCount = 0;
			for (int i = offset; i < total; i++, drawCount++) {
				// Row n is drawn at offsetY + 40 + lineHeight * n.
				graphics.drawString(msgs[i], 5 + TitleScreen.offsetX, 30 + TitleScreen.lineHeight * drawCount + TitleScreen.offsetY + 10, 0);
			}
			if (offset + msgPerPage < total) {
				arrowSprite.setPosition(TitleScreen.offsetX + downArrowX, TitleScreen.offsetY + downArrowY);
				arrowSprite.setFrame(1);
				arrowSprite.paint(graphics);
			}
			if (offset > 0) {
				arrowSprite.setPosition(TitleScreen.offsetX + upArrowX, TitleScreen.offsetY + upArrowY);
				arrowSprite.setFrame(0);
				arrowSprite.paint(graphics);
			}
			// Anchors the back image 1 px from the right edge and 2 px from the bottom of the
			// 176x220 area.
			graphics.drawImage(backImage, TitleScreen.offsetX + 176 - backImage.getWidth() - 1, TitleScreen.offsetY + 220 - backImage.getHeight() - 2, 0);
			TitleScreen.drawFrame(graphics);
			
			canvas.refresh();
			
			try {
				// The 50 ms frame delay; an interruption is ignored and the loop goes on.
				Thread.sleep(50);
			} catch (Exception e) {
				
			}					
		}
	}
	
	/**
	 * Scrolling list with each line centred by character count. It ends on fire or the 2048 flag.
	 */
	private void showCenteredList(String[] msgs) {
		int offset = 0;
		int msgH = TitleScreen.lineHeight;
		int total = msgs.length;
		int msgPerPage = Math.min(185 / msgH, total);
		boolean processing = true;			
	
		// wait until all keys are released
		while (GameScreen.keyToFlags() != 0) {
			;
		}
		
		panelSprite.setPosition(TitleScreen.offsetX, TitleScreen.offsetY);
		
		while (processing) {
			int key = GameScreen.keyToFlags();
			//画背景
			panelSprite.paint(graphics);
			switch (key) {
				case GameCanvas.UP_PRESSED :
					offset--;//上翻								
					if (offset < 0) {
						offset = 0;
					}
					break;
				case GameCanvas.DOWN_PRESSED :
					offset++;//下翻
					if (offset + msgPerPage > total) {
						offset--;
					}
					break;
				case GameCanvas.FIRE_PRESSED	:
					processing = false;
					break;
				case 2048 :
					processing = false;
					break;
			}
			
			int drawCount = 0;
			for (int i = offset; i < total; i++, drawCount++) {
				graphics.drawString(msgs[i], (176 - msgs[i].length() * TitleScreen.charWidth) / 2 + TitleScreen.offsetX, msgH * drawCount + TitleScreen.offsetY + 35, 0);
			}
			if (offset + msgPerPage < total) {
				arrowSprite.setPosition(TitleScreen.offsetX + downArrowX, TitleScreen.offsetY + downArrowY);
				arrowSprite.setFrame(1);
				arrowSprite.paint(graphics);
			}
			if (offset > 0) {
				arrowSprite.setPosition(TitleScreen.offsetX + upArrowX, TitleScreen.offsetY + upArrowY);
				arrowSprite.setFrame(0);
				arrowSprite.paint(graphics);
			}
			
			TitleScreen.drawFrame(graphics);
			
			canvas.refresh();
			
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				
			}					
		}
	}
	
	/**
	 * Stores and saves the flag, then plays MapData.currentSound with -1 or stops playback.
	 */
	public static void setSoundOn(boolean soundon){
		soundOn = soundon;
		TitleScreen.saveSettings(soundon, (byte) volume);
		if (soundon) {
			MapData.playSound(MapData.currentSound, -1);
		} else {
			MapData.stopSound();
		}
	}
	
	/**
	 * Saves v first. With a player, it applies the level and reads it back; without one, it clamps
	 * volume to 0..100.
	 */
	public static void setVolume(Player player, int v)	{
		volume = v;
		TitleScreen.saveSettings(soundOn, (byte) volume);

		if (player != null) {
			VolumeControl vc = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
			vc.setLevel(volume);
			volume = vc.getLevel();
		} else {
			if (v > 100) {
				volume = 100;
			}
			if (v < 0) {
				volume = 0;
			}
		}		
	}
	
	public static int getVolume() {
		return volume;
	}		
}
