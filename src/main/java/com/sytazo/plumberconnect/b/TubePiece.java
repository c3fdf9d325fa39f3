/*
 * A straight pipe with two orientations. Rotation 0 carries flow vertically and rotation 1
 * horizontally, with each direction mapping to its opposite. EmptyPiece extends this class.
 */
package com.sytazo.plumberconnect.b;

public class TubePiece extends Piece {

	public TubePiece(int rotation) {
		super(rotation);
		// EmptyPiece inherits this count, so it also rotates between 0 and 1.
		this.orientations = 2;
	}

	@Override
	public Direction flowThrough(Direction incoming) {
		switch (rotation) {
			case 0:
				if (incoming == Direction.DOWN) {
					return Direction.UP;
				} else if (incoming == Direction.UP) {
					return Direction.DOWN;
				}
				break;
			case 1:
				if (incoming == Direction.LEFT) {
					return Direction.RIGHT;
				} else if (incoming == Direction.RIGHT) {
					return Direction.LEFT;
				}
				break;
			default:
				// A rotation other than 0 or 1 blocks flow, and so does an incoming direction that
				// is off the pipe's axis.
				return Direction.NO_WAY;
		}
		return Direction.NO_WAY;
	}

	@Override
	public PieceType getType() {
		return PieceType.TUBE;
	}

	@Override
	public String toString() {
		String res;
		switch (rotation) {
			case 0:
				res = "||";
				break;
			case 1:
				res = "--";
				break;
			default:
				res = "X";
				break;
		}
		return res;
	}

	@Override
	public PieceShape getShape() {
		return PieceShape.TUBE;
	}

	@Override
	public int getPieceCode() {
		return 1;
	}
}
