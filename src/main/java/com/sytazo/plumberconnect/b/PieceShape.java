/*
 * Shape of a piece; each Piece subclass shown returns a different value.
 */
package com.sytazo.plumberconnect.b;

public enum PieceShape {
	TUBE,
	ANGLE,
	DOUBLE_TUBE,
	DOUBLE_ANGLE,
	VALVE,
	END_TUBE,
	EMPTY_TUBE
}
