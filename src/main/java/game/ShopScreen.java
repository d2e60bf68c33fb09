/*
 * Runs a blocking shop menu of three paid items. runLoop keeps calling updateInput and render
 * until the exit key sets exitRequested. A buy press maps the selected row to a pay code and calls
 * tryBuy. tryBuy returns success at once for an already owned double-experience or double-money
 * item, and otherwise asks PurchaseManager to charge. Ownership lives in the static flags array
 * and the two bought booleans, which all instances share; saveFlags writes the array to a record
 * store and loadFlags restores it. While a result overlay is shown, input is ignored until render
 * counts its timer down.
 */
package game;

import current.RPGMIDlet;
import d.PurchaseManager;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ShopScreen {

    /** 画布引用 */
    private GameScreen canvas;
    /** Graphics */
    private Graphics graphics;
    private Image systemBackground;
    private Image cursorImage;

    /** 游标位置 */
    private int cursorX = 10, cursorY = 39;
    /** 面板位置 */
    private int panelX = 5, panelY = 35;
    private boolean exitRequested = false;
    /** 当前选中项索引 */
    private int selectedIndex = 0;
    /** 文字 */
    private Image wordImage = null;
    /** 面板 */
    private Image panelImage = null;
    /** 商品图标 */
    private Image[] productIcons = new Image[3];

    /**
     * Set after each buy attempt. While it is true, updateInput ignores keys and render draws the
     * success or fail overlay.
     */
    private boolean resultShown = false;
    /**
     * Frames left for the result overlay. With the 100 ms sleep in runLoop, 15 frames last at
     * least 1.5 seconds.
     */
    private int resultTimer = 15;
    private boolean resultSuccess;
    private Image resultImage;
    private Image successImage;
    private Image failImage;

    /** 默认价格 */
    private static int defaultPrice = 200;
    /** 兑换金钱 */
    private static String moneyCode = "0";
    /** 双倍经验 */
    private static String expCode = "1";
    /** 双倍金钱 */
    private static String doubleMoneyCode = "2";
    public static String payCodeThree = "3";
    /** 游戏收费 */
    private static String gameFeeCode = "4";
    public static String payCodeFive = "5";
    /** 渠道识别号 */
    public static String payChannelId = "0107";
    private static String flagsStoreName = "LOA_2_2_servicepay";
    /**
     * Persisted ownership bytes. Index 0 is set for the expCode item, index 1 for doubleMoneyCode,
     * and index 2 for gameFeeCode or payCodeFive; saveFlags writes all three as one record.
     */
    public static byte[] flags = {0, 0, 0};
    public static boolean doubleExpBought = false;
    public static boolean doubleMoneyBought = false;
    /**
     * Set by tryBuy when an already owned item is bought again, so render shows the dedicated
     * success image instead of the generic one. Cleared when the overlay ends.
     */
    private static boolean showExpBoughtResult = false;
    private static boolean showMoneyBoughtResult = false;
    private static boolean resultReset = false;
    private Image expSuccessImage;
    private Image moneySuccessImage;

    public ShopScreen(GameScreen canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        loadImages();
    }

    /** Load all images */
    private void loadImages() {
        try {
            // Builds a 165x18 highlight bar. Every pixel is set to the same ARGB value, and
            // createRGBImage with processAlpha true keeps the top byte of each value as alpha.
            panelImage = Image.createImage(165, 18);
            int[] pixels = new int[panelImage.getWidth() * panelImage.getHeight()];
            panelImage.getRGB(pixels, 0, panelImage.getWidth(), 0, 0, panelImage.getWidth(), panelImage.getHeight());
            int index = 0;
            while (index < pixels.length) {
                pixels[index] = 0xaf521c08;
                index++;
            }

            panelImage = Image.createRGBImage(pixels, 165, 18, true);

            wordImage = Image.createImage("/images/service/buy_word.png");
            systemBackground = Image.createImage("/images/service/info_cmd_systembg.png");
            cursorImage = Image.createImage("/images/service/info_cursor.png");

            productIcons[0] = Image.createImage("/images/service/buy_money.png");
            productIcons[1] = Image.createImage("/images/service/buy_exp.png");
            productIcons[2] = Image.createImage("/images/service/buy_double_money.png");

            resultImage = Image.createImage("/images/service/info_result.png");
            successImage = Image.createImage("/images/service/info_result_success.png");
            expSuccessImage = Image.createImage("/images/service/info_result_success_EXP.png");
            moneySuccessImage = Image.createImage("/images/service/info_result_success_MONEY.png");
            failImage = Image.createImage("/images/service/info_result_fail.png");

        } catch (Exception e) {
        }
    }

    /** 主循环 */
    public final void runLoop() {
        // Each pass handles input, draws, flushes through canvas.refresh and waits 100 ms. An
        // exception in one frame is printed and the loop continues, so only exitRequested ends it.
        while (!exitRequested) {
            try {
                updateInput();
                render();
            } catch (Exception e) {
                e.printStackTrace();
            }
            canvas.refresh();
            try {
                Thread.sleep(100L);
            } catch (Exception exc) {
            }
        }
    }

    /** 处理输入 */
    private void updateInput() {
        if (!resultShown) {
            // The lowest bit is masked off and the rest must equal one key flag exactly, so two
            // keys held together match no case.
            switch (GameScreen.keyToFlags() & 0xFFFFFE) {
                case 2: // move selection up
                    // Rows are 18 pixels apart. The panel is clamped to 35..71 and the cursor to
                    // 39..75, which gives three rows that line up with selectedIndex 0..2.
                    // Example: at row 0, pressing up gives panelY 17, which is clamped back to 35,
                    // and the index stays 0.
                    panelY -= 18;
                    cursorY -= 18;
                    if (panelY <= 35) {
                        panelY = 35;
                    }
                    if (cursorY <= 39) {
                        cursorY = 39;
                    }
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    }
                    break;

                case 64: // move selection down
                    panelY += 18;
                    cursorY += 18;
                    if (panelY >= 71) {
                        panelY = 71;
                    }
                    if (cursorY >= 75) {
                        cursorY = 75;
                    }
                    if (selectedIndex < 2) {
                        selectedIndex++;
                    }
                    break;

                case 512: // buy the selected item
                    String code = "";
                    String itemName = "";
                    // Every item costs defaultPrice except the case-3 entry, which sets 600.
                    int price = defaultPrice;
                    switch (selectedIndex) {
                        case 0:
                            code = moneyCode;
                            itemName = "兑换金钱";
                            break;
                        case 1:
                            code = expCode;
                            itemName = "双倍经验";
                            break;
                        case 2:
                            code = doubleMoneyCode;
                            itemName = "双倍金钱";
                            break;
                        case 3:
                            code = gameFeeCode;
                            itemName = "游戏收费";
                            price = 600;
                            break;
                    }
                    boolean success = tryBuy(canvas, itemName, code, price);
                    purchasePending = false;
                    try {
                        if (success) {
                            PurchaseManager.setStatus(code, 0);
                            resultShown = true;
                            resultSuccess = true;
                            // Compared by reference, which matches because code was assigned from
                            // these same static fields above. The bought booleans stop a repeat
                            // purchase from rewriting the flags.
                            if (code == expCode && !doubleExpBought) {
                                flags[0] = 1;
                                doubleExpBought = true;
                            }
                            if (code == doubleMoneyCode && !doubleMoneyBought) {
                                flags[1] = 1;
                                doubleMoneyBought = true;
                            }
                            // Gold is not tracked in flags, so each successful money purchase adds
                            // 2000 again and skips the save below.
                            if (code == moneyCode) {
                                RPGMIDlet.instance.inventory.addGold(2000);
                            }
                            if (code == gameFeeCode) {
                                flags[2] = 1;
                            }
                            if (code != moneyCode) {
                                saveFlags();
                            }
                        } else {
                            resultShown = true;
                            resultSuccess = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 2048: // leave the shop
                    exitRequested = true;
                    break;
            }
            // Reset after every poll made outside the overlay. Keys pressed while the overlay is
            // up are not cleared here.
            GameScreen.pressedKey = 0;
        }
    }

    /** 渲染画面 */
    private void render() {
        try {
            // The frame is drawn untranslated. The origin then moves by the title screen offsets
            // for the shop art and is moved back at the end, because translate accumulates on the
            // shared Graphics.
            graphics.drawImage(TitleScreen.frameImage, 0, 0, 0);
            graphics.translate(TitleScreen.offsetX, TitleScreen.offsetY);
            graphics.drawImage(systemBackground, 0, 0, 0);
            graphics.drawImage(panelImage, panelX, panelY, 0);
            graphics.drawImage(wordImage, 20 + panelX, 38, 0);
            graphics.drawImage(cursorImage, cursorX - 5, cursorY, 0);
            // The bottom icon follows selectedIndex, which input keeps within 0..2, the size of
            // productIcons.
            graphics.drawImage(productIcons[selectedIndex], 20, 165, 0);

            if (resultShown) {
                // Decremented once per drawn frame. When it reaches 0, the overlay and the
                // already-owned display flags are reset and input resumes on the next frame.
                resultTimer--;
                graphics.drawImage(resultImage, 23, 82, 0);
                if (resultSuccess) {
                    if (showExpBoughtResult) {
                        // The x position is derived from the image width, so a wider result image
                        // starts further left of x 64.
                        graphics.drawImage(expSuccessImage, 64 - expSuccessImage.getWidth() / 4, 90, 0);
                    } else if (showMoneyBoughtResult) {
                        graphics.drawImage(moneySuccessImage, 64 - moneySuccessImage.getWidth() / 4, 90, 0);
                    } else {
                        graphics.drawImage(successImage, 64, 90, 0);
                    }
                } else {
                    graphics.drawImage(failImage, 64, 90, 0);
                }

                if (resultTimer <= 0) {
                    resultTimer = 15;
                    resultShown = false;
                    showExpBoughtResult = false;
                    showMoneyBoughtResult = false;
                    resultReset = false;
                }
            }
            graphics.translate(-TitleScreen.offsetX, -TitleScreen.offsetY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean purchasePending = false;

    /** 尝试购买 */
    public static boolean tryBuy(Displayable carrier, String itemName, String code, int price) {
        // An already owned exp or double-money item short-circuits to true without charging; the
        // call only marks which special result image to show.
        if (flags[0] == 1 && code.equals(expCode)) {
            showExpBoughtResult = true;
            return true;
        } else if (flags[1] == 1 && code.equals(doubleMoneyCode)) {
            showMoneyBoughtResult = true;
            return true;
        } else {
            // Charges through PurchaseManager with the shared channel id and the item's pay code.
            // Flags changed here are not written by this method; saveFlags must run for them to
            // persist.
            boolean success = PurchaseManager.pay(RPGMIDlet.instance, carrier, itemName, payChannelId, code, "0", price, false);
            if (success) {
                PurchaseManager.setStatus(code, 0);
                if (code.equals(expCode)) {
                    flags[0] = 1;
                }
                if (code.equals(doubleMoneyCode)) {
                    flags[1] = 2;
                }
                if (code.equals(payCodeFive)) {
                    flags[2] = 1;
                }
            }
            return success;
        }
    }

    /** 保存标志到RMS */
    public static void saveFlags() {
        try {
            // Creates the store if it is missing. The first record added to a new store gets id 1,
            // which is why later saves overwrite record 1.
            RecordStore store = RecordStore.openRecordStore(flagsStoreName, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(flags, 0, flags.length);
            } else {
                store.setRecord(1, flags, 0, flags.length);
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /** 从RMS加载标志 */
    public static void loadFlags() {
        try {
            RecordStore store = RecordStore.openRecordStore(flagsStoreName, false);
            // Replaces the flags array with the stored record. If the store does not exist, the
            // exception is printed and the defaults stay. Only values of exactly 1 mark the items
            // as bought.
            flags = store.getRecord(1);
            if (flags[0] == 1) {
                doubleExpBought = true;
            }
            if (flags[1] == 1) {
                doubleMoneyBought = true;
            }
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
