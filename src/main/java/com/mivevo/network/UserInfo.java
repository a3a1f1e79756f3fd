/*
 * Holds a player's profile, currency, progress, mission, event and book state as mutable fields,
 * most of them public and read or written directly by callers, with a few private counters reached
 * only through setters and getters. getPhoto and getPicture each start a background thread that
 * downloads an image over HTTP, decodes it as RGB_565, crops its centered square and stores it in
 * m_photo or m_picture. Those fields are assigned from the worker thread without synchronization,
 * so they stay null until a download finishes, and a failed download leaves the previous value in
 * place.
 */
package com.mivevo.network;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.cappuccino.vo.CookBookInfo;
import com.mivevo.cappuccino.vo.PremiumShop;
import com.mivevo.game.QtGame;
import com.mivevo.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UserInfo {
	
	/**
	 * Size selectors for getPicture(int): TYPE_NORMAL requests the normal-size variant, and any
	 * other value, TYPE_SQUARE included, requests the service's default picture.
	 */
	public static final int TYPE_SQUARE = 0;
	public static final int TYPE_NORMAL = 1;
	
	public int m_caStatus;
	public int m_11stStatus;
	public String m_name;
	public String m_nickName;
	public long m_crc;
	public String m_model;
	public String m_caURL;
	public String m_11stURL;
	public String m_11stTo;
	public String m_sdk;
	public boolean m_bPhoto;
	public String m_facebookId;
	public String m_gender;
	public String m_shopName;
	public String m_greeting;
	public Bitmap m_photo;
	public Bitmap m_picture;
	private int m_gariby;
	private long m_gold;
	private int m_level;
	private int m_exp;
	private int m_socialExp;
	private int m_socialPoint;
	private int m_socialLevel;
	public int m_tip;
	public int m_defaultFloor;
	public long m_timeDiff;
	public int m_duration;	// seconds since the last session
	public String m_sessionId;	
	public int m_userId;
	public long m_accessExpires;
	public String m_accessToken;
	public int m_levelUpDiscount = 30;
	public int m_discount = 0;
	public String m_discountStart;
	public String m_discountEnd;
	public int m_loginCnt;
	public int m_likeCnt;
	public int m_nReqCnt;
	public int m_nPhoto;
	public int m_tutorialStatus;
	public int m_pictureId;
	public int m_recentNewsID;
	public int m_recentWallID;
	public int m_likePress;
	public int m_maxLikePress;
	
	public int m_nNewsCnt;
	public int m_nNoteCnt;
	
	public boolean m_bQuizVIP;
	
	public int m_currentMission[] = new int[2];
	public int m_missionStatus[] = new int[2];
	public List<String> m_completeMissionList = new ArrayList<String>();
	public List<String> m_completeMissionList2 = new ArrayList<String>();
	
	public int m_addGariby;
	public long m_addGold;
	public int m_addExp;
	public int m_earnExp;
	public int m_earnGold;
	
	public int m_noticeId;
	public int m_upgrade;
	
	public List<int[]> m_socialFoodDataList = new ArrayList<int[]>();
	
	public List<DailyEvent> m_events = new ArrayList<DailyEvent>();
	public List<PremiumShop> m_premiumShopList = new ArrayList<PremiumShop>();
	
	public int m_popularity;
	public int m_specialPoint;
	public int m_tutorial;
	
	public CookBookInfo[][] m_cookBookInfo;
	
	public int m_iceDessertBook;
	public int m_osBook;
	public int m_valentineBook;
	public int m_winterBook;
	public int m_autumnBook;
	public int m_cocktailBook;
	public int m_whiteBook;
	
	public int m_elevenPresent;
	public int m_elevenItem;
	public int m_elevenItemCnt;
	public int m_missionOpening;
	
	public QuizInfo m_quiz;
	
	/**
	 * Read only by getPhoto, where its m_lang picks which of the two photo URL entries is used.
	 */
	Cappuccino m_seafood;
	
	public UserInfo(Cappuccino seafood) {
		
		m_seafood = seafood;
		
	}
	
	public void setGariby(int gariby) {		
		m_gariby = gariby;
	}

	public void setGold(long gold) {		
		m_gold = gold;
	}
	
	public void setLevel(int level) {		
		m_level = level;
	}
	
	public void setExp(int exp) {
		m_exp = exp;
	}
	
	public void setSocialExp(int exp) {
		m_socialExp = exp;
	}
	
	public void setSocialPoint(int exp) {
		m_socialPoint = exp;
		
		// Every social point update is logged under the game's tag.
		Log.i(QtGame.TAG, "m_socialPoint : " + m_socialPoint);
	}
	
	public void setSocialLevel(int level) {
		m_socialLevel = level;
	}
	
	public int getSocialExp() {
		
		return m_socialExp;
		
	}
	
	public int getSocialPoint() {
		
		return m_socialPoint;
		
	}

	public int getSocialLevel() {
		
		return m_socialLevel;
		
	}
	
	public int getGariby() {
		return m_gariby;
	}
	
	public long getGold() {
		return m_gold;
	}
	
	public int getLevel() {
		return m_level;
	}
	
	public int getExp() {
		return m_exp;
	}
	
	/**
	 * Same as getPicture(TYPE_SQUARE): returns at once and fills m_picture later on a background
	 * thread.
	 */
	public void getPicture() {
		
		getPicture(TYPE_SQUARE);
		
	}
	
	/**
	 * Returns immediately, and m_photo is set only when the thread finishes. m_userId must already
	 * be set because it is appended to the URL. Any exception from the network or decoding is
	 * swallowed and leaves m_photo unchanged.
	 */
	public void getPhoto() {
		new Thread() {
			@Override
			public void run() {
				
				try {
	                URL url;
	                
	                // "ko" selects entry 0 of DOWNLOAD_PHOTO_URL, and every other language uses
	                // entry 1.
	                if (m_seafood.m_lang.equals("ko")) {
	                	url = new URL(Constants.DOWNLOAD_PHOTO_URL[0] + m_userId);
	                } else {
	                	url = new URL(Constants.DOWNLOAD_PHOTO_URL[1] + m_userId);
	                }
	                    
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					if (con != null) {
						con.setDoInput(true);
						con.connect();
						
						InputStream is = con.getInputStream();
						if (is != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();

                            // inPurgeable lets the system reclaim the pixel memory, RGB_565 stores
                            // 2 bytes per pixel instead of 4, and the decoder gets a 64 KB scratch
                            // buffer.
                            options.inPurgeable = true;
                            options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
                            options.inTempStorage = new byte[64 * 1024];
                            
							android.graphics.Bitmap androidBitmap = BitmapFactory.decodeStream(is, null, options);        							
							
                            // crop the centered square of the image
                            int offsetX = 0;
                            int offsetY = 0;
                            int size = 0;
                            
                            // For a 200x120 image, offsetX = (200 - 120) / 2 = 40 and size = 120,
                            // so columns 40 to 159 are kept. A 120x200 image gets offsetY = 40
                            // instead, and a square image keeps both offsets at 0.
                            if (androidBitmap.getWidth() > androidBitmap.getHeight()) {
                            	offsetX = (androidBitmap.getWidth() - androidBitmap.getHeight()) / 2;
                            	size = androidBitmap.getHeight();                    
                            } else if (androidBitmap.getWidth() < androidBitmap.getHeight()) {
                            	offsetY = (androidBitmap.getHeight() - androidBitmap.getWidth()) / 2;
                            	size = androidBitmap.getWidth();
                            } else {
                            	size = androidBitmap.getWidth();
                            }
							
							// createBitmap returns a new size-by-size bitmap cut from that region,
							// which is then wrapped in the game's Bitmap type.
							androidBitmap = android.graphics.Bitmap.createBitmap(androidBitmap, offsetX, offsetY, size, size);
							
							m_photo = new Bitmap(androidBitmap);
							
							is.close();
						}
						
						con.disconnect();
					}
				} catch (Exception ignore) {					
				}
			}
		}.start();
	}
		
	/**
	 * Does nothing when m_facebookId is null or empty. Otherwise it starts a thread that fetches
	 * that id's public profile picture and sets m_picture after the same centered-square crop used
	 * by getPhoto.
	 */
	public void getPicture(final int type) {
		
		if (m_facebookId == null || m_facebookId.length() == 0) {
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				
				URL url = null;
				
				try {
					// TYPE_NORMAL adds the type=normal query, and any other value uses the
					// endpoint's default picture.
					if (type == TYPE_NORMAL) {
						url = new URL("http://graph.facebook.com/" + m_facebookId + "/picture?type=normal");						
					} else {						
						url = new URL("http://graph.facebook.com/" + m_facebookId + "/picture");
					}
				} catch (MalformedURLException ignore) {					
				}
				
				try {
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setDoInput(true);
					con.connect();
					
					InputStream is = con.getInputStream();
					if (is != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        options.inPurgeable = true;
                        options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
                        options.inTempStorage = new byte[64 * 1024];
                        
						android.graphics.Bitmap androidBitmap = BitmapFactory.decodeStream(is, null, options);        							
						// A response that can't be decoded ends the thread here, before the crop,
						// and leaves m_picture unchanged.
						if (androidBitmap == null) {
							return;	
						}
						
                        // crop the centered square of the image
                        int offsetX = 0;
                        int offsetY = 0;
                        int size = 0;
                        
                        if (androidBitmap.getWidth() > androidBitmap.getHeight()) {
                        	offsetX = (androidBitmap.getWidth() - androidBitmap.getHeight()) / 2;
                        	size = androidBitmap.getHeight();                    
                        } else if (androidBitmap.getWidth() < androidBitmap.getHeight()) {
                        	offsetY = (androidBitmap.getHeight() - androidBitmap.getWidth()) / 2;
                        	size = androidBitmap.getWidth();
                        } else {
                        	size = androidBitmap.getWidth();
                        }
						
						androidBitmap = android.graphics.Bitmap.createBitmap(androidBitmap, offsetX, offsetY, size, size);
						m_picture = new Bitmap(androidBitmap);
						
						is.close();
					}
				} catch (IOException ignore) {					
				}
			}
		}.start();
	}
}
