/*
 * Holds game-wide values that other code reads statically: integer ids for screens, directions,
 * pets, cookbooks and costume slots; string codes for shop item types, jobs and animation actions;
 * tables of skill thresholds and recipe counts; and pairs of server addresses. In each address
 * pair built from the base strings, index 0 derives from IMG_SERVER_URL and index 1 from
 * IMG_SERVER_GLOBAL_URL. setUrl is the only method. It swaps one base string and rebuilds just the
 * photo upload and download entries for that side.
 */
package com.mivevo.cappuccino;

public class Constants{
	

	public static final int STATUS_TITLE = 0;
	public static final int STATUS_PROFILE = 1;
	
	/**
	 * Values 0 to 3 follow the compass clockwise from SOUTH_WEST, so one clockwise turn is (dir +
	 * 1) % 4; for example, SOUTH_EAST 3 wraps to SOUTH_WEST 0.
	 */
	public static final int NORTH_WEST = 1;
	public static final int NORTH_EAST = 2;
	public static final int SOUTH_EAST = 3;
	public static final int SOUTH_WEST = 0;
	
	public static final int WAITING_TIME = 280;
	public static final int EATING_TIME = 322;
	public static final int FOOD_ON_DISTANCE =  50;
	
	public static final int PET_PUPPY = 0;
	public static final int PET_CAT = 1;
	public static final int PET_BUNNY = 2;
	public static final int PET_CRAB = 3;
	public static final int PET_PENGUIN = 4;
	
	/**
	 * Each shop item type is a distinct four-character code. SITF and SIFT hold the same letters
	 * in a different order, so codes must be compared as whole strings.
	 */
	public static final String SHOPITEM_TYPE_CHAIR = "SITC";
	public static final String SHOPITEM_TYPE_FLOOR = "SITF";
	public static final String SHOPITEM_TYPE_FOODTABLE = "SIFT";
	public static final String SHOPITEM_TYPE_WALL = "SITW";
	public static final String SHOPITEM_TYPE_WALL_ACC = "SIWA";
	public static final String SHOPITEM_TYPE_DOOR = "SITD";
	public static final String SHOPITEM_TYPE_FLOOR_ACC = "SIFA";
	public static final String SHOPITEM_TYPE_COOKING_TABLE = "SICT";
	public static final String SHOPITEM_TYPE_TABLE = "SITT";
	public static final String SHOPITEM_TYPE_PIECE = "SITP";
	public static final String SHOPITEM_TYPE_SUSHI_BAR = "SISB";
	
	public static final String JOB_SERVER = "server";
	public static final String JOB_CHEF = "chef";
	public static final String JOB_GUEST = "guest";
	 
	/**
	 * Server sprite ids start at 1, so SERVER_SPR_TOTAL 2 equals the highest id rather than a
	 * zero-based count.
	 */
	public static final int SERVER_SPR_MOVE = 1;
	public static final int SERVER_SPR_STAND = 2;
	public static final int SERVER_SPR_TOTAL = 2;
	 
	public static final int SERVER_APPEAR_DELAY = 10;
	public static final int GUEST_APPEAR_TERM = 50;
	 
	public static final String CHEF_M = "01chef_m";
	public static final String CHEF_W = "02chef_w";
	public static final String CHEF_ACT_COOKING_F = "cooking_f";
	
	/**
	 * Action names pair a front form ending in _f with a back form ending in _b; the chef and
	 * guest actions here use the same suffixes.
	 */
	public static final String CHAR_ACT_MOVE_F = "move_f";
	public static final String CHAR_ACT_MOVE_B = "move_b";
	public static final String CHAR_ACT_STAND_F = "stand_f";
	public static final String CHAR_ACT_STAND_B = "stand_b";
	public static final String CHAR_ACT_SIT_F = "sit_f";
	public static final String CHAR_ACT_SIT_B = "sit_b";


	public static final String GUEST_ACT_EAT_F = "eat_f";
	public static final String GUEST_ACT_EAT_B = "eat_b";
	
	/**
	 * Ids 0 through 9 index the first row of COOKBOOK_RECIPE_CNT, and COOKBOOK_CNT 10 is their
	 * count.
	 */
	public static final int COOKBOOK_COFFEE = 0;
	public static final int COOKBOOK_ICEDESSERT = 1;
	public static final int COOKBOOK_TEA = 2;
	public static final int COOKBOOK_BAKERY = 3;
	public static final int COOKBOOK_CAKE = 4;
	public static final int COOKBOOK_VALENTINE = 5;
	public static final int COOKBOOK_WHITE = 6;
	public static final int COOKBOOK_OS =  7;
	public static final int COOKBOOK_COCKTAIL = 8;
	public static final int COOKBOOK_SOCIAL = 9;
	public static final int COOKBOOK_CNT = 10;

