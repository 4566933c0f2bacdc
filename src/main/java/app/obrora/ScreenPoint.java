/*
 * Mutable pair of float screen coordinates, filled in by ButtonPositionListener.
 */
package app.obrora;

public final class ScreenPoint {
	float x;
	float y;
}
