/*
 * Precomputes twelve evenly spaced integer points from (sx, sy) to (ex, ey), ending exactly at the
 * end point; for example 0 to 100 gives 0, 9, 18 and so on up to 100.
 */
package com.mivevo.cappuccino;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

class ParticlePos {
	List<Point> m_pts = new ArrayList<Point>();
	public ParticlePos(int sx, int sy, int ex, int ey) {
		for (int i = 0; i < 12; i++) {
			int tx = sx + (ex - sx) * i / 11;
			int ty = sy + (ey - sy) * i / 11;
			
			m_pts.add(new Point(tx, ty));
		}
	}
}