	/**
	 * This second group of ids restarts at 0 and indexes row 1 of COOKBOOK_RECIPE_CNT, with
	 * COOKBOOK_CNT2 2 as its count.
	 */
	public static final int COOKBOOK_CNT2 = 2;
	public static final int COOKBOOK_ICEDRINK = 0;
	public static final int COOKBOOK_JUICE = 1;
	
	/**
	 * Row 0 is read with the first cookbook ids and row 1 with the second group. For example,
	 * [0][COOKBOOK_OS] gives 3 and [1][COOKBOOK_JUICE] gives 5.
	 */
	public static final int[][] COOKBOOK_RECIPE_CNT = {{10,5,5,10,10,5,5,
		3,5,5},{5,5,0,0,0,0,0,0,0}};
	
	public static final int MAX_CLEAN_FRAME = 32;
	
	
	/**
	 * Each threshold array holds five strictly rising values, and the valentine and white tables
	 * each hold five such rows.
	 */
	public static final int[] SKILL_UP_TERMS = {3,8,16,26,38};
	public static final int[] SKILL_UP_TERMS_BAKERY = {3,7,12,18,28};
	public static final int[] SKILL_UP_TERMS_CAKE = {3,7,12,18,25};
	public static final int[][] SKILL_UP_TERMS_VALENTINE = {{5,15,30,50,80},{30,70,120,180,250},{20,50,90,140,200},{6,16,36,66,106},{5,15,30,50,80}};
	public static final int[][] SKILL_UP_TERMS_WHITE = {{3,8,18,33,53},{15,45,85,135,195},{10,30,60,100,150},{3,9,19,39,69},{2,7,17,32,52}};
	public static final int[] SKILL_UP_TERMS_ICEDRINK = {3,8,16,26,38};
	public static final int[] SKILL_UP_TERMS_ICEDESSERT = {3,7,13,21,31};
	
	public static final int CASH_EXCHANGE_RATIO = 50;
	
	/**
	 * COS_INFO_IDX and COS_IDX name the same slots in different orders (cap is 0 here but 4
	 * below), so an index from one set must not be used on arrays laid out by the other.
	 */
	public static final int COS_INFO_IDX_CAP = 0;
	public static final int COS_INFO_IDX_HAIR = 1;
	public static final int COS_INFO_IDX_BUST = 2;
	public static final int COS_INFO_IDX_ACC = 3;
	public static final int COS_INFO_IDX_FACE = 4;
	
	/**
	 * COS_IDX values run 0 to 6 and match the PARTS names whose numeric prefix is one higher; for
	 * example, COS_IDX_HAIR 3 pairs with "04hair" and COS_IDX_LEG 0 with "01leg".
	 */
	public static final short COS_IDX_FACE = 2;
	public static final short COS_IDX_BUST = 1;
	public static final short COS_IDX_LEG = 0;
	public static final short COS_IDX_HAIR = 3;
	public static final short COS_IDX_CAP = 4;	
	public static final short COS_IDX_ACC1 = 5;
	public static final short COS_IDX_ACC2 = 6;
	
	public static final String  PARTS_LEG = "01leg";
	public static final String	PARTS_BUST = "02bust";
	public static final String	PARTS_FACE = "03face";
	public static final String	PARTS_HAIR = "04hair";
	public static final String	PARTS_CAP = "05cap";
	public static final String	PARTS_ACC1 = "06acc1";
	public static final String	PARTS_ACC2 = "07acc2";
	
	/**
	 * CHAR_PARTS_CNT 7 is the number of COS_IDX slots, and CHAR_PARTS_FACE 2 equals COS_IDX_FACE.
	 */
	public static final int CHAR_PARTS_CNT = 7;
	public static final int CHAR_PARTS_FACE = 2;
	
	public static final int CHAR_FLICKER_DELAY = 2;
	
	public static final int MAX_POPULARITY = 140;
	
	public static final int MISSION_CNT = 3;
	
