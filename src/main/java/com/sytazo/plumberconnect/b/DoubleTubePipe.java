/*
 * A crossing piece: flow goes straight across on both axes, so each side maps to its opposite.
 */
package com.sytazo.plumberconnect.b;

public class DoubleTubePipe extends Piece {

	public DoubleTubePipe(int rotation) {
		super(rotation);
		this.orientations = 2;
	}

	@Override
	public Direction flowThrough(Direction incoming) {
		// Rotation is never read here, so both orientations pass flow the same way; rotation only
		// changes the toString glyph.
		return incoming == Direction.DOWN ? Direction.UP : incoming == Direction.UP ? Direction.DOWN : incoming == Direction.LEFT ? Direction.RIGHT : incoming == Direction.RIGHT ? Direction.LEFT : Direction.NO_WAY;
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
				res = "##";
				break;
			case 1:
				res = "HH";
				break;
			default:
				res = "X";
				break;
		}
		return res;
	}

	@Override
	public PieceShape getShape() {
		return PieceShape.DOUBLE_TUBE;
	}

	@Override
	public int getPieceCode() {
		return 3;
	}
}
