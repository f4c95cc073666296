package pl.torvitec.turnmee;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

@SuppressLint("WrongCall")
public class MainThread extends Thread {

    private SurfaceHolder surfaceHolder;
    private GamePanel gamePanel;
    /**
     * Static, so setRunning on any instance starts or stops every MainThread. Volatile, so the
     * drawing loop sees a change made on the UI thread, as with GameActivity.wrong.
     */
    private static volatile boolean running;

    public MainThread(SurfaceHolder surfaceHolder, GamePanel gamePanel) {
        this.surfaceHolder = surfaceHolder;
        this.gamePanel = gamePanel;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        MainThread.running = running;
    }

    @Override
    public void run() {
        Canvas canvas;
        // The loop also stops once GameActivity.wrong is set. Any exception, such as from a null
        // canvas, ends it too.
        while (running && !GameActivity.wrong) {
            try {
                canvas = this.gamePanel.getHolder().lockCanvas();
                this.gamePanel.onDraw(canvas);
                this.gamePanel.getHolder().unlockCanvasAndPost(canvas);
                Thread.sleep(400);
            } catch (Exception e) {
                running = false;
                e.printStackTrace();
            }
        }
    }
}
