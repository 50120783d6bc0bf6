package unnamed;

import com.lanlenia.games.goldminer.demo.GoldminerMidlet;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * This TimerTask runs the game on the GameScreen for Goldminer, one tick every 50 ms
 */
public class GameLoop extends TimerTask {
    // ticks between two steps of the miner, between two of a baddie, before a dug hole fills
    // back, and of "Game Over"
    public static final int MINER_STEP = 3, BADDIE_STEP = 8, FILL = 100, OVER = 40;
    // references
    public GameScreen screen;
    // ticks since the game started
    public int ticks;

    /**
     * @param screen
     */
    public GameLoop(GameScreen screen) {
        this.screen = screen;
        startLevel();
    }

    // operate
    public void run() {
        ticks++;
        GameScreen s = screen;
        // after "Game Over" has been shown, back to the title
        if (s.over > 0 && --s.over == 0) {
            GoldminerMidlet.showMenu();
            return;
        }
        for (int y = 0; y < s.holes.length && s.over == 0; y++) {
            for (int x = 0; x < s.holes[y].length; x++) {
                if (s.holes[y][x] > 0 && --s.holes[y][x] == 0) {
                    fillHole(x, y);
                }
            }
        }
        if (s.over == 0 && ticks % MINER_STEP == 0) {
            moveMiner();
        }
        for (int i = 0; i < s.baddies && s.over == 0 && ticks % BADDIE_STEP == 0; i++) {
            moveBaddie(i);
        }
        s.render();
    }

    /**
     * Lay out the current level from its start layout
     */
    public void startLevel() {
        GameScreen s = screen;
        String[] rows = GameScreen.LEVELS[s.level];
        s.map = new char[rows.length][];
        s.holes = new int[rows.length][rows[0].length()];
        s.gold = 0;
        s.baddies = 0;
        for (int y = 0; y < rows.length; y++) {
            s.map[y] = rows[y].toCharArray();
            for (int x = 0; x < s.map[y].length; x++) {
                char c = s.map[y][x];
                if (c == '$') {
                    s.gold++;
                } else if (c == 'M') {
                    s.mx = x;
                    s.my = y;
                    s.map[y][x] = ' ';
                } else if (c == 'B') {
                    s.bsx[s.baddies] = x;
                    s.bsy[s.baddies] = y;
                    s.carry[s.baddies] = false;
                    resetBaddie(s.baddies++);
                    s.map[y][x] = ' ';
                }
            }
        }
    }

    // a baddie back on its start mark, still carrying what it could not drop
    private void resetBaddie(int i) {
        screen.bx[i] = screen.bsx[i];
        screen.by[i] = screen.bsy[i];
        screen.trapped[i] = false;
    }

    // the cell at x, y; stone outside the map
    public char at(int x, int y) {
        char[][] map = screen.map;
        return y < 0 || y >= map.length || x < 0 || x >= map[y].length ? '=' : map[y][x];
    }

    public boolean solid(int x, int y) {
        return at(x, y) == '#' || at(x, y) == '=';
    }

    // held by a ladder, or by brick, stone, a ladder or a trapped baddie below
    public boolean supported(int x, int y) {
        if (at(x, y) == 'H' || solid(x, y + 1) || at(x, y + 1) == 'H') {
            return true;
        }
        for (int i = 0; i < screen.baddies; i++) {
            if (screen.trapped[i] && screen.bx[i] == x && screen.by[i] == y + 1) {
                return true;
            }
        }
        return false;
    }

    // whether a step from x, y the way of a game action is open
    public boolean canMove(int x, int y, int action) {
        switch (action) {
            case Canvas.LEFT:
                return !solid(x - 1, y);
            case Canvas.RIGHT:
                return !solid(x + 1, y);
            case Canvas.UP:
                return at(x, y) == 'H' && !solid(x, y - 1);
            case Canvas.DOWN:
                return (at(x, y) == 'H' || at(x, y + 1) == 'H') && !solid(x, y + 1);
        }
        return false;
    }

