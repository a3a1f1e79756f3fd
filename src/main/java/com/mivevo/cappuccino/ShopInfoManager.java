package com.mivevo.cappuccino;

import android.util.Log;

import com.mivevo.cappuccino.status.CharCostume;
import com.mivevo.cappuccino.vo.CookBookInfo;
import com.mivevo.cappuccino.vo.costume.StorageItemInfo;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.DoorInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.cappuccino.vo.shop.ShopInfo;
import com.mivevo.xml.XmlWriter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Catalog and layout data of one shop floor: the deco and food catalogs, the pets, and the
 * conversion of the saved shop blobs to objects and back. m_bMyShop true works on the own shop,
 * false on the visited friend's shop.
 * The catalogs are files of the assets, one per floor (data/deco1.xml, food1.xml, pet1.xml, and
 * InitCappuccino's costume1.xml); the check methods compare them with the CRCs kept here.
 * The *ToXml methods store the own shop's blobs as plain XML in the UserManager fields, which the
 * update base64-encodes; the *ToObj methods read them back from the base64 text the login (or the
 * friend's shop) gave.
 */
public class ShopInfoManager extends XmlWriter {

	/** Item type of each deco category DECO_01 to DECO_09 (08, the pieces, is assumed). */
	public static final List<String> DECO_TYPES = Arrays.asList("SITC", "SITT", "SIWA", "SIFA", "SITW", "SITF", "SIFT", "SITP", "SITD");
	/**
	 * DECO_CNT follows the list, so adding a type also grows m_decoList and MyStorageData's deco
	 * storage.
	 */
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
			// Ascending by posH.
			return a.posH - b.posH;
		}
	}

	Cappuccino m_seafood;
	public int m_floor;
	public boolean m_bMyShop;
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
	static final String[][] DECO_FILES = {{"data/deco1.xml", "f8ff5e5c"}, {"data/deco2.xml", "1a5b124f"}};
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
			// Stops at the first file whose CRC differs, so the files after it are not checked.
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
			// The failure is only logged; the catalogue keeps the entries read before it, and the
			// caller is not told.
			Log.i(Cappuccino.TAG, path + ": " + e.toString());
		}
	}

	/** An int attribute; 0 when it is absent. */
	static int getInt(Attributes atts, String name) {
		String value = atts.getValue(name);
		// A non-numeric value throws here; parseCatalog catches it, and the rest of the file is
		// then not read.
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
					// Categories are 1-based, from 1 to DECO_CNT; an item must come after its deco
					// element, or m_cat - 1 is out of range.
					m_cat = getInt(atts, "cat");
				} else if (localName.equals("item")) {
					ItemInfo item = new ItemInfo();
					item.id = getInt(atts, "id");
					item.type = DECO_TYPES.get(m_cat - 1);
					// E.g. category 3, id 7 gives DECO_03_DECO_03_07; a chair adds _00.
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
		// Floor 2 has COOKBOOK_CNT2 books; any other floor has COOKBOOK_CNT.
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
					// The id is the recipe's place in its book, so the file's order fixes the ids
					// stored in the saved blobs.
					food.id = m_foodList[m_book].m_foodInfoList.size();
					// E.g. res X and id 0 give X_X_01.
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
					// On floor 1 the id indexes PET_NAMES, so a fourth pet in the file throws and
					// ends the read.
					pet.name = m_seafood.m_res.getString(floor == 2 ? R.string.shopInfoManager_06 : PET_NAMES[pet.id]);
					pet.lv = 1;
					pet.price = getInt(atts, "price");
					// price2, ability and exp must be present; without them the parse stops at
					// this pet.
					pet.price2 = Double.parseDouble(atts.getValue("price2"));
					pet.bonus = getInt(atts, "bonus");
					pet.isCash = getInt(atts, "cash") == 1;
					pet.sp = getInt(atts, "sp");
					// E.g. "1,2,3" gives {1, 2, 3}.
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
		// The file is read again so that the restored offer is a fresh, unowned pet at level 1.
		if (m_petInfoList.size() < 2)
			m_petInfoList.add(readPets(2).get(1));
	}

	/**
	 * exp counts within the current level; expTable[lv] is the exp that takes lv to lv+1, up to
	 * level 3.
	 */
	public void petAddExpCheckLevelUp(int exp, PetInfo pet) {
		pet.exp += exp;
		// E.g. lv 1, exp 50 plus 180, with expTable[1] 100 and expTable[2] 200: 230 becomes 130 at
		// lv 2, and the loop stops there. At lv 3 any further exp stays in pet.exp.
		while (pet.lv < 3 && pet.exp >= pet.expTable[pet.lv]) {
			pet.exp -= pet.expTable[pet.lv];
			pet.lv++;
		}
	}

	/**
	 * One row per cookbook of the floor (COOKBOOK_RECIPE_CNT row 0 for floor 1, row 1 for floor 2),
	 * with the saved skill of each recipe cooked before.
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
		// Assigned before reading, so when no blob is saved every recipe keeps its defaults.
		m_seafood.m_userMgr.m_userInfo.m_cookBookInfo = info;
		readItems(m_seafood.m_userMgr.m_cookbookInfo, new ItemReader() {
			public void item(String section, String[] f) {
				// Fields are book, recipe, skillful, star, as cookbookInfoToXml writes them.
				CookBookInfo recipe = m_seafood.m_userMgr.m_userInfo.m_cookBookInfo[Integer.parseInt(f[0])][Integer.parseInt(f[1])];
				recipe.skillful = Integer.parseInt(f[2]);
				recipe.star = Integer.parseInt(f[3]);
			}
		});
	}

	/**
	 * Loads the layout (size, interior, items, food tables, chefs with their stoves, servers,
	 * chairs, doors) into the target shop, from the saved deco blob, or from
	 * UserManager.getDefaultDeco() when there is none. The blob carries places only: each item's
	 * image, name and values come from the deco catalog by category and id, a stove's image from
	 * CharCostume.m_stoveDeco.
	 */
	public void decoInfoToObj() {
		final Shop shop = m_bMyShop ? m_seafood.m_myShop : m_seafood.m_friendShop;
		String blob = m_bMyShop ? m_seafood.m_userMgr.m_decoInfo : m_seafood.m_friendMgr.m_decoInfo;
		// The default layout is plain XML; only a saved blob is base64.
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
						// The chef's cid is its place in the chef list as read.
						m_chef.cid = shop.m_shopInfo.chefListInfo.list.size();
					} else if (tag.equals("serverInfo")) {
						m_server = new CharInfo();
					}
					// Only the element that opened the item closes it, so the item's own child
					// elements go to the item.
					if (m_item != null && m_itemTag == null) {
						m_itemTag = tag;	// the element that closes the item
					}
					// Text is collected per element, starting empty at each start tag.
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
						// A stove takes its image from m_stoveDeco by floor and id. Other items
						// are found by type and id. An unknown type makes indexOf return -1, which
						// throws and stops the parse. An id not in the catalogue keeps only the
						// blob's values.
						if (m_item.type.equals(Constants.SHOPITEM_TYPE_COOKING_TABLE)) {
							m_item.res = CharCostume.m_stoveDeco[m_floor - 1][m_item.id];
						} else {
							for (ItemInfo deco : m_decoList[DECO_TYPES.indexOf(m_item.type)].m_decoInfoList) {
								if (deco.id == m_item.id) {
									m_item.res = deco.res;
									m_item.name = deco.name;
									m_item.cost = deco.cost;
									m_item.exp = deco.exp;
									m_item.sp = deco.sp;
									m_item.lv = deco.lv;
									m_item.isCash = deco.isCash;
								}
							}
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
							// The only item tag left is cookingTableInfo, which sits inside a
							// cookInfo.
							m_chef.cookingTable = m_item;
						}
						m_item = null;
						m_itemTag = null;
					} else if (tag.equals("id")) {
						// Inside cookInfo the value is the chef's; otherwise it is the server's.
						if (m_chef != null) m_chef.id = m_tmpval; else m_server.id = m_tmpval;
					} else if (tag.equals("name")) {
						if (m_chef != null) m_chef.name = m_tmpval; else m_server.name = m_tmpval;
					} else if (tag.equals("facebookId")) {
						if (m_chef != null) m_chef.m_facebookId = m_tmpval; else m_server.m_facebookId = m_tmpval;
					} else if (tag.equals("costumeInfo")) {
						String[] parts = m_tmpval.split(",");
						int[] costume = new int[parts.length];
						for (int i = 0; i < parts.length; i++) {
							costume[i] = Integer.parseInt(parts[i]);
						}
						if (m_chef != null) m_chef.costumeInfo = costume; else m_server.costumeInfo = costume;
					} else if (tag.equals("posH")) {
						// A posH outside an item occurs only in cookInfo, so m_chef is set here.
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
			// After an error the shop keeps what was loaded before it.
			Log.i(Cappuccino.TAG, "decoInfoToObj(): " + e.toString());
		}
	}

	/**
	 * The dish each chef is cooking, by the chef's place in the layout.
	 */
	public void cookingInfoToObj() {
		final List<ChefInfo> chefs = getShop().m_shopInfo.chefListInfo.list;
		readItems(m_bMyShop ? m_seafood.m_userMgr.m_cookingInfo : m_seafood.m_friendMgr.m_cookingInfo, new ItemReader() {
			public void item(String section, String[] f) {
				// f[0] is the chef's place in the layout, so decoInfoToObj must have filled the
				// chef list first.
				chefs.get(Integer.parseInt(f[0])).myFood = toFood(f);
			}
		});
	}

	/**
	 * The dish on each food table, by the table's place in the layout.
	 */
	public void foodInfoToObj() {
		final List<FoodTableInfo> tables = getShop().m_shopInfo.foodTableListInfo.list;
		readItems(m_bMyShop ? m_seafood.m_userMgr.m_foodInfo : m_seafood.m_friendMgr.m_foodInfo, new ItemReader() {
			public void item(String section, String[] f) {
				// f[0] is the table's place, so the layout must be loaded first.
				tables.get(Integer.parseInt(f[0])).foodInfo = toFood(f);
			}
		});
	}

	/**
	 * The own storage (costumes for chefs and waiters, decorations by category) and the state of
	 * the pets. On floor 2 an owned monkey leaves one entry, as after its purchase.
	 */
	public void storageInfoToObj() {
		final MyStorageData storage = m_seafood.m_myShop.m_myStorageData;
		readItems(m_seafood.m_userMgr.m_storageInfo, new ItemReader() {
			public void item(String section, String[] f) {
				if (section.equals("chef") || section.equals("waiter")) {
					(section.equals("chef") ? storage.m_chefStorage : storage.m_waitStorage).add(new StorageItemInfo(Integer.parseInt(f[0]),
							Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3])));
				} else if (section.equals("deco")) {
					storage.m_decoStorage[Integer.parseInt(f[0])].m_decoStorageMap.put(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
				} else if (section.equals("pet")) {
					// Four fields per pet, in list order; a shorter item fills only the first
					// pets.
					for (int i = 0; i < m_petInfoList.size() && i * 4 < f.length; i++) {
						PetInfo pet = m_petInfoList.get(i);
						pet.isGot = Integer.parseInt(f[i * 4]) > 0;
						pet.lv = Integer.parseInt(f[i * 4 + 1]);
						pet.exp = Integer.parseInt(f[i * 4 + 2]);
						pet.buyTime = Long.parseLong(f[i * 4 + 3]);
					}
				}
			}
		});
		// On floor 2, an owned monkey drops the second offer, giving the same list as after a
		// purchase.
		if (m_floor == 2 && m_petInfoList.size() > 1 && m_petInfoList.get(0).isGot) {
			m_petInfoList.remove(1);
		}
	}

	/**
	 * Stores the layout as getDefaultDeco writes it. A layout with a floor object outside the
	 * shop or two on one tile could not be loaded again, so it is stored as "ERROR".
	 */
	public String decoInfoToXml() {
		ShopInfo info = m_seafood.m_myShop.m_shopInfo;
		// Collects everything that takes a floor tile, for the check below.
		List<ItemInfo> floor = new ArrayList<ItemInfo>(info.itemListInfo.list);
		floor.addAll(info.foodTableListInfo.list);
		floor.addAll(info.chairListInfo.list);
		StringBuffer xml = new StringBuffer();
		xml.append(writeEleName("decoInfo", 0, OPEN_TAG));
		xml.append(writeEleComplete("sizeH", info.sizeH, 0));
		xml.append(writeEleComplete("sizeV", info.sizeV, 0));
		insertItemList("interiorList", "interiorInfo", info.interiorListInfo.list, xml);
		insertItemList("itemList", "ItemInfo", info.itemListInfo.list, xml);
		insertItemList("foodTableList", "foodTableInfo", info.foodTableListInfo.list, xml);
		xml.append(writeEleName("cookList", 0, OPEN_TAG));
		for (ChefInfo chef : info.chefListInfo.list) {
			// The chef's own tile, as a one-tile item.
			floor.add(new ItemInfo(0, null, null, null, chef.posH, chef.posV, 1, 1, 0));
			floor.add(chef.cookingTable);
			xml.append(writeEleName("cookInfo", 1, OPEN_TAG));
			xml.append(writeEleComplete("id", chef.id, 2));
			xml.append(writeEleCdata("name", chef.name, 2));
			xml.append(writeEleComplete("facebookId", chef.m_facebookId, 2));
			xml.append(writeEleComplete("posH", chef.posH, 2));
			xml.append(writeEleComplete("posV", chef.posV, 2));
			xml.append(writeEleComplete("direction", chef.direction, 2));
			xml.append(writeEleComplete("costumeInfo", join(chef.costumeInfo), 2));
			insertItemInfo(chef.cookingTable, "cookingTableInfo", 2, xml);
			xml.append(writeEleComplete("status", chef.status, 2));
			xml.append(writeEleName("cookInfo", 1, CLOSE_TAG));
		}
		xml.append(writeEleName("cookList", 0, CLOSE_TAG));
		xml.append(writeEleName("serverList", 0, OPEN_TAG));
		for (CharInfo server : info.serverListInfo.list) {
			xml.append(writeEleName("serverInfo", 1, OPEN_TAG));
			xml.append(writeEleComplete("id", server.id, 2));
			xml.append(writeEleCdata("name", server.name, 2));
			xml.append(writeEleComplete("facebookId", server.m_facebookId, 2));
			xml.append(writeEleComplete("costumeInfo", join(server.costumeInfo), 2));
			xml.append(writeEleName("serverInfo", 1, CLOSE_TAG));
		}
		xml.append(writeEleName("serverList", 0, CLOSE_TAG));
		insertItemList("chairList", "chairInfo", info.chairListInfo.list, xml);
		insertItemList("doorList", "doorInfo", info.doorListInfo.list, xml);
		xml.append(writeEleName("decoInfo", 0, CLOSE_TAG));
		// Set before the check so that the check can replace it with "ERROR".
		m_seafood.m_userMgr.m_decoInfo = xml.toString();
		List<Integer> tiles = new ArrayList<Integer>();
		for (ItemInfo item : floor) {
			// A tile's key is posV * sizeH + posH, e.g. sizeH 10 puts posH 3, posV 2 at 23.
			if (item.posH < 0 || item.posH >= info.sizeH || item.posV < 0 || item.posV >= info.sizeV
					|| tiles.contains(item.posV * info.sizeH + item.posH)) {
				// Once set, ERROR stays for the rest of the loop.
				m_seafood.m_userMgr.m_decoInfo = "ERROR";
			}
			tiles.add(item.posV * info.sizeH + item.posH);
		}
		return m_seafood.m_userMgr.m_decoInfo;
	}

	public String cookingInfoToXml() {
		List<FoodInfo> foods = new ArrayList<FoodInfo>();
		for (ChefInfo chef : m_seafood.m_myShop.m_shopInfo.chefListInfo.list) {
			foods.add(chef.myFood);
		}
		// Places follow the chef order, as cookingInfoToObj reads them.
		return m_seafood.m_userMgr.m_cookingInfo = foodsToXml("cookingInfo", foods);
	}

	public String foodInfoToXml() {
		List<FoodInfo> foods = new ArrayList<FoodInfo>();
		for (FoodTableInfo table : m_seafood.m_myShop.m_shopInfo.foodTableListInfo.list) {
			foods.add(table.foodInfo);
		}
		return m_seafood.m_userMgr.m_foodInfo = foodsToXml("foodInfo", foods);
	}

	/**
	 * Each recipe cooked at least once: book, recipe, skillful, star.
	 */
	public String cookbookInfoToXml() {
		StringBuffer xml = new StringBuffer();
		xml.append(writeEleName("cookbookInfo", 0, OPEN_TAG));
		CookBookInfo[][] info = m_seafood.m_userMgr.m_userInfo.m_cookBookInfo;
		for (int i = 0; i < info.length; i++) {
			for (int j = 0; j < info[i].length; j++) {
				// Only recipes with skill above 0 are written; the others load back at their
				// defaults.
				if (info[i][j].skillful > 0) {
					xml.append(writeEleComplete("item", i + "," + j + "," + info[i][j].skillful + "," + info[i][j].star, 1));
				}
			}
		}
		xml.append(writeEleName("cookbookInfo", 0, CLOSE_TAG));
		return m_seafood.m_userMgr.m_cookbookInfo = xml.toString();
	}

	/**
	 * Costumes as id,charType,category,count; decorations as category,id,count; and, last, one
	 * item with isGot,lv,exp,buyTime of each pet, which a visitor's FriendShop reads.
	 */
	public String storageInfoToXml() {
		MyStorageData storage = m_seafood.m_myShop.m_myStorageData;
		StringBuffer xml = new StringBuffer();
		xml.append(writeEleName("storageInfo", 0, OPEN_TAG));
		for (int i = 0; i < 2; i++) {
			xml.append(writeEleName(i == 0 ? "chef" : "waiter", 1, OPEN_TAG));
			for (StorageItemInfo item : i == 0 ? storage.m_chefStorage : storage.m_waitStorage) {
				xml.append(writeEleComplete("item", item.m_id + "," + item.m_charType + "," + item.m_category + "," + item.getCnt(), 2));
			}
			xml.append(writeEleName(i == 0 ? "chef" : "waiter", 1, CLOSE_TAG));
		}
		xml.append(writeEleName("deco", 1, OPEN_TAG));
		for (int i = 0; i < storage.m_decoStorage.length; i++) {
			for (Map.Entry<Integer, Integer> e : storage.m_decoStorage[i].m_decoStorageMap.entrySet()) {
				xml.append(writeEleComplete("item", i + "," + e.getKey() + "," + e.getValue(), 2));
			}
		}
		xml.append(writeEleName("deco", 1, CLOSE_TAG));
		String pets = "";
		for (PetInfo pet : m_petInfoList) {
			// Each pet ends with a comma; split drops the trailing empty field on reading.
			pets += (pet.isGot ? 1 : 0) + "," + pet.lv + "," + pet.exp + "," + pet.buyTime + ",";
		}
		xml.append(writeEleName("pet", 1, OPEN_TAG));
		xml.append(writeEleComplete("item", pets, 2));
		xml.append(writeEleName("pet", 1, CLOSE_TAG));
		xml.append(writeEleName("storageInfo", 0, CLOSE_TAG));
		return m_seafood.m_userMgr.m_storageInfo = xml.toString();
	}

	/**
	 * The coco to sell what is left on a table at once: one for each started ten dishes.
	 */
	public float getFoodFastsell(FoodInfo food) {
		// The integer division comes before the float: 25 dishes give 34 / 10 = 3, and 0 dishes
		// give 0.
		return (food.getQuantity() + 9) / 10;
	}

	/**
	 * The coco to finish a dish at once: one for each started ten minutes of cooking left.
	 */
	public int getFoodInstant(FoodInfo food) {
		long left = food.endTime - m_seafood.m_userMgr.getServerTimeMillis();
		// Rounded up to whole ten-minute units, at least 1: 600001 ms left gives 2, and a finished
		// dish gives 1.
		return (int) Math.max(1, (left + 599999) / 600000);
	}

	Shop getShop() {
		return m_bMyShop ? m_seafood.m_myShop : m_seafood.m_friendShop;
	}

	interface ItemReader {
		void item(String section, String[] fields);
	}

	/**
	 * Reads a saved blob (base64 XML; none when null): the comma-separated text of each item, with
	 * the name of the element around it.
	 */
	void readItems(String blob, final ItemReader reader) {
		if (blob == null) {
			return;
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(m_seafood.m_util.base64decoder(blob.getBytes())), new DefaultHandler() {
				String m_section;
				String m_tmpval;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) {
					if (!localName.equals("item")) {
						// The section is the latest element other than item.
						m_section = localName;
					}
					m_tmpval = "";
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					m_tmpval += new String(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					if (localName.equals("item")) {
						// split drops trailing empty fields, so a trailing comma adds no field.
						reader.item(m_section, m_tmpval.split(","));
					}
				}
			});
		} catch (Exception e) {
			Log.i(Cappuccino.TAG, "readItems(): " + e.toString());
		}
	}

	/**
	 * A catalog dish from place,category,id,quantity,endTime,expiryTime,touch.
	 */
	FoodInfo toFood(String[] f) {
		// f[1] is the book and f[2] the recipe's index in it; f[0], the place, is used by the
		// callers.
		FoodInfo food = m_foodList[Integer.parseInt(f[1])].m_foodInfoList.get(Integer.parseInt(f[2])).clone();
		// Adding the difference sets the quantity to the saved one: catalogue 10 and saved 4 adds
		// -6.
		food.addQuantity(Integer.parseInt(f[3]) - food.getQuantity());
		food.endTime = Long.parseLong(f[4]);
		food.expiryTime = Long.parseLong(f[5]);
		food.touch = Integer.parseInt(f[6]);
		return food;
	}

	/**
	 * The dishes of the chefs or of the tables, each as place,category,id,quantity,endTime,
	 * expiryTime,touch (none for a place without a dish).
	 */
	String foodsToXml(String name, List<FoodInfo> foods) {
		StringBuffer xml = new StringBuffer();
		xml.append(writeEleName(name, 0, OPEN_TAG));
		for (int i = 0; i < foods.size(); i++) {
			FoodInfo food = foods.get(i);
			// A place without a dish writes nothing, but keeps its index, so the later places keep
			// theirs.
			if (food != null) {
				xml.append(writeEleComplete("item", i + "," + food.category + "," + food.id + "," + food.getQuantity() + ","
						+ food.endTime + "," + food.expiryTime + "," + food.touch, 1));
			}
		}
		xml.append(writeEleName(name, 0, CLOSE_TAG));
		return xml.toString();
	}

	void insertItemList(String listName, String name, List<? extends ItemInfo> items, StringBuffer xml) {
		xml.append(writeEleName(listName, 0, OPEN_TAG));
		for (ItemInfo item : items) {
			insertItemInfo(item, name, 1, xml);
		}
		xml.append(writeEleName(listName, 0, CLOSE_TAG));
	}

	String join(int[] values) {
		String str = "";
		for (int value : values) {
			// Every value ends with a comma, e.g. {1, 2} gives "1,2,".
			str += value + ",";
		}
		return str;
	}
}
