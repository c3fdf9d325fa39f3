package com.sytazo.plumberconnect;

/**
 * One cell of a level's solution path: its position and the rotation its tile must have. Two steps
 * are equal when they name the same cell, whatever their rotations.
 */
public class HintStep {
	private int row;
	private int column;
	private int rotation;

	public HintStep(int row, int column, int rotation) {
		this.row = row;
		this.column = column;
		this.rotation = rotation;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public int getRotation() {
		return rotation;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof HintStep)) {
			return false;
		}
		HintStep step = (HintStep) other;
		// Rotation is left out, so a lookup with any rotation finds the cell on the path.
		return row == step.row && column == step.column;
	}

	@Override
	public int hashCode() {
		// Uses only row and column, as equals does. For example, row 2 and column 3 give 65.
		return 31 * row + column;
	}
}
