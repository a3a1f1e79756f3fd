package com.mivevo.cappuccino;

import com.mivevo.graphics.CSprite;
import com.mivevo.graphics.Resource;

/**
 * One dressed character (chef, server or guest) in one action: a sprite per body part, 01leg ..
 * 07acc2, each showing the costume variant chosen for that part. A part without data stays null.
 */
public class CharSprites {
	public CSprite[]	m_sprites;

	Cappuccino			m_cappuccino;

	public CharSprites(Cappuccino cappuccino) {
		m_cappuccino = cappuccino;
	}

	/**
	 * Each part's sprite is made for variant 0; its image ids and anchor are moved to the variant
	 * costume[part].
	 */
	public void loadCharSpr(int job, int kind, int action, int[] costume) {
		Resource.CostumeDrawInfo[] parts = m_cappuccino.m_resource.m_costumeDraw[job][kind][action];
		m_sprites = new CSprite[parts.length];
		for (int p = 0; p < parts.length; p++) {
			Resource.CostumeDrawInfo info = parts[p];
			if (info.getSprite() == null)
				continue;
			CSprite spr = new CSprite();
			info.spriteCopy(spr);
			// Variant 0 is what the sprite already shows; a variant of 0, a negative one or one
			// past m_source keeps it unchanged.
			int c = costume[p];
			if (c > 0 && c < info.m_source.length) {
				// Image ids of variant 0 and variant c are paired by position, and the shorter of
				// the two lists bounds the swap.
				for (int k = 0; k < info.m_source[0].length && k < info.m_source[c].length; k++) {
					m_cappuccino.m_sprite.setChangeIndex(spr, info.m_source[0][k]);
					m_cappuccino.m_sprite.changeIndex(spr, info.m_source[c][k]);
				}
				for (int i = 0; i < spr.nRow; i++) {
					// The anchor moves by the difference between the variant and variant 0, e.g.
					// m_x[0] 10 and m_x[c] 14 shift every row right by 4.
					spr.sprData[i].nPosX += info.m_x[c] - info.m_x[0];
					spr.sprData[i].nPosY += info.m_y[c] - info.m_y[0];
				}
			}
			m_sprites[p] = spr;
		}
	}

	/**
	 * Called before each draw. Drawing steps every part on its own and some poses leave a part
	 * out, so all parts are put back on the frame of the first one.
	 */
	public void proCharSpr() {
		CSprite first = null;
		for (CSprite spr : m_sprites) {
			if (spr == null)
				continue;
			if (first == null) {
				first = spr;
			} else {
				// The modulo keeps the frame inside this part's own frame count, e.g. the first
				// part at frame 7 puts a 4-frame part on frame 3.
				spr.nFrame = first.nFrame % spr.sprHeader.nFrame;
				spr.nDelayFrame = first.nDelayFrame;
			}
		}
	}
}