    public void moveMiner() {
        GameScreen s = screen;
        int action = s.key;
        if (!s.held) {
            s.key = 0;
        }
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            s.dir = action == Canvas.LEFT ? -1 : 1;
        }
        if (!supported(s.mx, s.my)) {
            s.my++;
        } else if (action == Canvas.FIRE) {
            // dig the brick diagonally below, on the side faced, when the cell above it is free
            int x = s.mx + s.dir, y = s.my + 1;
            if (at(x, y) == '#' && at(x, s.my) == ' ') {
                s.map[y][x] = ' ';
                s.holes[y][x] = FILL;
            }
        } else if (canMove(s.mx, s.my, action)) {
            s.mx += action == Canvas.LEFT ? -1 : action == Canvas.RIGHT ? 1 : 0;
            s.my += action == Canvas.UP ? -1 : action == Canvas.DOWN ? 1 : 0;
        }
        if (at(s.mx, s.my) == '$') {
            s.map[s.my][s.mx] = ' ';
            s.score += 10;
            s.gold--;
        } else if (at(s.mx, s.my) == 'E' && s.gold == 0) {
            // level complete
            s.level++;
            if (s.level == GameScreen.LEVELS.length) {
                endGame();
            } else {
                startLevel();
            }
            return;
        }
        for (int i = 0; i < s.baddies; i++) {
            if (!s.trapped[i] && s.bx[i] == s.mx && s.by[i] == s.my) {
                loseLife();
                return;
            }
        }
    }

    public void moveBaddie(int i) {
        GameScreen s = screen;
        int x = s.bx[i], y = s.by[i];
        if (s.trapped[i]) {
            return;
        }
        // toward the miner: up or down a ladder to his row, else along the row to his column
        int action = s.my < y && canMove(x, y, Canvas.UP) ? Canvas.UP
                : s.my > y && canMove(x, y, Canvas.DOWN) ? Canvas.DOWN
                : s.mx < x ? Canvas.LEFT : s.mx > x ? Canvas.RIGHT : 0;
        if (!supported(x, y)) {
            y++;
        } else if (canMove(x, y, action)) {
            x += action == Canvas.LEFT ? -1 : action == Canvas.RIGHT ? 1 : 0;
            y += action == Canvas.UP ? -1 : action == Canvas.DOWN ? 1 : 0;
        }
        s.bx[i] = x;
        s.by[i] = y;
        if (s.holes[y][x] > 0) {
            // trapped until the hole fills; carried gold drops on the cell above
            s.trapped[i] = true;
            if (s.carry[i] && at(x, y - 1) == ' ') {
                s.map[y - 1][x] = '$';
                s.carry[i] = false;
            }
        } else if (x == s.mx && y == s.my) {
            loseLife();
        } else if (!s.carry[i] && at(x, y) == '$') {
            s.map[y][x] = ' ';
            s.carry[i] = true;
        }
    }

    // a dug hole fills back with brick, taking the miner's life or sending a baddie back
    public void fillHole(int x, int y) {
        GameScreen s = screen;
        s.map[y][x] = '#';
        for (int i = 0; i < s.baddies; i++) {
            if (s.bx[i] == x && s.by[i] == y) {
                resetBaddie(i);
            }
        }
        if (s.mx == x && s.my == y) {
            loseLife();
        }
    }

    // one life less: the level starts again, or with none left the game ends
    public void loseLife() {
        if (--screen.lives == 0) {
            endGame();
        } else {
            startLevel();
        }
    }

    // a better score becomes the high score, then "Game Over" is shown
    public void endGame() {
        GoldminerMidlet midlet = screen.midlet;
        if (screen.score > midlet.highScore) {
            midlet.highScore = screen.score;
            midlet.saveHighScore();
        }
        screen.over = OVER;
    }
}
