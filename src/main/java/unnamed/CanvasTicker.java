package unnamed;

import java.util.TimerTask;

/**
 * This TimerTask is used to ensure the correct display of stuff on the
 * MainCanvas for Goldminer
 */
public class CanvasTicker extends TimerTask {
    // references
        public MainCanvas canvas;
    // time elapsed since the ticker was created
    public int elapsed;

    // construct

    /**
     * @param canvas
     */
    public CanvasTicker(MainCanvas canvas) {
        this.canvas = canvas;
        elapsed = 0;
    }

    // operate
    public void run() {
        // Assumes the 50 ms period set by MainCanvas, so elapsed is only approximate time.
        elapsed += 50;
        // what state are we in?
        switch (canvas.state) {
            case MainCanvas.LOGO:
                // 1500 ms is 30 ticks of the logo before the title screen.
                if (elapsed >= 1500) {
                    // transition after 1.5 seconds
                    canvas.state = MainCanvas.TITLE;
                    canvas.addCommand(canvas.startCommand);
                    canvas.addCommand(canvas.helpCommand);
                    canvas.addCommand(canvas.aboutCommand);
                    canvas.addCommand(canvas.quitCommand);
                    canvas.render();
                }
                break;
            case MainCanvas.LOADING:
                // Completion is judged on width only. For example, at width 120 with a step of 8,
                // revealX reaches 64 at the eighth tick, which is at least 60, and the game starts
                // on the ninth.
                if (canvas.revealX >= canvas.width / 2) {
                    // we have finished the transition, cancel the timer and start the game loading
                    canvas.timer.cancel();
                    canvas.midlet.startGame();
                } else {
                    // Integer division: a width under 15 gives a step of 0, and the transition
                    // then never ends.
                    canvas.revealX += canvas.width / 15;
                    canvas.revealY += canvas.height / 15;
                    canvas.render();
                }
                break;
        }
    }
}
