/*
 * Checks the rules that the game screens build on, each test from reset process state. These cover
 * how PipeBoard routes water from a tapped valve, which cells may turn, and how path hints are
 * handed out, saved and replayed. They also cover how ProgressManager scores and pads levels, how
 * Wallet keeps coins per name, how LevelLoader shuffles orientations, and that the saved level
 * never goes down. Several tests rebuild an object, such as a fresh ProgressManager or a Wallet
 * under the same name, to show that a value was persisted and not only held in memory.
 */
package com.sytazo.plumberconnect;

import android.content.Context;

import com.sytazo.plumberconnect.b.PathNode;
import com.sytazo.plumberconnect.b.RotateResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the board, progress, wallet, level loading and the saved level. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Context context;

    @Before
    public void freshProcess() throws Exception {
        TestSupport.resetProcessState();
        context = RuntimeEnvironment.getApplication();
    }

    /** Builds a board from cell codes and taps its valve, which is always the first cell of the grid. */
    private static RotateResult tapValve(int[][] grid) {
        // The hint list is empty and the board's size comes from the array, so every row must be
        // as long as the first.
        return new PipeBoard(grid, new ArrayList<HintStep>(), grid.length, grid[0].length).rotate(0, 0);
    }

    @Test
    public void waterPassesEachPieceOnlyAlongItsOpenSides() {
        // Valve facing right, the piece, then the drain further right.
        int[] straightThrough = {11, 31, 30};
        // Pieces placed in the middle cell that must stop water coming from the left from leaving
        // on the right.
        int[] straightBlocked = {10, 20, 21, 22, 23, 40, 41, 70};
        for (int piece : straightThrough) {
            assertEquals("piece " + piece, RotateResult.PATH_FOUND, tapValve(new int[][]{{51, piece, 60}}));
        }
        for (int piece : straightBlocked) {
            assertEquals("piece " + piece, RotateResult.NO_PATH_FOUND, tapValve(new int[][]{{51, piece, 60}}));
        }
        // Valve facing right, the piece, then the drain below the piece.
        int[] turnThrough = {22, 40};
        // Pieces 11 and 31, which passed water straight through above, must fail to turn it down
        // to the drain.
        int[] turnBlocked = {20, 21, 23, 41, 11, 31};
        for (int piece : turnThrough) {
            assertEquals("piece " + piece, RotateResult.PATH_FOUND, tapValve(new int[][]{{51, piece}, {70, 63}}));
        }
        for (int piece : turnBlocked) {
            assertEquals("piece " + piece, RotateResult.NO_PATH_FOUND, tapValve(new int[][]{{51, piece}, {70, 63}}));
        }
    }

    @Test
    public void waterLeavingTheGridFindsNoPath() {
        // Both boards lead the water off an edge of the grid, which counts as no path and not as
        // an error.
        assertEquals(RotateResult.NO_PATH_FOUND, tapValve(new int[][]{{53, 11, 60}}));
        assertEquals(RotateResult.NO_PATH_FOUND, tapValve(new int[][]{{51, 11, 11}, {70, 70, 60}}));
    }

    @Test
    public void waterCrossesACrossTwice() {
        int[][] grid = {
                {70, 21, 22},
                {51, 30, 23},
                {70, 60, 70}};
        // The valve is not the first cell here, so it is tapped where it is.
        PipeBoard board = new PipeBoard(grid, new ArrayList<HintStep>(), 3, 3);
        assertEquals(RotateResult.PATH_FOUND, board.rotate(1, 0));
        // Seven nodes: the centre cross at (1,1) appears as node 1, marked connected, and again as
        // node 5, marked not connected.
        ArrayList<PathNode> path = board.getPath();
        assertEquals(7, path.size());
        assertEquals(1, path.get(1).row);
        assertEquals(1, path.get(1).column);
        assertTrue(path.get(1).connected);
        assertEquals(1, path.get(5).row);
        assertEquals(1, path.get(5).column);
        assertFalse(path.get(5).connected);
    }

    @Test
    public void onlyPipesTurnAndTheValveAlone() {
        PipeBoard board = new PipeBoard(new int[][]{{51, 11, 60, 70}}, new ArrayList<HintStep>(), 1, 4);
        // The tube turns, and its rotation wraps from 1 to 0.
        assertEquals(RotateResult.ROTATED, board.rotate(0, 1));
        assertEquals(0, board.getTile(0, 1).getRotation());
        // The drain, the code-70 cell, a column past the edge and a negative row all return
        // CANNOT_ROTATE instead of throwing.
        assertEquals(RotateResult.CANNOT_ROTATE, board.rotate(0, 2));
        assertEquals(RotateResult.CANNOT_ROTATE, board.rotate(0, 3));
        assertEquals(RotateResult.CANNOT_ROTATE, board.rotate(0, 4));
        assertEquals(RotateResult.CANNOT_ROTATE, board.rotate(-1, 0));
    }

    @Test
    public void pathHintTurnsAQuarterOfThePathAfterTheFreeStartAndIsReplayed() {
        // A straight run: valve, six tubes, drain. The first two tubes already lie right.
        int[][] grid = {{51, 11, 11, 10, 10, 10, 10, 61}};
        ArrayList<HintStep> segments = new ArrayList<>();
        // One segment per cell, each asking for rotation 1, the orientation the first two tubes
        // already have.
        for (int col = 0; col < 8; col++) {
            segments.add(new HintStep(0, col, 1));
        }
        PipeBoard board = new PipeBoard(grid, segments, 1, 8);

        // The first call hands out five steps and freezes cells up to column 4 but not 5; the
        // second hands out the last two. hasPendingSegments stays true until a third call returns
        // nothing.
        assertEquals(5, board.applyNextSegments().size());
        assertTrue(board.isFrozen(0, 4));
        assertFalse(board.isFrozen(0, 5));
        assertEquals(2, board.applyNextSegments().size());
        assertTrue(board.hasPendingSegments());
        assertEquals(0, board.applyNextSegments().size());
        assertFalse(board.hasPendingSegments());
        board.saveState(context, 12);

        // A board whose tubes all start unturned is reopened. loadState brings back the hints
        // already given, and applyLeadingSegments replays all seven at once. That turns and
        // freezes columns 1 to 6 and restores the 12 saved seconds.
        PipeBoard reopened = new PipeBoard(new int[][]{{51, 10, 10, 10, 10, 10, 10, 61}}, segments, 1, 8);
        reopened.loadState(context);
        assertEquals(7, reopened.applyLeadingSegments().size());
        for (int col = 1; col < 7; col++) {
            assertTrue(reopened.isFrozen(0, col));
            assertEquals(1, reopened.getTile(0, col).getRotation());
        }
        assertEquals(12, reopened.getSeconds());
    }

    /**
     * Clears the static singleton, so getInstance builds a new ProgressManager that only knows
     * what was persisted.
     */
    private ProgressManager freshProgress() throws Exception {
        TestSupport.setStatic(ProgressManager.class, "instance", null);
        return ProgressManager.getInstance(context);
    }

    @Test
    public void levelPointsRiseToABetterScoreButNeverFall() throws Exception {
        ProgressManager progress = freshProgress();
        // Scores of 2, then 3, then 1 leave level 0 at three points, worth 30, in this object and
        // in a rebuilt one.
        progress.setLevelPoints(0, 2);
        progress.setLevelPoints(0, 3);
        progress.setLevelPoints(0, 1);
        assertEquals(30, progress.getPoints());
        assertEquals(ProgressManager.LevelState.POINTS3, freshProgress().getLevelState(0));
        assertEquals(30, freshProgress().getPoints());
    }

    @Test
    public void shorterStoredProgressGrowsTo560Levels() throws Exception {
        // Only two entries are stored; loading pads the array to 560 and unlocks the level after
        // the last scored one.
        String scored = "[\"POINTS3\",\"POINTS2\"]";
        context.getSharedPreferences("com.waterpipe.plumber.preferences", 0).edit()
                .putString("com.waterpipe.plumber.LEVELS_STATES_PREF", scored).commit();
        ProgressManager progress = freshProgress();
        assertEquals(560, progress.getLevelStates().length);
        assertEquals(ProgressManager.LevelState.UNLOCKED, progress.getLevelState(2));
        assertEquals(ProgressManager.LevelState.LOCKED, progress.getLevelState(3));

        context.getSharedPreferences("com.waterpipe.plumber.preferences", 0).edit()
                .putString("com.waterpipe.plumber.LEVELS_STATES_PREF", "[\"POINTS3\",\"UNLOCKED\"]").commit();
        assertEquals(ProgressManager.LevelState.LOCKED, freshProgress().getLevelState(2));
        assertEquals(ProgressManager.LevelState.ALL_LEVELS_COMPLETED, freshProgress().getLevelState(560));
    }

    @Test
    public void dailyLevelsCompleteWithThirtyPoints() throws Exception {
        // Completing daily level 3 counts 30 points and marks it POINTS3, while daily level 2
        // reads as UNLOCKED.
        freshProgress().completeDailyLevel(3);
        ProgressManager progress = freshProgress();
        assertEquals(30, progress.getPoints());
        assertEquals(ProgressManager.LevelState.POINTS3, progress.getDailyLevelState(3));
        assertEquals(ProgressManager.LevelState.UNLOCKED, progress.getDailyLevelState(2));
    }

    @Test
    public void eachPlayerHasAWalletThatRefusesBadSpends() {
        // Coins are kept per name. The starting 200 applies only when the name has no coins
        // stored, so a second Wallet given 5 still reads 210, and a new name starts at 0.
        Wallet anna = new Wallet("anna", context, 200);
        Wallet ben = new Wallet("ben", context);
        anna.addCoins(10);
        anna.addCoins(-50);
        assertEquals(210, new Wallet("anna", context, 5).getCoins());
        assertEquals(0, ben.getCoins());
        // Negative spends and spends above the balance return false and take nothing; spending
        // exactly 210 succeeds and leaves 0.
        assertFalse(anna.spendCoins(-5));
        assertFalse(anna.spendCoins(211));
        assertTrue(anna.spendCoins(210));
        assertEquals(0, new Wallet("anna", context).getCoins());
    }

    @Test
    public void loadingShufflesOrientationsButKeepsEveryPiece() throws Exception {
        String path = "levels/simple/560.txt";
        ArrayList<Integer> codes = new ArrayList<>();
        // The asset is read directly: a first line that is skipped, then the row and column
        // counts, then one cell code per line in row order.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)))) {
            reader.readLine();
            int cells = Integer.parseInt(reader.readLine()) * Integer.parseInt(reader.readLine());
            for (int i = 0; i < cells; i++) {
                codes.add(Integer.parseInt(reader.readLine()));
            }
        }
        for (int load = 0; load < 10; load++) {
            LevelLoader loader = new LevelLoader(context, path);
            assertTrue(loader.load());
            LevelData level = loader.createLevel();
            for (int i = 0; i < codes.size(); i++) {
                // code / 10 is the piece kind and code % 10 its orientation. Kind 2 has four
                // orientations, kinds 1 and 4 have two, and any other kind must load unchanged.
                // Ten loads give the shuffle several chances to produce a bad value.
                int code = level.getGrid()[i / level.getCols()][i % level.getCols()];
                int kind = codes.get(i) / 10;
                assertEquals(kind, code / 10);
                int turns = kind == 2 ? 4 : kind == 1 || kind == 4 ? 2 : 0;
                assertTrue(turns == 0 ? code == codes.get(i) : code % 10 < turns);
            }
        }
        // Loading a level number past 560 must report false.
        assertFalse(new LevelLoader(context, "levels/simple/561.txt").load());
    }

    @Test
    public void theSavedLevelOnlyRises() {
        Prefs.saveCurrentLevel(context, 5);
        Prefs.saveCurrentLevel(context, 3);
        assertEquals(5, Prefs.getCurrentLevel(context));
    }
}
