/*
 * Loads every level file the game can open through LevelLoader and builds a PipeBoard from each.
 * It checks for at least four solution segments and exactly one valve and one drain. It then turns
 * each listed tile to its solution rotation and taps the valve, which must report PATH_FOUND.
 */
package com.sytazo.plumberconnect;

import com.sytazo.plumberconnect.b.PieceType;
import com.sytazo.plumberconnect.b.RotateResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LevelFilesTest {

    /** Every level file the game opens loads, and its listed solution carries the water to the drain. */
    @Test
    public void everyShippedLevelIsSolvedByItsSegments() {
        // 560 simple levels plus 8 daily sets of 366 days make 3,488 paths, all checked in one
        // test, so the first failing file stops the rest.
        List<String> paths = new ArrayList<>();
        for (int level = 1; level <= 560; level++) {
            paths.add("levels/simple/" + level + ".txt");
        }
        for (int level = 1; level <= 8; level++) {
            for (int day = 1; day <= 366; day++) {
                paths.add("levels/daily/" + level + "/" + day + ".txt");
            }
        }
        for (String path : paths) {
            LevelLoader loader = new LevelLoader(RuntimeEnvironment.getApplication(), path);
            assertTrue(path + " does not load", loader.load());
            LevelData level = loader.createLevel();
            PipeBoard board = new PipeBoard(level.getGrid(), level.getSegments(), level.getRows(), level.getCols());
            List<HintStep> segments = level.getSegments();
            assertTrue(path + " has fewer than 4 segments", segments.size() >= 4);
            // Counted over every cell, so a file with a second valve or drain fails even when its
            // solution works.
            int valves = 0, ends = 0;
            for (int row = 0; row < level.getRows(); row++) {
                for (int col = 0; col < level.getCols(); col++) {
                    valves += board.getTile(row, col).getType() == PieceType.VALVE ? 1 : 0;
                    ends += board.getTile(row, col).getType() == PieceType.END ? 1 : 0;
                }
            }
            assertEquals(path + " valves", 1, valves);
            assertEquals(path + " ends", 1, ends);
            for (HintStep step : segments) {
                board.getTile(step.getRow(), step.getColumn()).setRotation(step.getRotation());
            }
            // The test takes the first segment to be the valve's cell; tapping it runs the water
            // through the pieces just turned.
            HintStep valve = segments.get(0);
            assertEquals(path + " is not solved by its segments", RotateResult.PATH_FOUND, board.rotate(valve.getRow(), valve.getColumn()));
        }
    }
}
