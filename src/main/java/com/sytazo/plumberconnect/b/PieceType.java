/*
 * Role of a piece: tube, source valve, goal end or empty cell.
 */
package com.sytazo.plumberconnect.b;

public enum PieceType {
	TUBE,
	VALVE,
	END,
	EMPTY
}
