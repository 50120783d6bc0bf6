package unnamed;

import com.lanlenia.games.goldminer.demo.GoldminerMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  Game screen for Goldminer. Holds the level being played, draws it and takes the keys and
 * commands; GameLoop runs the game on it.
 */
public class GameScreen
        extends Canvas
        implements CommandListener {
    /**
     * The levels as rows of cells: ' ' empty, '#' brick, '=' stone, 'H' ladder, '$' gold,
     * 'E' exit, 'M' the miner's start, 'B' a baddie's start
     */
    public static final String[][] LEVELS = {{
            "E    $    H",
            "##########H",
            "H         H",
            "H#####=###H",
            "H         H",
            "##########H",
            " B$  H    H",
            " ####H#####",
            "     H M  $",
            "=======##=="}, {
            "    E      ",
            "H#########H",
            "H $  B  $ H",
            "H###=#=###H",
            "H    $    H",
            "H##H###H##H",
            "   H M H   ",
            "###H###H###",
            " $ H B H $ ",
            "==========="}};
    // the midlet
    public GoldminerMidlet midlet;
    // time the game started, set by the midlet
    public long startTime;
    // level number, its cells, and the ticks left before each dug hole fills back
    public int level;
    public char[][] map;
    public int[][] holes;
    // miner position and facing (-1 left, 1 right)
    public int mx, my, dir = 1;
    // last game action pressed, and whether its key is still held
    public int key;
    public boolean held;
    public int score, lives = 3;
    // gold left to collect, carried by baddies included
    public int gold;
    // ticks left showing "Game Over", 0 while playing
    public int over;
    // baddies: count, position, start mark, carrying gold, trapped in a hole
    public int baddies;
    public int[] bx = new int[2], by = new int[2], bsx = new int[2], bsy = new int[2];
    public boolean[] carry = new boolean[2], trapped = new boolean[2];
    // screen image and graphics to draw on
    public Image screenImage;
    public Graphics screenGraphics;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // height, width and the size of a tile
    public short height;
    public short width;
    public short tile;
    // game commands
    public Command menuCommand = new Command("Menu", Command.SCREEN, 1),
    quitCommand = new Command("Quit", Command.STOP, 2);

    /**
     * @param midlet
     */
    public GameScreen(GoldminerMidlet midlet) {
        this.midlet = midlet;
        height = (short) getHeight();
        width = (short) getWidth();
        // tiles fill what the status line at the bottom leaves
        tile = (short) Math.min(width / LEVELS[0][0].length(), (height - font.getHeight()) / LEVELS[0].length);
        screenImage = Image.createImage(width, height);
        screenGraphics = screenImage.getGraphics();
        addCommand(menuCommand);
        addCommand(quitCommand);
        setCommandListener(this);
    }

    public void commandAction(Command com, Displayable disp) {
        if (com == menuCommand) {
            GoldminerMidlet.showMenu();
        } else if (com == quitCommand) {
            GoldminerMidlet.quitGame();
        }
    }

    // keys are kept for the loop; a tap still counts once
    public void keyPressed(int keyCode) {
        key = getGameAction(keyCode);
        held = true;
    }

    public void keyReleased(int keyCode) {
        held = false;
    }

    /**
     * Render the level and the status line to the buffer
     */
    public void render() {
        Graphics g = screenGraphics;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        for (int y = 0; y < map.length; y++) {
            for (int x = 0; x < map[y].length; x++) {
                switch (map[y][x]) {
                    case '#':
                        fill(x, y, 0xa05028, 0);
                        break;
                    case '=':
                        fill(x, y, 0x808080, 0);
                        break;
                    case 'H':
                        fill(x, y, 0x40a0ff, tile / 4);
                        break;
                    case '$':
                        fill(x, y, 0xffd700, tile / 4);
                        break;
                    case 'E':
                        // the exit opens once no gold is left
                        fill(x, y, gold == 0 ? 0xffffff : 0x205020, 0);
                        break;
                }
            }
        }
        fill(mx, my, 0x00ff00, 1);
        for (int i = 0; i < baddies; i++) {
            fill(bx[i], by[i], 0xff0000, 1);
            if (carry[i]) {
                fill(bx[i], by[i], 0xffd700, tile / 3);
            }
        }
        g.setFont(font);
        g.setColor(255, 255, 255);
        g.drawString("S:" + score + " Hi:" + midlet.highScore + " L:" + lives + " T:"
                + (System.currentTimeMillis() - startTime) / 1000, 0, height, Graphics.BOTTOM | Graphics.LEFT);
        if (over > 0) {
            g.drawString("Game Over", width / 2, height / 2, Graphics.BASELINE | Graphics.HCENTER);
        }
        repaint();
    }

    // fill a tile, less an inset on each side
    private void fill(int x, int y, int rgb, int inset) {
        screenGraphics.setColor(rgb);
        screenGraphics.fillRect(x * tile + inset, y * tile + inset, tile - 2 * inset, tile - 2 * inset);
    }

    /**
     * Paint the off-screen image to the screen
     *
     * @param g
     */
    public void paint(Graphics g) {
        g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
