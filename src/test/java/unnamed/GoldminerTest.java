package unnamed;

import static org.junit.Assert.*;

import com.lanlenia.games.goldminer.demo.GoldminerMidlet;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Goldminer's screens and game, through the MIDlet as MicroEmulator starts it. Timers are
 * cancelled and their tasks run here, one tick at a time.
 */
public class GoldminerTest {
    @Rule
    public Timeout timeout = Timeout.seconds(20);
    GoldminerMidlet midlet;

    // the MIDlet started headless; its logo canvas with the ticker stopped
    MainCanvas start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", GoldminerMidlet.class.getName()});
        midlet = (GoldminerMidlet) MIDletBridge.getCurrentMIDlet();
        MainCanvas c = (MainCanvas) shown(MainCanvas.class);
        c.timer.cancel();
        return c;
    }

    // the current screen, once it is of the type
    Displayable shown(Class<?> type) throws Exception {
        for (int i = 0; i < 200 && !type.isInstance(Display.getDisplay(midlet).getCurrent()); i++) {
            Thread.sleep(10);
        }
        assertTrue(type.isInstance(Display.getDisplay(midlet).getCurrent()));
        return Display.getDisplay(midlet).getCurrent();
    }

    // the title screen, after the 1.5 s of the logo
    MainCanvas title() throws Exception {
        MainCanvas c = start();
        for (int i = 0; i < 30; i++) {
            c.ticker.run();
        }
        return c;
    }

    // Start Game from the title, to the game screen; the game timer stopped, ticks counted from 0
    GameScreen play() throws Exception {
        MainCanvas c = title();
        command(c, "Start Game");
        while (midlet.gameScreen == null) {
            c.ticker.run();
        }
        midlet.timer.cancel();
        Thread.sleep(100);
        midlet.gameLoop.ticks = 0;
        return midlet.gameScreen;
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            midlet.gameLoop.run();
        }
    }

    // a key tapped for each letter (Left, Right, Up, Down, Fire), a miner's step apart
    void keys(String letters) {
        GameScreen s = midlet.gameScreen;
        for (char k : letters.toCharArray()) {
            int action = new int[] {Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN, Canvas.FIRE}["LRUDF".indexOf(k)];
            s.keyPressed(s.getKeyCode(action));
            s.keyReleased(s.getKeyCode(action));
            tick(GameLoop.MINER_STEP);
        }
    }

    // what lcdui keeps to itself: a screen's commands and command listener
    Object hidden(Displayable d, String name) throws Exception {
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }

    // the screen's command of that label, handed to its listener as the emulator's soft keys do
    void command(Displayable d, String label) throws Exception {
        for (Object com : (Vector<?>) hidden(d, "getCommands")) {
            if (((Command) com).getLabel().equals(label)) {
                ((CommandListener) hidden(d, "getCommandListener")).commandAction((Command) com, d);
                return;
            }
        }
        fail("no command " + label);
    }

    @Test
    public void logoThenTitleWithItsCommands() throws Exception {
        MainCanvas c = start();
        assertEquals(MainCanvas.LOGO, c.state);
        for (int i = 0; i < 29; i++) {
            c.ticker.run();
        }
        assertEquals(MainCanvas.LOGO, c.state);
        c.ticker.run();
        assertEquals(MainCanvas.TITLE, c.state);
        Vector<?> commands = (Vector<?>) hidden(c, "getCommands");
        for (Command com : new Command[] {c.startCommand, c.helpCommand, c.aboutCommand, c.quitCommand}) {
            assertTrue(commands.contains(com));
        }
    }

    @Test
    public void helpAndAboutShowTheirFormsAndBackReturnsToTitle() throws Exception {
        MainCanvas c = title();
        for (String label : new String[] {"Help", "About"}) {
            command(c, label);
            Form f = (Form) shown(Form.class);
            assertEquals(label, f.getTitle());
            assertTrue(f.size() > 0);
            command(f, "Back");
            assertSame(c, shown(MainCanvas.class));
        }
    }

    @Test
    public void quitFromTitleEndsTheMidlet() throws Exception {
        MainCanvas c = title();
        command(c, "Quit");
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void startGameRevealsThenRunsTheGameLoop() throws Exception {
        MainCanvas c = title();
        command(c, "Start Game");
        assertEquals(MainCanvas.LOADING, c.state);
        c.ticker.run();
        assertTrue(c.revealX > 0 && c.revealY > 0);
        while (midlet.gameScreen == null) {
            c.ticker.run();
        }
        assertTrue(c.revealX >= c.width / 2);
        GameScreen s = (GameScreen) shown(GameScreen.class);
        assertTrue(s.startTime > 0 && s.startTime <= System.currentTimeMillis());
        // paused and resumed, as when the emulator's window is minimized and restored
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Thread.sleep(300);
        assertSame(s, Display.getDisplay(midlet).getCurrent());
        assertTrue(midlet.gameLoop.ticks >= 3);
        midlet.timer.cancel();
    }

    @Test
    public void minerWalksClimbsLaddersAndFalls() throws Exception {
        GameScreen s = play();
        // the miner alone here and in the tests below, up to the baddies' own
        s.baddies = 0;
        keys("LL");
        assertEquals(5, s.mx);
        // up the ladder; brick stops him beside it and above it
        keys("ULUU");
        assertEquals(5, s.mx);
        assertEquals(6, s.my);
        // off the floor's left end he falls to the bottom, and cannot climb back with no ladder
        keys("LLLLL");
        tick(2 * GameLoop.MINER_STEP);
        keys("U");
        assertEquals(0, s.mx);
        assertEquals(8, s.my);
    }

    @Test
    public void digsBrickNotStoneAndTheHoleFillsBack() throws Exception {
        GameScreen s = play();
        s.baddies = 0;
        keys("LF");
        assertEquals('=', s.map[9][5]);
        keys("RF");
        assertEquals(' ', s.map[9][8]);
        tick(GameLoop.FILL - 1);
        assertEquals(' ', s.map[9][8]);
        tick(1);
        assertEquals('#', s.map[9][8]);
    }

    @Test
    public void goldOpensTheExitThatLeadsToTheNextLevel() throws Exception {
        GameScreen s = play();
        s.baddies = 0;
        keys("RRR");
        assertEquals(10, s.score);
        keys("LLLLLUULLLRRRRRRRRUUUUUULLLLL");
        assertEquals(30, s.score);
        assertEquals(0, s.gold);
        keys("LLLL");
        assertEquals(0, s.level);
        keys("L");
        assertEquals(1, s.level);
        assertEquals(5, s.gold);
        assertEquals('$', s.map[8][1]);
    }

    @Test
    public void lastLifeLostEndsTheGameAndKeepsTheHighScore() throws Exception {
        GameScreen s = play();
        s.baddies = 0;
        s.lives = 1;
        s.score = midlet.highScore + 10;
        // into his own hole, which fills back over him
        keys("FR");
        tick(GameLoop.MINER_STEP);
        assertEquals(9, s.my);
        tick(GameLoop.FILL);
        assertEquals(0, s.lives);
        assertEquals(s.score, midlet.highScore);
        // "Game Over" shows, then the title
        assertTrue(s.over > 0);
        while (midlet.gameLoop != null) {
            tick(1);
        }
        assertEquals(MainCanvas.TITLE, ((MainCanvas) shown(MainCanvas.class)).state);
        assertNull(midlet.timer);
        // each Headless start has a record store of its own: a new MIDlet beside it reads this one
        assertEquals(s.score, new GoldminerMidlet().highScore);
    }

    @Test
    public void menuAndQuitCommandsLeaveTheGame() throws Exception {
        GameScreen s = play();
        command(s, "Menu");
        assertEquals(MainCanvas.TITLE, ((MainCanvas) shown(MainCanvas.class)).state);
        assertNull(midlet.timer);
        s = play();
        command(s, "Quit");
        assertNull(midlet.timer);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void baddieComesToTheMinerAndCatchingHimCostsALife() throws Exception {
        GameScreen s = play();
        tick(4 * GameLoop.BADDIE_STEP);
        assertEquals(5, s.bx[0]);
        while (s.lives == 3) {
            tick(1);
        }
        assertEquals(2, s.lives);
        assertEquals(7, s.mx);
        assertEquals(1, s.bx[0]);
        assertEquals('$', s.map[6][2]);
    }

    @Test
    public void baddieTakesGoldAndDropsItWhenTrappedInAHole() throws Exception {
        GameScreen s = play();
        keys("LLUUF");
        assertTrue(s.carry[0]);
        assertEquals(3, s.gold);
        while (!s.trapped[0]) {
            tick(1);
        }
        assertEquals('$', s.map[6][4]);
        // onto the trapped baddie's head, where the gold lies
        keys("L");
        tick(GameLoop.MINER_STEP);
        assertEquals(4, s.mx);
        assertEquals(6, s.my);
        assertEquals(10, s.score);
        while (s.trapped[0]) {
            tick(1);
        }
        // back from its start mark at 1, 6, a step at most
        assertEquals('#', s.map[7][4]);
        assertTrue(s.bx[0] <= 2 && s.by[0] == 6);
    }
}
