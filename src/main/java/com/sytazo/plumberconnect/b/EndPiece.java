/*
 * The goal piece: it cannot be rotated, and it reports FINISH whatever direction arrives.
 */
package com.sytazo.plumberconnect.b;

public class EndPiece extends Piece {

	public EndPiece(int rotation) {
		// orientations stays 0 for this class, so the no-op rotate override keeps Piece's modulo
		// by orientations from ever running.
		super(rotation);
	}

	@Override
	public void rotate() {
		//end pieces cannot be rotated
	}

	@Override
	public PieceType getType() {
		return PieceType.END;
	}

	@Override
	public Direction flowThrough(Direction incoming) {

		// The incoming direction, even NO_WAY, is not examined.
		return Direction.FINISH;
	}

	@Override
	public String toString() {
		String result;
		switch (rotation) {
			case 0:
				result = "|F";
				break;
			case 1:
				result = "F-";
				break;
			case 2:
				result = "F|";
				break;
			case 3:
				result = "-F";
				break;
			default:
				result = "X";
				break;
		}
		return result;
	}

	@Override
	public PieceShape getShape() {
		return PieceShape.END_TUBE;
	}

	@Override
	public int getPieceCode() {
		return 6;
	}
}
