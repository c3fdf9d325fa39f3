/*
 * A blank cell that blocks all flow. It inherits TubePiece's two-orientation rotate but overrides
 * flow, type, glyph, shape and code.
 */
package com.sytazo.plumberconnect.b;

public class EmptyPiece extends TubePiece {

	public EmptyPiece(int rotation) {
		super(rotation);
	}

	@Override
	public Direction flowThrough(Direction incoming) {
		return Direction.NO_WAY;
	}

	@Override
	public PieceType getType() {
		return PieceType.EMPTY;
	}

	@Override
	public String toString() {
		return "  ";
	}

	@Override
	public PieceShape getShape() {
		return PieceShape.EMPTY_TUBE;
	}

	@Override
	public int getPieceCode() {
		return 7;
	}
}
