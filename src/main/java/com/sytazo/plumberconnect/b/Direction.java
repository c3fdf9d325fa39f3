/*
 * Flow directions, plus NO_WAY for blocked flow and FINISH at an end piece.
 */
package com.sytazo.plumberconnect.b;

public enum Direction {
	UP,
	DOWN,
	RIGHT,
	LEFT,
	NO_WAY,
	FINISH
}
