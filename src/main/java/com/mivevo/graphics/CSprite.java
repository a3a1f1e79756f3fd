/*
 * Holds a sprite animation's version, timing and repeat values, a header record and an array of
 * per-entry data records, all as public fields for other code to fill. A clone shares everything
 * except the sprData array itself.
 */
package com.mivevo.graphics;

public class CSprite implements Cloneable {
	public static final int SpriteHeaderSizeV2 = 18;
	public static final int SpriteHeaderSize   = 12;
	public static final int SpriteDataSize	   = 8;
	public static final int SpriteDataSizeV2   = 10;
	public static final int SpriteDataSizeV3   = 11;
	
	public boolean bEnd;
	
	public int m_changeIndex;
	public void setChangIndex( int index )
	{
		m_changeIndex = index;
	}
	public class CSpriteHeader implements Cloneable {

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		public byte[] checkCode = new byte[6];
		public int nLayer;
		public int nFrame;
		public int nWidth;
		public int nHeight;
		public int nOrgX;
		public int nOrgY;
	}

	public class CSpriteData implements Cloneable{
		public int nPosX, nPosY;
		public byte nFrame;
		public byte nLayer;
		public byte rotation;
		public int nID;
		public byte ratio;
		public byte opaque;
		public byte operation;
		
		/**
		 * Object.clone cannot fail here because the class is Cloneable, so this returns a full
		 * field copy and never null.
		 */
		public CSpriteData clone()
		{
			CSpriteData targetData = null;
			try {
				targetData = (CSpriteData) super.clone();
			} catch (CloneNotSupportedException e) {
			}
			return targetData;
		}
		
	}

	public int nVersion;
	public int nRow;
	public int nFrame;
	public int[] nDelay;
	public int nRepeat;
	public int nDelayFrame;

	public CSpriteHeader sprHeader;
	public CSpriteData[] sprData;
	
	
	/**
	 * sprData must be non-null, or creating the new array throws.
	 */
	@Override
	public Object clone() {
		
        Object target = null;
        try {
                target = super.clone();
        }catch(Exception e) {
                e.printStackTrace();
        }
		CSprite targetSprite = (CSprite)target;
		// Only the array is new. With three entries, the copy gets its own length-3 array holding
		// the same three CSpriteData objects. Editing an entry's fields therefore shows in both
		// sprites, but replacing an entry does not.
		targetSprite.sprData = new CSpriteData[sprData.length];
		System.arraycopy(sprData, 0, targetSprite.sprData, 0, sprData.length);
                
        return target;
	}
}
