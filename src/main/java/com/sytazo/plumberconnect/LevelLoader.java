/*
 * Reads one level from a text asset that holds one value per line: the move limit, the row count,
 * the column count, then rows × columns cell codes in row-major order, then a piece count followed
 * by that many lines of three space-separated integers. After a full read, load scrambles the
 * orientation of some cells, and createLevel wraps the parsed fields in a LevelData. load must
 * succeed before createLevel is called, because the grid stays null until then.
 */
package com.sytazo.plumberconnect;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class LevelLoader {
    private Context context;
    private String assetPath;
    private int rows;
    private int columns;
    private int[][] grid;
    private ArrayList <HintStep> pieces;
    private int moveLimit;

    public LevelLoader(Context context, String assetPath){
        this.assetPath = assetPath;
        this.context = context;
        pieces = new ArrayList<>();
    }


    /**
     * Returns false when the asset cannot be opened or a read throws IOException. A non-numeric
     * line, or input that ends early, makes parseInt throw NumberFormatException, which this
     * method does not catch.
     */
    public boolean load(){
        InputStreamReader inputStreamReader;

        try {
            inputStreamReader = new InputStreamReader(context.getAssets().open(assetPath));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);

        String strLine = "";
        try {
            moveLimit = Integer.parseInt(reader.readLine());
            rows = Integer.parseInt(reader.readLine());
            columns = Integer.parseInt(reader.readLine());
            // The grid is sized from the two header values, so the cell lines that follow must
            // number exactly rows × columns; otherwise the piece count is read from the wrong
            // line.
            grid = new int[rows][columns];
            for(int i = 0; i < rows; i ++) {
                for (int j = 0; j < columns; j++) {
                    strLine = reader.readLine();
                    grid[i][j] = Integer.parseInt(strLine);
                }
            }

            // Each piece line must hold at least three numbers separated by single spaces; only
            // the first three are used.
            int piecesCount = Integer.parseInt(reader.readLine());
            for (int i = 0; i < piecesCount; i++){
                strLine = reader.readLine();
                String numbers[] = strLine.split(" ");
                pieces.add(new HintStep(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]), Integer.parseInt(numbers[2])));
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs only after a complete read, so a load that fails returns before any cell is
        // changed.
        randomizeGrid();
        return true;
    }

    /**
     * Each code is read as a shape (code / 10) plus a last digit. Shape 2 becomes one of 20 to 23.
     * Shapes 1 and 4 become one of two codes, so 41 may turn into 40 or 41. Codes of any other
     * shape are left as they are.
     */
    public void randomizeGrid(){
        Random random = new Random();

        int[] pipeVariations = new int[]{2, 4, 1, 2, 4, 4, 1};

        for(int i = 0; i < rows; i ++) {
            for (int j = 0; j < columns; j++) {
                int shape = grid[i][j] / 10;
                if(shape == 2) { // pick one of four orientations
                    grid[i][j] = 20 + random.nextInt(4);
                }
                if(shape == 1 || shape == 4)
                    grid[i][j] =  shape*10 + random.nextInt(2);
            }
        }
    }

    public LevelData createLevel(){
        return new LevelData(rows, columns, grid, pieces, moveLimit);
    }
}
