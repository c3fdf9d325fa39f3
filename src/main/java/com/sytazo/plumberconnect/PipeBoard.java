/*
 * Turns a level's integer grid into Piece objects and then handles moves on it: rotate turns a
 * tube tile, and on the valve it traces water tile by tile until the water reaches an end piece or
 * fails. Hint segments form an ordered solution path; they are applied in batches that set and
 * freeze tiles, and lastIndex records how far they have got. lastIndex, the two hint-used flags
 * and the elapsed seconds share one preferences file and key set across saveDefaults, loadState
 * and saveState, so a saved level can be resumed.
 */
package com.sytazo.plumberconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sytazo.plumberconnect.b.AnglePipe;
import com.sytazo.plumberconnect.b.DoubleAnglePipe;
import com.sytazo.plumberconnect.b.Direction;
import com.sytazo.plumberconnect.b.EmptyPiece;
import com.sytazo.plumberconnect.b.EndPiece;
import com.sytazo.plumberconnect.b.PathNode;
import com.sytazo.plumberconnect.b.RotateResult;
import com.sytazo.plumberconnect.b.TubePiece;
import com.sytazo.plumberconnect.b.DoubleTubePipe;
import com.sytazo.plumberconnect.b.Piece;
import com.sytazo.plumberconnect.b.PieceType;
import com.sytazo.plumberconnect.b.ValvePiece;

import java.util.ArrayList;

public class PipeBoard {
	private int rows, cols;
	private int valveRow, valveCol;
	private Piece[][] tiles;
	private ArrayList<PathNode> path;
	private ArrayList<HintStep> segments;
	private boolean[][] frozen;
	/**
	 * Index into segments of the next hint step not yet applied; it is persisted between sessions.
	 */
	private int lastIndex;
	private boolean emptyHintUsed = false;
	private boolean constructPathHintUsed = false;
	private int seconds = 0;

