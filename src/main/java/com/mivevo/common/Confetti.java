/*
 * Animates a burst of 75 confetti sprites. Init creates each sprite once, cycling four paper
 * images and six ID shifts. Each call to Init then randomises the offset and start frame and sets
 * 3 repeats. draw shows sprites with repeats left from the top centre, so Init must run before
 * draw.
 */
package com.mivevo.common;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.graphics.CSprite;

public class Confetti {
	final int COFETTI_CNT = 75;
	final int COFETTI_REPEAT = 3;
	Cappuccino m_shopping;
	CSprite[] m_tracks = new CSprite[COFETTI_CNT];
	int[] m_offset = new int[COFETTI_CNT];
	
	public Confetti(Cappuccino shopping) {
		m_shopping = shopping;
	}
	
	public void Init() {
		for (int i = 0; i < COFETTI_CNT; i ++) {
			if (m_tracks[i] == null) {
				m_tracks[i] = m_shopping.m_sprite.GetSprite(m_shopping.m_resource, "PAPER_PP_" + ((i % 4) + 1), 3, 0);
				int plus = (i % 6);
				for (int cnt = 0; cnt < m_tracks[i].nRow; cnt ++) {
					// Adds 0, 4, …, 20 to every row's image ID, so six colour variants share each
					// paper image.
					m_tracks[i].sprData[cnt].nID += (plus * 4);
				}
			}
			// Combined with the centre x in draw, this places pieces between a tenth and eleven
			// tenths of the screen width.
			m_offset[i] = m_shopping.m_util.MakeRand(-(Cappuccino.SCREEN_WIDTH * 2 / 5), Cappuccino.SCREEN_WIDTH * 3 / 5);
			m_tracks[i].nFrame = m_shopping.m_util.MakeRand(0, m_tracks[i].sprHeader.nFrame - 1);
			m_tracks[i].nRepeat = COFETTI_REPEAT;
		}
	}
	
	public void draw() {
		int sx = Cappuccino.SCREEN_WIDTH / 2;
		int sy = 0;
		
		for (int i = 0; i < COFETTI_CNT; i ++) {
			if (m_tracks[i].nRepeat != 0) {
				m_shopping.m_sprite.DrawSprite(m_shopping.m_resource, m_tracks[i], sx + m_offset[i], sy, 0);
			}
		}
	}
}
