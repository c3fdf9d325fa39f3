/*
 * The fixed source piece. Rotation chooses the direction it emits, rotate does nothing, and it
 * refuses any incoming flow.
 */
package com.sytazo.plumberconnect.b;

public class ValvePiece extends Piece {

	public ValvePiece(int rotation) {
		super(rotation);
	}

	@Override
	public void rotate() {
		//valve pieces cannot be rotated
	}

	@Override
	public PieceType getType() {
		return PieceType.VALVE;
	}

	@Override
	public Direction flowThrough(Direction incoming) {
		//a valve is only a source: it emits flow in the direction it faces
		Direction result = Direction.NO_WAY;
		// Only a call with NO_WAY yields an exit. Any real incoming direction, FINISH included,
		// returns NO_WAY.
		if (incoming != Direction.NO_WAY) {
			return Direction.NO_WAY;
		} else {
			// Rotations 0 to 3 map to UP, RIGHT, DOWN and LEFT. The switch has no default, so any
			// other value leaves result at NO_WAY.
			switch (rotation) {
				case 0:
					result = Direction.UP;
					break;
				case 1:
					result = Direction.RIGHT;
					break;
				case 2:
					result = Direction.DOWN;
					break;
				case 3:
					result = Direction.LEFT;
					break;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		String res;
		switch (rotation) {
			case 0:
				res = "|S";
				break;
			case 1:
				res = "S-";
				break;
			case 2:
				res = "S|";
				break;
			case 3:
				res = "-S";
				break;
			default:
				res = "X";
				break;
		}
		return res;
	}

	@Override
	public PieceShape getShape() {
		return PieceShape.VALVE;
	}

	@Override
	public int getPieceCode() {
		return 5;
	}
}
