/*
 * Robolectric tests of the 2048 screen: it opens from the drawer and from the done screen, and
 * moves are checked by starting it from a saved board and score, pressing direction buttons and
 * reading the grid back. The grid's 16 cells are read in order as numbers, empty cells as 0, so
 * index = row * 4 + column, as the boards written in the tests show. Tiles are counted to see
 * whether a move added one, and the score and status lines are compared with the expected texts.
 */
package com.zenvilor.cleanerspeedbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Activity.DoneAdsActivity;
import com.zenvilor.cleanerspeedbooster.Activity.Game2048Activity;
import com.zenvilor.cleanerspeedbooster.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Game2048Test {

    /** The game as the activity brings it back after a recreate, with this board and score. */
    private static Game2048Activity game(int[] board, int score) {
        Bundle state = new Bundle();
        state.putIntArray(Game2048Activity.STATE_BOARD, board);
        state.putInt(Game2048Activity.STATE_SCORE, score);
        // setup(Bundle) hands the bundle in as saved state, so the screen starts from this board
        // instead of a new game.
        return Robolectric.buildActivity(Game2048Activity.class).setup(state).get();
    }

    private static int[] board(Activity activity) {
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.game_board);
        int[] cells = new int[grid.getChildCount()];
        for (int i = 0; i < cells.length; i++) {
            String text = ((TextView) grid.getChildAt(i)).getText().toString();
            // An empty cell shows no text and counts as 0.
            cells[i] = text.isEmpty() ? 0 : Integer.parseInt(text);
        }
        return cells;
    }

    private static int tiles(int[] board) {
        int count = 0;
        for (int value : board) {
            if (value != 0) {
                count++;
            }
        }
        return count;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Game2048Activity started(Activity from) {
        // Runs the click's posted work before reading which screen it started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Game2048Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Game2048Activity.class, intent).setup().get();
    }

    @Test
    public void drawerItemOpensBoardWithTwoTiles() {
        DeviceState.phone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_item_game2048).performClick();
        Game2048Activity game = started(main);
        int[] board = board(game);
        assertEquals(16, board.length);
        // A new game starts with two tiles and a score of 0.
        assertEquals(2, tiles(board));
        assertEquals("Score: 0", text(game, R.id.txt_game_score));
    }

    @Test
    public void doneScreenButtonOpensGame() {
        DeviceState.phone();
        DoneAdsActivity done = Robolectric.buildActivity(DoneAdsActivity.class).setup().get();
        done.findViewById(R.id.btn2048).performClick();
        assertEquals(2, tiles(board(started(done))));
    }

    @Test
    public void moveSlidesAndMergesEachTileOnceAndAddsOneTile() {
        Game2048Activity game = game(new int[]{
                2, 0, 0, 0,
                2, 4, 0, 0,
                2, 2, 1024, 0,
                2, 2, 1024, 0}, 0);
        game.findViewById(R.id.btn_game_down).performClick();
        int[] board = board(game);
        // Column 2,2,2,2 becomes 4,4 (not 8); 4,2,2 becomes 4,4; 1024+1024 reaches 2048.
        assertEquals(4, board[8]);
        assertEquals(4, board[12]);
        assertEquals(4, board[9]);
        assertEquals(4, board[13]);
        assertEquals(2048, board[14]);
        // Five tiles after the merges, plus the one new tile.
        assertEquals(6, tiles(board));
        // Only merges score: 4 + 4 in column 0, 4 in column 1 and 2048 in column 2 make 2060.
        assertEquals("Score: 2060", text(game, R.id.txt_game_score));
        // Reaching 2048 shows the won status.
        assertEquals(game.getString(R.string.game_won), text(game, R.id.txt_game_status));
    }

    @Test
    public void noTileAfterMoveThatChangesNothingAndGameOverOnFullBoard() {
        // No two equal tiles touch, and the only gap is the last cell, so neither left nor up can
        // move anything.
        int[] start = {
                2, 4, 2, 4,
                4, 2, 4, 2,
                8, 4, 8, 4,
                16, 32, 2, 0};
        Game2048Activity game = game(start, 100);
        game.findViewById(R.id.btn_game_left).performClick();
        game.findViewById(R.id.btn_game_up).performClick();
        // A move that changes nothing adds no tile and keeps the score and the hint.
        assertArrayEquals(start, board(game));
        assertEquals("Score: 100", text(game, R.id.txt_game_score));
        assertEquals(game.getString(R.string.game_hint), text(game, R.id.txt_game_status));

        // The last row slides right and the new tile fills the only gap, next to an 8 and a 16.
        game.findViewById(R.id.btn_game_right).performClick();
        int[] board = board(game);
        // Right moves the last row to 0, 16, 32, 2, and the new tile fills index 12; with no equal
        // neighbours left, the full board ends the game.
        assertEquals(16, tiles(board));
        assertEquals(16, board[13]);
        assertEquals(32, board[14]);
        assertEquals(2, board[15]);
        assertEquals("Score: 100", text(game, R.id.txt_game_score));
        assertEquals(game.getString(R.string.game_over), text(game, R.id.txt_game_status));

        // A new game resets to two tiles, a score of 0 and the hint.
        game.findViewById(R.id.btn_game_new).performClick();
        assertEquals(2, tiles(board(game)));
        assertEquals("Score: 0", text(game, R.id.txt_game_score));
        assertEquals(game.getString(R.string.game_hint), text(game, R.id.txt_game_status));
    }
}
