/*
 * Keeps the one running instance so the static quitGame and showMenu calls can reach it, stores
 * the high score in a one-record store, and switches the display between the menu canvas and the
 * game. The constructor loads the score, startApp shows the logo canvas, and startGame runs the
 * game loop on a 50 ms timer that showMenu or quitGame cancel before leaving the game.
 */
package com.lanlenia.games.goldminer.demo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.GameLoop;
import unnamed.GameScreen;
import unnamed.MainCanvas;

/**
 *  Main midlet class for Goldminer. It handles
 * the high scores for the game, and
 * quit, show menu and start game methods.
 */
public class GoldminerMidlet extends MIDlet {

    // instance of the main midlet (this object)
    private static GoldminerMidlet instance = null;
    // game screen instance
    public GameScreen gameScreen;
    // game loop instance
    public GameLoop gameLoop;
    // game timer
    public Timer timer = null;
    // highscore
    public int highScore;

    /**
     *  Constructor, gets the high score
     */
    public GoldminerMidlet() {
        // Set first so the static methods, which all go through instance, work as soon as the
        // object exists.
        instance = this;
        // get the high score
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("HighScore", true);
            // A new store has no record yet, so one 4-byte record holding 0 is created; highScore
            // keeps its default of 0, and saveHighScore later overwrites this record.
            if (recordStore.getNumRecords() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(0);
                recordStore.addRecord(baos.toByteArray(), 0, 4);
                recordStore.closeRecordStore();
            } else {
                // The shown code adds only one record, so the ID just below the next free one is
                // that record; store IDs start at 1, giving 2 - 1 = 1.
                byte[] b = recordStore.getRecord(recordStore.getNextRecordID() - 1);
                ByteArrayInputStream bais = new ByteArrayInputStream(b);
                DataInputStream dis = new DataInputStream(bais);
                highScore = dis.readInt();
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            // A store or stream failure is only logged; highScore then stays 0 and the game still
            // starts.
            System.out.println(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Start a new application
     */
    public void startApp() {
        Display disp = Display.getDisplay(this);
        // only the first start shows the logo; a resume keeps the current screen
        if (disp.getCurrent() == null) {
            disp.setCurrent(new MainCanvas(this, MainCanvas.LOGO));
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    /**
     * Save highest score
     */
    public void saveHighScore() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("HighScore", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(highScore);
            // Overwrites the constructor's record in place; writeInt always gives exactly the 4
            // bytes passed here.
            recordStore.setRecord(recordStore.getNextRecordID() - 1, baos.toByteArray(), 0, 4);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Quit game
     */
    public static void quitGame() {
        // Stopping the game timer first keeps the loop task from running after the MIDlet reports
        // it is destroyed.
        if (instance.timer != null) {
            instance.timer.cancel();
            instance.timer = null;
        }
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Show main menu
     */
    public static void showMenu() {
        if (instance.timer != null) {
            instance.timer.cancel();
            instance.timer = null;
        }
        // Dropping the game objects, with the System.gc hint, frees their memory before the menu
        // canvas allocates its buffers; startGame builds new ones.
        instance.gameScreen = null;
        instance.gameLoop = null;
        System.gc();
        Display disp = Display.getDisplay(instance);
        disp.setCurrent(new MainCanvas(instance, MainCanvas.TITLE));
    }

    /**
     * Start the game.
     */
    public void startGame() {
        try {
            gameScreen = new GameScreen(this);
            gameLoop = new GameLoop(gameScreen);
            timer = new Timer();
            // Set before scheduling because the loop's first run is due at once (delay 0), then
            // every 50 ms.
            gameScreen.startTime = System.currentTimeMillis();

            timer.schedule(gameLoop, 0, 50);
            Display disp = Display.getDisplay(this);
            disp.setCurrent(gameScreen);
        } catch (Exception e) {
            Alert alert = new Alert("An exception has occured", e.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Display disp = Display.getDisplay(this);
            // The alert stays until dismissed, then the title menu returns so the player can retry
            // or quit.
            disp.setCurrent(alert, new MainCanvas(this, MainCanvas.TITLE));
        }
    }
}
