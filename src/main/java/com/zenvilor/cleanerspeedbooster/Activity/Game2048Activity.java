/*
 * Holds the game as a flat row-major array of 16 ints in which 0 means an empty cell, and mirrors
 * it into 16 TextViews that share the same indexes. Every swipe or button press goes through play,
 * which runs move, adds a tile only when move changed the board, and then calls render. render
 * redraws every cell and the score, and sets the status line from canMove and the highest tile.
 * cellIndex maps each direction onto lines read from the edge the tiles slide to, so one merge
 * loop in move serves all four directions.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Base.BaseToolbarActivity;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;

import java.util.Random;

/**
 * The 2048 puzzle on a 4x4 board: a swipe or a direction button slides every tile that way,
 * equal neighbours merge once per move into their sum (added to the score), and a move that
 * changed the board adds a 2 (one time in ten a 4) on an empty cell. The board and score survive
 * a recreate through the saved state.
 */
public class Game2048Activity extends BaseToolbarActivity {
    /**
     * The keys under which onSaveInstanceState stores the board and score, and from which onCreate
     * restores them.
     */
    public static final String STATE_BOARD = "BOARD";
    public static final String STATE_SCORE = "SCORE";
    private static final int SIZE = 4;
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int UP = 2;
    private static final int DOWN = 3;
    /**
     * Colors are indexed by log2 of the value minus 1, so 2 gives index 0 and 2048 gives index 10.
     * Higher tiles use game_tile_higher in render.
     */
    private static final int[] TILE_COLORS = {R.color.game_tile_2, R.color.game_tile_4,
            R.color.game_tile_8, R.color.game_tile_16, R.color.game_tile_32, R.color.game_tile_64,
            R.color.game_tile_128, R.color.game_tile_256, R.color.game_tile_512,
            R.color.game_tile_1024, R.color.game_tile_2048};

