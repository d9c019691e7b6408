/*
 * Defines a text-drawing method whose body is empty.
 */
package com.renvenex.imaging;

public class openGLClass {
	public void drawText() {

	}

}
