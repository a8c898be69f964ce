/*
 * A PointF subclass that adds only a no-argument constructor.
 */
package com.fenvetix.pipvideomaker.multi;

import android.graphics.PointF;

public class Vector2D extends PointF {
		
	public Vector2D() {
		super();
	}
		
		
	
}