	public static final String[] SECRET_STRING = {"SECRET_PLACEHOLDER_1","SECRET_PLACEHOLDER_2"};
	/**
	 * This field is not final so setUrl can replace it. The arrays below read it during class
	 * initialization in textual order, so they must stay after this declaration to see its value.
	 */
	public static  String IMG_SERVER_URL = "http://images.example:8796/CAServer/";
	/**
	 * DOWNLOAD_URL and the other final URL arrays are concatenated once, at class load, from the
	 * base strings as they were then. A later setUrl leaves them unchanged.
	 */
	public static String IMG_SERVER_GLOBAL_URL = "http://images-global.example:8796/CAServer/";	public static final String[] DOWNLOAD_URL =	{IMG_SERVER_URL+"download.jsp",IMG_SERVER_GLOBAL_URL+"download_en.jsp"};
	public static final String[] ALERT_URL = {IMG_SERVER_URL+"alert.jsp",IMG_SERVER_GLOBAL_URL+"alert_en.jsp"};
	public static final String[] EVENT_URL = {IMG_SERVER_URL+"event.jsp",IMG_SERVER_GLOBAL_URL+"event.jsp"};
	public static final String[] ADVERTISE_URL = {IMG_SERVER_URL+"seafood.jsp",IMG_SERVER_GLOBAL_URL+"seafood.jsp"};
	public static final String[] LOTTE_BM_URL = {IMG_SERVER_URL+"lotte_start.jsp?userId=",IMG_SERVER_GLOBAL_URL+"lotte_start.jsp?userId="};
	
	public static final String[] CHEF_HIRE_IMG_URL = {IMG_SERVER_URL+"image/chef_sV001.png",IMG_SERVER_GLOBAL_URL+"image/chef_sV001.png"};
	public static final String[] WAITER_HIRE_IMG_URL = {IMG_SERVER_URL+"image/waiter_sV001.png",IMG_SERVER_GLOBAL_URL+"image/waiter_sV001.png"};
	public static final String[] LEVEL_UP_IMG_URL = {IMG_SERVER_URL+"image/levelup_sV001.png",IMG_SERVER_GLOBAL_URL+"image/levelup_sV001.png"};
	public static final String[] HELP_URL = {IMG_SERVER_URL+"help.html",IMG_SERVER_GLOBAL_URL+"help_en.html"};
	public static final String[] CONDITIONS_URL = {IMG_SERVER_URL+"conditions_new.html",IMG_SERVER_GLOBAL_URL+"conditions_en_new.html"};
	public static final String[] FAQ_URL = {IMG_SERVER_URL+"faq.html",IMG_SERVER_GLOBAL_URL+"faq_en.html"};
	public static final String[] DECO_HELP_URL = {IMG_SERVER_URL+"deco.html",IMG_SERVER_GLOBAL_URL+"deco_en.html"};
	public static final String[] CHARACTER_HELP_URL = {IMG_SERVER_URL+"character.html",IMG_SERVER_GLOBAL_URL+"character_en.html"};
	public static final String[] COOKBOOK_HELP_URL = {IMG_SERVER_URL+"cookbook.html",IMG_SERVER_GLOBAL_URL+"cookbook_en.html"};
	public static final String[] COOKBOOK_LIST_HELP_URL = {IMG_SERVER_URL+"cookbooklist.html",IMG_SERVER_GLOBAL_URL+"cookbooklist_en.html"};
	public static final String[] DATA_HELP_URL = {IMG_SERVER_URL+"data.html",IMG_SERVER_GLOBAL_URL+"data_en.html"};
	public static final String[] THEME_HELP_URL = {IMG_SERVER_URL+"theme.html",IMG_SERVER_GLOBAL_URL+"theme_en.html"};
	public static final String[] CREDITS_URL = {IMG_SERVER_URL+"credits.html",IMG_SERVER_GLOBAL_URL+"credits_en.html"};
	public static final String[] SOCIAL_INFO_URL = {IMG_SERVER_URL+"social_info.html",IMG_SERVER_GLOBAL_URL+"social_info_en.html"};
	public static final String[] MISSION_HELP_URL = {IMG_SERVER_URL+"mission.html",IMG_SERVER_GLOBAL_URL+"mission_en.html"};
	public static final String[] PET1_IMG_URL = {IMG_SERVER_URL+"image/pet01.png",IMG_SERVER_GLOBAL_URL+"pet01.png"};
	public static final String[] PET2_IMG_URL  = {IMG_SERVER_URL+"image/pet02.png",IMG_SERVER_GLOBAL_URL+"image/pet02.png"};
	public static final String[] PET3_IMG_URL  = {IMG_SERVER_URL+"image/pet03.png",IMG_SERVER_GLOBAL_URL+"image/pet03.png"};
	public static final String[] WK_PET1_IMG_URL  = {IMG_SERVER_URL+"image/WKpet01.png",IMG_SERVER_GLOBAL_URL+"image/WKpet01.png"};
	public static final String[] LOTTERY_IMG_URL  = {IMG_SERVER_URL+"image/lottery01.png",IMG_SERVER_GLOBAL_URL+"image/lottery01.png"};
	public static final String[] SOCIAL_FOOD1_IMG_URL  = {IMG_SERVER_URL+"image/soc_food01.png",IMG_SERVER_GLOBAL_URL+"image/soc_food01.png"};
	public static final String[] SOCIAL_FOOD2_IMG_URL  = {IMG_SERVER_URL+"image/soc_food02.png",IMG_SERVER_GLOBAL_URL+"image/soc_food02.png"};
	public static final String[] SOCIAL_FOOD3_IMG_URL  = {IMG_SERVER_URL+"image/soc_food03.png",IMG_SERVER_GLOBAL_URL+"image/soc_food03.png"};
	public static final String[] SOCIAL_FOOD4_IMG_URL  = {IMG_SERVER_URL+"image/soc_food04.png",IMG_SERVER_GLOBAL_URL+"image/soc_food04.png"};
	public static final String[] SOCIAL_FOOD5_IMG_URL  = {IMG_SERVER_URL+"image/soc_food05.png",IMG_SERVER_GLOBAL_URL+"image/soc_food05.png"};
	public static final String[] COCO_RECOVER_URL = {IMG_SERVER_URL+"coco.jsp",IMG_SERVER_GLOBAL_URL+"coco.jsp"};
	public static final String[] RECOMMEND_EVENT_URL = {IMG_SERVER_URL+"EventRecommend.jsp",IMG_SERVER_GLOBAL_URL+"EventRecommend.jsp"};
	public static final String[] FACEBOOK_FAN_CAFE_URL  ={"https://www.facebook.com/ExampleFanPage", "https://www.facebook.com/ExampleFanPage"};
	public static final String[] FACEBOOK_MIVEVO_URL  ={"http://m.facebook.com/example.company", "http://m.facebook.com/example.company"};
	 
