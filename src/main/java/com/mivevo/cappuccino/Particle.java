/*
 * Runs a short star-burst effect: InitParticle seeds bursts at chosen points, and drawParticle,
 * called once per frame, draws and advances them until every burst has played out. Each burst
 * (ParticleInfo) holds up to eight rays (ParticlePos) of twelve precomputed points, plus a frame
 * counter, and drawParticle shows a three-point fading trail moving outward along each ray.
 * m_bParticle links the calls: InitParticle sets it, offParticle clears it, and drawParticle
 * clears it itself once no counter is still running.
 */
package com.mivevo.cappuccino;

import android.graphics.Point;

import com.mivevo.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Particle {
	Cappuccino m_game;

	List<ParticleInfo> m_particleList = new ArrayList<ParticleInfo>();
	boolean m_bParticle;
	int m_sx;
	int m_sy;
	int m_ex;
	int m_ey;
	/**
	 * Only slots 0 to 2 are filled, lazily on the first drawParticle call.
	 */
	Bitmap[] particle = new Bitmap[6];
	/**
	 * Matches the twelve points per ray; counters run to MAX_COUNTER + 2 so the trail's last
	 * points can fade out past the ray's end.
	 */
	final static int MAX_COUNTER = 12;

	public Particle(Cappuccino game) {
		m_game = game;
	}

	public void InitParticle() {

		List<Point> points = new ArrayList<Point>();

		// Eight anchors: the four quarter-points of the screen, then the middles of the left, top,
		// right and bottom sides of that inner box, each jittered by MakeRand(-50, 50) on both
		// axes.
		int sx = Cappuccino.SCREEN_WIDTH / 4
				+ m_game.m_util.MakeRand(-50, 50);
		int sy = Cappuccino.SCREEN_HEIGHT / 4
				+ m_game.m_util.MakeRand(-50, 50);

		// An anchor is dropped whenever the roll returns 0, so a call can yield fewer than eight
		// bursts, or none.
		if (m_game.m_util.MakeRand(0, 7) != 0)
			points.add(new Point(sx, sy));

		sx = Cappuccino.SCREEN_WIDTH * 3 / 4
				+ m_game.m_util.MakeRand(-50, 50);
		sy = Cappuccino.SCREEN_HEIGHT / 4
				+ m_game.m_util.MakeRand(-50, 50);

		if (m_game.m_util.MakeRand(0, 7) != 0)
			points.add(new Point(sx, sy));

		sx = Cappuccino.SCREEN_WIDTH * 3 / 4
				+ m_game.m_util.MakeRand(-50, 50);
		sy = Cappuccino.SCREEN_HEIGHT * 3 / 4
				+ m_game.m_util.MakeRand(-50, 50);

		if (m_game.m_util.MakeRand(0, 7) != 0)
			points.add(new Point(sx, sy));

		sx = Cappuccino.SCREEN_WIDTH / 4
				+ m_game.m_util.MakeRand(-50, 50);
		sy = Cappuccino.SCREEN_HEIGHT * 3 / 4
				+ m_game.m_util.MakeRand(-50, 50);

		if (m_game.m_util.MakeRand(0, 7) != 0)
			points.add(new Point(sx, sy));

		sx = Cappuccino.SCREEN_WIDTH / 4
				+ m_game.m_util.MakeRand(-50, 50);
		sy = Cappuccino.SCREEN_HEIGHT / 2
				+ m_game.m_util.MakeRand(-50, 50);

		if (m_game.m_util.MakeRand(0, 7) != 0)
			points.add(new Point(sx, sy));

		sx = Cappuccino.SCREEN_WIDTH / 2
				+ m_game.m_util.MakeRand(-50, 50);
		sy = Cappuccino.SCREEN_HEIGHT / 4
				+ m_game.m_util.MakeRand(-50, 50);

		if (m_game.m_util.MakeRand(0, 7) != 0)
			points.add(new Point(sx, sy));

		sx = Cappuccino.SCREEN_WIDTH * 3 / 4
				+ m_game.m_util.MakeRand(-50, 50);
		sy = Cappuccino.SCREEN_HEIGHT / 2
				+ m_game.m_util.MakeRand(-50, 50);

		if (m_game.m_util.MakeRand(0, 7) != 0)
			points.add(new Point(sx, sy));

		sx = Cappuccino.SCREEN_WIDTH / 2
				+ m_game.m_util.MakeRand(-50, 50);
		sy = Cappuccino.SCREEN_HEIGHT * 3 / 4
				+ m_game.m_util.MakeRand(-50, 50);

		if (m_game.m_util.MakeRand(0, 7) != 0)
			points.add(new Point(sx, sy));

		InitParticle(points);
	}

	public void InitParticle(List<Point> points) {
		// Replaces bursts from any earlier call; an empty list still sets m_bParticle, and the
		// next draw just clears it again.
		m_particleList.clear();
		for (Point pt : points) {
			ParticleInfo particleInfo = new ParticleInfo(m_game, pt.x, pt.y);
			m_particleList.add(particleInfo);
		}
		m_bParticle = true;
	}

	public void offParticle() {
		m_bParticle = false;
	}

	public void drawParticle() {
		if (m_bParticle == false)
			return;

		for (int i = 0; i < 3; i++) {
			if (particle[i] == null)
				particle[i] = m_game.m_sprite.getImage(m_game.m_resource,
						"EFFECT_PARTICLE_STAR0" + (i + 3));
		}

		// Cleared first and set again below only while some counter has frames left, so the effect
		// switches itself off.
		m_bParticle = false;
		int alpha = m_game.m_paint.getAlpha();

		for (ParticleInfo particleInfo : m_particleList) {
			// Counters start from MakeRand(-8, 0), so a negative counter is a delay frame that
			// draws nothing.
			if (particleInfo.m_nCounter >= 0
					&& particleInfo.m_nCounter < MAX_COUNTER + 3) {
				int k = 0;
				for (ParticlePos particlePos : particleInfo.m_posList) {
					// Draws the head index and the two before it, skipping indices outside 0 to
					// 11: counter 12 draws 10 and 11, counter 13 only 11, counter 14 nothing.
					for (int i = particleInfo.m_nCounter - 2; i <= particleInfo.m_nCounter; i++) {
						if (i < 0 || i >= MAX_COUNTER)
							continue;

						// Every ray starts at the burst origin, so index 0 is drawn for the first
						// ray only.
						if (i == 0 && k != 0)
							continue;

						Point pt = particlePos.m_pts.get(i);
						// Alpha falls behind the head: 255 at i equal to the counter, 170 one
						// behind, 85 two behind.
						m_game.m_paint
								.setAlpha(255
										- (particleInfo.m_nCounter - i) * 255
										/ 3);
						// The star drawn steps from particle[2] for indices 0 to 3, to particle[1]
						// for 4 to 7, to particle[0] for 8 to 11.
						m_game.m_graphics
								.DrawBitmap(particle[2 - (int) i / 4], pt.x
										- particle[(int) i / 4].getWidth() / 2,
										pt.y - particle[(int) i / 4].getHeight() / 2, 0,
										m_game.m_canvas, m_game.m_paint);
					}
					k++;
				}
			}

			// Each burst advances every call, including those still delayed.
			particleInfo.m_nCounter++;
			if (particleInfo.m_nCounter < MAX_COUNTER + 3)
				m_bParticle = true;
		}
		
		// Restores the shared paint's alpha changed inside the loop.
		m_game.m_paint.setAlpha(alpha);
	}
}
