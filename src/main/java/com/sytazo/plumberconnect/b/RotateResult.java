/*
 * Outcomes of a rotation attempt, including whether a path was found.
 */
package com.sytazo.plumberconnect.b;

public enum RotateResult {
	ROTATED,
	NO_PATH_FOUND,
	PATH_FOUND,
	CANNOT_ROTATE
}