	/**
	 * This array is not final and is written element by element, because setUrl rebuilds the entry
	 * for one side after changing that side's base.
	 */
	public static String[] UPLOAD_PHOTO_URL  ={IMG_SERVER_URL+"jsp/photo_upload.jsp", IMG_SERVER_GLOBAL_URL+"jsp/photo_upload.jsp"};
	public static String[] DOWNLOAD_PHOTO_URL  ={IMG_SERVER_URL+"jsp/photo_download.jsp?userid=", IMG_SERVER_GLOBAL_URL+"jsp/photo_download.jsp?userid="};
	public static final String[] CS_URL = {IMG_SERVER_URL+"cs.jsp",IMG_SERVER_GLOBAL_URL+"cs_en.jsp"};
	public static String[] MOVE_AGREE_URL  ={IMG_SERVER_URL+"jsp/move_agree.jsp", IMG_SERVER_GLOBAL_URL+"jsp/move_agree_en.jsp"};
 
	
	public static final int[] UPGRADE_LIST_1 = {0,1,2,3,4,8,9};
	public static final int UPGRADE_ABLE_CNT = 1;
	
	/**
	 * The code picks the side: exactly "ko" updates IMG_SERVER_URL and element 0, and any other
	 * code updates IMG_SERVER_GLOBAL_URL and element 1. A null code throws NullPointerException at
	 * equals. The domain is used directly as a prefix, so it needs its own trailing slash; for
	 * example, "a/" yields "a/jsp/photo_upload.jsp", while "a" would yield
	 * "ajsp/photo_upload.jsp".
	 */
	public static void setUrl(String domain, String code){
		if(code.equals("ko"))
		{
			// The base is assigned first so the two rebuilt entries that follow pick up the new
			// value instead of the old one.
			IMG_SERVER_URL = domain;
			UPLOAD_PHOTO_URL  [0]= IMG_SERVER_URL+"jsp/photo_upload.jsp";
			DOWNLOAD_PHOTO_URL[0] = IMG_SERVER_URL+"jsp/photo_download.jsp?userid=";
		}
		else
		{
			// As on the other side, the base changes before the entries are rebuilt, and only
			// element 1 of each photo array is touched.
			IMG_SERVER_GLOBAL_URL = domain;
			UPLOAD_PHOTO_URL  [1]= IMG_SERVER_GLOBAL_URL+"jsp/photo_upload.jsp";
			DOWNLOAD_PHOTO_URL[1] = IMG_SERVER_GLOBAL_URL+"jsp/photo_download.jsp?userid=";
		}
	}
	
}
