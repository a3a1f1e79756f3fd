/*
 * Loads image and sprite index data from XML, from downloaded storage or from the app's assets,
 * and builds a four-level table of per-part costume layouts and sprites. parseXml opens the stream
 * and picks one of three SAX handlers by type string. The png and spd handlers fill this object's
 * name-to-id maps and filename arrays. CharHandler fills a single CostumeDrawInfo.
 * initCostumeDrawInfo builds name-to-index maps for character kinds, variants, actions and parts,
 * derives an XML and an spd path for each combination, and then parses the XML and loads the
 * sprite. Every handler uses the outer m_tmpval as its text buffer.
 */
package com.mivevo.graphics;

import android.content.res.AssetManager;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.common.QtUtil;
import com.mivevo.game.QtGame;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class Resource {
	/**
	 * Layout of one costume part: anchor, name and source list per image id, all sized by the
	 * XML's imagemap count, plus the sprite loaded from the matching spd.
	 */
	public class CostumeDrawInfo{
		/**
		 * Starts empty, so its length stays zero for parts whose XML was never parsed.
		 */
		public String[] m_name = {};
		public String m_source[][];
		public int[] m_x;
		public int[] m_y;
		CSprite m_costumeSprite;
		public CSprite getSprite(){
			return m_costumeSprite;
		}
		/**
		 * Copies the loaded sprite's fields into spr, giving spr a new header and new data entries
		 * instead of the loaded sprite's objects. It needs m_costumeSprite to be set, which
		 * initCostumeDrawInfo does only for parts whose XML asset opened.
		 */
		public void spriteCopy(CSprite spr){
			spr.bEnd = m_costumeSprite.bEnd;
			spr.nDelay= m_costumeSprite.nDelay;
			spr.nDelayFrame= m_costumeSprite.nDelayFrame;
			spr.nFrame= m_costumeSprite.nFrame;
			spr.nRepeat= m_costumeSprite.nRepeat;
			spr.nRow= m_costumeSprite.nRow;
			spr.nVersion= m_costumeSprite.nVersion;
			spr.sprHeader= spr.new CSpriteHeader();
			// checkCode is copied element by element into the array the new header already holds.
			// No array is created here.
			if(m_costumeSprite.sprHeader.checkCode.length > 0){
				for(int i = 0; i < m_costumeSprite.sprHeader.checkCode.length;i++ ){
					spr.sprHeader.checkCode[i] = m_costumeSprite.sprHeader.checkCode[i];
				}
			}
			spr.sprHeader.nFrame= m_costumeSprite.sprHeader.nFrame;
			spr.sprHeader.nHeight= m_costumeSprite.sprHeader.nHeight;
			spr.sprHeader.nLayer= m_costumeSprite.sprHeader.nLayer;
			spr.sprHeader.nOrgX= m_costumeSprite.sprHeader.nOrgX;
			spr.sprHeader.nOrgY= m_costumeSprite.sprHeader.nOrgY;
			spr.sprHeader.nWidth= m_costumeSprite.sprHeader.nWidth;
			spr.sprData = new CSprite.CSpriteData[m_costumeSprite.sprData.length];
			for(int i = 0;i < m_costumeSprite.sprData.length;i++){
				spr.sprData[i] = spr.new CSpriteData();
				spr.sprData[i].nFrame = m_costumeSprite.sprData[i].nFrame;
				spr.sprData[i].nID = m_costumeSprite.sprData[i].nID;
				spr.sprData[i].nLayer = m_costumeSprite.sprData[i].nLayer;
				spr.sprData[i].nPosX = m_costumeSprite.sprData[i].nPosX;
				spr.sprData[i].nPosY = m_costumeSprite.sprData[i].nPosY;
				spr.sprData[i].opaque = m_costumeSprite.sprData[i].opaque;
				spr.sprData[i].operation = m_costumeSprite.sprData[i].operation;
			}
		}
		/**
		 * Returns the source names of image i, indexed by the image id given in the XML.
		 */
		public String[] getSource(int i){
			return m_source[i];
		}
	}
	/**
	 * Indexed [kind][variant][action][part]. Indices resolve through m_jobMap, m_kindMap,
	 * m_actionMap and m_partsMap.
	 */
	public CostumeDrawInfo[][][][] m_costumeDraw;
	public Bitmap[] m_image;
	public String[] m_imagefilename;
	public String[] m_spdFileName;
	/**
	 * Set from the png list's imagemap count. The arrays are resized only when this is above zero.
	 */
	public int m_nCnt;
	public int m_spdCnt;
	public String TYPE_PNG = "png";
	public String TYPE_SPD = "spd";
	public String TYPE_CHAR = "char";
	public HashMap<String, Integer> m_imagemap = new HashMap<String, Integer>();
	public HashMap<String, Integer> m_spdMap = new HashMap<String, Integer>();
	/**
	 * Kind name to kind index, for example "guest" to 1.
	 */
	public HashMap<String, Integer> m_jobMap = new HashMap<String, Integer>();
	/**
	 * Kind index to a map from action name to action index.
	 */
	public HashMap<Integer, HashMap<String, Integer>> m_actionMap = new HashMap<Integer, HashMap<String, Integer>>();
	public HashMap<Integer, HashMap<String, Integer>> m_kindMap = new HashMap<Integer, HashMap<String, Integer>>();
	/**
	 * Running index to guest variant name, filled at the end of initCostumeDrawInfo.
	 */
	public HashMap<Integer, String> m_guestMap = new HashMap<Integer, String>();
	public HashMap<Integer, HashMap<String, Integer>> m_partsMap = new HashMap<Integer, HashMap<String, Integer>>();

	SAXParser m_sp;
	int m_id;
	/**
	 * Holds text seen since the most recent start tag. Every startElement resets it.
	 */
	String m_tmpval;
	QtGame m_game;
	QtSprite m_sprite; 
	QtUtil m_util;

	public Resource(QtGame game,QtSprite spr,QtUtil ut){
		m_game = game;
		m_sprite = spr;
		m_util = ut;
	}
	/**
	 * Expects imagemap first, each image before its source children, and ids inside the declared
	 * counts. Otherwise an array index error stops the parse. For example, imagemap cnt=3 sizes
	 * the arrays to 3, image id=1 cnt=2 makes a two-slot name array, and source ids 0 and 1 fill
	 * it.
	 */
	public class CharHandler extends DefaultHandler {
		/**
		 * Separate from the outer m_id. It remembers the current image between its start and end
		 * tags.
		 */
		int m_id;
		CostumeDrawInfo m_costumeDraw;
		String[] m_nameArr;
		public CharHandler(CostumeDrawInfo spr){
			m_costumeDraw = spr;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (localName.equalsIgnoreCase("imagemap")){
				int cnt = Integer.parseInt(attributes.getValue("cnt"));
				m_costumeDraw.m_x = new int[cnt];
				m_costumeDraw.m_y = new int[cnt];
				m_costumeDraw.m_name = new String[cnt];
				m_costumeDraw.m_source = new String[cnt][];
			}
			else if (localName.equalsIgnoreCase("image")){
				String id = attributes.getValue("id");
				m_id = Integer.parseInt(id);              
                String cnt = attributes.getValue("cnt");
                int nCount = Integer.parseInt(cnt);
                m_nameArr = new String[nCount];
                m_costumeDraw.m_x[m_id] = Integer.parseInt(attributes.getValue("ax")); 
                m_costumeDraw.m_y[m_id] = Integer.parseInt(attributes.getValue("ay"));
                m_costumeDraw.m_name[m_id] = attributes.getValue("name");
			}
			else if (localName.equalsIgnoreCase("source")){
				int nID = Integer.parseInt(attributes.getValue("id"));
				String name = attributes.getValue("name");
				m_nameArr[nID] = name;
            }	
			m_tmpval = "";
		}
		
		@Override
		public void characters(char[] ch, int start, int length) {
			m_tmpval = m_tmpval + new String(ch, start, length);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) {
			if (localName.equalsIgnoreCase("image")){
				m_costumeDraw.m_source[m_id] = new String[m_nameArr.length];
				// m_nameArr is allocated afresh at each image start, so each image keeps its own
				// array.
				m_costumeDraw.m_source[m_id] = m_nameArr;
			}
		}
	}
	
	/**
	 * Fills m_imagemap and m_imagefilename from a png list. m_image is only sized here. Parsing
	 * <image id="2" name="n">f</image> maps n to 2 and stores f at index 2.
	 */
	DefaultHandler m_imageHandler = new DefaultHandler() {
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (localName.equalsIgnoreCase("imagemap")){
				String cnt = attributes.getValue("cnt");
				m_nCnt = Integer.parseInt(cnt);
				if(m_nCnt > 0){
					m_image = new Bitmap[m_nCnt];
					m_imagefilename = new String[m_nCnt];
				}
			}
			else if (localName.equalsIgnoreCase("image")){
				String id = attributes.getValue("id");
				String name = attributes.getValue("name");
				m_id = Integer.parseInt(id);              
                m_imagemap.put(name, m_id);
			}
			m_tmpval = "";
		}
		
		@Override
		public void characters(char[] ch, int start, int length) {
			m_tmpval = m_tmpval + new String(ch, start, length);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) {
			if (localName.equalsIgnoreCase("image")){
				// Takes the text collected since the image start tag, so an image with child
				// elements would keep only the text after the last child.
				m_imagefilename[m_id] = m_tmpval;
			}
		}
	};
	
	/**
	 * Same flow as the png handler, filling m_spdMap and m_spdFileName instead.
	 */
	DefaultHandler m_spdHandler = new DefaultHandler() {
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (localName.equalsIgnoreCase("imagemap")){
				String cnt = attributes.getValue("cnt");
				m_spdCnt = Integer.parseInt(cnt);
				if(m_spdCnt > 0)
					m_spdFileName = new String[m_spdCnt];
			}
			else if (localName.equalsIgnoreCase("image")){
				String id = attributes.getValue("id");
				String name = attributes.getValue("name");
				m_id = Integer.parseInt(id);              
                m_spdMap.put(name, m_id);
			}
			m_tmpval = "";
		}
		
		@Override
		public void characters(char[] ch, int start, int length) {
			m_tmpval = m_tmpval + new String(ch, start, length);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) {
			if (localName.equalsIgnoreCase("image")){
				m_spdFileName[m_id] = m_tmpval;
			}
		}
	};
	
	/**
	 * Returns true once a stream is opened and parsed without exception. Any exception yields
	 * false. An unrecognised type still closes the stream and returns true. charSpr is used only
	 * for the char type.
	 */
	public boolean parseXml(String filename, String type, CostumeDrawInfo charSpr){
		boolean bReturn = false;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			InputStream is = null;
			// The download flag picks storage through the util object. A null stream there leaves
			// the result false.
			if(Cappuccino.m_bDownload){
				is = m_game.m_util.getInputStream(filename);
			}else{
				AssetManager am = m_game.getAssets();
				InputStream ais = am.open(filename); 
				if (ais == null)
					return bReturn;
				BufferedInputStream bis = new BufferedInputStream(ais, 8192);
				is = bis;
			}
			if (is != null) {
				m_sp = spf.newSAXParser();
				if(type.equals(TYPE_PNG)){
					m_sp.parse(is, m_imageHandler);
				}
				else if(type.equals(TYPE_SPD)){
					m_sp.parse(is, m_spdHandler);
				}
				else if(type.equals(TYPE_CHAR)){
					CharHandler charHandler = new CharHandler(charSpr);
					m_sp.parse(is, charHandler);
				}
				is.close();
				bReturn = true;
			}
		} catch (Exception e) {
			bReturn = false;
		}
		return bReturn;
	}
	/**
	 * Rebuilds all lookup maps and m_costumeDraw. The local arrays are parallel by kind index, and
	 * charActionString[kind][act] lines up with charActionsList[kind][act].
	 */
	public void initCostumeDrawInfo(String rootP, int floorNumber){
		AssetManager am = m_game.getAssets();
		String charKindList[] = {"chef" ,"guest", "server"};
		String charSubList[][] = {{"01chef_m", "02chef_w"},{"01guest_m", "02guest_w", "03guest_b" ,"04guest_g"},{"01server_m", "02server_w"}};
		String charActionsList[][] = {{"cooking_f", "stand_f"},{"eat_b","eat_f","move_b","move_f","sit_b","sit_f","stand_b","stand_f"},{"move_b", "move_f","stand_b","stand_f"}};
		String charPartsList[][] = {{"01leg","02bust","03face","04hair","05cap","06acc1","07acc2"}
								,{"01leg","02bust","03face","04hair","05cap","06acc1","07acc2"}
								,{"01leg","02bust","03face","04hair","05cap","06acc1","07acc2"}};
		String actionFilename[] = {"chef" ,"guest", "wait"};
		String charActionString[][] = {{"01","00"},{"03","03","01","01","02","02","00","00"},{"01","01","00","00"}};
		// m_guestMap is not cleared here. Its keys 0 to n-1 are overwritten at the end.
		m_jobMap.clear();
		m_kindMap.clear();
		m_actionMap.clear();
		m_partsMap.clear();
		m_costumeDraw = new CostumeDrawInfo[charKindList.length][][][];
		for(int kind = 0; kind < charKindList.length; kind++){
			m_costumeDraw[kind] = new CostumeDrawInfo[charSubList[kind].length][][];
			m_jobMap.put(charKindList[kind], kind);
			m_kindMap.put(kind, new HashMap<String,Integer>());
			m_actionMap.put(kind, new HashMap<String,Integer>());
			m_partsMap.put(kind, new HashMap<String,Integer>());
			for(int sub = 0; sub < charSubList[kind].length; sub++){
				m_costumeDraw[kind][sub] = new CostumeDrawInfo[charActionsList[kind].length][];
				m_kindMap.get(kind).put(charSubList[kind][sub], sub);
				for(int act = 0; act < charActionsList[kind].length; act++){
					// Action and part names do not vary by variant, so they are mapped only on the
					// first variant.
					if(sub == 0)
						m_actionMap.get(kind).put(charActionsList[kind][act], act);
					m_costumeDraw[kind][sub][act] = new CostumeDrawInfo[charPartsList[kind].length];
					for(int parts = 0; parts < charPartsList[kind].length; parts++){
						if(sub == 0)
							m_partsMap.get(kind).put(charPartsList[kind][parts], parts);
						m_costumeDraw[kind][sub][act][parts] = new CostumeDrawInfo();
						CostumeDrawInfo spr = m_costumeDraw[kind][sub][act][parts];
						String fileName = rootP
						  +"/"+charKindList[kind]+"/"+charSubList[kind][sub]+"/"+charActionsList[kind][act]
						  +"/"+charPartsList[kind][parts];
						String filePath[] = new String[2];
						String underKind = "";
						// on floor 2 the chef and server layouts use the "WK_" prefixed xml files
						if(floorNumber == 2 && (charKindList[kind].equals("chef") || charKindList[kind].equals("server")))
							underKind = "WK_";
						// For chef, "01chef_m", "cooking_f", "01leg" on floor 1 this gives
						// fileName/chef_m_f_act01_01_leg000.xml. On floor 2 it gives
						// WK_chef_m_f_act01_01_leg000.xml.
						filePath[0] = fileName+"/"+underKind+actionFilename[kind]
								+"_"+charSubList[kind][sub].substring(charSubList[kind][sub].length()-1)
								+"_"+charActionsList[kind][act].substring(charActionsList[kind][act].length()-1)
								+"_act"+charActionString[kind][act]
								+"_"+charPartsList[kind][parts].substring(0,2)
								+"_"+charPartsList[kind][parts].substring(2,charPartsList[kind][parts].length())
								+"000.xml";
						// The spd name never gets the WK_ prefix, so it stays the same on every
						// floor.
						filePath[1] = fileName+"/"+actionFilename[kind]
								+"_"+charSubList[kind][sub].substring(charSubList[kind][sub].length()-1)
								+"_"+charActionsList[kind][act].substring(charActionsList[kind][act].length()-1)
								+"_act"+charActionString[kind][act]
								+"_"+charPartsList[kind][parts].substring(0,2)
								+"_"+charPartsList[kind][parts].substring(2,charPartsList[kind][parts].length())
								+"000.spd";
						try {
							// Probes that the XML asset exists. If it is missing, the IOException
							// skips this part, leaving an empty layout and no sprite. The result
							// of parseXml is not checked.
							am.open(filePath[0]);
							parseXml(filePath[0], TYPE_CHAR, spr);
							spr.m_costumeSprite = new CSprite();
							spr.m_costumeSprite = m_sprite.GetSprite( filePath[1] , -1 ,0);
						} catch (IOException e) {
						}
					}
				}
			}
		}
		
		// Guest indices follow the HashMap key iteration order, not the variant order in
		// charSubList, so index k need not match variant k.
		int guestNumber = m_jobMap.get("guest");
		HashMap<String, Integer> guestKind = m_kindMap.get(guestNumber);
		Set<String> set = guestKind.keySet();
		int kindnum = 0;
		for(String guest : set){
			m_guestMap.put(kindnum, guest);
			kindnum++;
		}
	}
}
