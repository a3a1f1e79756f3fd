package com.mivevo.cappuccino;

import android.util.Log;

import com.mivevo.cappuccino.status.CharCostume;
import com.mivevo.cappuccino.vo.CookBookInfo;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.DoorInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.cappuccino.vo.shop.ShopInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Catalog and layout data of one shop floor: the deco and food catalogs, the pets, and the
 * conversion of the saved shop blobs to objects and back. m_nStatus true works on the own shop,
 * false on the visited friend's shop.
 * The catalogs are files of the assets, one per floor (data/deco1.xml, food1.xml, pet1.xml, and
 * InitCappuccino's costume1.xml); the check methods compare them with the CRCs kept here.
 * Of the blob conversions only the layout (decoInfoToObj) is written yet: the other blobs are not
 * loaded, and the *ToXml methods return null, so an update sends no shop data and the server
 * keeps what it stored.
 */
public class ShopInfoManager {

	/** Item type of each deco category DECO_01 to DECO_09 (08, the pieces, is assumed). */
	static final List<String> DECO_TYPES = Arrays.asList("SITC", "SITT", "SIWA", "SIFA", "SITW", "SITF", "SIFT", "SITP", "SITD");
	public static final int DECO_CNT = DECO_TYPES.size();

	public static class FoodList {
		public List<FoodInfo> m_foodInfoList = new ArrayList<FoodInfo>();
	}

	public static class DecoList {
		public List<ItemInfo> m_decoInfoList = new ArrayList<ItemInfo>();
	}

	/**
	 * Orders wall accessories along a wall by their slot.
	 */
	public class PosCompare implements Comparator<ItemInfo> {
		@Override
		public int compare(ItemInfo a, ItemInfo b) {
			return a.posH - b.posH;
		}
	}

	Cappuccino m_seafood;
	public int m_floor;
	public boolean m_nStatus;
	public List<PetInfo> m_petInfoList = new ArrayList<PetInfo>();
	public FoodList[] m_foodList;		// by cookbook index
	public DecoList[] m_decoList;		// by deco category

	public ShopInfoManager(Cappuccino seafood) {
		m_seafood = seafood;
	}

	/**
	 * The catalogue files of the assets and their CRC32 (QtUtil.getCRC32Value). A file that was
	 * changed fails its check; whoever edits one writes its new CRC here.
	 */
	static final String[][] COSTUME_FILES = {{"data/costume1.xml", "6b0acc9b"}, {"data/costume2.xml", "b3bf5f81"},
			{"data/pet1.xml", "bf3e0244"}, {"data/pet2.xml", "ae33b7bf"}};
	static final String[][] DECO_FILES = {{"data/deco1.xml", "f393b801"}, {"data/deco2.xml", "c39352b6"}};
	static final String[][] FOOD_FILES = {{"data/food1.xml", "95495536"}, {"data/food2.xml", "89cfb66a"}};

	// Integrity checks of the catalogue files of both floors; the costume check covers the pets.
	public boolean checkCostumeInfo() {
		return checkFiles(COSTUME_FILES);
	}

	public boolean checkDecoInfo() {
		return checkFiles(DECO_FILES);
	}

	public boolean checkFoodInfo() {
		return checkFiles(FOOD_FILES);
	}

	boolean checkFiles(String[][] files) {
		for (String[] file : files) {
			if (!m_seafood.m_util.checkCrc(file[0], file[1]))
				return false;
		}
		return true;
	}

	/**
	 * Reads a catalogue file of the assets; its elements carry their values as attributes.
	 */
	void parseCatalog(String path, DefaultHandler handler) {
		try {
			InputStream is = m_seafood.m_util.getInputStream(path);
			SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
			is.close();
		} catch (Exception e) {
			Log.i(Cappuccino.TAG, path + ": " + e.toString());
		}
	}

	/** An int attribute; 0 when it is absent. */
	static int getInt(Attributes atts, String name) {
		String value = atts.getValue(name);
		return value == null ? 0 : Integer.parseInt(value);
	}

	/**
	 * The deco catalogue of the floor (data/deco<floor>.xml): m_decoList[cat - 1] holds the items
	 * of category DECO_<cat>, of type DECO_TYPES[cat - 1], in the file's order (by level). An item
	 * is found by its category and its id; its image is DECO_<cat>_DECO_<cat>_<id>, with _00 for
	 * a chair, as decoInfoToObj names the placed ones.
	 */
	public void InitDecoInfo(int floor) {
		m_decoList = new DecoList[DECO_CNT];
		for (int i = 0; i < DECO_CNT; i++) {
			m_decoList[i] = new DecoList();
		}
		parseCatalog("data/deco" + floor + ".xml", new DefaultHandler() {
			int m_cat;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes atts) {
				if (localName.equals("deco")) {
					m_cat = getInt(atts, "cat");
				} else if (localName.equals("item")) {
					ItemInfo item = new ItemInfo();
					item.id = getInt(atts, "id");
					item.type = DECO_TYPES.get(m_cat - 1);
					item.res = String.format("DECO_%02d_DECO_%02d_%02d", m_cat, m_cat, item.id)
							+ (item.type.equals(Constants.SHOPITEM_TYPE_CHAIR) ? "_00" : "");
					item.name = atts.getValue("name");
					item.cost = getInt(atts, "cost");
					item.isCash = getInt(atts, "cash") == 1;
					item.lv = getInt(atts, "lv");
					item.exp = getInt(atts, "exp");
					item.sp = getInt(atts, "sp");
					m_decoList[m_cat - 1].m_decoInfoList.add(item);
				}
			}
		});
	}

	/**
	 * The food catalogue of the floor (data/food<floor>.xml): m_foodList[book] holds the recipes of
	 * the cookbook, COOKBOOK_CNT books on floor 1 and COOKBOOK_CNT2 on floor 2, each recipe's id
	 * being its index in the book. A recipe's image is <folder>_<folder>_<id + 1, two digits>, the
	 * folder being the book's res.
	 */
	public void InitFoodInfo(int floor) {
		m_foodList = new FoodList[floor == 2 ? Constants.COOKBOOK_CNT2 : Constants.COOKBOOK_CNT];
		for (int i = 0; i < m_foodList.length; i++) {
			m_foodList[i] = new FoodList();
		}
		parseCatalog("data/food" + floor + ".xml", new DefaultHandler() {
			int m_book;
			String m_res;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes atts) {
				if (localName.equals("book")) {
					m_book = getInt(atts, "id");
					m_res = atts.getValue("res");
				} else if (localName.equals("food")) {
					FoodInfo food = new FoodInfo();
					food.category = m_book;
					food.id = m_foodList[m_book].m_foodInfoList.size();
					food.resName = m_res + "_" + m_res + "_" + String.format("%02d", food.id + 1);
					food.name = atts.getValue("name");
					food.price = getInt(atts, "price");
					food.exp = getInt(atts, "exp");
					food.need = getInt(atts, "need");
					food.how = getInt(atts, "how");
					food.sec = getInt(atts, "sec");
					food.cost = getInt(atts, "cost");
					food.isCash = getInt(atts, "cash") == 1;
					food.addQuantity(getInt(atts, "quantity"));
					food.completeTouch = getInt(atts, "touch");
					food.socialPoint = getInt(atts, "social");
					m_foodList[m_book].m_foodInfoList.add(food);
				}
			}
		});
	}

	/** The names of the floor-1 pets, by id; the floor-2 monkey is shopInfoManager_06. */
	static final int[] PET_NAMES = {R.string.shopInfoManager_03, R.string.shopInfoManager_04, R.string.shopInfoManager_05};

	/**
	 * The pets of the floor (data/pet<floor>.xml), by id, not owned, at level 1. Floor 1 has three;
	 * floor 2 lists its monkey twice, two offers of which a purchase keeps the first.
	 */
	public void getPetInfo(int floor) {
		m_petInfoList = readPets(floor);
	}

	List<PetInfo> readPets(final int floor) {
		final List<PetInfo> pets = new ArrayList<PetInfo>();
		parseCatalog("data/pet" + floor + ".xml", new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes atts) {
				if (localName.equals("pet")) {
					PetInfo pet = new PetInfo();
					pet.id = pets.size();
					pet.name = m_seafood.m_res.getString(floor == 2 ? R.string.shopInfoManager_06 : PET_NAMES[pet.id]);
					pet.lv = 1;
					pet.price = getInt(atts, "price");
					pet.price2 = Double.parseDouble(atts.getValue("price2"));
					pet.bonus = getInt(atts, "bonus");
					pet.isCash = getInt(atts, "cash") == 1;
					pet.sp = getInt(atts, "sp");
					pet.ability = toInts(atts.getValue("ability"));
					pet.expTable = toInts(atts.getValue("exp"));
					pets.add(pet);
				}
			}
		});
		return pets;
	}

	static int[] toInts(String list) {
		String[] parts = list.split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Integer.parseInt(parts[i]);
		}
		return values;
	}

	/**
	 * Floor 2: after its monkey was released, puts back the second monkey offer, which a purchase
	 * takes out of the list; a list that still has it stays as it is.
	 */
	public void setMonkey() {
		if (m_petInfoList.size() < 2)
			m_petInfoList.add(readPets(2).get(1));
	}

	/**
	 * exp counts within the current level; expTable[lv] is the exp that takes lv to lv+1, up to
	 * level 3.
	 */
	public void petAddExpCheckLevelUp(int exp, PetInfo pet) {
		pet.exp += exp;
		while (pet.lv < 3 && pet.exp >= pet.expTable[pet.lv]) {
			pet.exp -= pet.expTable[pet.lv];
			pet.lv++;
		}
	}

	/**
	 * One row per cookbook of the floor (COOKBOOK_RECIPE_CNT row 0 for floor 1, row 1 for floor 2).
	 * The saved progress is not read yet, so every recipe starts at no skill.
	 */
	public void cookbookInfoToObj() {
		int row = m_floor == 2 ? 1 : 0;
		CookBookInfo[][] info = new CookBookInfo[row == 1 ? Constants.COOKBOOK_CNT2 : Constants.COOKBOOK_CNT][];
		for (int i = 0; i < info.length; i++) {
			info[i] = new CookBookInfo[Constants.COOKBOOK_RECIPE_CNT[row][i]];
			for (int j = 0; j < info[i].length; j++) {
				info[i][j] = new CookBookInfo();
			}
		}
		m_seafood.m_userMgr.m_userInfo.m_cookBookInfo = info;
	}

	/**
	 * Loads the layout (size, interior, items, food tables, chefs with their stoves, servers,
	 * chairs, doors) into the target shop, from the saved deco blob, or from
	 * UserManager.getDefaultDeco() when there is none. The blob does not carry images, so each
	 * item's image is named after its deco category and id, as in the default layout
	 * (DECO_05_DECO_05_00; chairs end in _00). Catalog values (cost, exp, sp, lv) stay 0.
	 */
	public void decoInfoToObj() {
		final Shop shop = m_nStatus ? m_seafood.m_myShop : m_seafood.m_friendShop;
		String blob = m_nStatus ? m_seafood.m_userMgr.m_decoInfo : m_seafood.m_friendMgr.m_decoInfo;
		String xml = blob == null ? m_seafood.m_userMgr.getDefaultDeco()
				: new String(m_seafood.m_util.base64decoder(blob.getBytes()));
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes()), new DefaultHandler() {
				String m_tmpval;
				ItemInfo m_item;
				String m_itemTag;
				ChefInfo m_chef;
				CharInfo m_server;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) {
					String tag = localName;
					if (tag.equals("chairInfo")) {
						m_item = new ChairInfo();
					} else if (tag.equals("foodTableInfo")) {
						m_item = new FoodTableInfo();
					} else if (tag.equals("doorInfo")) {
						m_item = new DoorInfo();
					} else if (tag.equals("interiorInfo") || tag.equals("ItemInfo") || tag.equals("cookingTableInfo")) {
						m_item = new ItemInfo();
					} else if (tag.equals("cookInfo")) {
						m_chef = new ChefInfo();
						m_chef.cid = shop.m_shopInfo.chefListInfo.list.size();
					} else if (tag.equals("serverInfo")) {
						m_server = new CharInfo();
					}
					if (m_item != null && m_itemTag == null) {
						m_itemTag = tag;	// the element that closes the item
					}
					m_tmpval = "";
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					m_tmpval += new String(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					String tag = localName;
					ShopInfo info = shop.m_shopInfo;
					if (tag.equals("sizeH")) {
						info.sizeH = Integer.parseInt(m_tmpval);
					} else if (tag.equals("sizeV")) {
						info.sizeV = Integer.parseInt(m_tmpval);
					} else if (m_item != null && !tag.equals(m_itemTag)) {
						if (tag.equals("id")) {
							m_item.id = Integer.parseInt(m_tmpval);
						} else if (tag.equals("type")) {
							m_item.type = m_tmpval;
						} else if (tag.equals("posH")) {
							m_item.posH = Integer.parseInt(m_tmpval);
						} else if (tag.equals("posV")) {
							m_item.posV = Integer.parseInt(m_tmpval);
						} else if (tag.equals("direction")) {
							m_item.direction = Integer.parseInt(m_tmpval);
						}
					} else if (m_item != null) {
						if (m_item.type.equals(Constants.SHOPITEM_TYPE_COOKING_TABLE)) {
							m_item.res = CharCostume.m_stoveDeco[m_floor - 1][m_item.id];
						} else {
							String cat = String.valueOf(100 + DECO_TYPES.indexOf(m_item.type) + 1).substring(1);
							String id = String.valueOf(100 + m_item.id).substring(1);
							m_item.res = "DECO_" + cat + "_DECO_" + cat + "_" + id + (m_item instanceof ChairInfo ? "_00" : "");
						}
						if (tag.equals("interiorInfo")) {
							info.interiorListInfo.list.add(m_item);
						} else if (tag.equals("ItemInfo")) {
							info.itemListInfo.list.add(m_item);
						} else if (tag.equals("foodTableInfo")) {
							info.foodTableListInfo.list.add((FoodTableInfo) m_item);
						} else if (tag.equals("chairInfo")) {
							info.chairListInfo.list.add((ChairInfo) m_item);
						} else if (tag.equals("doorInfo")) {
							info.doorListInfo.list.add((DoorInfo) m_item);
						} else {
							m_chef.cookingTable = m_item;
						}
						m_item = null;
						m_itemTag = null;
					} else if (tag.equals("id")) {
						if (m_chef != null) m_chef.id = m_tmpval; else m_server.id = m_tmpval;
					} else if (tag.equals("name")) {
						if (m_chef != null) m_chef.name = m_tmpval; else m_server.name = m_tmpval;
					} else if (tag.equals("costumeInfo")) {
						String[] parts = m_tmpval.split(",");
						int[] costume = new int[parts.length];
						for (int i = 0; i < parts.length; i++) {
							costume[i] = Integer.parseInt(parts[i]);
						}
						if (m_chef != null) m_chef.costumeInfo = costume; else m_server.costumeInfo = costume;
					} else if (tag.equals("posH")) {
						m_chef.posH = Integer.parseInt(m_tmpval);
					} else if (tag.equals("posV")) {
						m_chef.posV = Integer.parseInt(m_tmpval);
					} else if (tag.equals("direction")) {
						m_chef.direction = Integer.parseInt(m_tmpval);
					} else if (tag.equals("status")) {
						m_chef.status = Integer.parseInt(m_tmpval);
					} else if (tag.equals("cookInfo")) {
						info.chefListInfo.list.add(m_chef);
						m_chef = null;
					} else if (tag.equals("serverInfo")) {
						info.serverListInfo.list.add(m_server);
						m_server = null;
					}
				}
			});
		} catch (Exception e) {
			Log.i(Cappuccino.TAG, "decoInfoToObj(): " + e.toString());
		}
	}

	public void cookingInfoToObj() {
	}

	public void foodInfoToObj() {
	}

	public void storageInfoToObj() {
	}

	public String decoInfoToXml() {
		return null;
	}

	public String cookingInfoToXml() {
		return null;
	}

	public String foodInfoToXml() {
		return null;
	}

	public String cookbookInfoToXml() {
		return null;
	}

	public String storageInfoToXml() {
		return null;
	}

	public float getFoodFastsell(FoodInfo food) {
		return food.fastsell;
	}

	public int getFoodInstant(FoodInfo food) {
		return food.instant;
	}
}