	public PipeBoard(int[][] grid, ArrayList<HintStep> segments, int rows, int cols) {
		super();

		this.rows = rows;
		this.cols = cols;
		tiles = new Piece[rows][cols];
		path = new ArrayList<PathNode>();
		this.segments = segments;
		frozen = new boolean[rows][cols];

		// Each cell code is tile kind * 10 + initial rotation
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {

				// Example: code 23 gives an AnglePipe with rotation 3. A tens digit outside 1 to 7
				// leaves the cell null.
				switch (grid[row][col] / 10) {
				case 1:
					tiles[row][col] = new TubePiece(grid[row][col] % 10);
					break;

				case 2:
					tiles[row][col] = new AnglePipe(grid[row][col] % 10);
					break;

				case 3:
					tiles[row][col] = new DoubleTubePipe(grid[row][col] % 10);
					break;

				case 4:
					tiles[row][col] = new DoubleAnglePipe(grid[row][col] % 10);
					break;

				case 5:
					tiles[row][col] = new ValvePiece(grid[row][col] % 10);
					// If the grid holds several valves, the last one scanned wins.
					valveRow = row;
					valveCol = col;
					break;

				case 6:
					tiles[row][col] = new EndPiece(grid[row][col] % 10);
					break;

				case 7:
					tiles[row][col] = new EmptyPiece(grid[row][col] % 10);
					break;

				}
			}
		}

	}

	public void saveDefaults(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences("com.waterpipe.plumber.preferences", Context.MODE_PRIVATE).edit();
		edit.putBoolean("com.waterpipe.plumber.EMPTY_HINT_USED", false);
		edit.putBoolean("com.waterpipe.plumber.CONSTRUCT_PATH_HINT_USED", false);
		edit.putInt("com.waterpipe.plumber.LAST_INDEX", 0);
		edit.putInt("com.waterpipe.plumber.SECONDS", 0);
		edit.apply();
	}

	public void loadState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.waterpipe.plumber.preferences", Context.MODE_PRIVATE);
		emptyHintUsed = prefs.getBoolean("com.waterpipe.plumber.EMPTY_HINT_USED", false);
		constructPathHintUsed = prefs.getBoolean("com.waterpipe.plumber.CONSTRUCT_PATH_HINT_USED", false);
		lastIndex = prefs.getInt("com.waterpipe.plumber.LAST_INDEX", 0);
		seconds = prefs.getInt("com.waterpipe.plumber.SECONDS", 0);
	}

	public ArrayList<HintStep> getSegments() {
		return segments;
	}

	public int getSeconds() {
		return seconds;
	}

	/**
	 * Rebuilds path starting from the tile at (row, col). At each step the current tile reports
	 * where water leaves, given the side it came in by; the trace moves one cell that way and
	 * records the cell with its entry side. Returns true on reaching an END tile. Returns false
	 * when the flow leaves the grid or a tile answers NO_WAY; in that case path keeps the partial
	 * trace.
	 */
	private boolean buildPath(int row, int col) {
		path.clear();

		Log.i("New Vertex:", row + " " + col);
		path.add(new PathNode(col, row, tiles[row][col].getShape(), Direction.NO_WAY, true));
		Direction we_came_from = Direction.NO_WAY;

		while (true) {
			if ((row < 0 || row >= rows) || (col < 0 || col >= cols)) {
				return false;
			}

			Direction where_flow = tiles[row][col].flowThrough(we_came_from);

			switch (where_flow) {
			case UP:
				row--;
				break;

			case DOWN:
				row++;
				break;

			case LEFT:
				col--;
				break;

			case RIGHT:
				col++;
				break;

			case NO_WAY:
				return false;

			}

			// A cell already on the path is still appended, but it is flagged as not new.
			boolean new_vertex = true;

			for (PathNode v : path) {
				if (v.row == row && v.column == col) {
					new_vertex = false;
					break;
				}
			}

			if ((row < 0 || row >= rows) || (col < 0 || col >= cols)) {
				return false;
			}

			path.add(new PathNode(col, row, tiles[row][col].getShape(), opposite(where_flow), new_vertex));

			if (tiles[row][col].getType() == PieceType.END) {
				break;
			}

			// The next tile is entered from the side opposite the move. For example, moving RIGHT
			// means entering from LEFT.
			we_came_from = opposite(where_flow);

			Log.i("New Vertex:", row + " " + col + " We came from " + we_came_from);
		}

		return true;
	}

	/**
	 * True only when there are at least four segments and some are still unapplied. With three
	 * segments the batch size, size/4, is zero.
	 */
	public boolean hasPendingSegments() {
		return segments.size() / 4 > 0 && lastIndex < segments.size();
	}

	/**
	 * Applies the next batch. Tiles from lastIndex that already match are set at no cost; from the
	 * first mismatch on, every step uses up one of the size/4 hints. Example: 12 segments give 3
	 * hints. Starting at index 0 with tiles 0 and 1 already matching, indices 2, 3 and 4 use the
	 * hints, so indices 0 to 4 are applied and lastIndex becomes 5.
	 */
	public ArrayList<HintStep> applyNextSegments() {
		ArrayList<HintStep> result = new ArrayList<HintStep>();
		int hints_count = segments.size() / 4;
		boolean isPrefixSegment = true;

		int index;

		for (index = lastIndex; hints_count > 0 && index < segments.size(); index++) {
			Log.i("Correct", "index = " + index);
			int row = segments.get(index).getRow(), col = segments.get(index).getColumn();

			if (!isPrefixSegment) {
				Log.i("Correct", "!isPrefixSegment");
				hints_count--;
			} else {
				if (segments.get(index).getRotation() != tiles[row][col].getRotation()) {
					Log.i("Correct", "Need rotation");
					isPrefixSegment = false;
					hints_count--;
				}
			}

			Log.i("Correct", "Valve Type " + tiles[row][col].getType());
			// END tiles are neither frozen nor returned, but they still count toward the batch.
			if (tiles[row][col].getType() != PieceType.END) {
				frozen[row][col] = true;
				tiles[row][col].setRotation(segments.get(index).getRotation());
				result.add(new HintStep(row, col, segments.get(index).getRotation()));
			}
		}

		lastIndex = index;
		constructPathHintUsed = true;
		return result;
	}

	/**
	 * Reapplies and freezes every segment before lastIndex, for example to restore a board after
	 * loadState. If lastIndex exceeds the segment count, nothing is applied and lastIndex drops to
	 * 0.
	 */
	public ArrayList<HintStep> applyLeadingSegments() {
		ArrayList<HintStep> result = new ArrayList<HintStep>();

		boolean isPrefixSegment = true;

		int index;

		for (index = 0; index < lastIndex && lastIndex <= segments.size(); index++) {
			Log.i("Correct", "index = " + index);
			int row = segments.get(index).getRow(), col = segments.get(index).getColumn();

			if (!isPrefixSegment) {
				Log.i("Correct", "!isPrefixSegment");
			} else {
				if (segments.get(index).getRotation() != tiles[row][col].getRotation()) {
					Log.i("Correct", "Need rotation");
					isPrefixSegment = false;
				}
			}

			Log.i("Correct", "Valve Type " + tiles[row][col].getType());
			if (tiles[row][col].getType() != PieceType.END) {
				frozen[row][col] = true;
				tiles[row][col].setRotation(segments.get(index).getRotation());
				result.add(new HintStep(row, col, segments.get(index).getRotation()));
			}
		}

		lastIndex = index;
		constructPathHintUsed = true;
		return result;
	}

	public boolean isConstructPathHintUsed() {
		return constructPathHintUsed;
	}

	/**
	 * Strips the board down to the solution. Each cell is tested with segments.contains against a
	 * step of rotation 0, so HintStep equality decides the match; every cell that does not match
	 * becomes an EmptyPiece. Always reports SUCCEED.
	 */
	public PurchaseResult giveHint() {

		int count = 0;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {

				if (!segments.contains(new HintStep(row, col, 0))) {
					tiles[row][col] = new EmptyPiece(0);
					count++;
				}
			}
		}
		Log.i("Hint", count + "");
		emptyHintUsed = true;
		return PurchaseResult.SUCCEED;
	}

	private Direction opposite(Direction fromDirection) {
		switch (fromDirection) {
		case UP:
			return Direction.DOWN;

		case DOWN:
			return Direction.UP;

		case LEFT:
			return Direction.RIGHT;

		case RIGHT:
			return Direction.LEFT;

		default:
			return Direction.NO_WAY;
		}
	}

	/**
	 * Returns CANNOT_ROTATE for cells out of range, for END tiles and for any type other than TUBE
	 * or VALVE.
	 */
	public RotateResult rotate(int row, int col) {
		RotateResult result = RotateResult.CANNOT_ROTATE;

		if (row >= 0 && row < rows && col >= 0 && col < cols) {

			if (tiles[row][col].getType() == PieceType.TUBE) {
				tiles[row][col].rotate();
				result = RotateResult.ROTATED;
			} else if (tiles[row][col].getType() == PieceType.END) {
				result = RotateResult.CANNOT_ROTATE;

			} else if (tiles[row][col].getType() == PieceType.VALVE) {

				// The valve itself is not turned. Instead it starts a trace, whose nodes getPath
				// then exposes.
				result = buildPath(row, col) ? RotateResult.PATH_FOUND : RotateResult.NO_PATH_FOUND;
			}

		}

		return result;
	}

	public ArrayList<PathNode> getPath() {
		return path;
	}

	public Piece getTile(int row, int col) {
		return tiles[row][col];
	}

	public boolean isFrozen(int row, int col) {
		Log.i("Freezed ", rows + " " + cols);
		return frozen[row][col];
	}

	public void unfreeze(int row, int col) {
		frozen[row][col] = false;
	}

	public boolean isEmptyHintUsed() {
		return emptyHintUsed;
	}

	/**
	 * The seconds argument is stored rather than the field, so the caller supplies the current
	 * timer value.
	 */
	public void saveState(Context context, int seconds) {
		SharedPreferences.Editor editor = context.getSharedPreferences("com.waterpipe.plumber.preferences", Context.MODE_PRIVATE).edit();
		editor.putBoolean("com.waterpipe.plumber.EMPTY_HINT_USED", isEmptyHintUsed());
		editor.putBoolean("com.waterpipe.plumber.CONSTRUCT_PATH_HINT_USED", isConstructPathHintUsed());
		editor.putInt("com.waterpipe.plumber.LAST_INDEX", lastIndex);
		editor.putInt("com.waterpipe.plumber.SECONDS", seconds);
		editor.apply();
	}
}
