package gamePackage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class CarGameCanvas extends Canvas implements Runnable {
    private Image background = null;
    private boolean running = false;
    private int stage = 1;
    private int screenState;
    private int offsetY;
    private int cursorX;
    private Image panelImage2;
    private Image arrowBackImage;
    private Image frameImage2;
    private Image buttonImage2;
    private int score;
    private boolean firstEntry = true;
    private int[] bestKills = new int[5];
    private boolean hasSave;
    private boolean dirty;
    private int carCount = 1;
    private int selectedCar;
    private int carIndex = 2;
    private int defaultIndex;
    private int cancelCar;
    private int[] carIds = new int[12];
    private int bestIndex;
    private int itemCount;
    private int[] podium;
    private int bonus;
    private boolean[] carBought;
    private boolean[] hit;
    private boolean[][] cellVisited;
    private int curB;
    private int brakeRate;
    private int money;
    private int health;
    private boolean exitConfirmed;
    private int currentTrack;
    // MIDI resource stream + player, closed/stopped in stopMusic
    private InputStream midiStream;
    private static Player player = null;
    private Font font2;
    private String fontName;
    private String[] hintLines;
    private int currentPage;
    private int hintTimer;
    private int hintStep;
    private char lineBreak;
    private static int[] iconX = {80, 80, 80};
    private int[] iconTypes;
    private static int iconBaseY = 72;
    // logo animation frame sequence: pairs of (icon index, offset y)
    private int[][] animationFrames;
    private static int animationStep = 0;
    private static Image badgeImage = null;
    private static Image altBadgeImage = null;
    private static boolean animating2 = true;
    private static Image bgImage = null;
    private static Image[] logoImages = new Image[6];
    private Image backgroundImage;
    private Image bottomImage;

    private void saveState() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The byte layout is set only by write order. loadState must read the same fields,
            // with the same types, in the same order. Any change here must be mirrored there, or
            // older saves will be read out of step.
            dos.writeBoolean(this.firstEntry);
            dos.writeBoolean(this.hasSave);
            dos.writeBoolean(this.dirty);
            dos.writeInt(this.score);
            dos.writeInt(this.carCount);
            dos.writeInt(this.selectedCar);
            dos.writeInt(this.cancelCar);
            dos.writeInt(this.defaultIndex);
            dos.writeInt(this.carIndex);
            dos.writeInt(this.bestIndex);
            dos.writeInt(this.itemCount);
            dos.writeInt(this.bonus);
            dos.writeInt(this.curB);
            dos.writeInt(this.brakeRate);
            dos.writeInt(this.money);
            dos.writeInt(this.health);
            for (int i = 0; i < this.bestKills.length; i++)
                dos.writeInt(this.bestKills[i]);
            for (int i = 0; i < this.carIds.length; i++)
                dos.writeInt(this.carIds[i]);
            // podium, carBought, hit and cellVisited must already be allocated. carBought and hit
            // need at least 6 entries and cellVisited at least 12 by 6, or the write fails and
            // nothing is stored.
            for (int i = 0; i < this.podium.length; i++)
                dos.writeInt(this.podium[i]);
            for (int i = 0; i < 6; i++) {
                dos.writeBoolean(this.carBought[i]);
                dos.writeBoolean(this.hit[i]);
            }
            for (int i = 0; i < 12; i++)
                for (int j = 0; j < 6; j++)
                    dos.writeBoolean(this.cellVisited[i][j]);
            // Record 1 is the only record in the store named by fontName. The first save adds it,
            // and every later save overwrites it in place.
            RecordStore rs = RecordStore.openRecordStore(this.fontName, true);
            byte[] ba = baos.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(ba, 0, ba.length);
            } else {
                rs.setRecord(1, ba, 0, ba.length);
            }
            rs.closeRecordStore();
            dos.close();
        } catch (Exception ex) {
            System.out.println("write save is Error:");
            ex.printStackTrace();
        }
    }

    /**
     * Returns false when no record exists or reading fails. Fields read before a failure keep
     * their newly loaded values.
     */
    private boolean loadState() {
        try {
            RecordStore rs = RecordStore.openRecordStore(this.fontName, true);
            if (rs.getNumRecords() == 0) {
                return false;
            } else {
                byte[] ba = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(ba);
                DataInputStream dis = new DataInputStream(bais);
                this.firstEntry = dis.readBoolean();
                this.hasSave = dis.readBoolean();
                this.dirty = dis.readBoolean();
                this.score = dis.readInt();
                this.carCount = dis.readInt();
                this.selectedCar = dis.readInt();
                this.cancelCar = dis.readInt();
                this.defaultIndex = dis.readInt();
                this.carIndex = dis.readInt();
                this.bestIndex = dis.readInt();
                this.itemCount = dis.readInt();
                this.bonus = dis.readInt();
                this.curB = dis.readInt();
                this.brakeRate = dis.readInt();
                this.money = dis.readInt();
                this.health = dis.readInt();
                for (int i = 0; i < this.bestKills.length; i++)
                    this.bestKills[i] = dis.readInt();
                for (int i = 0; i < this.carIds.length; i++)
                    this.carIds[i] = dis.readInt();
                for (int i = 0; i < this.podium.length; i++)
                    this.podium[i] = dis.readInt();
                for (int i = 0; i < 6; i++) {
                    this.carBought[i] = dis.readBoolean();
                    this.hit[i] = dis.readBoolean();
                }
                for (int i = 0; i < 12; i++)
                    for (int j = 0; j < 6; j++)
                        this.cellVisited[i][j] = dis.readBoolean();
                rs.closeRecordStore();
                System.gc();
                return true;
            }
        } catch (Exception ex) {
            System.out.println("load save is Error:");
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Music plays only while running and after exitConfirmed. A negative track restarts the
     * current player without loading a new one. If no player exists, the exception is swallowed.
     */
    private void playMusic(int track) {
        if (!this.running) {
            return;
        } else if (this.exitConfirmed) {
            try {
                boolean change = track >= 0;
                if (change) {
                    if (this.currentTrack != track) {
                        // stopMusic resets currentTrack to -1, so asking for the same track after
                        // a stop reloads it.
                        stopMusic();
                        this.midiStream = getClass().getResourceAsStream("/" + track + ".mid");
                        player = Manager.createPlayer(this.midiStream, "audio/midi");
                        this.currentTrack = track;
                    }
                    // A loop count of -1 repeats the track indefinitely.
                    player.setLoopCount(-1);
                }
                player.start();
            } catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * The player is static, so this stops playback for every instance of the canvas.
     */
    private void stopMusic() {
        try {
            if (player == null) {
                return;
            } else {
                this.currentTrack = -1;
                player.stop();
                player.close();
                player = null;
                return;
            }
        } catch (Exception ex) {
            return;
        }
    }

    // shared measurement helpers used by the hint/text layout code
    private static int textWidth(Graphics g, String s) {
        return g.getFont().stringWidth(s);
    }

    private static int fontHeight(Graphics g) {
        return g.getFont().getHeight();
    }

    // splits the text into lines that fit the screen width, breaking also at lineBreak
    private void wrapText(Graphics g, String text) {
        // Line height is the font height plus 2 pixels of spacing.
        int fh = g.getFont().getHeight() + 2;
        if (this.hintLines != null) {
            for (int i = 0; i < this.hintLines.length; i++) {
                this.hintLines[i] = null;
            }
            this.hintLines = null;
        }
        if (this.hintLines == null) {
            // The usable width leaves a margin of one full-width character on each side. With a 12
            // px glyph, that gives 240 - 24 = 216.
            int maxWidth = 240 - (textWidth(g, "界") << 1);
            Font font = this.font2;
            char breakChar = this.lineBreak;
            String buffer = "";
            int width = 0;
            int index = 0;
            String str = text;
            Vector chunks = new Vector();
            while (index < str.length()) {
                char ch = str.charAt(index);
                width += font.charWidth(ch);
                // A character that would overflow is not consumed. It starts the next line, where
                // its width is counted again. A break character ends the line and is dropped.
                if (width < maxWidth && ch != breakChar) {
                    buffer = new StringBuffer(String.valueOf(buffer)).append(ch).toString();
                    index++;
                } else {
                    if (ch == breakChar) {
                        index++;
                    }
                    chunks.addElement(buffer);
                    width = 0;
                    buffer = "";
                }
            }
            String[] result = new String[chunks.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (String) chunks.elementAt(i);
            }
            System.gc();
            this.hintLines = result;
            // hintTimer is the number of lines per page after reserving three line heights. With
            // fh = 14, that is (320 - 42) / 14 = 19. fh must stay at or below 80, or this becomes
            // 0 and the next division throws.
            this.hintTimer = (320 - (fh * 3)) / fh;
            // hintStep is the page count, rounded up. With 45 lines at 19 per page, that is 2
            // pages plus a remainder, so 3.
            this.hintStep = this.hintLines.length / this.hintTimer;
            int remainder = this.hintLines.length % this.hintTimer;
            if (remainder != 0) {
                this.hintStep++;
            }
        }
        this.currentPage = 0;
    }

    private void drawOptions(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(bgImage, 120, 160, 3);
        for (int i = 0; i < 3; i++) {
            // Each frame row holds three (type, value) pairs, one per slot. A type of -1 leaves
            // that slot empty.
            if (this.animationFrames[animationStep][i << 1] != -1) {
                int y = iconX[i];
                // Types 3 and 4 are pinned to the left and right slot positions, whatever slot
                // they appear in.
                if (this.animationFrames[animationStep][i << 1] == 3) {
                    y = iconX[0];
                } else if (this.animationFrames[animationStep][i << 1] == 4) {
                    y = iconX[2];
                }
                // For type 5, the value selects which image to draw by matching it against
                // iconTypes, rather than acting as a y offset.
                if (this.animationFrames[animationStep][i << 1] == 5) {
                    int[] xtemp = {0, -1, -1};
                    if (this.animationFrames[animationStep][(i << 1) + 1] == this.iconTypes[0]) {
                        // Anchor 17 is TOP|HCENTER, and xtemp nudges slots 1 and 2 one pixel left.
                        // Elsewhere, anchor 3 is HCENTER|VCENTER.
                        g.drawImage(badgeImage, y + xtemp[i], iconBaseY + 55, 17);
                    } else if (this.animationFrames[animationStep][(i << 1) + 1] == this.iconTypes[1]) {
                        g.drawImage(logoImages[this.animationFrames[animationStep][i << 1]], y,
                                iconBaseY + 28 + 55, 3);
                    } else if (this.animationFrames[animationStep][(i << 1) + 1] == this.iconTypes[2]) {
                        g.drawImage(altBadgeImage, y + xtemp[i], iconBaseY + 55, 17);
                    }
                } else {
                    g.drawImage(logoImages[this.animationFrames[animationStep][i << 1]],
                            y, this.animationFrames[animationStep][(i << 1) + 1] + iconBaseY + 28 + 55, 3);
                }
            }
        }
    }

    private void loadImages() {
        // Images load only when missing, so calling this again reuses those already loaded.
        if (this.backgroundImage == null) {
            this.backgroundImage = loadImage("logo/gameLogo.png");
        }
        if (this.bottomImage == null) {
            this.bottomImage = loadImage("logo/d_soundAsk.png");
        }
        if (bgImage == null) {
            bgImage = loadImage("logo/d_bg.png");
        }
        animationStep = 0;
        for (int i = 0; i < logoImages.length; i++) {
            if (logoImages[i] == null) {
                logoImages[i] = loadImage("logo/logo" + i + ".png");
            }
        }
        if (badgeImage == null) {
            badgeImage = loadImage("logo/logo51.png");
        }
        if (altBadgeImage == null) {
            altBadgeImage = loadImage("logo/logo52.png");
        }
        // These statics are overwritten with the spread-out slot layout, replacing their initial
        // values.
        iconX[0] = 48;
        iconX[1] = 120;
        iconX[2] = 190;
        iconBaseY = 80;
        animating2 = true;
    }

    /**
     * Dropping these references lets the images be collected. The next loadImages call reloads
     * them.
     */
    private void releaseImages() {
        bgImage = null;
        for (int i = 0; i < logoImages.length; i++) {
            if (logoImages[i] != null) {
                logoImages[i] = null;
            }
        }
        badgeImage = null;
        altBadgeImage = null;
        this.backgroundImage = null;
        this.bottomImage = null;
    }
}
