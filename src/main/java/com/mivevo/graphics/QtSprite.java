/*
 * Loads sprite animation files from the app's assets into CSprite objects, caches decoded images
 * per ID in a Resource, and draws sprite frames, background panels and button labels onto the
 * game's canvas. A sprite name is resolved through resource.m_spdMap to a file, which GetSprite
 * parses into a header, per-frame delays and placement rows. DrawSprite draws every layer through
 * DrawLayer, which selects the rows of the current frame and layer and hands each image ID to
 * DrawImage; DrawSprite then advances the sprite's frame counter. Images load lazily into
 * resource.m_image on first use and stay cached until a FreeImage or DeleteSprite call clears
 * their slot. All drawing shares m_game's canvas and paint, whose alpha is changed for each row
 * and restored afterwards.
 */
package com.mivevo.graphics;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.common.NumberManager;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class QtSprite {

	/**
	 * Background sprites cached per instance; each stays null until its draw method first runs,
	 * then the same CSprite is reused by later calls.
	 */
	CSprite m_backSpr;
	CSprite m_back02Spr;
	CSprite m_back03Spr;
	CSprite m_back04Spr;
	CSprite m_chaHireBack02Spr;
	
	private Cappuccino m_game; 	
    /**
     * Supplies ntohs, which GetSprite applies to every 16-bit header and row field it reads.
     */
    private QtUtil m_util;	
	public QtSprite(Cappuccino game) {
		
		m_backSpr = null;
		m_back02Spr = null;
		m_back03Spr = null;
		m_back04Spr = null;
		m_chaHireBack02Spr = null;
		
		m_game = game;
		if (m_util == null)
			m_util = new QtUtil(m_game);
	}	
	
	
	public void drawBack() {
		drawBack(true);
	}
	
	// 배경 스프라이트와 회색 내부 영역을 그린다
	public void drawBack(boolean bTitle) {
		
		Cappuccino game = m_game; 
		// Centres a 1184x720 layout on the screen; a 1280x800 screen gives dx 48 and dy 40, and a
		// screen smaller than the layout gives negative offsets.
		int dx = (game.SCREEN_WIDTH - 1184)/2;
		int dy = (game.SCREEN_HEIGHT - 720)/2;
		if (m_backSpr == null)
			m_backSpr = GetSprite(game.m_resource, "00COM_00COM_BGW", 0, 0);

		// Only layer 1 of frame 0 is drawn, because the sprite was loaded with nFrame 0 and this
		// call never advances frames.
		DrawLayer(game.m_resource, m_backSpr, 1, dx, dy, 0);
		if (bTitle)
			game.m_sprite.DrawImage(game.m_resource, "00COM_COM_TITLE_BG", dx + 464, dy + 115 + 12);
		
		// The grey panel (772x397) is filled after the sprite, so it covers whatever the sprite
		// drew in that rectangle.
		Paint p = new Paint();
		p.setColor(Color.rgb(195, 195, 195));
		p.setAlpha(255);
		p.setStyle(Paint.Style.FILL);
		Rect rc = new Rect(dx + 206, dy + 192, dx + 978, dy + 589);
		m_game.m_canvas.drawRect(rc, p);
	}	

	public void drawCharHireBack02() {
		Cappuccino game = m_game; 
		// Uses an 800x480 layout instead of the 1184x720 one used by the other background methods.
		int dx = (game.SCREEN_WIDTH - 800)/2;
		int dy = (game.SCREEN_HEIGHT - 480)/2;
		if (m_chaHireBack02Spr == null)
			m_chaHireBack02Spr = GetSprite(game.m_resource, "03CHA_CHA_HIRE_BACK02", 0, 0);
		DrawLayer(game.m_resource, m_chaHireBack02Spr, 1, dx, dy, 0);
	}
	
	public void drawBack02() {
		drawBack02(true);
	}
	
	/**
	 * Same layout as drawBack, with a white panel instead of a grey one.
	 */
	public void drawBack02(boolean title) {
		
		Cappuccino game = m_game; 
		int dx = (game.SCREEN_WIDTH - 1184)/2;
		int dy = (game.SCREEN_HEIGHT - 720)/2;

		if (m_back02Spr == null)
			m_back02Spr = GetSprite(game.m_resource, "00COM_00COM_BGW02", 0, 0);

		DrawLayer(game.m_resource, m_back02Spr, 1, dx, dy, 0);
		if (title)
			game.m_sprite.DrawImage(game.m_resource, "00COM_COM_TITLE_BG", dx + 464, dy + 115 + 12);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setAlpha(255);
		p.setStyle(Paint.Style.FILL);
		Rect rc = new Rect(dx + 206, dy + 192, dx + 978, dy + 589);
		m_game.m_canvas.drawRect(rc, p);
	}
	
	public void drawBack03() {

		Cappuccino game = m_game; 
		int dx = (game.SCREEN_WIDTH - 1184)/2;
		int dy = (game.SCREEN_HEIGHT - 720)/2;
	
		if (m_back03Spr == null)
			m_back03Spr = game.m_sprite.GetSprite(game.m_resource, "00COM_00COM_BGW03", 0, 0);

		// Drawn through DrawSprite, so every layer appears; the sprite was loaded with nRepeat 0,
		// so its frame never advances.
		game.m_sprite.DrawSprite(game.m_resource, m_back03Spr, dx, dy, 0);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setAlpha(255);
		p.setStyle(Paint.Style.FILL);
		// Panel is 652x338 and is painted over the sprite.
		Rect rc = new Rect(dx + 266, dy + 216, dx + 918, dy + 554);
		m_game.m_canvas.drawRect(rc, p);
	}
	
	public void drawBack04() {

		Cappuccino game = m_game; 
		int dx = (game.SCREEN_WIDTH - 1184)/2;
		int dy = (game.SCREEN_HEIGHT - 720)/2;

		// Here the white fill is drawn before the sprite, so the sprite appears on top of the
		// panel, unlike the other background methods.
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setAlpha(255);
		p.setStyle(Paint.Style.FILL);
		Rect rc = new Rect(dx + 289, dy + 229, dx + 899, dy + 559);
		m_game.m_canvas.drawRect(rc, p);
		if (m_back04Spr == null)
			m_back04Spr = game.m_sprite.GetSprite(game.m_resource, "00COM_00COM_BGW04", 0, 0);

		game.m_sprite.DrawSprite(game.m_resource, m_back04Spr, dx, dy, 0);
		
	}
	
	public void FreeUiImage(Resource resource) {
		// 범용 이미지 Free시킴
		int begin = resource.m_imagemap.get("00COM_COM_ACCOUNT_BACK").intValue();
		int end = resource.m_imagemap.get("09GL_GL_XP_EFFECT").intValue();
		for (int id=begin; id<=end; id++) {
			FreeImage(resource, id);
		}
	}
	
	/**
	 * Returns 0 for an unknown name, which callers cannot tell apart from a real image with ID 0.
	 */
	public int getId(Resource resource, String imgName) {
		Integer value = resource.m_imagemap.get(imgName);
		if (value != null)
			return value.intValue();
		return 0;
	}
		
	// Sprite ///////////////////////////////////////////////////	
	/*
	 *	Functionname  : GetSprite
	 *	input-param   : Handle-Key, Repeat-Count, Frame-Number, End-Frame
	 *	output-param  : CSprite
	 */
	public CSprite GetSprite(Resource resource, String name, int nRepeat, int nFrame) {
		return GetSprite(resource, name, nRepeat, nFrame, false, 0);
	}
	
	public CSprite GetSprite(Resource resource, String name, int nRepeat, int nFrame, boolean bEnd) {
		return GetSprite(resource, name, nRepeat, nFrame, bEnd, 0);
	}
	
	public CSprite GetSprite(Resource resource, String name, int nRepeat, int nFrame, boolean bEnd, int direction) {
		return GetSprite(resource, name, nRepeat, nFrame, bEnd, direction, false);
	}
	
	/**
	 * Any failure while resolving the name (an unknown key, or an index outside m_spdFileName) is
	 * caught, logged and turned into a null result. This differs from the path overloads, which
	 * return a sprite even when reading fails.
	 */
	public CSprite GetSprite(Resource resource, String name, int nRepeat, int nFrame, boolean bEnd, int direction, boolean bReverse) {
		String fileName;
		try {
			int nIndex = resource.m_spdMap.get(name).intValue();
			
			fileName = resource.m_spdFileName[nIndex];
			
		} catch(Exception ex) {
			Log.i(Cappuccino.TAG, "GetSprite() error:not found " + name);
			return null;
		}
		
		return GetSprite(fileName, nRepeat, nFrame, bEnd, direction, bReverse);
	}
	
	public CSprite GetSprite(String resource, int nRepeat, int nFrame) {
		return GetSprite(resource, nRepeat, nFrame, false, 0, false);
	}
	
	public CSprite GetSprite(String resource, int nRepeat, int nFrame, boolean bEnd) {
		return GetSprite(resource, nRepeat, nFrame, bEnd, 0, false);
	}
	
	/**
	 * Reads a 6-byte check code, six 16-bit header fields, one delay byte per file frame, and then
	 * fixed-size rows until the stream ends. Each row places one image ID at an offset within one
	 * frame and layer.
	 */
	public CSprite GetSprite(String resource, int nRepeat, int nFrame, boolean bEnd, int direction, boolean bReverse) {
	
		CSprite sprite = new CSprite();
		AssetManager am = m_game.getAssets();
		try {
			BufferedInputStream buf = new BufferedInputStream(am.open(resource),8192);
			DataInputStream dis = new DataInputStream(buf);
			
			sprite.sprHeader = sprite.new CSpriteHeader();
			
			dis.read(sprite.sprHeader.checkCode, 0, 6);
			// Version is decided by the fourth check byte alone; '2' means version 2, and any
			// other value means version 3.
			if ( sprite.sprHeader.checkCode[3] == '2' )
				sprite.nVersion = 2;
			else
				sprite.nVersion = 3;
			
			sprite.sprHeader.nWidth  = m_util.ntohs(dis.readChar());
			sprite.sprHeader.nHeight = m_util.ntohs(dis.readChar());
			sprite.sprHeader.nFrame  = m_util.ntohs(dis.readChar());
			// A positive direction reserves three extra frames after the file's own frames, and
			// from here on the count includes them. For example, a file with 5 frames becomes 8,
			// delays are read for frames 0 to 4, and frames 5 to 7 copy frame 4's delay.
			if ( direction > 0 )
				sprite.sprHeader.nFrame += 3;
			sprite.sprHeader.nOrgX   = m_util.ntohs(dis.readChar());
			sprite.sprHeader.nOrgY   = m_util.ntohs(dis.readChar());
			sprite.sprHeader.nLayer  = m_util.ntohs(dis.readChar());

			sprite.nDelay = new int[sprite.sprHeader.nFrame];
			for(int i = 0; i < sprite.sprHeader.nFrame; i++)
			{
				if ( direction > 0 )
				{
					if ( i <= sprite.sprHeader.nFrame - 4 )
						sprite.nDelay[i] = dis.readByte();
					else
						sprite.nDelay[i] = sprite.nDelay[sprite.sprHeader.nFrame - 4]; 
				}
				else
					sprite.nDelay[i] = dis.readByte();
			}

			// Row size is 10 bytes in version 2 (2 ID, 1 frame, 1 layer, 2 x, 2 y, 1 operation, 1
			// opacity) and 11 in version 3 (plus rotation). With 110 bytes left, a version 3 file
			// yields 10 rows; integer division drops any trailing partial row.
			if ( sprite.nVersion == 2 )
				sprite.nRow = (short)(buf.available()/(2+1+1+2+2+2));
			else
				sprite.nRow = (short)(buf.available()/(2+1+1+2+2+2+1));
			
			sprite.sprData = new CSprite.CSpriteData[sprite.nRow];

			// 반전 옵션이 들어올 경우
			if ( bReverse )
			{
				TmpSprData tmpSprData[] = new TmpSprData[sprite.sprHeader.nFrame];
				for ( int i = 0; i < tmpSprData.length; ++i ) tmpSprData[i] = new TmpSprData(); 
				
				for ( int i = sprite.nRow - 1; i > -1; --i )
				{
					sprite.sprData[i] = sprite.new CSpriteData();
					// The ID is stored low byte first, unlike the 16-bit header and position
					// fields.
					sprite.sprData[i].nID = (dis.readByte()&0xff) | ((dis.readByte()&0xff)<<8);
					sprite.sprData[i].nFrame = dis.readByte();

					for ( int j = 0; j < sprite.sprHeader.nFrame; ++j )
					{
						if ( sprite.sprData[i].nFrame == j )
						{
							if ( direction > 0 )
								sprite.sprData[i].nFrame = (byte)(sprite.sprHeader.nFrame - 3 - (j + 1));
							else
								sprite.sprData[i].nFrame = (byte)(sprite.sprHeader.nFrame - (j + 1));
							break;
						}
					}
					
					sprite.sprData[i].nLayer = dis.readByte();
					sprite.sprData[i].nPosX  = m_util.ntohs(dis.readChar());
					sprite.sprData[i].nPosY  = m_util.ntohs(dis.readChar());
					// Positions are signed 16-bit values, so 0xFFFE becomes -2.
					if ( sprite.sprData[i].nPosX >= 0x8000 )
						sprite.sprData[i].nPosX -= 0x10000;
					if ( sprite.sprData[i].nPosY >= 0x8000 )
						sprite.sprData[i].nPosY -= 0x10000;

					byte operation = dis.readByte();
					// The top two bits are flip flags (0x80 horizontal, 0x40 vertical, as
					// FlipImage tests them). In version 3 the low six bits are a scale in
					// twentieths, so 20 means 1.0.
					sprite.sprData[i].operation = (byte)(operation&0xc0);
					sprite.sprData[i].opaque = dis.readByte();
					if ( sprite.nVersion == 3 )
					{
						sprite.sprData[i].rotation = dis.readByte();
						sprite.sprData[i].ratio = (byte)(operation&0x3f);
					}

					// A clone goes into the bucket for its new frame; within a bucket, rows keep
					// the order they were read from the file.
					tmpSprData[sprite.sprData[i].nFrame].tmpSprDataList.add(tmpSprData[sprite.sprData[i].nFrame].tmpSprDataList.size(), (CSprite.CSpriteData)sprite.sprData[i].clone());
				}
				
				sprite.sprData = null;
				sprite.sprData = new CSprite.CSpriteData[sprite.nRow];
				
				// Flattening the buckets in frame order leaves sprData sorted by mirrored frame,
				// from frame 0 upward.
				int index = 0;
				for ( int i = 0; i < tmpSprData.length; ++i )
				{
					for ( CSprite.CSpriteData spr : tmpSprData[i].tmpSprDataList )
					{
						sprite.sprData[index++] = spr;
					}
				}				
			}
			else
			{
				for ( int i = 0; i < sprite.nRow; ++i )
				{
					sprite.sprData[i] = sprite.new CSpriteData();
					sprite.sprData[i].nID = (dis.readByte()&0xff) | ((dis.readByte()&0xff)<<8);
					sprite.sprData[i].nFrame = dis.readByte();
					sprite.sprData[i].nLayer = dis.readByte();
					sprite.sprData[i].nPosX  = m_util.ntohs(dis.readChar());
					sprite.sprData[i].nPosY  = m_util.ntohs(dis.readChar());
					if ( sprite.sprData[i].nPosX >= 0x8000 )
						sprite.sprData[i].nPosX -= 0x10000;
					if ( sprite.sprData[i].nPosY >= 0x8000 )
						sprite.sprData[i].nPosY -= 0x10000;
		
					byte operation = dis.readByte();
					sprite.sprData[i].operation = (byte)(operation&0xc0);
					sprite.sprData[i].opaque = dis.readByte();
					if ( sprite.nVersion == 3 )
					{
						sprite.sprData[i].rotation = dis.readByte();
						sprite.sprData[i].ratio = (byte)(operation&0x3f);
					}
				}
			}
			
			// 방향에 맞는 추가 프레임 만들기
			int cnt = 0;
			if ( direction > 0 )
			{
				for ( int i = 0; i < sprite.nRow; ++i )
				{
					if ( sprite.sprData[i].nFrame == sprite.sprHeader.nFrame - 4 )
						++cnt;
				}
				
				CSprite.CSpriteData addSpriteData[] = new CSprite.CSpriteData[cnt * 3];
				
				// Offsets for the three added frames are 4, -2 and 0; the third element keeps its
				// default zero. With UP and a row at y 10, the new frames place it at y 6, 12 and
				// 10.
				int value[] = new int[3];
				value[0] = 4;
				value[1] = -2;
				for ( int i = 0; i < value.length; ++i )
				{
					int j = 0;
					for ( int k = sprite.sprData.length - cnt; k < sprite.sprData.length; ++j, ++k )
					{
						addSpriteData[j + (cnt*i)] = sprite.new CSpriteData();
						addSpriteData[j + (cnt*i)].nID = sprite.sprData[k].nID;
						// The copies go to frames last+1, last+2 and last+3, matching the three
						// frames reserved in the header count.
						addSpriteData[j + (cnt*i)].nFrame = (byte)(sprite.sprData[k].nFrame + i + 1);
						addSpriteData[j + (cnt*i)].nLayer = sprite.sprData[k].nLayer;
						
						switch(direction)
	    				{
	    				case UP:
	    					addSpriteData[j + (cnt*i)].nPosX = sprite.sprData[k].nPosX;
	    					addSpriteData[j + (cnt*i)].nPosY = sprite.sprData[k].nPosY - value[i];
	    					break;
	    				    					
	    				case DOWN:
	    					addSpriteData[j + (cnt*i)].nPosX = sprite.sprData[k].nPosX;
	    					addSpriteData[j + (cnt*i)].nPosY = sprite.sprData[k].nPosY + value[i];
	    					break;
	    					
	    				case LEFT:
	    					addSpriteData[j + (cnt*i)].nPosX = sprite.sprData[k].nPosX - value[i];
	    					addSpriteData[j + (cnt*i)].nPosY = sprite.sprData[k].nPosY;
	    					break;
	    					
	    				case RIGHT:
	    					addSpriteData[j + (cnt*i)].nPosX = sprite.sprData[k].nPosX + value[i];
	    					addSpriteData[j + (cnt*i)].nPosY = sprite.sprData[k].nPosY;
	    					break;   					
	    				}
						addSpriteData[j + (cnt*i)].operation = sprite.sprData[k].operation;					
						addSpriteData[j + (cnt*i)].opaque = sprite.sprData[k].opaque;
						addSpriteData[j + (cnt*i)].rotation = sprite.sprData[k].rotation;
						addSpriteData[j + (cnt*i)].ratio = sprite.sprData[k].ratio;																	
					}
				}
				
				// 기존 sprite 데이터와 방향에 맞는 sprite 데이터 연결
				CSprite.CSpriteData finalSpriteData[] = new CSprite.CSpriteData[addSpriteData.length + sprite.sprData.length];
				int i = 0;
				for ( ; i < sprite.sprData.length; ++i )
				{
					finalSpriteData[i] = sprite.sprData[i];
				}
				
				for ( ; i < (sprite.sprData.length + addSpriteData.length); ++i )
					finalSpriteData[i] = addSpriteData[i - sprite.sprData.length];
				
				sprite.sprData = finalSpriteData;
				sprite.nRow = i;
			}
		
			// The starting frame must be below the frame count, or the delay lookup throws.
			sprite.nFrame = nFrame;
			sprite.nDelayFrame = sprite.nDelay[nFrame];
			sprite.nRepeat = nRepeat;
			sprite.bEnd = bEnd;
			
			dis.close();
			buf.close();
		} catch(IOException e) {
		  e.printStackTrace();
		}

		return sprite;
	}	
	
	/**
	 * Holds one frame's rows during a reversed load.
	 */
	class TmpSprData {
		List<CSprite.CSpriteData> tmpSprDataList = new ArrayList<CSprite.CSpriteData>();
	}
	
	/*
	 *	Functionname  : DeleteSprite
	 *	input-param   : CSprite Pointer
	 */
	public void DeleteSprite(Resource resource, CSprite sprite) {

		if ( sprite != null )
		{
			Log.i(Cappuccino.TAG, "DeleteSprite()");
			for ( int i = 0; i < sprite.nRow; ++i )
			{
				if ( sprite.sprData[i] != null )
				{
					FreeImage(resource, sprite.sprData[i].nID);
					sprite.sprData[i] = null;
				}
			}		
		}
	}
	
	
	/**
	 * Only drops the rows; cached images stay in the resource.
	 */
	public void DeleteSprite(CSprite sprite)
	{
		if ( sprite != null )
		{
			for ( int i = 0; i < sprite.nRow; ++i )
			{
				sprite.sprData[i] = null;
			}		
		}
	}

	
	/*
	 *	Function name : GetLayerCount
	 *	Description	  : Get layer count of a sprite.
	 */
	public int GetLayerCount(CSprite sprite) {
		// DrawSprite draws layers 0 to this count minus 1.
		return sprite.sprHeader.nLayer;
	}	
	
	///////////////////////////////////////////////////////////

	/**
	 * BitmapFactory를 사용하여 이미지를 반환하는 함수.
	 * 입력: 이미지 파일명, 확대 축소값
	 * 리턴: 입력받은 파일명으로 이루어진 Bitmap 객체
	 */
	public android.graphics.Bitmap getImage(String imageName, int sampleSize) {
		android.graphics.Bitmap image = null;
		InputStream is = null;
		
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
		long usedMemory = rt.totalMemory() - rt.freeMemory();
		long memory = maxMemory - usedMemory;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		options.inPurgeable = true;
		options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
		options.inTempStorage = new byte[16*1024*4];

		String filename = m_game.m_util.getAssetsPath() + imageName;
		
		try {
			if (m_game.m_bDownload) {
				File file = new File(filename);
				is = new FileInputStream(file);
			} else {
				AssetManager am = m_game.getAssets();
				is = new BufferedInputStream(am.open(imageName),8192);
			}
			if (is != null) {
				image = BitmapFactory.decodeStream(is, null, options);
				is.close();
			}
			
		} catch (Exception e) {
			Log.i(Cappuccino.TAG, "getImage failed. imageName is "+imageName);
			e.printStackTrace();
		}		
		
		return image;
	}	
	
	/**
	 * Returns null for a name not in m_imagemap; otherwise it uses the cache-aware GetImage.
	 */
	public Bitmap getImage(Resource resource, String imgName) {
		Bitmap ret = null;
		Integer value = resource.m_imagemap.get(imgName);
		if (value == null)
			return null;
		ret = GetImage(resource, value.intValue());
		return ret;
	}
	
	public Bitmap getImage(Resource resource, String imgName, int sampleSize) {
		Bitmap ret = null;
		Integer value = resource.m_imagemap.get(imgName);
		if (value == null)
			return null;
		ret = GetImage(resource, value.intValue(), sampleSize);
		return ret;
	}

	/*
	 *	GetImage
	 *	Argument       : Image ID = RS 파일에서의 리소스 번호
	 *	Description    : Image 로딩한다.
	 */	

	public Bitmap GetImage(Resource resource, int nID) {
		return GetImage(resource, nID, 1);
	}
	public Bitmap GetImage(Resource resource, int nID, int sampleSize) {
		Bitmap ret = null;

		// IDs outside 0 to m_nCnt-1, or a null resource, return null.
		if (resource == null || nID<0 || nID>resource.m_nCnt-1) return null;
		
		// sampleSize only affects the first load; later calls return the cached image whatever
		// size they request.
		if(resource.m_image[nID] == null) {
			resource.m_image[nID] = new Bitmap(getImage(resource.m_imagefilename[nID], sampleSize));
		}
		
		ret = resource.m_image[nID];
		return ret;
	}	
	
	
	public void FreeImage(Resource resource, String imgName) {
		Integer value = resource.m_imagemap.get(imgName);
		if (value != null) {
			FreeImage(resource, value.intValue());
		}
	}
	
	/**
	 * Only the cache slot is cleared, so the next GetImage for this ID decodes the file again.
	 */
	public void FreeImage(Resource resource, int nID) {
		
		if (resource == null || nID<0 || nID>resource.m_nCnt-1) return;
		Log.i(Cappuccino.TAG, "FreeImage() called. id is " + nID);
		resource.m_image[nID] = null;
	}	
	
	/*
	 *	FreeImage
	 *	Description    : 리소스의 모든 이미지 Free용
	 */
	public void FreeImage(Resource resource) {
		if(resource == null)
			return;

		Log.i(Cappuccino.TAG, "FreeImage() called.");
		for ( int i = 0; i < resource.m_image.length; ++i ) resource.m_image[i] = null;		
	}	
	
	/*
	 *	GetWidth
	 *	Argument	   : Image ID = RS 파일에서의 리소스 번호
	 *	Description    : Image의 폭(width)를 얻는다.
	 */
	public int GetWidth(Resource resource, int nID) {
		if(resource == null || nID < 0 || nID > resource.m_nCnt-1)
			return -1;

		if(resource.m_image[nID] == null)
			resource.m_image[nID] = new Bitmap(getImage(resource.m_imagefilename[nID], 1));
		
		if ( resource.m_image[nID] != null )
			return resource.m_image[nID].getWidth();
		else
			return 0;
	}

	/*
	 *	GetHeight
	 *	Argument	   : Image ID = RS 파일에서의 리소스 번호
	 *	Description    : Image의 높이(height)를 얻는다.
	 */
	public int GetHeight(Resource resource, int nID) {
		if (nID < 0 || nID > resource.m_nCnt-1)
			return -1;

		if (resource.m_image[nID] == null) {
			resource.m_image[nID] = new Bitmap(getImage(resource.m_imagefilename[nID], 1));
		}
		if (resource.m_image[nID] != null)
			return resource.m_image[nID].getHeight();
		else
			return 0;
	}

	/*
	 *	DrawImage
	 *	Argument	   : 이미지 이름 또는 ID, dx, dy
	 *	Description    : Image을 그린다.
	 */
	public void DrawImage(Resource resource, String resName, int dx, int dy) {
		DrawImage(resource, resName, dx, dy, 0, m_game.m_canvas);
	}
	
	public void DrawImage(Resource resource, String resName, int dx, int dy, int flip) {
		DrawImage(resource, resName, dx, dy, flip, m_game.m_canvas);
	}	
	
	public void DrawImage(Resource resource, String resName, int dx, int dy, int flip, Canvas canvas) {
		DrawImage(resource, resName, dx, dy, flip, canvas, 1);
	}
	
	/**
	 * A null resource or name, or a name missing from m_imagemap, draws nothing.
	 */
	public void DrawImage(Resource resource, String resName, int dx, int dy, int flip, Canvas canvas, int sampleSize) {
		if (resource == null || resName == null)
			return;
		Integer value = resource.m_imagemap.get(resName);
		if (value != null)
			DrawImage(resource, value.intValue(), dx, dy,flip, canvas, sampleSize);
	}
	
	public void DrawImage(Resource resource, int nID, int dx, int dy, int flip, Canvas canvas) {
		DrawImage(resource, nID, dx, dy,flip, canvas, 1);
	}

	public void DrawImage(Resource resource, int nID, int dx, int dy, int flip, Canvas canvas, int sampleSize) {
		DrawImage(resource, nID, dx, dy, flip, canvas, sampleSize, 1);
	}
	
	/**
	 * Copies a width x height block starting at (sx, sy) in the image to (dx, dy) without scaling,
	 * using the paint's current alpha.
	 */
	public void DrawImage(Resource resource, String resName, int dx, int dy, int width, int height, int sx, int sy, Canvas canvas) {
		
		Bitmap image = null;
		image = getImage(resource, resName);
		Rect src = new Rect(sx, sy, sx + width, sy + height);
		Rect dst = new Rect(dx, dy, dx + width, dy + height);
		canvas.drawBitmap(image, src, dst, m_game.m_paint.getAlpha());
	}
	
	/**
	 * Both overloads fetch the image through the cache with the default sample size, so the
	 * sampleSize argument is not applied here.
	 */
	public void DrawImage(Resource resource, int nID, int dx, int dy, int flip, Canvas canvas, int sampleSize, float ratio, int rotate) {
		
		Bitmap image = GetImage(resource, nID);
		if (image != null) {
			m_game.m_graphics.DrawBitmap(image, dx, dy, flip, canvas, m_game.m_paint, ratio, rotate);
		}
	}

	public void DrawImage(Resource resource, int nID, int dx, int dy, int flip, Canvas canvas, int sampleSize, float ratio) {
		
		Bitmap image = GetImage(resource, nID);
		if (image != null) {
			m_game.m_graphics.DrawBitmap(image, dx, dy, flip, canvas, m_game.m_paint, ratio, 0);
		}
	}

	// 유도리 있는 플립을 지원해 줌.
	public int[] FlipImage(Resource resource, int nID, int dx, int dy, int orgX, int orgY, int flip) {

		int tx = 0;
		int ty = 0;
		int txy[] = new int[2];

		Bitmap image = GetImage(resource, nID);
		if ( image != null )
		{
			int width = image.getWidth();
		    int height = image.getHeight();
			// 좌우 반전
			if ( (flip & 0x80) != 0 )
		    {
		    	dx += width;
		    	int diffX = orgX - dx;
		    	dx += (diffX + diffX);
		    	tx = dx;
		    	ty = dy;
		    }
	    
			// 상하 반전
		    if ( (flip & 0x40) != 0 )
		    {
		    	dy += height;
		    	int diffY = orgY - dy;
		    	dy += (diffY + diffY);
		    	// When both bits are set, tx keeps the mirrored x from the horizontal step.
		    	tx = dx;
		    	ty = dy;
		    }
		    
		    txy[0] = tx;
		    txy[1] = ty;
		}

		return txy;
	}

	/*
	 *	DrawLayer
	 *	Argument	    : sprite, layer, dx, dy
	 *	Description	    : sprite를 그린다.
	 */
	public void DrawLayer(Resource resource, CSprite sprite, int nLayer, int dx, int dy, int flip) {
		DrawLayer(resource, sprite, nLayer, dx, dy, flip, m_game.m_canvas, 1, 0);
	}
	
	public void DrawLayer(Resource resource, CSprite sprite, int nLayer, int dx, int dy, int flip, Canvas canvas) {
		DrawLayer(resource, sprite, nLayer, dx, dy, flip, canvas, 1, 0);
	}
	
	public void DrawLayer(Resource resource, CSprite sprite, int nLayer, int dx, int dy, int flip, Canvas canvas, float ratio) {

		// The float ratio scales both the row positions and the images.
		float ratio2 = ratio;
		if(sprite != null) {
			for (int n=0; n<sprite.nRow; n++) {
				if(sprite.sprData[n] != null) {
					if(sprite.sprData[n].nFrame == sprite.nFrame && sprite.sprData[n].nLayer == nLayer) {
						// Unlike the int-ratio overload, this one passes the caller's flip
						// unchanged and ignores the per-row operation, scale and rotation.
						int nX = sprite.sprData[n].nPosX;
						int nY = sprite.sprData[n].nPosY;
						// 스프라이트를 그린다.
						// 여기서 플립 처리를 해야 겠구나... +_+;
						int pxy[] = new int[2];
						if ( flip != 0 ) pxy = FlipImage(resource, sprite.sprData[n].nID, nX, nY, sprite.sprHeader.nOrgX, sprite.sprHeader.nOrgY, flip);
						else { pxy[0] += nX; pxy[1] += nY; }
						int orgAlpha = m_game.m_paint.getAlpha();
						// Opacity is stored as a percentage; 50 becomes 127. The previous alpha is
						// restored right after, so later draws are unaffected.
						m_game.m_paint.setAlpha(sprite.sprData[n].opaque*255/100);
						DrawImage(resource, sprite.sprData[n].nID, (int)(pxy[0]*ratio2) + dx - sprite.sprHeader.nOrgX, (int)(pxy[1]*ratio2) + dy - sprite.sprHeader.nOrgY, flip, canvas, 1, ratio2);
						m_game.m_paint.setAlpha(orgAlpha);						
					}
				}
			}
		}		
	}
	
	/**
	 * Row positions are not multiplied by the ratio here; only the image itself is scaled.
	 */
	public void DrawLayer(Resource resource, CSprite sprite, int nLayer, int dx, int dy, int flip, Canvas canvas, int ratio, int rotate) {
		if(sprite != null) {
			for ( int n = 0; n < sprite.nRow; ++n ) {
				if ( sprite.sprData[n] != null ) {
					if ( sprite.sprData[n].nFrame == sprite.nFrame && sprite.sprData[n].nLayer == nLayer ) {
						int nX = sprite.sprData[n].nPosX;
						int nY = sprite.sprData[n].nPosY;
						int pxy[] = new int[2];
						int nFlip = flip;
						float fRatio = ratio;
						int rotate2 = rotate; 
						if ( sprite.nVersion == 3 ) {
							// In version 3 a row's own flip bits are XOR-ed with the caller's
							// flip, so a row flipped in the file is drawn unflipped when the
							// caller also flips. Positions still use the caller's flip alone.
							nFlip ^= sprite.sprData[n].operation;
							if (sprite.sprData[n].ratio != 20)
								fRatio *= (float)(sprite.sprData[n].ratio/20.0);
							if (sprite.sprData[n].rotation != 0) {
								// Rotation is stored in 5-degree steps; a value of 10 adds 50
								// degrees, with one wrap below 360.
								rotate2 += sprite.sprData[n].rotation*5;
								if (rotate2 >= 360) rotate2 -= 360;
							}
						}
						if(flip != 0) pxy = FlipImage(resource, sprite.sprData[n].nID, nX, nY, sprite.sprHeader.nOrgX, sprite.sprHeader.nOrgY, flip);
						else { pxy[0] += nX; pxy[1] += nY; }
						int orgAlpha = m_game.m_paint.getAlpha();
						m_game.m_paint.setAlpha(sprite.sprData[n].opaque*255/100);
						// On the game's own canvas the angle is reversed, so 50 becomes 310, and 0
						// becomes 360.
						if (canvas == m_game.m_canvas) rotate2 = 360 - rotate2;
						DrawImage(resource, sprite.sprData[n].nID, pxy[0] + dx - sprite.sprHeader.nOrgX, pxy[1] + dy - sprite.sprHeader.nOrgY, nFlip, canvas, 1, fRatio, rotate2);
						m_game.m_paint.setAlpha(orgAlpha);
					}
				}
			}
		}
	}	
	
	/*
	 * 	Function name	: DrawSprite
	 *	Description	    : sprite 그리기~.
	 */
	public int DrawSprite(Resource resource, CSprite sprite, int dx, int dy, int flip) {
		// The literals 1 and 0 select the int ratio and rotate overload.
		return DrawSprite(resource, sprite, dx, dy, flip, m_game.m_canvas, 1, 0);
	}	
	
	public int DrawSprite(Resource resource, CSprite sprite, int dx, int dy, int flip, int ratio) {
		return DrawSprite(resource, sprite, dx, dy, flip, m_game.m_canvas, ratio, 0);
	}
	
	public int DrawSprite(Resource resource, CSprite sprite, int dx, int dy, int flip, Canvas canvas) {
		return DrawSprite(resource, sprite, dx, dy, flip, canvas, 1, 0);
	}
	
	/**
	 * Advances the animation after drawing. Version 2 counts down the current frame's delay and
	 * moves on when it reaches zero; version 3 moves one frame on every call. Returns 1 on the
	 * call that wraps past the last frame, and 0 otherwise.
	 */
	public int DrawSprite(Resource resource, CSprite sprite, int dx, int dy, int flip, Canvas canvas, float ratio) {
		if(sprite == null)
			return 0;

		int nLayer = GetLayerCount(sprite);
		for (int n = 0; n < nLayer; n++) {
			DrawLayer(resource, sprite, n, dx, dy, flip, canvas, ratio);
		}

		int info = 0;
		// nRepeat 0 freezes the frame, a negative value loops forever, and a positive value is
		// decremented on each wrap. For example, with 3 frames, nRepeat 1 and bEnd set, the wrap
		// returns 1 and parks on frame 2, and later calls no longer advance.
		if (sprite.nRepeat != 0) {
			if ( sprite.nVersion == 2 )
			{
				--sprite.nDelayFrame;
				if (sprite.nDelayFrame == 0) {
					if (++sprite.nFrame == sprite.sprHeader.nFrame) {
						sprite.nFrame = 0;
						if ((sprite.nRepeat > 0) && (--sprite.nRepeat == 0)) {
							if(sprite.bEnd) 
								sprite.nFrame = sprite.sprHeader.nFrame - 1;
						}

						info =  1;
					}
					sprite.nDelayFrame = sprite.nDelay[sprite.nFrame];
				}
			}
			else
			{
				if ( ++sprite.nFrame == sprite.sprHeader.nFrame )
				{
					sprite.nFrame = 0;
					if ( sprite.nRepeat > 0 && --sprite.nRepeat == 0 )
					{
						if (sprite.bEnd)
							sprite.nFrame = sprite.sprHeader.nFrame - 1;
					}
					info = 1;
				}				
			}
		}
		return info;
	}	
	
	public int DrawSprite(Resource resource, CSprite sprite, int dx, int dy, int flip, Canvas canvas, int ratio) {
		return DrawSprite(resource, sprite, dx, dy, flip, canvas, ratio, 0);
	}
	
	/**
	 * Unlike the float overload, this one uses the delay countdown for both versions.
	 */
	public int DrawSprite(Resource resource, CSprite sprite, int dx, int dy, int flip, Canvas canvas, int ratio, int rotate) {
		if(sprite == null)
			return 0;
		
		int nLayer = GetLayerCount(sprite);
		for (int n = 0; n < nLayer; n++)
			DrawLayer(resource, sprite, n, dx, dy, flip, canvas, ratio, rotate);

		int info = 0;
		if ( sprite.nRepeat != 0 ) {
			--sprite.nDelayFrame;
			if ( sprite.nDelayFrame == 0 ) {
				if (++sprite.nFrame == sprite.sprHeader.nFrame) {
					sprite.nFrame = 0;
					if ( sprite.nRepeat > 0 && --sprite.nRepeat == 0 ) {
						if(sprite.bEnd) 
							sprite.nFrame = sprite.sprHeader.nFrame - 1;
					}
					info =  1;
				}
				sprite.nDelayFrame = sprite.nDelay[sprite.nFrame];
			}
		}
		return info;
	}
	
	public void drawGaribyBtnData(String text, int gariby, QtButton btn) {
		
		int dx = btn.getPoint().x;
		int dy = btn.getPoint().y;
		
		// A pressed button draws its contents 2 pixels lower.
		if (btn.m_bPressed) {
			dy += 2;
		}		
		
		Resource resource 	= m_game.m_resource; 
		NumberManager numberManager 	= NumberManager.getInstance(m_game, resource);	
		
		DrawImage(resource, "03CHA_CHA_ICON_CASHBAR", dx+66+17, dy+45, 0);
		numberManager.drawNumber((short)17, dx+66+76, dy+45+6, gariby, m_game.m_canvas);
		m_game.m_graphics.drawBorderedString(dx+12, dy+31, text, m_game.m_canvas, Color.rgb(255, 255, 255), Color.rgb(32, 32, 32), 20, Paint.Align.LEFT);
	}
	
	/**
	 * Directions used by GetSprite's offset switch; any positive direction also adds the three
	 * extra frames.
	 */
	public final int UP			= 1;			// 보는 방향(위)
	public final int DOWN		= 2;			// 보는 방향(아래)
	public final int LEFT		= 3;			// 보는 방향(왼쪽)
	public final int RIGHT		= 4;			// 보는 방향(오른쪽)
	
	public void drawGoldBtnData(String text, int count, QtButton btn) {
		
		int dx = btn.getPoint().x;
		int dy = btn.getPoint().y;
		
		if (btn.m_bPressed) {
			dy += 2;
		}		
		
		Resource resource 	= m_game.m_resource; 
		NumberManager numberManager = NumberManager.getInstance(m_game, resource);
		
		DrawImage(resource, "03CHA_CHA_ICON_COINBAR", dx+66, dy+45, 0);			
		numberManager.drawNumber((short)17, dx+66+76, dy+45+6, count, m_game.m_canvas);
		m_game.m_graphics.drawBorderedString(dx+12, dy+27, text, m_game.m_canvas, Color.rgb(255, 255, 255), Color.rgb(32, 32, 32), 20, Paint.Align.LEFT);
	}
	
	/**
	 * Only records the image ID on the sprite; the rows are left untouched.
	 */
	public void setChangeIndex(CSprite sprite, String imgName) {
		if (sprite != null) {
			Integer index = m_game.m_resource.m_imagemap.get(imgName);
			if (index != null)
				sprite.setChangIndex(index);
		}			
	}
	
	/**
	 * Replaces every row whose ID equals the sprite's current m_changeIndex with the new name's
	 * ID, then records that ID. An unknown name, or the ID already recorded, leaves the sprite
	 * unchanged.
	 */
	public void changeIndex(CSprite sprite, String imgName) {
		if (sprite != null) {
			Integer changeIndex = m_game.m_resource.m_imagemap.get(imgName);
			if (changeIndex == null || sprite.m_changeIndex == changeIndex.intValue())
				return;
			
			int i = 0;
			for (; i<sprite.nRow; i++) {
				if (sprite.sprData[i] != null) {
					if (sprite.sprData[i].nID == sprite.m_changeIndex)
						sprite.sprData[i].nID = changeIndex.intValue();
				}
			}
			sprite.setChangIndex(changeIndex.intValue());
		}			
	}
}
