/*
 * Builds one burst: from the origin it lays out up to eight straight rays, four diagonal and four
 * close to the axes, and picks the starting counter that Particle.drawParticle advances.
 */
package com.mivevo.cappuccino;

import java.util.ArrayList;
import java.util.List;

class ParticleInfo {
	int m_sx;
	int m_sy;
	List<ParticlePos> m_posList = new ArrayList<ParticlePos>();
	int m_nCounter;
	
	public ParticleInfo(Cappuccino game, int sx, int sy) {
		m_sx = sx;
		m_sy = sy;
		int ex;
		int ey;
		
		// Diagonal rays take offsets from MakeRand(50, 100) on both axes; on screen a positive y
		// offset points down.
		ex = m_sx + game.m_util.MakeRand(50, 100);
		ey = m_sy + game.m_util.MakeRand(50, 100);

		// A ray is left out whenever the roll returns 0, so a burst can have no rays.
		if (game.m_util.MakeRand(0, 7) != 0)
			m_posList.add(new ParticlePos(sx, sy, ex, ey));

		ex = m_sx - game.m_util.MakeRand(50, 100);
		ey = m_sy + game.m_util.MakeRand(50, 100);
		
		if (game.m_util.MakeRand(0, 7) != 0)
			m_posList.add(new ParticlePos(sx, sy, ex, ey));

		ex = m_sx - game.m_util.MakeRand(50, 100);
		ey = m_sy - game.m_util.MakeRand(50, 100);

		if (game.m_util.MakeRand(0, 7) != 0)
			m_posList.add(new ParticlePos(sx, sy, ex, ey));
		
		ex = m_sx + game.m_util.MakeRand(50, 100);
		ey = m_sy - game.m_util.MakeRand(50, 100);

		if (game.m_util.MakeRand(0, 7) != 0)
			m_posList.add(new ParticlePos(sx, sy, ex, ey));
		
		// These last four rays run roughly up, right, down and left, with MakeRand(-25, 25) drift
		// on the other axis.
		ex = m_sx + game.m_util.MakeRand(-25, 25);
		ey = m_sy - game.m_util.MakeRand(50, 100);

		if (game.m_util.MakeRand(0, 7) != 0)
			m_posList.add(new ParticlePos(sx, sy, ex, ey));
		
		ex = m_sx + game.m_util.MakeRand(50, 100);
		ey = m_sy + game.m_util.MakeRand(-25, 25);

		if (game.m_util.MakeRand(0, 7) != 0)
			m_posList.add(new ParticlePos(sx, sy, ex, ey));
		
		ex = m_sx + game.m_util.MakeRand(-25, 25);
		ey = m_sy + game.m_util.MakeRand(50, 100);

		if (game.m_util.MakeRand(0, 7) != 0)
			m_posList.add(new ParticlePos(sx, sy, ex, ey));
		
		ex = m_sx - game.m_util.MakeRand(50, 100);
		ey = m_sy + game.m_util.MakeRand(-25, 25);

		if (game.m_util.MakeRand(0, 7) != 0)
			m_posList.add(new ParticlePos(sx, sy, ex, ey));
		
		// A negative start delays this burst's first drawn frame, so the bursts do not all appear
		// together.
		m_nCounter = game.m_util.MakeRand(-8, 0);
	}
}
