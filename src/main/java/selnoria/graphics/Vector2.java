/*
 * Holds two public float coordinates that rotate rewrites with the standard rotation matrix.
 */
package selnoria.graphics;

/**
 * A 2D vector whose rotate turns it in place about the origin, by an angle in radians.
 */
public class Vector2 {
	public float x, y;

	public Vector2() {
		this(0, 0);
	}

	public Vector2(float x_, float y_) {
		x = x_;
		y = y_;
	}

	public void rotate(float angle) {
		float c = (float) Math.cos(angle);
		float s = (float) Math.sin(angle);
		// rx holds the new x so that y is still computed from the old x.
		float rx = x * c - y * s;
		y = x * s + y * c;
		x = rx;
	}
}