    /**
     * The index is row * 4 + column, and 0 marks an empty cell. cells[i] displays board[i].
     */
    private final int[] board = new int[SIZE * SIZE];
    private final TextView[] cells = new TextView[SIZE * SIZE];
    private final Random random = new Random();
    private int score;
    private TextView scoreText;
    private TextView statusText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_game2048;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.menu_game2048);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scoreText = findViewById(R.id.txt_game_score);
        statusText = findViewById(R.id.txt_game_status);
        initBoard();
        bindMove(R.id.btn_game_left, LEFT);
        bindMove(R.id.btn_game_right, RIGHT);
        bindMove(R.id.btn_game_up, UP);
        bindMove(R.id.btn_game_down, DOWN);
        findViewById(R.id.btn_game_new).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                newGame();
            }
        });
        int[] saved = savedInstanceState == null ? null : savedInstanceState.getIntArray(STATE_BOARD);
        // A saved board is used only when its length is 16. Otherwise, as on a first launch, a new
        // game starts.
        if (saved != null && saved.length == board.length) {
            System.arraycopy(saved, 0, board, 0, board.length);
            score = savedInstanceState.getInt(STATE_SCORE);
            render();
        } else {
            newGame();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray(STATE_BOARD, board);
        outState.putInt(STATE_SCORE, score);
    }

    private void initBoard() {
        GridLayout grid = findViewById(R.id.game_board);
        // Every cell is a 64dp square with a 2dp margin on each side. The cells are added to the
        // grid in index order.
        int side = (int) Utils.convertDpToPixel(64.0f, this);
        int margin = (int) Utils.convertDpToPixel(2.0f, this);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = new TextView(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = side;
            params.height = side;
            params.setMargins(margin, margin, margin, margin);
            cell.setLayoutParams(params);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(ContextCompat.getColor(this, R.color.game_tile_text));
            cell.setTypeface(cell.getTypeface(), android.graphics.Typeface.BOLD);
            grid.addView(cell);
            cells[i] = cell;
        }
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the detector go on to report the fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The starting event of a fling can be null, and without it no direction can be
                // worked out.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The axis with the larger travel wins, and a tie counts as vertical. For dx =
                // -120 and dy = 40 the move is LEFT.
                if (Math.abs(dx) > Math.abs(dy)) {
                    play(dx > 0 ? RIGHT : LEFT);
                } else {
                    play(dy > 0 ? DOWN : UP);
                }
                return true;
            }
        });
        grid.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    private void bindMove(int buttonId, final int direction) {
        findViewById(buttonId).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                play(direction);
            }
        });
    }

    private void newGame() {
        for (int i = 0; i < board.length; i++) {
            board[i] = 0;
        }
        score = 0;
        // Each new game starts with two random tiles on an empty board with a score of 0.
        addTile();
        addTile();
        render();
    }

    private void play(int direction) {
        // A move that changes nothing adds no tile, but render still runs so the status line stays
        // current.
        if (move(direction)) {
            addTile();
        }
        render();
    }

    /**
     * Index on the board of the pos-th cell of a line, counted from the edge the tiles slide to.
     */
    private static int cellIndex(int direction, int line, int pos) {
        switch (direction) {
            case LEFT:
                return line * SIZE + pos;
            case RIGHT:
                return line * SIZE + SIZE - 1 - pos;
            case UP:
                return pos * SIZE + line;
            default:
                return (SIZE - 1 - pos) * SIZE + line;
        }
    }

    /**
     * Slides every line toward the edge; a tile merges at most once per move, with the tile that
     * is nearer the edge first. Returns whether anything moved.
     */
    private boolean move(int direction) {
        boolean changed = false;
        for (int line = 0; line < SIZE; line++) {
            // Receives the line's tiles packed toward the edge. The cells it does not fill stay 0,
            // which empties the far end of the line.
            int[] result = new int[SIZE];
            int count = 0;
            boolean lastMerged = false;
            for (int pos = 0; pos < SIZE; pos++) {
                int value = board[cellIndex(direction, line, pos)];
                if (value == 0) {
                    continue;
                }
                // lastMerged stops a tile that was just merged from merging again. 2,2,4 moved
                // left gives 4,4,0,0 with 4 points, and 2,2,2,2 gives 4,4,0,0 with 8 points.
                if (count > 0 && !lastMerged && result[count - 1] == value) {
                    result[count - 1] = value * 2;
                    score += value * 2;
                    lastMerged = true;
                } else {
                    result[count++] = value;
                    lastMerged = false;
                }
            }
            // Writes the packed line back. changed becomes true only when some cell ends up with a
            // different value.
            for (int pos = 0; pos < SIZE; pos++) {
                int index = cellIndex(direction, line, pos);
                if (board[index] != result[pos]) {
                    board[index] = result[pos];
                    changed = true;
                }
            }
        }
        return changed;
    }

    private void addTile() {
        // Counts the empty cells, then picks the target-th empty cell in index order, so every
        // empty cell is equally likely. A full board gets no tile.
        int empty = 0;
        for (int value : board) {
            if (value == 0) {
                empty++;
            }
        }
        if (empty == 0) {
            return;
        }
        int target = random.nextInt(empty);
        for (int i = 0; i < board.length; i++) {
            if (board[i] == 0 && target-- == 0) {
                // nextInt(10) is 0 one time in ten, which gives a 4; the other nine times a 2 is
                // placed.
                board[i] = random.nextInt(10) == 0 ? 4 : 2;
                return;
            }
        }
    }

    /**
     * A move is possible when any cell is empty or equals its right neighbour or the one below it.
     * The i % 4 < 3 test stops comparisons across the end of a row, and checking right and down
     * covers every adjacent pair.
     */
    private boolean canMove() {
        for (int i = 0; i < board.length; i++) {
            if (board[i] == 0
                    || (i % SIZE < SIZE - 1 && board[i] == board[i + 1])
                    || (i + SIZE < board.length && board[i] == board[i + SIZE])) {
                return true;
            }
        }
        return false;
    }

    private void render() {
        int best = 0;
        for (int i = 0; i < board.length; i++) {
            int value = board[i];
            best = Math.max(best, value);
            TextView cell = cells[i];
            if (value == 0) {
                cell.setText("");
                cell.setBackgroundColor(ContextCompat.getColor(this, R.color.game_tile_empty));
                continue;
            }
            // 2 has one trailing zero, so its level is 0. 1024 has ten, so its level is 9. From
            // 4096 upward the level is 11 or more, which is past the end of TILE_COLORS.
            int level = Integer.numberOfTrailingZeros(value) - 1;
            int color = level < TILE_COLORS.length ? TILE_COLORS[level] : R.color.game_tile_higher;
            cell.setBackgroundColor(ContextCompat.getColor(this, color));
            cell.setText(String.valueOf(value));
            // Values of four digits or more get smaller text so they fit in the cell.
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, value < 1000 ? 26 : 20);
        }
        scoreText.setText(getString(R.string.game_score, score));
        // Game over is checked first, so a stuck board shows it even when it holds a 2048. The won
        // message stays while moves remain.
        if (!canMove()) {
            statusText.setText(R.string.game_over);
        } else if (best >= 2048) {
            statusText.setText(R.string.game_won);
        } else {
            statusText.setText(R.string.game_hint);
        }
    }
}
