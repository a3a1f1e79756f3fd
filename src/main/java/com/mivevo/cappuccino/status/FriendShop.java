/*
 * Runs the screen for visiting a friend's cafe: it reuses the Shop base to build the friend's
 * floor, then adds cleanable trash, shared cooking, tips, likes, friend requests, notes and a
 * profile popup. Init(FriendInfo, status) must run first; it builds the premium-floor buttons and
 * then calls Init(), which loads the friend's decor, food, pets and chefs through the friend
 * manager's shop manager and scatters trash. Each frame ProcessGame advances the shop and queues
 * trash tiles into the shared sort map, while UpdateGame draws according to m_nStatus. Touches go
 * to an open note first, then to HUD buttons in screen coordinates, then to shop objects in shop
 * coordinates. Server calls run in AsyncTasks whose success is read from NoteManager or friend
 * manager error codes.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.CharSprites;
import com.mivevo.cappuccino.InitCappuccino;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.Shop;
import com.mivevo.cappuccino.vo.PremiumShop;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.FriendInfo;
import com.mivevo.network.NoteManager;
import com.mivevo.network.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FriendShop extends Shop implements IGameScreen, IQtButton {
	/**
	 * One row per prosperity grade and one column per trash type; each row is cumulative and ends
	 * at 100, so a draw of 0..99 always lands in some column. TRASH_SOCIAL_POINT uses that same
	 * column index.
	 */
	final int[][] TRASH_PROBABILITY = {
		{15, 27, 38, 49, 59, 69, 79, 89, 94, 99, 100},
		{12, 23, 34, 45, 56, 66, 76, 86, 92, 98, 100},
		{10, 20, 32, 43, 53, 63, 73, 83, 90, 97, 100},
		{10, 20, 30, 40, 50, 60, 70, 80, 88, 96, 100},
		{9, 18, 27, 36, 46, 56, 66, 76, 86, 95, 100},
		{6, 12, 19, 26, 34, 42, 54, 66, 80, 93, 100}
	};	// 번영도 등급별 오물 종류 누적 확률
	final int[] TRASH_SOCIAL_POINT = {2, 3, 4, 5, 6, 7, 8, 9, 10, 10, 10};	// 오물 종류별 친밀도 포인트
	final int[] FOOD_TAKE_CNT = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
	/**
	 * With both bounds equal, initTrash always asks for 10 pieces, though fewer may be placed when
	 * no free tile is found.
	 */
	final int MAX_TRASH = 10;
	final int MIN_TRASH = 10;
	
	/**
	 * Sort index of the trash button hit by the last trashTouchEvent; the trash click handler
	 * removes this key from m_trashBtnMap.
	 */
	int m_touchedTrashIdx;
	/**
	 * Trash buttons keyed by tile sort index, not by trash id, so touch checks can scan cells in
	 * sort order.
	 */
	HashMap<Integer,QtButton> m_trashBtnMap;
	
	public FriendInfo m_friendInfo;
	/**
	 * One of the STATUS_* values; it selects both drawing in UpdateGame and touch routing in
	 * handleTouchEvent and onButtonClicked.
	 */
	int m_nStatus;
	Cappuccino.GAME_STATUS m_nPrevGameState;
	QtButton m_profileBtn;		// 친구 프로필 버튼
	QtButton m_inviteBtn;		// 초대 요청 버튼
	QtButton m_tipBtn;			// 팁 남기기 버튼
	QtButton m_backBtn;			// 돌아가기 버튼
	QtButton m_noteBtn;			// 쪽지 버튼
	QtButton m_newsBtn;			// 소식 버튼
	QtButton m_profileCloseBtn;	// 프로필 닫기 버튼
	QtButton m_likeBtn;			// 추천하기
	
	EditText m_editGreeting;
	CSprite m_profileSpr;
	NoteManager m_noteManager;
	Note m_note;			// 친구쪽지 클래스
	MiveVoSpinner m_spinner;
	
	boolean m_bDelFood;
	/**
	 * Parser state for initPetList: set to 3 once a pet element starts, and never reset during the
	 * parse.
	 */
	int m_idx;
	/**
	 * Text accumulated by the SAX handler; cleared at every element start and appended to in
	 * characters().
	 */
	String m_tmpval;
	String m_socialFoddName;
	/**
	 * Filled on the UI thread when a shared-cooking button is clicked, then read by SocialFoodTask
	 * in the background and again in its onPostExecute.
	 */
	int[] m_socialFoodInfo = new int[3];	// 공유요리 정보 (요리사 인덱스, 요리사 cid, 음식 id)
	/**
	 * One button per premium floor of the friend; it is only filled, drawn and touched when the
	 * friend has more than one floor.
	 */
	ArrayList<QtButton> m_premiumShopBtn = new ArrayList<QtButton>();
	
	static final int BTN_INVITE = 0;			// 친구에게 초대 요청 버튼
	static final int BTN_TIP = 1;				// 팁 남기기 버튼
	static final int BTN_BACK = 2;				// 돌아가기 버튼
	static final int BTN_NOTE = 3;				// 쪽지 버튼
	static final int BTN_NEWS = 4;				// 소식 버튼
	static final int BTN_PROFILE = 5;			// 프로필 버튼
	/**
	 * Shares the value 5 with BTN_PROFILE, so onButtonClicked tells them apart by m_nStatus rather
	 * than by id.
	 */
	static final int BTN_PROFILE_CLOSE = 5;		// 프로필 닫기 버튼
	static final int BTN_LIKE = 6;
	
	/**
	 * Popup flow: SHOP goes to PROFILE_OPEN, the animation finishes in PROFILE, the close button
	 * moves to PROFILE_CLOSE, and that animation returns to SHOP.
	 */
	static final int STATUS_SHOP = 0;			// 유저정보, 추천하기 버튼
	static final int STATUS_PROFILE = 1;
	static final int STATUS_PROFILE_OPEN = 2;	// 오픈 애니메이션
	static final int STATUS_PROFILE_CLOSE = 3;	// 클로즈 애니메이션

	/**
	 * The Shop base is built for the friend's floor held by the friend manager, not for the user's
	 * own floor.
	 */
	public FriendShop(Cappuccino cappuccino) {
		super(cappuccino, cappuccino.m_friendMgr.m_floor);
	}

	@Override
	public boolean ProcessGame() {
        // A door-related table check runs once; resetDeco clears m_checkFoodTable and
        // checkFoodTable is expected to set it.
        if (m_doorIdxForServer != -1 && !m_checkFoodTable) {
            checkFoodTable();
        }

        doubleTapAnimation();
        loadSprites();

        // 청소와 서빙 순서를 무작위로 결정

        int rand = m_cappuccino.m_util.MakeRand(0, 1);

        if (rand == 0) {
            // 친구가게 청소
        	cleaning();

            // 친구가게 서빙
        	serving();
        } else {
        	// 친구가게 서빙
        	serving();

        	// 친구가게 청소
        	cleaning();
        }

        // Trash is queued after processShop, so its tile objects are added on top of what the shop
        // step put into m_sortMap.
        processShop();

        // 오물을 Tile Object에 넣어서 그려주기
        if (m_trashList.size() > 0) {
	        processTrash();
        }

		return true;
	}
	
	@Override
	public boolean UpdateGame() {		
		// The profile states draw the shop underneath and dim it with a black fill before drawing
		// the popup or its animation.
		switch(m_nStatus){
		case (STATUS_SHOP):	// 메인 가게 (친구추가, 추천하기 버튼)
			drawShop();
			drawMenu();
			break;
		case (STATUS_PROFILE):	// 유저정보
			drawShop();
			m_cappuccino.m_graphics.fillScreen(Color.BLACK, 70);
			drawProfile();
			break;
		case (STATUS_PROFILE_OPEN):	// 오픈 애니메이션
		case (STATUS_PROFILE_CLOSE):	// 클로즈 애니메이션
			drawShop();
			m_cappuccino.m_graphics.fillScreen(Color.BLACK, 70);
			drawProfilePopupAnimate();
			break;
		}
				
		// The note overlay is drawn last so it covers the shop and the menu.
		if(m_bNote){
			m_note.UpdateGame();
		}
		
		return true;
	}		
	
	/**
	 * Walks every trash entry and adds each uncleaned one as a TileObject to the sort-map bucket
	 * for its tile, so it is drawn in depth order with the shop's other objects.
	 */
	void processTrash(){
		Set<?> entries = m_trashList.keySet();
		Iterator<?> iterator = entries.iterator();
		
		while(iterator.hasNext()){
			Integer key = (Integer)iterator.next();
			Trash trash = m_trashList.get(key);
			
			// Cleaned trash has a null button (set by m_trashHandler), so it drops out of drawing
			// and touch handling here.
			if(trash.m_btn != null){
				Integer sortIndex = getSortIndex(trash.m_posH,trash.m_posV);

				List<TileObject> tol = m_sortMap.get(sortIndex);
				// 해시맵의 키값(sortIndex)으로 List(tol)를 가져옵니다.
				
				if(tol == null){
					tol = new ArrayList<TileObject>();
					m_sortMap.put(sortIndex, tol);
				}
				// Isometric placement: for H=2, V=1 this gives x = start + 3*60 + 12 = start + 192
				// and y = floorY + 30 - 60 - 12 = floorY - 42.
				int posX = m_shop_startX + (trash.m_posH+trash.m_posV)*60 + 12;	// 깔려있는 타일 맵에 딱 맞춰서 그려주기 위한 포지션 계산 Start
				int posY = m_floorStartY + (trash.m_posV*30) - (trash.m_posH*30) - 12;		// 깔려있는 타일 맵에 딱 맞춰서 그려주기 위한 포지션 계산 End
				
				tol.add(new TileObject(trash.m_btn, posX, posY, m_cappuccino.m_canvas));
				// The touch rectangle is refreshed every frame so it follows the current zoom
				// ratio.
				trash.m_btn.setTouchRect(m_scrRatio);
			}
		}
	}
	/**
	 * Entry point for a visit: it stores the friend and the state to return to, closes any open
	 * note, builds the premium-floor buttons, and then runs the common Init().
	 */
	public boolean Init(FriendInfo friendInfo, Cappuccino.GAME_STATUS status){
		m_friendInfo = friendInfo;
		m_nPrevGameState = status;
		
		m_bNote = false;
		m_note = null;

		// 친구리스트를 보여줄 때 사용된 프로필 이미지 삭제 
		if(m_cappuccino.m_friendMap != null){			
			// The friend list's profile images are released here because the shop is about to load
			// its own sprites.
			m_cappuccino.m_friendMap.freeImage();
		}

		// Buttons appear only for two or more premium floors; they are laid out 91 px apart along
		// a row 93 px above the bottom edge.
		if(m_friendInfo.m_premiumShopList.size() > 1){
			int x = 273;
			// A confirmed friend (m_confirm == 1) also gets the note and news buttons, so the row
			// starts further right at 273; otherwise it starts at 91.
			if (m_friendInfo.m_confirm != 1) {
				x = 250 - 159;
			}
			int y = Cappuccino.SCREEN_HEIGHT - 89 - 4;

			for (int i=0; i<m_friendInfo.m_premiumShopList.size(); i++) {
				PremiumShop premiumShop = m_friendInfo.m_premiumShopList.get(i);
				QtButton btn;

				// The floor currently being visited uses the "_N" image variant. The button id is
				// floor-1, which m_iPremiumShop uses as an index into m_premiumShopList.
				if (m_cappuccino.m_friendMgr.m_floor == premiumShop.m_floor) {
					btn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(x+91*i, y), "01MD_MD_09THEME0"+premiumShop.m_floor+"_N", premiumShop.m_floor-1, m_iPremiumShop);
				} else {
					btn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(x+91*i, y), "01MD_MD_09THEME0"+premiumShop.m_floor, premiumShop.m_floor-1, m_iPremiumShop);
				}

				m_premiumShopBtn.add(btn);
			}
		}

		// Returns whatever Init() returns, which is always false.
		return Init();
	}
	
	@Override
	public boolean Init() {
        // The NoteManager is kept across visits, so m_accrueSocialPoint carries whatever it
        // already holds.
        if(m_noteManager == null){
            m_noteManager = new NoteManager(m_cappuccino);
        }
        
		// 오물 목록과 오물 버튼 목록 초기화
		m_trashList = new HashMap<>();
		m_trashBtnMap = new HashMap<Integer,QtButton>();
		
        m_doorIdxForServer = -1;        // 친구가게 쪽문 이용관련 변수

		// 인테리어 정보 (깔려있는 카펫, 깔려있는 벽지)
		m_cappuccino.m_friendMgr.m_shopMgr.m_floor = m_cappuccino.m_friendMgr.m_floor;
		m_cappuccino.m_friendMgr.m_shopMgr.InitDecoInfo(m_cappuccino.m_friendMgr.m_floor);
        
		// 음식 정보
		m_cappuccino.m_friendMgr.m_shopMgr.InitFoodInfo(m_cappuccino.m_friendMgr.m_floor);
		
		// 애완동물 정보
		m_cappuccino.m_friendMgr.m_shopMgr.getPetInfo(m_cappuccino.m_friendMgr.m_floor);
        
		// 친구가게 Gesture 처리하기 위한 변수 초기화 Start
		initGestureDetector();
		// PosCompare is an inner class of the shop manager, so it is created through that
		// instance.
		m_posCompare = m_cappuccino.m_friendMgr.m_shopMgr.new PosCompare();
		// Marks the shop manager as showing someone else's shop.
		m_cappuccino.m_friendMgr.m_shopMgr.m_bMyShop = false;
        // 친구가게 Gesture 처리하기 위한 변수 초기화 End

		// 친구가게에 관련된 Data 재정비
		m_cappuccino.m_friendMgr.m_shopMgr.decoInfoToObj();	// 저장된 테마 관련 OBJECT 재정비
		m_cappuccino.m_friendMgr.m_shopMgr.cookingInfoToObj();	// 요리 관련 OBJECT 재정비
		m_cappuccino.m_friendMgr.m_shopMgr.foodInfoToObj();	// 서빙 관련 OBJECT 재정비
		
		// 애완동물 보유 여부 정보 초기화
		for (int i=0; i<m_cappuccino.m_friendMgr.m_shopMgr.m_petInfoList.size(); i++) {
			PetInfo pet = new PetInfo();
			pet.isGot = false;
			m_petList.add(pet);
		}
		initPetList(); 
		
        m_cappuccino.m_sprite.FreeImage(m_cappuccino.m_resource);

        
        m_nStatus = STATUS_SHOP;
        m_scrRatio = DEFAULT_SCR_RATIO;     
        m_spinner = MiveVoSpinner.getInstance(m_cappuccino);
        
		// 친구요청, 청소 보상, 돌아가기, 메시지, 마을 이미지 세팅
        m_inviteBtn = null;
        // Centers the view horizontally on the wider shop; for example, SHOP_WIDTH 1200 and
        // SCREEN_WIDTH 800 give a buffer of 200.
        m_shopBufferX = (m_cappuccino.SHOP_WIDTH-Cappuccino.SCREEN_WIDTH)/2;
        m_shopBufferY = 0;
        resetShopPos();
        resetMap();
        m_ptZoom = new Point();
        m_interiorList = m_shopInfo.interiorListInfo.list;
        m_doorList = m_shopInfo.doorListInfo.list;
        m_itemList = m_shopInfo.itemListInfo.list;
        m_chairList = m_shopInfo.chairListInfo.list;
        m_guestList = new ArrayList<CharInfo>();
        initChefs();
        initChars(0);
        m_foodTableList = m_shopInfo.foodTableListInfo.list;
        m_numMgr = NumberManager.getInstance(m_cappuccino, m_cappuccino.m_resource);
		m_foodBtnMap = new HashMap<Integer, QtButton>();		        
        resetMap();
        resetDeco();
        setDayOrNight();
        // Guests in a friend's shop never act as quiz VIPs.
        for (CharInfo guest : m_guestList) {
        	guest.isQuizVIP = false;
        }
        
        // Trash is generated only when the friend's shop is flagged as cleanable (m_clean == 1).
        if(m_friendInfo.m_clean == 1){
        	initTrash();
        }
        // Picture id 0 with a photo flag fetches the uploaded photo, and id 1 fetches the picture;
        // the draw methods choose the image by these same ids.
        if(m_friendInfo.m_pictureId == 0 && m_friendInfo.m_nPhoto == 1){
        	m_friendInfo.getPhoto();
        }else if(m_friendInfo.m_pictureId == 1){
        	m_friendInfo.getPicture(1);
        	m_friendInfo.getPicture();
        }
        // Sets the global state to FRIENDSHOP so the main loop starts driving this screen.
        m_cappuccino.m_nGameState = Cappuccino.GAME_STATUS.FRIENDSHOP;
        m_bFirst = true;
        return false;
	}

	/**
	 * Places up to trashCnt pieces on walkable tiles. Each piece gets a random type from the
	 * grade's cumulative table and a random cell, falling back to one of its four neighbours when
	 * the cell is not usable.
	 */
	void initTrash(){
		int trashCnt = m_cappuccino.m_util.MakeRand(MIN_TRASH, MAX_TRASH);	// 청소 거리 10개 고정
		Trash trash;
		int probability;
		int randH, randV;
		// The friend's grade picks the TRASH_PROBABILITY row, so it must be in 0..5.
		int luxuryLv = m_cappuccino.m_util.getGrade(m_cappuccino.m_friendMgr.m_floor, m_friendInfo.m_specialPoint);

		for(int i=0; i<trashCnt; i++){
			trash = new Trash();

			// Example for grade 0: a draw of 30 fails < 15 and < 27, passes < 38, so j = 2 and the
			// piece is worth TRASH_SOCIAL_POINT[2] = 4.
			probability = m_cappuccino.m_util.MakeRand(0, 99);						
			randH = m_cappuccino.m_util.MakeRand(0, m_shopInfo.sizeH-1);
			randV = m_cappuccino.m_util.MakeRand(0, m_shopInfo.sizeV-1);

			for(int j=0, len=TRASH_PROBABILITY[0].length; j<len; j++){
				if(probability < TRASH_PROBABILITY[luxuryLv][j]){
					// A cell is usable when its map value is above 0 and not 3 (already holding
					// trash); the chosen cell is tried first, then left, right, up and down.
					if(m_map[randV][randH] > 0 && m_map[randV][randH] != 3){
						addTrash(trash, j, randV, randH, i);
						break;
					}else if(randH > 0 && m_map[randV][randH-1] > 0 && m_map[randV][randH-1] != 3){
						addTrash(trash, j, randV, randH-1, i);
						break;
					}else if(randH < m_map[0].length-2 && m_map[randV][randH+1] > 0 && m_map[randV][randH+1] != 3){
						addTrash(trash, j, randV, randH+1, i);
						break;
					}else if(randV > 0 && m_map[randV-1][randH] > 0 && m_map[randV-1][randH] != 3){
						addTrash(trash, j, randV-1, randH, i);
						break;
					}else if(randV < m_map.length-2 && m_map[randV+1][randH] > 0 && m_map[randV+1][randH] != 3){
						addTrash(trash, j, randV+1, randH, i);
						break;
					}else{
						// If no neighbour is usable the piece is skipped, so fewer than trashCnt
						// may be placed and trash ids may have gaps.
						break;
					}
				}
			}
		}			
	}
	/**
	 * Marks the tile, fills the Trash record and its button, and registers it in both maps:
	 * m_trashList by button id and m_trashBtnMap by tile sort index.
	 */
	void addTrash(Trash trash, int id, int randV, int randH, int btnId){
		// Value 3 stops later pieces from choosing this tile.
		m_map[randV][randH] = 3;	// 오물있는 바닥면 플래그 3으로 설정
		
		trash.m_id = id;
		trash.m_sPoint = TRASH_SOCIAL_POINT[id];
		trash.m_posH = randH;
		trash.m_posV = randV;
		String num;
		// Resource numbers are two digits: id 0 gives "01" and id 9 gives "10".
		if (id+1 < 10) {
			num = "0"+(id+1);
		} else {
			num = ""+(id+1);
		}
		trash.m_btn = new QtButton(m_cappuccino, m_cappuccino.m_resource, "05SOC_SOC_EVENT_OBJ"+num, btnId, m_trashHandler);	
		trash.m_btn.setUpSize(5);
		int nFlag = 0;
		// About half the pieces get flag 128 and the rest get 0, which makes the same trash type
		// vary in appearance.
		if(m_cappuccino.m_util.MakeRand(0, 1) == 0){
			nFlag = 128;
		}
		trash.m_btn.setFlag(nFlag);
		trash.m_spr = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "05SOC_05SOC_TRASH", -1, 0);
		
		// btnId is the loop index from initTrash, and m_trashHandler uses it to look the trash
		// back up.
		m_trashList.put(btnId, trash);
		int sortIndex = getSortIndex(trash.m_posH,trash.m_posV);
		m_trashBtnMap.put(sortIndex, trash.m_btn);	
	}
	/**
	 * Parses the friend's base64-encoded storage XML and sets isGot for the leading pets. It
	 * returns false when there is no storage info or when parsing fails, and in that case every
	 * pet stays not owned.
	 */
	boolean initPetList(){
		boolean result = false;
		if(m_cappuccino.m_friendMgr.m_storageInfo != null){
			SAXParserFactory spf = SAXParserFactory.newInstance();
			byte[] xml = m_cappuccino.m_util.base64decoder(m_cappuccino.m_friendMgr.m_storageInfo.getBytes());
			InputStream is = new ByteArrayInputStream(xml);
			try {
				SAXParser sp = spf.newSAXParser();
				sp.parse(is, new DefaultHandler() {
					// Any external entity resolves to empty input, so parsing never reads outside
					// the decoded bytes.
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						// 외부 엔티티는 읽지 않음
						return new InputSource(new StringReader(""));
					}

					@Override
					public void characters(char[] ch, int start, int length)
							throws SAXException {
						m_tmpval += new String(ch, start, length);
					}

					@Override
					public void endElement(String uri, String localName,
							String qName) throws SAXException {
						// After the first pet element, m_idx stays 3, so every later item element
						// is also read as pet data.
						if(m_idx == 3){
							if(localName.equalsIgnoreCase("item") || qName.equalsIgnoreCase("item")) {
								// Every fourth field is an ownership count; for
								// "1,0,0,0,0,0,0,0,2" pets 0 and 2 are owned and pet 1 is not. Too
								// few fields or pets throws here, and the outer catch handles it.
								String itemval[] = m_tmpval.split(",");
								int nCnt = 3;
								// Floor 2 reads only the first pet; other floors read three.
								if (m_cappuccino.m_friendMgr.m_floor == 2) {
									nCnt = 1;
								}
								for(int i=0, k=0; i<nCnt; i++, k+=4){
									m_petList.get(i).isGot = (Integer.parseInt(itemval[k])>0)?true:false;
								}
							}
						}
					}

					@Override
					public void startElement(String uri, String localName,
							String qName, Attributes attributes)
							throws SAXException {
						m_tmpval = "";
				        if(localName.equalsIgnoreCase("pet") || qName.equalsIgnoreCase("pet")){
				        	m_idx = 3;
				        }
					}
				});
				// Reached only when parse finished without throwing.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	/**
	 * Checks trash buttons from the highest tile sort index down to 0 and stops at the first hit,
	 * recording its key for the click handler.
	 */
	private boolean trashTouchEvent(MotionEvent event){
		if(m_trashBtnMap.size() >= 1){
			boolean result = false;
			for(int i=m_shopInfo.sizeH*m_shopInfo.sizeV-1; i>-1; i--){
				if(m_trashBtnMap.get(i) != null && m_trashBtnMap.get(i).checkTouchEvent(event)){
					m_touchedTrashIdx = i;
					result = true;
					break;
				}
			}
			return result;
		}else{
			return false;
		}
	}
	/**
	 * Shared-cooking buttons respond only while the friend still allows shared cooking and only
	 * for chefs whose food is category 9.
	 */
	private boolean cookTouchEvent(MotionEvent event){
		boolean result = false;

		if(m_friendInfo.m_socialCook != 0){
			for(int i=0; i<m_chefList.size(); i++){
				ChefInfo chefInfo = m_chefList.get(i);
				if(chefInfo.myFood != null && chefInfo.myFood.category == 9){
					if(chefInfo.cookBtn != null && chefInfo.cookBtn.checkTouchEvent(event)){
						result = true;
						break;
					}
				}			
			}
		}
		return result;
	}
	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		boolean result = false;
		
		// An open note takes every touch; the shop gets none until the note closes.
		if(m_bNote){
			result = m_note.handleTouchEvent(event);
		}else{
			// Down records the position for gesture use, and any up closes an open character
			// profile.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				m_cappuccino.m_xHistory = event.getX();
				m_cappuccino.m_yHistory = event.getY();
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				if(m_bCharProfile > 0 && m_charProfile != null){
					m_charProfile.close();
				}
			}
			
			
			switch(m_nStatus){
			case (STATUS_SHOP):	// 친구가게 상태 (유저정보)
				// HUD buttons are tested first with raw screen coordinates, so they win over shop
				// objects underneath them.
				if(m_inviteBtn != null && m_inviteBtn.checkTouchEvent(event)){	// 친구요청 이벤트
					result = true;
				}else if(m_profileBtn != null && m_profileBtn.checkTouchEvent(event)){
					result = true;
				}else if(m_friendInfo.m_tip == 1 && m_tipBtn != null && m_tipBtn.checkTouchEvent(event)){
					result = true;
				}else if(m_backBtn != null && m_backBtn.checkTouchEvent(event)){
					result = true;
				}else if(m_noteBtn != null && m_noteBtn.checkTouchEvent(event)){
					result = true;
				}else if(m_newsBtn != null && m_newsBtn.checkTouchEvent(event)){
					result = true;
				}else if(m_friendInfo.m_like == 1 && m_cappuccino.m_userMgr.m_userInfo.m_likePress < m_cappuccino.m_userMgr.m_userInfo.m_maxLikePress && m_likeBtn != null && m_likeBtn.checkTouchEvent(event)){
					result = true;
				}else{
					// Shop objects live in scrolled shop space, so the event is shifted by the
					// buffer scaled to the zoom; for example, buffer 200 at ratio 1.5 adds 300 to
					// x.
					int ex = (int) (m_shopBufferX*m_scrRatio);
					int ey = (int) (m_shopBufferY*m_scrRatio);
					MotionEvent btnEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX()+ex, event.getY()+ey, event.getMetaState());

					if(trashTouchEvent(btnEvent)){
						result = true;
					}else if(cookTouchEvent(btnEvent)){
						result = true;
					}else if(charProfileTouchEvent(btnEvent)){
						result = true;
					}else{
						// Premium-floor buttons take the unshifted event, and the floor being
						// visited is skipped so it cannot be reopened.
						if(m_premiumShopBtn.size() > 1){
							for (int i=0; i<m_premiumShopBtn.size(); i++) {
								PremiumShop premiumShop = m_friendInfo.m_premiumShopList.get(i);
								QtButton btn = m_premiumShopBtn.get(i);
								if (m_cappuccino.m_friendMgr.m_floor != premiumShop.m_floor && btn.checkTouchEvent(event)) {
									result = true;
									break;
								}
							}
						}
						// Only a touch that no button claimed reaches screenTouchEvent.
						if(!result){
							screenTouchEvent(event);
						}
					}
				}
				break;
			case (STATUS_PROFILE):	// 유저정보 (리스트들, 닉네임, 레벨 등..)
				// In the profile popup only the close button reacts; during the open or close
				// animation touches are ignored.
				m_profileCloseBtn.checkTouchEvent(event);
				break;
							
			default:
				break;
			}
			
		
		}
		return result;
	}
	/**
	 * Handles a click on a shared-cooking button: the button id is the chef's index in m_chefList.
	 * It records index, cid and food id and starts SocialFoodTask.
	 */
	IQtButton m_iCookSocial = new IQtButton(){
		@Override
		public boolean onButtonClicked(int nBtnId) {
			ChefInfo chef = m_chefList.get(nBtnId);

			// Status 301 is set by initChefs for a category-9 dish that is not yet full.
			if (chef.status == 301 && chef.myFood.category == 9) {
				if (m_cappuccino.m_tutorial.isFinished()) {
					m_spinner.showSpinner(m_cappuccino.m_res.getString(R.string.shop_10));

					FoodInfo food = m_chefList.get(nBtnId).myFood;
					m_socialFoodInfo[0] = nBtnId;
					m_socialFoodInfo[1] = chef.cid;
					m_socialFoodInfo[2] = food.id;

					if (m_cappuccino.m_mission != null) {
						m_cappuccino.m_mission.checkCafeGuideComplete(8);
					}

					SocialFoodTask task = new SocialFoodTask();
					task.execute();
				} else {
					m_cappuccino.showAlert(PopupManager.TYPE_CONFIRM, m_cappuccino.m_res.getString(R.string.myshop_13));
				}
			}
			return true;
		}
	};
	/**
	 * Switches to another premium floor of the same friend: it copies visit results back to the
	 * friend list, sends any cleaning points, then loads the chosen floor.
	 */
	IQtButton m_iPremiumShop = new IQtButton(){
		@Override
		public boolean onButtonClicked(int nBtnId) {
			PremiumShop premiumShop = m_friendInfo.m_premiumShopList.get(nBtnId);

			if (m_cappuccino.m_friendMap != null) {
				for (FriendInfoCell friendInfoCell : m_cappuccino.m_friendMap.m_friendInfoCellList) {
					// Writes tip, clean and cooking state back into the matching friend-list cell,
					// so the list reflects this visit without reloading.
					if (friendInfoCell.m_friendInfo.m_userId == m_friendInfo.m_userId) {
						friendInfoCell.m_friendInfo.m_tip = m_friendInfo.m_tip;

						if (m_noteManager.m_accrueSocialPoint > 0) {
							friendInfoCell.m_friendInfo.m_clean = 0;
						}
						if (m_friendInfo.m_socialCook == 0) {
							friendInfoCell.m_friendInfo.m_socialCook = 0;
						}
						break;
					}
				}
			}
			
			// Cleaning points are sent only when at least one piece was cleaned.
			if(m_noteManager.m_accrueSocialPoint > 0){
				CleanTask task = new CleanTask();
				task.execute();
			}
			
			FriendList friendList = new FriendList(m_cappuccino);
			friendList.FriendShopInfo(String.valueOf(m_friendInfo.m_userId), String.valueOf(premiumShop.m_floor), m_nPrevGameState);

			return false;
		}
	};
	/**
	 * The button id is the trash key in m_trashList. Cleaning starts its animation, detaches the
	 * button, and credits the points both to the note to be sent and to the user's social exp.
	 */
	IQtButton m_trashHandler = new IQtButton(){
		@Override
		public boolean onButtonClicked(int nBtnId) {
			Trash trash = m_trashList.get(nBtnId);
			m_cappuccino.m_sound.PlayEffect(R.raw.soc_trash);
			trash.m_anime = true;
			trash.m_btn = null;
			// Relies on m_touchedTrashIdx, which trashTouchEvent sets when it finds the touched
			// button.
			m_trashBtnMap.remove(m_touchedTrashIdx);
			m_noteManager.m_accrueSocialPoint += trash.m_sPoint;
			m_cappuccino.m_userMgr.addSocialExp(trash.m_sPoint);
			return false;
		}
	};
	/**
	 * Clearing this lets the door/food-table check in ProcessGame run again.
	 */
	void resetDeco(){
		m_checkFoodTable = false;
	}
	
	/**
	 * Copies the shop's chefs into new ChefInfo objects, then applies the friend's shared-food
	 * progress. It sets m_socialCook to 0 when no dish can still be helped.
	 */
	void initChefs(){
		m_chefList = new ArrayList<ChefInfo>();
        int chefSize = m_shopInfo.chefListInfo.list.size();
        boolean bSocialCook = false;
        
        for (int i = 0; i < chefSize; i++) {
            m_chefList.add(new ChefInfo());
            ((ChefInfo)m_shopInfo.chefListInfo.list.get(i)).copy(m_chefList.get(i));

            ChefInfo chef = m_chefList.get(i);
            chef.cSprites = new CharSprites[getCharActionSize("chef")];
            // The profile button id is the chef's list index.
            chef.profileBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, "07COOK_COOK_TIP07_B", i, m_iChefProfile);
        }
		
		// Each entry is read as [chef cid, touch count]; the chef is found by a linear search on
		// cid.
		for(int[] foodData : m_friendInfo.m_socialFoodDataList){
			int idx = 0;

            for (ChefInfo chefInfo : m_chefList) {
                if (chefInfo.cid == foodData[0]) {
                    break;
                }

                idx++;
            }

            // idx equal to the list size means no chef matched, and the entry is ignored.
            if (idx < m_chefList.size()) {
                ChefInfo chef = m_chefList.get(idx);

                if (chef.myFood != null) {
                    chef.myFood.touch = foodData[1];
                    if (chef.myFood.category == 9) {
                        // A dish already at or above its complete touch count is marked full (302)
                        // and gets no button; otherwise it becomes helpable (301) with a cook
                        // button.
                        if (chef.myFood.touch >= chef.myFood.completeTouch) {
                            // 요리 완료 : 용량 가득참
                            chef.status = 302;
                        } else {
                        	chef.cookBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(0,0), "07COOK_COOK_TIP09", idx, m_iCookSocial, 5);	// 공유요리 버튼 생성
                        	chef.cookBtn.setAlpha(70, 100);
                    		chef.status = 301;
                    		bSocialCook = true;
                        }
                    }
                }
            }
		}

		if(!bSocialCook){
			m_friendInfo.m_socialCook = 0;
		}

		// The shop info now points at the copies, so later shop code sees the updated statuses and
		// buttons.
		m_shopInfo.chefListInfo.list = m_chefList;
	}
	/**
	 * Draws the friend's profile popup on an 800x480 layout centered on the screen.
	 */
	void drawProfile(){
        // Centering offsets; for example, a 960x540 screen gives dx = 80 and dy = 30.
        int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
        int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;

        if(m_profileSpr == null){			
        	m_profileSpr = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "00COM_00COM_OPTION_04PROFILE", 0, 0);
		}

        m_cappuccino.m_sprite.drawCharHireBack02();
		m_cappuccino.m_sprite.DrawLayer(m_cappuccino.m_resource, m_profileSpr, 1, dx, dy, 0);
		
		// The like count and the main exp bar come from the friend manager's friend info, while
		// the other fields come from m_friendInfo.
		m_numMgr.drawNumber(17, dx + 168, dy + 105, m_cappuccino.m_friendMgr.m_friendInfo.m_likeCnt, m_cappuccino.m_canvas);
		m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "01MD_MD_TOP_LVEXP00", dx + 62, dy + 150, 0);	// 경험치 레벨업
		String gradeStr = m_cappuccino.m_util.getGradeStr(m_cappuccino.m_friendMgr.m_floor, m_friendInfo.m_specialPoint);
		m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, gradeStr, dx + 66, dy + 149, 0);					// 경험치 레벨업
		m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "01MD_MD_TOP_LVEXP01", dx + 109, dy + 160, 0);	// 경험치 레벨업
        m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "01MD_MD_TOP_LVEXP02", dx + 128, dy + 185, m_cappuccino.m_userMgr.getExpWidth(m_cappuccino.m_friendMgr.m_friendInfo.getLevel(), m_cappuccino.m_friendMgr.m_friendInfo.getExp(),137), 29, 0, 0, m_cappuccino.m_canvas);

		int level = m_friendInfo.getLevel();
        // From level 60 up, a MAX label replaces the exp number.
        if(level >= 60){
            m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "00COM_COM_W_MAX", dx + 212, dy + 193, 0);
        }else{
            m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "00COM_COM_W_XP", dx + 225, dy + 193, 0);
            m_numMgr.drawNumber(17, dx + 214, dy + 193, m_friendInfo.getExp(), m_cappuccino.m_canvas);
        }

        m_numMgr.drawNumber(33, dx + 233, dy + 163, m_friendInfo.getLevel(), m_cappuccino.m_canvas, 2);
        
        //	친밀도 레벨, 경험치 그리기
        m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "01MD_MD_SL_BACK", dx + 87, dy + 220, 0);
        m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "01MD_MD_SL_PRO", dx + 126, dy + 253, m_cappuccino.m_userMgr.getSocialExpWidth(m_friendInfo.getSocialLevel(), m_friendInfo.getSocialExp(), 125), 19, 0, 0, m_cappuccino.m_canvas);
        m_numMgr.drawNumber(17, dx + 236, dy + 234, m_friendInfo.getSocialLevel(), m_cappuccino.m_canvas);
                
        if (m_profileCloseBtn == null) {
        	m_profileCloseBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+713, dy+17), "01MD_MD_00X", BTN_PROFILE_CLOSE, this);
        }
        m_profileCloseBtn.draw();

        int startX = dx + 267;
        int startY = dy + 154;
        
        m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "00COM_COM_PROFILE_PICBT", startX, startY);        // 사진 프레임
        startX += 22;
        startY += 22;
        
        UserInfo userInfo = m_friendInfo;
        // Id 0 shows the photo and id 1 shows the picture, each scaled into an 80x80 box; any
        // other id shows a built-in face.
        if(userInfo.m_pictureId == 0){
        	if(userInfo.m_photo != null){
    			Rect src = new Rect(0,0,userInfo.m_photo.getWidth(),userInfo.m_photo.getHeight());
    			Rect dst = new Rect(startX,startY,startX+80,startY+80);
    			m_cappuccino.m_canvas.drawBitmap(userInfo.m_photo, src, dst, 255);        	
        	}
        }else if(userInfo.m_pictureId == 1){
        	if(userInfo.m_picture != null){
    			Rect src = new Rect(0,0,userInfo.m_picture.getWidth(),userInfo.m_picture.getHeight());
    			Rect dst = new Rect(startX,startY,startX+80,startY+80);
    			m_cappuccino.m_canvas.drawBitmap(userInfo.m_picture, src, dst, 255);        	
        	}
        }else{
            String resourceName;

            // Face names are two digits of id-1: id 5 gives "FACE04", id 10 gives "FACE09" and id
            // 12 gives "FACE11".
            if (userInfo.m_pictureId < 11) {
                resourceName = "00COM_COM_PROFILE_FACE0" + (userInfo.m_pictureId-1);	// 기본 사진 넣기
            } else {
                resourceName = "00COM_COM_PROFILE_FACE" + (userInfo.m_pictureId-1);	// 기본 사진 넣기
            }
            m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, resourceName, startX, startY);
        }
        
        // draw gender
        m_cappuccino.m_sprite.DrawLayer(m_cappuccino.m_resource, m_profileSpr, 3, dx + 200, dy, 0);
        if (userInfo.m_gender != null) {
            if (userInfo.m_gender.equals("male")) {
                m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "05SOC_SOC_ICON_MAN", dx + 361, dy + 248);
            } else if (userInfo.m_gender.equals("female")) {
                m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "05SOC_SOC_ICON_WOMAN", dx + 361, dy + 248);
            }
        }
        
        // draw shop name, nickname
        m_cappuccino.m_paint.setTextSize(20);
        m_cappuccino.m_paint.setColor(Color.rgb(117, 117, 117));
        m_cappuccino.m_paint.setTextAlign(Paint.Align.LEFT);
        m_cappuccino.m_graphics.drawText(userInfo.m_shopName, dx + 190, dy + 316, m_cappuccino.m_paint);
        m_cappuccino.m_graphics.drawText(userInfo.m_nickName, dx + 520, dy + 316, m_cappuccino.m_paint);
        
        // Rank icon: 50-299 likes is rank 0, 300-999 is rank 1, and 1000 or more is rank 2; below
        // 50 no icon is drawn.
        if (userInfo.m_likeCnt >= 50) {
            // draw like rank
            final int MAX_RANK = 2;
            final int[] MIN_LIKE = {50, 300, 1000};
            int rank = 0;

            if (userInfo.m_likeCnt >= MIN_LIKE[2]) {
                rank = MAX_RANK;
            } else if (userInfo.m_likeCnt >= MIN_LIKE[1]) {
                rank = 1;
            }

            m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "05SOC_SOC_ICON_NICERANK0"+rank, dx + 135, dy + 287);
        }
	}
	/**
	 * Draws the friend header, the user's own social bar and the bottom buttons, creating each
	 * button lazily on first draw.
	 */
	void drawMenu(){
		drawFriendInfo();
		drawMySocialInfo();

        // The layout is offset by half of the extra screen width and height; dx moves left and dy
        // moves down.
        int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2 - m_cappuccino.m_nOverWidth / 2;
        int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2 + m_cappuccino.m_nOverHeight / 2;

		// The invite button exists only for m_confirm == 2; a successful request sets m_confirm to
		// 0 and clears the button, so it is not recreated.
		if(m_friendInfo.m_confirm == 2 && m_inviteBtn == null){

			m_inviteBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+420,1), "05SOC_SOC_INVITE_INVITE", BTN_INVITE, this);
		}
                
				
		if (m_tipBtn == null) {
			m_tipBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx + 4, dy + 268), "01MD_MD_LEAVE_TIP", BTN_TIP, this);
		}
		if (m_backBtn == null) {
			m_backBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx + 1, dy + 391), "01MD_MD_GOBACK", BTN_BACK, this);
		}
		// Note and news buttons exist only for a confirmed friend (m_confirm == 1).
		if (m_friendInfo.m_confirm == 1) {
            if (m_noteBtn == null) {
                m_noteBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx + 91, dy + 389), "01MD_MD_06MESSAGE_SUB01", BTN_NOTE, this);
            }
            if (m_newsBtn == null) {
                m_newsBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx + 182, dy + 389), "01MD_MD_06MESSAGE_SUB02", BTN_NEWS, this);
            }
		}
		if (m_likeBtn == null) {
			m_likeBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(Cappuccino.SCREEN_WIDTH - 4 - 88, dy + 389), "01MD_MD_10LIKEDECO", BTN_LIKE, this);
		}
		
		// Unavailable actions stay visible but dimmed; the touch handler applies the same
		// conditions.
		if(m_friendInfo.m_tip == 1){
			m_tipBtn.setAlpha(100,50);
		}else{
			m_tipBtn.setAlpha(25,50);
		}
		if(m_friendInfo.m_like == 1 && m_cappuccino.m_userMgr.m_userInfo.m_likePress < m_cappuccino.m_userMgr.m_userInfo.m_maxLikePress){
			m_likeBtn.setAlpha(100,50);
		}else{
			m_likeBtn.setAlpha(25,50);
		}

		if (m_inviteBtn != null) {
			m_inviteBtn.draw();
		}
		m_tipBtn.draw();
		m_backBtn.draw();
		if (m_friendInfo.m_confirm == 1) {
			m_noteBtn.draw();
			m_newsBtn.draw();
		}
		m_likeBtn.draw();
		// Draws the user's like presses and the maximum side by side under the like button.
		m_numMgr.drawNumber(17, Cappuccino.SCREEN_WIDTH - 4 - 88 + 28, dy + 389 + 70, m_cappuccino.m_userMgr.m_userInfo.m_likePress, m_cappuccino.m_canvas);
		m_numMgr.drawNumber(18, Cappuccino.SCREEN_WIDTH - 4 - 88 + 48, dy + 389 + 70, m_cappuccino.m_userMgr.m_userInfo.m_maxLikePress, m_cappuccino.m_canvas);
		
		if(m_premiumShopBtn.size() > 1){
			for (int i=0; i<m_premiumShopBtn.size(); i++) {
				QtButton btn = m_premiumShopBtn.get(i);
				btn.draw();
			}
		}
	}

    // 본인 친밀도 레벨, 경험치 출력
    void drawMySocialInfo(){
    	// The user's own social level bar is anchored 172 px from the right edge.
    	int dx = Cappuccino.SCREEN_WIDTH - 172;
		int dy = 2;
		m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "01MD_MD_SL_BACK", dx, dy, 0);
		m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "01MD_MD_SL_PRO", dx+39, 35, 
				m_cappuccino.m_userMgr.getSocialExpWidth(m_cappuccino.m_userMgr.getSocialLevel(), m_cappuccino.m_userMgr.getSocialExp(), 125), 19, 0, 0, m_cappuccino.m_canvas);
		m_numMgr.drawNumber(17, dx + 149, 16, m_cappuccino.m_userMgr.getSocialLevel(), m_cappuccino.m_canvas);
    }
    
    // 친구 개인정보 출력
	void drawFriendInfo(){
        // The profile header button is created once and opens the profile popup when pressed.
        if (m_profileBtn == null) {
        	m_profileBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(-2,-2), "01MD_MD_USERDATA_BACK", BTN_PROFILE, this);
        	m_profileBtn.setAlpha(100,70);
        }
        m_profileBtn.draw();

        m_cappuccino.m_paint.setFakeBoldText(false);
        m_cappuccino.m_paint.setTextSize(20);
        m_cappuccino.m_paint.setColor(Color.rgb(77, 76, 73));
        m_cappuccino.m_paint.setTextAlign(Paint.Align.LEFT);
        String shopName = m_friendInfo.m_shopName;
        
        m_cappuccino.m_graphics.drawText(shopName, 188, 39, m_cappuccino.m_paint);
        m_cappuccino.m_graphics.drawText(m_friendInfo.m_nickName, 164, 79, m_cappuccino.m_paint);
        
        
        int startX = 22;
        int startY = 25;
        
        if(m_friendInfo.m_pictureId == 0){
        	if(m_friendInfo.m_photo != null){
            	Rect src = new Rect(0,0,m_friendInfo.m_photo.getWidth(),m_friendInfo.m_photo.getHeight());
            	Rect dst = new Rect(startX,startY,startX+50,startY+50);		
            	m_cappuccino.m_canvas.drawBitmap(m_friendInfo.m_photo, src, dst, 255);        		
        	}        	
        }else if(m_friendInfo.m_pictureId == 1){
        	if(m_friendInfo.m_picture != null){
            	Rect src = new Rect(0,0,m_friendInfo.m_picture.getWidth(),m_friendInfo.m_picture.getHeight());
            	Rect dst = new Rect(startX,startY,startX+50,startY+50);		
            	m_cappuccino.m_canvas.drawBitmap(m_friendInfo.m_picture, src, dst, 255);        		
        	}        	
        }else{
            // Uses the small "_S" faces, named with the same two-digit rule as in drawProfile.
            if (m_friendInfo.m_pictureId < 11) {
                String resourceName = "00COM_COM_PROFILE_FACE0" + (m_friendInfo.m_pictureId-1) + "_S";		// 기본 사진 넣기
                m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, resourceName, startX, startY, 0);
            } else {
                String resourceName = "00COM_COM_PROFILE_FACE" + (m_friendInfo.m_pictureId-1) + "_S";		// 기본 사진 넣기
                m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, resourceName, startX, startY, 0);
            }
        }
        
        if (m_friendInfo.m_gender != null) {
            if (m_friendInfo.m_gender.equals("male")) {
                m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "05SOC_SOC_ICON_MAN", 130, 57);
            } else if (m_friendInfo.m_gender.equals("female")) {
                m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "05SOC_SOC_ICON_WOMAN", 130, 57);
            }
        }

        m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "05SOC_SOC_USER_PIC", 14, 17, 0);
        NumberManager numberManager = NumberManager.getInstance(m_cappuccino, m_cappuccino.m_resource);
        numberManager.drawNumber(34, 152, 24, m_friendInfo.getLevel(), m_cappuccino.m_canvas);
        numberManager.drawNumber(17, 390, 65, m_friendInfo.m_specialPoint, m_cappuccino.m_canvas);
    }
	/**
	 * Runs one step of the popup open or close animation and switches state once it finishes.
	 */
	void drawProfilePopupAnimate(){
		Rect rc;
		boolean bOpen = m_nStatus==STATUS_PROFILE_OPEN?true:false;

		if (m_popupMgr == null) {
			m_popupMgr = PopupManager.getInstance(m_cappuccino, m_cappuccino.m_resource);
		}
		
		rc = new Rect(0,0,Cappuccino.SCREEN_WIDTH,Cappuccino.SCREEN_HEIGHT);		
				
		Bitmap bitmap = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, "03CHA_CHA_HIRE_BACK02");
		
		// drawPopupAnimate returns the updated ratio, which is stored for the next frame.
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, bOpen, PopupManager.POP_FROM_CENTER, rc, m_cappuccino.m_canvas, 5);
		
		// A ratio of 0 means the animation is done: opening moves to PROFILE and closing moves
		// back to SHOP.
		if(m_popupRatio == 0){
			if(bOpen) {
				m_nStatus = STATUS_PROFILE;
			}else{
				m_nStatus = STATUS_SHOP;
			}
		}
	}
		
	/**
	 * Every click plays the same sound and is routed by state, which keeps the shared id 5 apart.
	 */
	public boolean onButtonClicked(int nBtnId) {
		boolean result = false;

		m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);

		switch(m_nStatus){
		case (STATUS_SHOP):
			result = onShopClicked(nBtnId);
			break;
		case (STATUS_PROFILE):
			result = onProfileClicked(nBtnId);
			break;
		}
		return result;
	
	}

	boolean onProfileClicked(int nBtnId){
		switch(nBtnId){
		case (BTN_PROFILE_CLOSE):			
			m_nStatus = STATUS_PROFILE_CLOSE;
			// m_editGreeting is created when the profile opens, which must happen before this
			// close.
			m_editGreeting.setVisibility(View.INVISIBLE);
			break;
		}

		return false;
	}

	/**
	 * Handles menu and header buttons. Each case either changes screen state, opens the note
	 * overlay, or starts a server task behind a spinner.
	 */
	boolean onShopClicked(int nBtnId){
		switch (nBtnId) {

		case (BTN_PROFILE):{
			if(m_editGreeting == null){
				m_editGreeting = (EditText)m_cappuccino.findViewById(R.id.editGreeting);
			}
			int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
			int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
			m_editGreeting.setVisibility(View.VISIBLE);
			
			// The greeting field is placed in view pixels: layout coordinates are scaled by the
			// viewport ratios, and OFFSET_Y is added to the top.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(260*Cappuccino.VIEWPORT_RATIO_X), (int)(140*Cappuccino.VIEWPORT_RATIO_Y));
			lp.leftMargin = (int)((dx + 420)*Cappuccino.VIEWPORT_RATIO_X);
			lp.topMargin = (int)((dy + 150)*Cappuccino.VIEWPORT_RATIO_Y)+Cappuccino.OFFSET_Y;
			m_editGreeting.setLayoutParams(lp);
			
			m_editGreeting.setTextColor(Color.rgb(77, 76, 73));
			m_editGreeting.setBackgroundColor(Color.TRANSPARENT);
			// The field is read-only because it shows the friend's greeting.
			m_editGreeting.setEnabled(false);
			if(m_friendInfo.m_greeting != null && !m_friendInfo.m_greeting.equals("")){
				m_editGreeting.setText(m_friendInfo.m_greeting);	
			}else{
				m_editGreeting.setText(m_cappuccino.getString(R.string.profile_11));
			}
			
			// Starts the open animation; touches are ignored until it reaches PROFILE.
			m_nStatus = STATUS_PROFILE_OPEN;
			break;			
		}
		case (BTN_INVITE):	//	친구 초대 버튼 처리
			requestFriend();
			break;
		case (BTN_NOTE):{	//	쪽지 버튼 처리
			// Note and news share one Note instance; the last Init argument is true for notes and
			// false for news.
			m_bNote = true;
			if(m_note == null){
				m_note = new Note(m_cappuccino);
			}
			m_note.Init(this, m_friendInfo.m_userId, m_nPrevGameState, true);
			break;
		}
		case (BTN_NEWS):{	//	소식 버튼 처리
			m_bNote = true;
			if(m_note == null){
				m_note = new Note(m_cappuccino);
			}
			m_note.Init(this, m_friendInfo.m_userId, m_nPrevGameState, false);
			break;
		}
		case (BTN_TIP): {	//	팁 남기기 버튼 처리
			// Only offered while m_tip == 1; noteWriteTask sets it to 0 on success.
			if(m_friendInfo.m_tip == 1){
	            m_spinner.showSpinner(m_cappuccino.m_res.getString(R.string.shop_03));
	    		noteWriteTask task = new noteWriteTask();
	    		task.execute();
	    		if(m_cappuccino.m_tutorial != null){
	    			m_cappuccino.m_tutorial.checkComplete(Tutorial.TYPE_TIP);
	    		}
			}else{
				m_cappuccino.showAlert(m_cappuccino.m_res.getString(R.string.shop_04));
			}
			break;
		}
		case (BTN_LIKE): { // 추천하기 버튼 처리
			if (m_cappuccino.m_tutorial.isFinished()) {
				// Requires tutorial completion, a likeable friend, and presses left below the
				// maximum.
				if (m_friendInfo.m_like == 1 && m_cappuccino.m_userMgr.m_userInfo.m_likePress < m_cappuccino.m_userMgr.m_userInfo.m_maxLikePress) {
					m_spinner.showSpinner(m_cappuccino.m_res.getString(R.string.shop_15));
					// Cleared before the request so repeat taps do nothing; likeTask sets it back
					// to 1 on error.
					m_friendInfo.m_like = 0;
		    		if(m_cappuccino.m_mission != null){
		    			m_cappuccino.m_mission.checkCafeGuideComplete(15);
		    		}
					likeTask task = new likeTask();
					task.execute();
				} else {
					m_cappuccino.showAlert(m_cappuccino.m_res.getString(R.string.shop_18));
				}
			} else {
				m_cappuccino.showAlert(PopupManager.TYPE_CONFIRM, m_cappuccino.m_res.getString(R.string.myshop_10));	// 튜토리얼 미완료 안내
			}
			break;
		}
		case (BTN_BACK): {	//	돌아가기 버튼 처리
			// Copies this visit's tip, cleaning and shared-cooking results into the matching
			// friend-list cell, as m_iPremiumShop does.
			if (m_cappuccino.m_friendMap != null) {
				for (FriendInfoCell friendInfoCell : m_cappuccino.m_friendMap.m_friendInfoCellList) {
					if (friendInfoCell.m_friendInfo.m_userId == m_friendInfo.m_userId) {
						friendInfoCell.m_friendInfo.m_tip = m_friendInfo.m_tip;
						if (m_noteManager.m_accrueSocialPoint > 0) {
							friendInfoCell.m_friendInfo.m_clean = 0;
						}
						if (m_friendInfo.m_socialCook == 0) {
							friendInfoCell.m_friendInfo.m_socialCook = 0;
						}
						break;
					}
				}
			}

			// When anything was cleaned, this reports guide step 12 and sends the accumulated
			// points.
			if(m_noteManager.m_accrueSocialPoint > 0){
	    		if(m_cappuccino.m_mission != null){
	    			m_cappuccino.m_mission.checkCafeGuideComplete(12);
	    		}
	    		CleanTask task = new CleanTask();
				task.execute();
			}
			// Restores the screen that opened the friend shop.
			m_cappuccino.m_nGameState = m_nPrevGameState;
			// Brings back the user's own note input or clears the invite search box, depending on
			// which one was open underneath.
			if(m_cappuccino.m_myShop.m_bNote){
				if(m_cappuccino.m_myShop.m_note.m_editPost != null){
					m_cappuccino.m_myShop.m_note.m_editPost.setVisibility(View.VISIBLE);
				}
			}else{
				if(m_cappuccino.m_myShop.m_bInvite){
					m_cappuccino.m_myShop.m_invite.m_editSearch.setText("");
				}
			}
			// Exit must run before the floor check below, which relies on the user's own shop
			// data.
			Exit();
			
			// Visiting a different floor replaced floor data and costume info, so the user's floor
			// is parsed again and music restarts.
			if(m_cappuccino.m_friendMgr.m_floor != m_cappuccino.m_userMgr.m_floor){
                if (m_cappuccino.m_myShop.m_init == null) {
                    m_cappuccino.m_myShop.m_init = new InitCappuccino(m_cappuccino);
                }

                m_cappuccino.m_myShop.m_init.parseXml(m_cappuccino.m_userMgr.m_floor);
                m_cappuccino.m_resource.initCostumeDrawInfo("spr/char", m_cappuccino.m_userMgr.m_floor);
				m_cappuccino.m_sound.stop();

                // Night or day picks the track, and floor 2 uses its own pair.
                boolean isNight = m_cappuccino.m_util.isNight();

                if (isNight) {
                    if (m_cappuccino.m_userMgr.m_floor == 2) {
						m_cappuccino.m_sound.PlayBackground(R.raw.wk_main_night, true);
                    } else {
                    	m_cappuccino.m_sound.PlayBackground(R.raw.main_night, true);
                    }
                } else {
                    if (m_cappuccino.m_userMgr.m_floor == 2) {
                    	m_cappuccino.m_sound.PlayBackground(R.raw.wk_main_day, true);
                    } else {
                    	m_cappuccino.m_sound.PlayBackground(R.raw.main_day, true);
                    }
                }
			}
			break;
		}
		}
		
		return false;
	}	
	/**
	 * Shows a spinner and sends the friend request in the background; requestFriendTask closes the
	 * spinner.
	 */
	void requestFriend(){
        m_spinner.showSpinner(m_cappuccino.m_res.getString(R.string.shop_05));
		requestFriendTask task = new requestFriendTask();
		task.execute(new Void[] {null});
	}

	/**
	 * Releases the buttons and profile sprite and detaches this screen; the next visit creates a
	 * new one, and the user's shop redoes its first-frame setup.
	 */
	@Override
	protected void Exit() {
		super.Exit();
		m_profileBtn = null;
		m_inviteBtn = null;
		m_tipBtn = null;
		m_backBtn = null;
		m_noteBtn = null;
		m_newsBtn = null;
		m_profileCloseBtn = null;
		m_likeBtn = null;
		m_cappuccino.m_sprite.DeleteSprite(m_profileSpr);

		m_trashBtnMap = null;
		
		m_note = null;
		// Clearing the global reference means this instance is no longer reached from the main
		// object.
		m_cappuccino.m_friendShop = null;
		m_cappuccino.m_myShop.m_bFirst = true;
	}
	/**
	 * Sends a tip note (type 1) with the user's tip amount. Success is judged by NoteManager's
	 * error code, not by the returned boolean.
	 */
	private class noteWriteTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			String toId = String.valueOf(m_friendInfo.m_userId);
			String message = m_cappuccino.m_res.getString(R.string.shop_01, m_cappuccino.m_userMgr.getTip());
			boolean result = m_noteManager.noteWrite(toId, message, m_cappuccino.m_userMgr.getTip(), 1);
			
			if(result){
				m_cappuccino.m_sound.PlayEffect(R.raw.leave_tip);
			}
			return result;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPostExecute(Boolean result) {
			m_spinner.dismiss();
			if(m_noteManager.m_errorCode == 0){
				// Setting the flag to 0 dims the tip button and blocks another tip on this visit.
				m_friendInfo.m_tip = 0;
				m_cappuccino.showAlert(m_cappuccino.m_res.getString(R.string.shop_02, m_cappuccino.m_util.getDecimalFormat(m_cappuccino.m_userMgr.getTip())));
				
			}else{
				m_cappuccino.showAlert(m_noteManager.m_errorMsg+"("+m_noteManager.m_errorCode+")");
			}
		}		
	}
	/**
	 * Sends the accumulated cleaning points as a type-2 note; no spinner or alert is involved.
	 */
	private class CleanTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			String toId = String.valueOf(m_friendInfo.m_userId);
			String message = m_cappuccino.m_res.getString(R.string.shop_07);
			boolean result = m_noteManager.noteWrite(toId, message, m_noteManager.m_accrueSocialPoint, 2);
			return result;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPostExecute(Boolean result) {
			int retVal = m_noteManager.m_errorCode;
		}		
	}
	/**
	 * Sends a type-3 note carrying m_socialFoodInfo (chef index, cid, food id) to help the
	 * friend's shared dish.
	 */
	private class SocialFoodTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			String toId = String.valueOf(m_friendInfo.m_userId);
			String message = m_cappuccino.m_res.getString(R.string.shop_09, m_chefList.get(m_socialFoodInfo[0]).myFood.name);
			boolean result = m_noteManager.noteWrite(toId, message, 0, 3, m_socialFoodInfo);
			return result;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPostExecute(Boolean result) {
			m_spinner.dismiss();
			if(m_noteManager.m_errorCode == 0){
				// Both friend info objects are cleared, so shared-cooking buttons stop responding
				// for the rest of the visit.
				m_friendInfo.m_socialCook = 0;
				m_cappuccino.m_friendMgr.m_friendInfo.m_socialCook = 0;
				ChefInfo chefInfo = m_chefList.get(m_socialFoodInfo[0]);
				// This help adds the final touch, so a dish one short of complete is marked full;
				// for example, completeTouch 10 and touch 9 gives status 302.
				if (chefInfo.myFood.touch == chefInfo.myFood.completeTouch-1) {
					chefInfo.status = 302;
				}
				FoodInfo foodInfo = chefInfo.myFood;
				m_cappuccino.showAlert(m_cappuccino.m_res.getString(R.string.shop_08, foodInfo.name, foodInfo.socialPoint));
			}
		}		
	}
	/**
	 * Sends a type-4 like note. On success it counts the press and the friend's like locally; on
	 * failure it makes the friend likeable again.
	 */
	private class likeTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			String toId = String.valueOf(m_friendInfo.m_userId);
			String message = m_cappuccino.m_res.getString(R.string.shop_16);
			boolean result = m_noteManager.noteWrite(toId, message, 0, 4);
			if(result){
				m_cappuccino.m_sound.PlayEffect(R.raw.guest_w_best);
			}
			return result;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
		}
		@Override
		protected void onPostExecute(Boolean result) {
			m_spinner.dismiss();
			if(m_noteManager.m_errorCode == 0){
				m_cappuccino.m_userMgr.m_userInfo.m_likePress++;
				m_friendInfo.m_likeCnt += 1;
				m_cappuccino.showAlert(m_cappuccino.m_res.getString(R.string.shop_17));
			}else{
				m_friendInfo.m_like = 1;
				m_cappuccino.showAlert(m_noteManager.m_errorMsg+"("+m_noteManager.m_errorCode+")");
			}
		}		
	}
    /**
     * Sends a friend request for this one user outside the Facebook path and reads the result from
     * the friend manager's error code.
     */
    private class requestFriendTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean bFacebook = false;
			List<String> requestFriends = new ArrayList<String>();
			requestFriends.add(String.valueOf(m_friendInfo.m_userId));
			boolean result = m_cappuccino.m_friendMgr.requestFriend(requestFriends, bFacebook);
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			m_spinner.dismiss();
			if(m_cappuccino.m_friendMgr.m_errorCode == 0){
				m_cappuccino.m_tutorial.checkComplete(Tutorial.TYPE_INVITE);
				// m_confirm 0 with a null button keeps drawMenu from recreating the invite button.
				m_friendInfo.m_confirm = 0;
				m_inviteBtn = null;
				m_cappuccino.showAlert(m_cappuccino.m_res.getString(R.string.shop_06));
			}else{
				m_cappuccino.showAlert(m_cappuccino.m_friendMgr.m_errorMsg+"("+m_cappuccino.m_friendMgr.m_errorCode+")");
			}
		}    	
    }
}
