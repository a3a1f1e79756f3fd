package com.mivevo.cappuccino;

import android.util.Log;

import com.mivevo.cappuccino.vo.costume.CostumeInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The costume catalogue of a floor for chefs and servers of each sex. Each map goes from the
 * costume-shop category (0 cap, 1 hair, 2 bust, 3 stove, 4 face) to its items, indexed by
 * costume id.
 */
public class InitCappuccino {
	public HashMap<Integer, ArrayList<CostumeInfo>>	m_chef_m_cosInfoMap = new HashMap<Integer, ArrayList<CostumeInfo>>();
	public HashMap<Integer, ArrayList<CostumeInfo>>	m_chef_w_cosInfoMap = new HashMap<Integer, ArrayList<CostumeInfo>>();
	public HashMap<Integer, ArrayList<CostumeInfo>>	m_server_m_cosInfoMap = new HashMap<Integer, ArrayList<CostumeInfo>>();
	public HashMap<Integer, ArrayList<CostumeInfo>>	m_server_w_cosInfoMap = new HashMap<Integer, ArrayList<CostumeInfo>>();

	Cappuccino	m_cappuccino;

	public InitCappuccino(Cappuccino cappuccino) {
		m_cappuccino = cappuccino;
	}

	/**
	 * Loads the catalogue of the given floor from data/costume<floor>.xml: a set per map (chef_m,
	 * chef_w, server_m, server_w), a cat per category, and its costumes, each one's id being its
	 * position. Id 0 of each category is what every new hire wears. The chefs' stoves are listed
	 * alike for both sexes, since the stove's type is read from the men's map.
	 */
	public void parseXml(int floor) {
		String path = "data/costume" + floor + ".xml";
		try {
			InputStream is = m_cappuccino.m_util.getInputStream(path);
			SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
				HashMap<Integer, ArrayList<CostumeInfo>> m_map;
				ArrayList<CostumeInfo> m_list;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) {
					if (localName.equals("set")) {
						String name = atts.getValue("name");
						// Any set name other than chef_m, chef_w or server_m fills the server_w
						// map.
						m_map = name.equals("chef_m") ? m_chef_m_cosInfoMap : name.equals("chef_w") ? m_chef_w_cosInfoMap
								: name.equals("server_m") ? m_server_m_cosInfoMap : m_server_w_cosInfoMap;
						// Parsing a floor again replaces a set's categories rather than adding to
						// them. A map whose set is not in the file keeps its old content.
						m_map.clear();
					} else if (localName.equals("cat")) {
						m_list = new ArrayList<CostumeInfo>();
						// A category id that appears twice keeps only the later list.
						m_map.put(ShopInfoManager.getInt(atts, "id"), m_list);
					} else if (localName.equals("item")) {
						// The id is the position in its category, so reordering a file's items
						// changes the ids of saved costumes. Only cash="1" counts as cash.
						CostumeInfo info = new CostumeInfo(m_list.size(), ShopInfoManager.getInt(atts, "cost"),
								ShopInfoManager.getInt(atts, "gend"), ShopInfoManager.getInt(atts, "sp"),
								ShopInfoManager.getInt(atts, "lv"), ShopInfoManager.getInt(atts, "cash") == 1,
								ShopInfoManager.getInt(atts, "type"));
						info.setName(atts.getValue("name"));
						m_list.add(info);
					}
				}
			});
			is.close();
		} catch (Exception e) {
			// After a read or parse error the maps keep whatever was read before it.
			Log.i(Cappuccino.TAG, path + ": " + e.toString());
		}
	}
}
