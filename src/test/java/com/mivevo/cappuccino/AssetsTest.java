package com.mivevo.cappuccino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivevo.graphics.CSprite;
import com.mivevo.graphics.Resource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
	/** Every listed image and sprite, every character part of both floors and every ui/ picture loads as the screens load it. */
	@Test
	public void everyListedAssetLoads() throws Exception {
		Cappuccino app = new Host().m_app;
		Resource res = app.m_resource;
		List<String> bad = new ArrayList<String>();
		assertTrue(res.m_imagemap.size() > 1000);
		for (String name : res.m_imagemap.keySet()) {
			int id = res.m_imagemap.get(name);
			if (id != 0 && (app.m_sprite.GetImage(res, id) == null || app.m_sprite.GetWidth(res, id) <= 0))
				bad.add(name);
		}
		for (String name : res.m_spdMap.keySet()) {
			CSprite spr = app.m_sprite.GetSprite(res, name, -1, 0);
			if (spr == null || spr.sprHeader.nFrame < 1 || app.m_sprite.GetLayerCount(spr) < 1)
				bad.add(name);
		}
		for (int floor = 1; floor <= 2; floor++) {
			res.initCostumeDrawInfo("spr/char", floor);
			for (Resource.CostumeDrawInfo[][][] kind : res.m_costumeDraw)
				for (Resource.CostumeDrawInfo[][] sub : kind)
					for (Resource.CostumeDrawInfo[] action : sub)
						for (Resource.CostumeDrawInfo part : action)
							if (part.getSprite() == null || part.m_source.length < 1)
								bad.add("spr/char part on floor " + floor);
		}
		for (String dir : app.getAssets().list("ui"))
			for (String file : app.getAssets().list("ui/" + dir))
				if (app.m_graphics.GetBitmap("ui/" + dir + "/" + file) == null)
					bad.add("ui/" + dir + "/" + file);
		assertEquals("[]", bad.toString());
	}
}
