/*
 * Draws the logo, title and loading screens into off-screen images and copies the current one to
 * the display in paint. The state field picks what render draws and is shared with the
 * CanvasTicker started here, which runs every 50 ms: it moves LOGO to TITLE after 1.5 s and adds
 * the menu commands, and in LOADING widens the reveal each tick until it cancels the timer and
 * calls the midlet's startGame. Help and About open forms whose Back command returns here.
 */
package unnamed;

import com.lanlenia.games.goldminer.demo.GoldminerMidlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  Main canvas for Goldminer. Handles menu, title screen and loading
 */
public class MainCanvas
        extends Canvas
        implements CommandListener {
    // the midlet
        public GoldminerMidlet midlet;
    // state
        public byte state;
    /**
     * The ticker, render and paint switch on these values; paint shows screenImage for any state
     * but LOADING.
     */
    public static final byte LOGO = 0,
    TITLE = 1,
    LOADING = 2;
    public CanvasTicker ticker;
    public Timer timer;
    // screen image and graphics to draw on
    public Image screenImage;
    public Image screenTransition;
    public Image splashImage;
    public Image logoImage;
    public Graphics screenGraphics;
    public Graphics transitionGraphics;
    // height and width
    public short height;
    public short width;
    /**
     * Used in transition effect
     */
    public short revealX = 0, revealY = 0;
    // menu commands
    public Command startCommand = new Command("Start Game", Command.SCREEN, 1),
    helpCommand = new Command("Help", Command.SCREEN, 2),
    aboutCommand = new Command("About", Command.SCREEN, 3),
    quitCommand = new Command("Quit", Command.STOP, 4);
    /**
     * Added only to the Help and About forms, so receiving it means the player is leaving one of
     * them.
     */
    private Command backCommand = new Command("Back", Command.SCREEN, 1);

    /**
     * Constructor, processes parameters
     *
     * @param midlet
     * @param state
     */
    public MainCanvas(GoldminerMidlet midlet, byte state) {
        this.midlet = midlet;
        this.state = state;
        try {
            logoImage = Image.createImage("/images/s_ms.png");
            height = (short) getHeight();
            width = (short) getWidth();

            splashImage = Image.createImage("/images/splash.png");

            screenImage = Image.createImage(width, height);
            screenGraphics = screenImage.getGraphics();
            
            // screenTransition gets the LOADING frames, so screenImage keeps the title picture for
            // them to clip from.
            screenTransition = Image.createImage(width, height);
            transitionGraphics = screenTransition.getGraphics();

            timer = new Timer();
            ticker = new CanvasTicker(this);
            // The first run comes 50 ms after construction; elapsed grows by 50 per run, so LOGO
            // lasts 30 runs.
            timer.schedule(ticker, 50, 50);

            setCommandListener(this);

            // add commands here if we aren't showing the logo
            if (state != LOGO) {
                addCommand(startCommand);
                addCommand(helpCommand);
                addCommand(aboutCommand);
                addCommand(quitCommand);
            }

            render();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deal with the commands from the menu
     *
     * @param com
     * @param disp
     */
    public void commandAction(Command com, Displayable disp) {
        // Start only changes state; the ticker then runs the reveal and calls startGame.
        if (com == startCommand) {
            // switch to loading screen with fancy transition to game screen
            state = LOADING;
        } else if (com == quitCommand) {
            // Cancels this canvas's ticker before quitGame stops the game timer and ends the
            // MIDlet.
            timer.cancel();
            GoldminerMidlet.quitGame();
        } else if (com == helpCommand) {
            Form f = new Form("Help");
            f.append("Your aim as the GoldMiner is to collect all the gold in a level while avoiding the bad guys.");
            f.append("The GoldMiner can dig holes in most blocks. Sometimes a baddie will steal some gold and carry it around, retrieve this by trapping him in a hole. Once all the gold is collected proceed to the exit to complete the level.");
            f.addCommand(backCommand);
            f.setCommandListener(this);
            // The form uses this canvas as listener, so its Back command comes back through
            // commandAction while the ticker keeps running.
            Display.getDisplay(midlet).setCurrent(f);
        } else if (com == aboutCommand) {
            Form f = new Form("About");
            f.append("This demonstration version of GoldMiner by Quarryworks is intended for non-commercial use only. Please contact info@quarryworks.example for information about the full version of the game. Copyright Quarryworks 2001");
            f.addCommand(backCommand);
            f.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(f);
        } else if (com == backCommand) {
            Display.getDisplay(midlet).setCurrent(this);
        }
    }

    /**
     * Render the buffer based on program state
     */
    public void render() {
        switch (state) {
            case LOGO:
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                screenGraphics.setFont(font);
                screenGraphics.setColor(255, 255, 255);
                screenGraphics.fillRect(0, 0, width, height);

                // The logo's bottom edge sits on the vertical centre with the text below it; for a
                // 160-pixel screen and a 40-pixel logo, the logo spans 40 to 80 and the bold line
                // starts at 80.
                screenGraphics.setColor(0, 0, 0);
                // draw logo images
                int y = (height / 2) - logoImage.getHeight();
                screenGraphics.drawImage(logoImage, width / 2, y, Graphics.TOP | Graphics.HCENTER);
                y += logoImage.getHeight();
                screenGraphics.drawString("Quarryworks", width / 2, y, Graphics.TOP | Graphics.HCENTER);
                y += font.getHeight();
                screenGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                screenGraphics.drawString("presents", width / 2, y, Graphics.TOP | Graphics.HCENTER);
                break;
            case TITLE:
                screenGraphics.setColor(0, 0, 0);
                screenGraphics.fillRect(0, 0, width, height);
                screenGraphics.drawImage(splashImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case LOADING:
                // draw to transition graphics
                transitionGraphics.setColor(255, 255, 255);
                transitionGraphics.fillRect(0, 0, width, height);
                // For a 120 by 160 screen the ticker adds 120/15 = 8 and 160/15 = 10 per tick, so
                // after 7 ticks the clip is (56, 70, 8, 20); on the 8th revealX is 64 >= 60 and
                // the loading text shows, and the next tick starts the game.
                if (revealX >= (width / 2) || revealY >= (height / 2)) {
                // draw loading stuff
                    transitionGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    // Resets the clip to the full image, since the reveal frames left it narrowed.
                    transitionGraphics.setClip(0, 0, width, height);
                    transitionGraphics.setColor(0, 0, 0);
                    transitionGraphics.drawString("Loading", width / 2, height / 2, Graphics.BOTTOM | Graphics.HCENTER);
                    transitionGraphics.drawString("Please Wait...", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
                } else {
                // draw stuff revealed by transition onto transition graphics
                    transitionGraphics.setClip(revealX, revealY, width - (revealX * 2), height - (revealY * 2));
                    // Only the centred window left by the clip receives the title picture, so it
                    // shrinks toward the middle as white fills in from the edges.
                    transitionGraphics.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
        }
        repaint();
    }

    /**
     * Paint the off-screen image to the screen
     *
     * @param g
     */
    public void paint(Graphics g) {
        switch (state) {
            case LOADING:
                // LOADING shows the transition buffer; every other state shows screenImage.
                g.drawImage(screenTransition, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }
}
