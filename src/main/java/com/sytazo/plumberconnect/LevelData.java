/*
 * Carries one level's tile grid, its size, its hint segments and a limit value, and hands them
 * back through getters.
 */
package com.sytazo.plumberconnect;

import java.util.ArrayList;

public class LevelData {
	private int[][] grid;
	private int cols;
	private int rows;
	private ArrayList<HintStep> segments;
	private int limit;

	/**
	 * The argument order is rows before cols. The grid and segments are stored by reference, not
	 * copied.
	 */
	public LevelData(int rows, int cols, int[][] grid, ArrayList<HintStep> segments, int limit) {
		super();
		this.grid = grid;
		this.cols = cols;
		this.rows = rows;
		this.segments = segments;
		this.limit = limit;
	}

	public int getCols() {
		return cols;
	}

	public int getRows() {
		return rows;
	}

	public int[][] getGrid() {
		return grid;
	}

	public int getLimit() {
		return limit;
	}

	public ArrayList<HintStep> getSegments() {
		return segments;
	}

}
