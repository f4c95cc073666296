/*
 * Runs a round-based game screen that a background MainThread redraws about every 400 ms, each
 * frame both playing back and checking a sequence of requested moves. generateTasks fills tasks
 * for a round. onDraw flashes them one per two frames, with a blank frame between.
 * drawFrameAndButtons compares the static side with currentTask, scores a match, advances when
 * side returns to null and flags GameActivity.wrong on a mismatch. State is shared with
 * GameActivity through its static fields, such as level, points, firstRun, calibrate and turn.
 * During the tutorial run, five fixed steps with toast hints replace the random rounds.
 */
package pl.torvitec.turnmee;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import pl.torvitec.database.LocalService;
import pl.torvitec.database.exception.InvalidConfigurationException;

public class GamePanel extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Latest input, compared with currentTask on every frame; null means no input, and only a
     * return to null after a match moves on to the next task. It is static, so every panel shares
     * it, and the constructor resets it.
     */
    public static Side side = null;
    /**
     * Filled from the first canvas drawn and reused after that; static, so later panels keep the
     * first size.
     */
    public static Integer canvasHeight, canvasWidth;

    private MainThread thread;
    /**
     * Moves of the current round: taskCounter indexes the one being awaited, taskShowCounter the
     * next one to flash.
     */
    public LinkedList<Side> tasks = new LinkedList<Side>();

    public Side currentTask;
    public int taskCounter = 0;
    public int taskShowCounter = 0;

    /**
     * Set once the current task is matched, so an input held across frames scores only once;
     * cleared when the next task starts.
     */
    private boolean done = false;
    /**
     * Rounds generated since size last grew.
     */
    private int counter = 0;
    private int size = 1; // How many current tasks to do sequentially
    private int changeSizeAfter = 6;
    /**
     * True while the sequence is still being flashed; it hides the level 3 halves.
     */
    private boolean show = false;
    /**
     * Stays false until about 1000 ms after time, the moment of construction; only then is the
     * first round generated.
     */
    private boolean started = false;
    private Long time = null;

    private int firstRunCounter = 0;

    private int highScore = 0;
    /**
     * Makes each flashed colour be followed by a plain background frame; generateTasks sets it, so
     * the first frame of a round is blank.
     */
    private boolean currentShow = false;

    /**
     * Reads the single highest score, or 0 when storage is misconfigured or holds no rows.
     */
    AsyncTask<Void, Void, Integer> getHighScore = new AsyncTask<Void, Void, Integer>() {
        @Override
        protected Integer doInBackground(Void... params) {

            LocalService<ScoreModel> database = new LocalService<ScoreModel>(ScoreModel.class, getContext());
            List<ScoreModel> list;
            try {
                list = database.get(null, null, null, "points desc", 1L);
            } catch (InvalidConfigurationException e) {
                e.printStackTrace();
                return 0;
            }
            return list != null && list.size() > 0 ? list.get(0).getPoints() : 0;
        }
    };

    public GamePanel(Context context) {
        super(context);

        getHolder().addCallback(this);
        thread = new MainThread(getHolder(), this);
        side = null;

        setFocusable(true);

        time = Calendar.getInstance().getTimeInMillis();

        // get() blocks the constructor until the query ends; any failure leaves highScore at 0.
        getHighScore.execute();
        try {
            highScore = getHighScore.get();
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // A Thread can start only once, so each new surface gets a fresh one; running is static,
        // so start is skipped while it is still true.
        thread = new MainThread(getHolder(), this);

        if (!thread.isRunning()) {
            thread.setRunning(true);
            thread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Stops the loop and waits for the thread to finish drawing before the surface goes away,
        // retrying if the wait is interrupted.
        boolean retry = true;
        while (retry) {
            try {
                thread.setRunning(false);
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    @SuppressLint({"DrawAllocation"})
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(getResources().getColor(R.color.background));

        // With two tasks: frame 1 is blank, frame 2 shows task 0, frame 3 is blank, frame 4 shows
        // task 1, and frame 5 sets show to false.
        if (taskShowCounter < tasks.size()) {
            if (currentShow) {
                currentShow = false;
            } else {
                if (tasks.get(taskShowCounter) == Side.TOP) {
                    canvas.drawColor(getResources().getColor(R.color.top));
                } else if (tasks.get(taskShowCounter) == Side.BOTTOM) {
                    canvas.drawColor(getResources().getColor(R.color.bottom));
                } else if (tasks.get(taskShowCounter) == Side.RIGHT) {
                    canvas.drawColor(getResources().getColor(R.color.right));
                } else if (tasks.get(taskShowCounter) == Side.LEFT) {
                    canvas.drawColor(getResources().getColor(R.color.left));
                } else if (tasks.get(taskShowCounter) == Side.CLOCKWISE) {
                    canvas.drawColor(getResources().getColor(R.color.clockwise));
                } else if (tasks.get(taskShowCounter) == Side.ANTICLOCKWISE) {
                    canvas.drawColor(getResources().getColor(R.color.anticlockwise));
                } else if (tasks.get(taskShowCounter) == Side.LEFT_BUTTON) {
                    canvas.drawColor(getResources().getColor(R.color.left_button));
                } else if (tasks.get(taskShowCounter) == Side.RIGHT_BUTTON) {
                    canvas.drawColor(getResources().getColor(R.color.right_button));
                }
                taskShowCounter++;
                show = true;
                currentShow = true;
            }
        } else {
            show = false;
        }
        drawFrameAndButtons(canvas);
    }

    private void drawFrameAndButtons(Canvas canvas) {

        Paint p = new Paint();

        int w = 0;
        // Read from the first canvas only; the edge layout below uses these sizes.
        if (canvasHeight == null || canvasWidth == null) {
            canvasHeight = canvas.getHeight();
            canvasWidth = canvas.getWidth();
        }

        if (started) {
            // Scores once per task: a turn is counted, time since turnTimeStart is added to
            // countTime, and points grow by level + 1, e.g. 3 at level 2.
            if (side == currentTask) {
                canvas.drawColor(getResources().getColor(R.color.ok));
                if (!done) {
                    done = true;
                    GameActivity.countTurns++;
                    GameActivity.countTime += Calendar.getInstance().getTimeInMillis() - GameActivity.turnTimeStart;
                    GameActivity.points += GameActivity.level + 1;
                }
            } else if (side == null && done) {
                if (tasks.size() > ++taskCounter) {
                    currentTask = tasks.get(taskCounter);
                    GameActivity.calibrate = true;
                    GameActivity.turn = true;
                    done = false;
                } else {
                    generateTasks();
                }
            } else if ((side != null && side != currentTask &&
                    ((side != Side.CLOCKWISE && side != Side.ANTICLOCKWISE) ||
                            (currentTask == Side.ANTICLOCKWISE || currentTask == Side.CLOCKWISE)))) {
                // A rotation reading is ignored while a non-rotation task is awaited. Any other
                // wrong input paints the wrong colour and, outside the tutorial, sets
                // GameActivity.wrong, which ends MainThread's loop.
                canvas.drawColor(getResources().getColor(R.color.wrong));
                if (!GameActivity.firstRun) {
                    GameActivity.wrong = true;
                }
            }
        }

        // Runs after the check above, so the first task of a new round is judged from the next
        // frame on.
        if (!started && Calendar.getInstance().getTimeInMillis() - 1000 > time) {
            generateTasks();
            started = true;
        }

        // At level 3, left and right halves mark the button areas while input is awaited; they are
        // hidden during playback, after a mistake and after a match.
        if (GameActivity.level == 3 && !show && !GameActivity.wrong && !done) {
            p.setColor(getResources().getColor(R.color.left_button));
            w = canvasWidth / 2;
            canvas.drawRect(0, 0, w, canvasHeight, p);
            p.setColor(getResources().getColor(R.color.right_button));
            canvas.drawRect(w, 0, canvasWidth, canvasHeight, p);
        }

        if (!GameActivity.firstRun) {
            p.setColor(getResources().getColor(R.color.textColor));
            // Screens under 400 px high get half-size text placed nearer the corner.
            if (canvasHeight < 400) {
                p.setTextSize(20);
                canvas.drawText(getResources().getString(R.string.high_score) + highScore, 50, 50, p);
                canvas.drawText(getResources().getString(R.string.score) + GameActivity.points, 50, 80, p);
            } else {
                p.setTextSize(40);
                canvas.drawText(getResources().getString(R.string.high_score) + highScore, 100, 150, p);
                canvas.drawText(getResources().getString(R.string.score) + GameActivity.points, 100, 200, p);
            }
        }

        Bitmap top_left = BitmapFactory.decodeResource(getResources(), R.drawable.top_left_normal);
        Bitmap top_right = BitmapFactory.decodeResource(getResources(), R.drawable.top_right_normal);
        p.setColor(getResources().getColor(R.color.top));
        canvas.drawBitmap(top_left, 0, 0, null);
        canvas.drawBitmap(top_right, canvasWidth - top_right.getWidth(), 0, null);
        // Each edge is two corner bitmaps joined by a bar; the -1 and +1 make the bar overlap each
        // bitmap by one pixel.
        canvas.drawRect(top_left.getWidth() - 1, 0, canvasWidth - top_right.getWidth() + 1, top_left.getHeight(), p);

        Bitmap bottom_left = BitmapFactory.decodeResource(getResources(), R.drawable.bottom_left_normal);
        Bitmap bottom_right = BitmapFactory.decodeResource(getResources(), R.drawable.bottom_right_normal);
        p.setColor(getResources().getColor(R.color.bottom));
        canvas.drawBitmap(bottom_left, 0, canvasHeight - bottom_left.getHeight(), null);
        canvas.drawBitmap(bottom_right, canvasWidth - bottom_right.getWidth(), canvasHeight - bottom_right.getHeight(), null);
        canvas.drawRect(bottom_left.getWidth() - 1, canvasHeight - bottom_left.getHeight(), canvasWidth - bottom_right.getWidth() + 1, canvasHeight, p);

        Bitmap left_top = BitmapFactory.decodeResource(getResources(), R.drawable.left_top_normal);
        Bitmap left_bottom = BitmapFactory.decodeResource(getResources(), R.drawable.left_bottom_normal);
        p.setColor(getResources().getColor(R.color.left));
        canvas.drawBitmap(left_top, 0, 0, null);
        canvas.drawBitmap(left_bottom, 0, canvasHeight - left_bottom.getHeight(), null);
        canvas.drawRect(0, left_top.getHeight() - 1, left_top.getWidth(), canvasHeight - left_bottom.getHeight() + 1, p);

        Bitmap right_top = BitmapFactory.decodeResource(getResources(), R.drawable.right_top_normal);
        Bitmap right_bottom = BitmapFactory.decodeResource(getResources(), R.drawable.right_bottom_normal);
        p.setColor(getResources().getColor(R.color.right));
        canvas.drawBitmap(right_top, canvasWidth - right_top.getWidth(), 0, null);
        canvas.drawBitmap(right_bottom, canvasWidth - right_bottom.getWidth(), canvasHeight - right_bottom.getHeight(), null);
        canvas.drawRect(canvasWidth - right_top.getWidth(), right_top.getHeight() - 1, canvasWidth, canvasHeight - right_bottom.getHeight() + 1, p);

        // Arrows appear from level 2, the first level whose random tasks include the two
        // rotations.
        if(GameActivity.level >= 2) {
            Bitmap bottom_arrows = BitmapFactory.decodeResource(getResources(), R.drawable.arrows_bottom);
            canvas.drawBitmap(bottom_arrows, left_bottom.getWidth(), canvasHeight - bottom_arrows.getHeight() - right_bottom.getHeight(), null);

            Bitmap top_arrows = BitmapFactory.decodeResource(getResources(), R.drawable.arrows_top);
            canvas.drawBitmap(top_arrows, canvasWidth - right_top.getWidth() - top_arrows.getWidth(), right_top.getHeight(), null);
        }
    }

    private void generateTasks() {
        tasks.clear();
        currentShow = true;
        // Tutorial: each call gives the next fixed step (TOP, RIGHT, CLOCKWISE, LEFT_BUTTON, then
        // LEFT with RIGHT_BUTTON), and the sixth call leaves the screen through onBackPressed.
        if (GameActivity.firstRun) {
            taskCounter = 0;
            taskShowCounter = 0;
            GameActivity.calibrate = true;
            GameActivity.turn = true;
            if (firstRunCounter < 5) {
                if (firstRunCounter == 0) {
                    tasks.add(Side.TOP);
                } else if (firstRunCounter == 1) {
                    tasks.add(Side.RIGHT);
                } else if (firstRunCounter == 2) {
                    tasks.add(Side.CLOCKWISE);
                } else if (firstRunCounter == 3) {
                    tasks.add(Side.LEFT_BUTTON);
                } else {
                    tasks.add(Side.LEFT);
                    tasks.add(Side.RIGHT_BUTTON);
                }
                firstRunCounter++;
                currentTask = tasks.get(taskCounter);
                done = false;
                final GameActivity activity = (GameActivity) getContext();
                // The toast and its inflated view are built on the UI thread, not on the drawing
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LayoutInflater inflater = (LayoutInflater)
                                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.toast,
                                null);

                        TextView textView = (TextView)layout.findViewById(R.id.hint);
                        // Read when the runnable runs, after firstRunCounter was incremented, so
                        // step 0 shows entry 1 and step 4 shows entry 5.
                        String hint = getResources().getStringArray(R.array.tutorial_hints)[firstRunCounter];
                        textView.setText(hint);


                        Toast toast = new Toast(getContext());
                        toast.setView(layout);
                        toast.setGravity(Gravity.BOTTOM, 0, 50);

                        toast.show();
                    }
                });
            } else {
                final GameActivity activity = (GameActivity) getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onBackPressed();
                    }
                });
            }
        } else {

            // size tasks, each drawn from the moves allowed at the current level.
            for (int i = 0; i < size; i++) {
                Side task = Side.randomSide(GameActivity.level);
                tasks.add(task);
            }

            taskCounter = 0;
            taskShowCounter = 0;
            currentTask = tasks.get(taskCounter);
            GameActivity.calibrate = true;
            // Start of the time that a match adds to countTime.
            GameActivity.turnTimeStart = Calendar.getInstance().getTimeInMillis();
            GameActivity.turn = true;
            // Incremented after this round was filled, so rounds 1 to 6 have one task, rounds 7 to
            // 12 two, and so on.
            if (++counter == changeSizeAfter) {
                counter = 0;
                size++;
            }
            done = false;
        }
    }
}
