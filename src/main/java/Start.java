import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Start extends MIDlet {

    private CastlevaniaCanvas canvas;
    private Display display;
    private Thread thread;
    private boolean started = false;

    public Start() {
        // The canvas is also the Runnable that the game thread runs.
        this.canvas = new CastlevaniaCanvas(this);
        this.display = Display.getDisplay(this);
        this.thread = new Thread(this.canvas);
    }

    protected void startApp() {
        // startApp can be called again after a pause, and a Thread cannot be started twice, so the
        // flag limits this to the first call.
        if (!this.started) {
            this.started = true;
            this.display.setCurrent(this.canvas);
            this.thread.setPriority(Thread.MAX_PRIORITY);
            this.thread.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
