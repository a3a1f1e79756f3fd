/*
 * Loads images into the game's own Bitmap wrapper and draws bitmaps, filled rectangles and text
 * for the Cappuccino game it is built with. Image loading reads either from the APK assets or,
 * when the game's download flag is set, from the stream its util provides, always decoding as
 * RGB_565. The drawing methods reach the game's current canvas and its one shared Paint through
 * the stored game, so text styles set here stay on that Paint for later callers. While the shop
 * flag is on, several bitmap draws shift positions by the shop's buffer offsets.
 */
package com.mivevo.graphics;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Shop;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class QtGraphics {
	
	public static final int LEFT = 1;//0x1;
    public static final int RIGHT = 2;//0x2;
    public static final int TOP = 16;//0x10;
    public static final int BOTTOM = 32;//0x20;
    public static final int HCENTER = 128;//0x80;
    public static final int VCENTER = 64;//0x40;
	/**
	 * Shared game object; its canvas, paint, screen rect, assets, util and graphics instance are
	 * read on every call, so it must be set up before any drawing.
	 */
	Cappuccino m_game;
	
	
	public QtGraphics(Cappuccino game)
	{
		m_game = game;
	}
	public Bitmap GetBitmap(String filename) {
		Bitmap bitmap = null;
		// Not in download mode, images come from the packaged assets; otherwise they come from the
		// game's util stream, which may return null for a missing file.
		if( !Cappuccino.m_bDownload ) {
			bitmap = GetBitmap(filename, m_game.getAssets());
		} else {
			if (filename == null) {
				return bitmap;
			}
			
			android.graphics.Bitmap androidBitmap = null;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			// RGB_565 stores two bytes per pixel and has no alpha channel, so any transparency in
			// the source image is lost.
			options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
			options.inTempStorage = new byte[65536];
	        try {
	            InputStream in = m_game.m_util.getInputStream(filename);// 填充文件名
	            if (in != null) {
	                androidBitmap = BitmapFactory.decodeStream(in, null, options);
	                in.close();
	            }
	        } catch (Exception ignored) {
	        	ignored.printStackTrace();
	        }
	        
	        if (androidBitmap != null) {
				bitmap = new Bitmap(androidBitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Returns null when the file name or asset manager is null, or when opening or decoding fails;
	 * callers must check the result.
	 */
	public Bitmap GetBitmap(String filename, AssetManager am) {
		
		Bitmap bitmap = null;
		if (filename == null || am == null) {
			return bitmap;
		}
		
		android.graphics.Bitmap androidBitmap = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
		options.inTempStorage = new byte[65536];
        try {
            BufferedInputStream in = new BufferedInputStream(am.open(filename), 8192); // 从assets读取
            if (in != null) {
                androidBitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
            }
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        if (androidBitmap != null) {
			bitmap = new Bitmap(androidBitmap);
		}

		return bitmap;
	}
	
	public void DrawBitmap(Bitmap image, int x, int y) {
        DrawBitmap(image, x, y, 0, m_game.m_canvas, null);
    }
	
	public void DrawBitmap(Bitmap image, int x, int y, int flipType, Canvas canvas, Paint paint) {
        DrawBitmap(image, x, y, flipType, canvas, paint, 1.0f, 0);
    }
	
	/**
	 * Bit 0x80 of flipType mirrors horizontally and 0x40 vertically; both are passed on as
	 * negative scale factors multiplied by scale. These bits have the same values as HCENTER and
	 * VCENTER but mean flips here, not anchors.
	 */
	public void DrawBitmap(Bitmap image, int x, int y, int flipType, Canvas canvas, Paint paint,
            float scale, float rotate) {
        if (image == null || canvas == null) {
            return;
        }

        float scaleX = 1, scaleY = 1;

        // 0x80: 水平翻转
        if ((flipType & 0x80) != 0) {
            scaleX = -1;
        }

        // 0x40: 垂直翻转
        if ((flipType & 0x40) != 0) {
            scaleY = -1;
        }

        // Without a paint the image is drawn fully opaque.
        int alpha = 0xFF;
        if (paint != null) {
            alpha = paint.getAlpha();
        }

        // In the shop view coordinates become relative to the shop buffer, and an image lying
        // wholly off the canvas is skipped; e.g. width 100 at x = -120 gives 100 + -120 < 0, so
        // nothing is drawn.
        if (Shop.m_bShop) {
            x = x - Shop.m_shopBufferX;
            y = y - Shop.m_shopBufferY;
            if (image.getWidth() + x < 0 || x > canvas.m_width ||
                    image.getHeight() + y < 0 || y > canvas.m_height) {
                return;
            }
        }
        
        canvas.drawBitmap(image, x, y, alpha, (int) rotate, new float[]{scaleX * scale, scaleY * scale});
    }

    public void DrawBitmap(Bitmap bitmap, int dx, int dy, int w, int h, int sx,
                              int sy, Canvas g) {
        DrawBitmap(bitmap, dx, dy, w, h, sx, sy, g, 255);
    }

    /**
     * Applies the shop offset like the call above but does no off-screen check, and draws at scale
     * 1.
     */
    public void DrawBitmap(Bitmap bitmap, int dx, int dy, int w, int h, int sx,
                              int sy, Canvas g, int alpha) {
        if (Shop.m_bShop) {
            dx = dx - Shop.m_shopBufferX;
            dy = dy - Shop.m_shopBufferY;
        }
        g.drawBitmap(bitmap, dx, dy, w, h, sx, sy, 1f, alpha);
    }
	
	/**
	 * Anchor flags move the top-left corner; with no horizontal or vertical flag the point is the
	 * top or left edge. RIGHT wins over HCENTER and BOTTOM over VCENTER; e.g. width 50 with
	 * HCENTER at x = 100 draws from x = 75.
	 */
	public void DrawBitmap(Bitmap bitmap,int x, int y, int anc, Canvas g)
	{
		if (bitmap == null || g == null) {
            return;
	    }
	
	    int w = bitmap.getWidth();
	    int h = bitmap.getHeight();
	
	    if ((anc & RIGHT) != 0) {
	        x -= w;
	    } else if ((anc & HCENTER) != 0) {
	        x -= w / 2;
	    }
	
	    if ((anc & BOTTOM) != 0) {
	        y -= h;
	    } else if ((anc & VCENTER) != 0) {
	        y -= h / 2;
	    }

	    // Uses the alpha currently set on the shared game paint, so a previous caller's alpha
	    // carries over.
	    g.drawBitmap(bitmap, x, y, m_game.m_paint.getAlpha(), 0, new float[] {1,1});
	}
	
	public void DrawBitmap(Bitmap bitmap, int x, int y, int canvasWidth, int blocksPix, int nCol, int nRow,
                              float scaleRatio, int anc, Canvas g) {
        if (bitmap == null || g == null) {
            return;
        }

        // The anchor box is canvasWidth by blocksPix scaled; e.g. 480 at scale 0.5 gives w = 240,
        // so HCENTER moves x left by 120.
        float w = canvasWidth * scaleRatio;
        float h = blocksPix * scaleRatio;

        if ((anc & RIGHT) != 0) {
            // Compound assignment on an int with a float truncates the fractional part of the
            // result.
            x -= w;
        } else if ((anc & HCENTER) != 0) {
            x -= w / 2;
        }

        if ((anc & BOTTOM) != 0) {
            y -= h;
        } else if ((anc & VCENTER) != 0) {
            y -= h / 2;
        }

        g.drawBitmap(bitmap, (int)x, (int)y, canvasWidth, blocksPix, nCol, nRow, scaleRatio, 255);
    }
	
	public void fillRect(Rect rcScreen, Paint paint) {
		// Changes the style of the caller's paint to FILL, which stays set after the call.
		paint.setStyle(Paint.Style.FILL);
		m_game.m_canvas.drawRect(rcScreen, paint);
    }
	
	public void fillScreen(int Color, int transparentRatio)//填充一种颜色
    {
        Paint tempPaint = new Paint();

        tempPaint.setColor(Color);
        // Percent maps to 0..255 with integer division, so 100 gives 255 and 50 gives 127.
        tempPaint.setAlpha(255*transparentRatio/100);//0是全透明, 
        
        fillRect(m_game.rcScreen, tempPaint);
    }
	
	public void fillScreen(int Color)//填充一种颜色
	{
	    fillScreen(Color, 100);
	}
	
	public void drawBorderedString(int x, int y, String str, Canvas canvas, 
    	int borderColor, int textColor, int textSize, Paint.Align align) {
		if (str == null) {
			Log.i(Cappuccino.TAG, "drawBorderedString() str is null");
			return;
		}
		
		// Mutates the shared game paint; size, alignment, bold and colour stay set for later text
		// draws.
		Paint paint = m_game.m_paint;
		paint.setTextSize(textSize);				// 设置字体大小
    	paint.setTextAlign(align);					// 设置字体基线位置
    	paint.setFakeBoldText(true);				// 设置字体加粗
		paint.setColor(borderColor);				// 设置描边颜色值
    	// Four diagonal one-pixel copies in the border colour form the outline, and the text
    	// colour is drawn last so it sits on top.
    	canvas.drawText(str, x-1, y-1, paint);
    	canvas.drawText(str, x-1, y+1, paint);
    	canvas.drawText(str, x+1, y-1, paint);
    	canvas.drawText(str, x+1, y+1, paint);
    	paint.setColor(textColor);					// 设置字体颜色值
    	canvas.drawText(str, x, y, paint);
    }
	
	public void drawString(int x, int y, String str, Canvas canvas, 
	    	int textColor, int textSize, Paint.Align align) {
			// Bold is not reset here, so this text inherits whatever fake-bold state the shared
			// paint last had.
			Paint paint = m_game.m_paint;
			paint.setTextSize(textSize);				// 设置字体大小
	    	paint.setTextAlign(align);					// 设置字体基线位置
			paint.setColor(textColor);					// 设置字体颜色值
	    	canvas.drawText(str, x, y, paint);
	    }
	
	public void drawBorderedString( int x, int y, String str )
	{		
		drawBorderedString( x, y, str, 
				m_game.m_canvas,
				Color.rgb(157, 100, 63),
				Color.rgb(255, 255, 255),
				20, Paint.Align.LEFT );
	}
	
	public void drawQuestion(int x, int y, final int maxWidth, String str, Canvas canvas) {
		Paint paint = m_game.m_paint;		
		paint.setTextSize(24);							// 设置字体大小
    	paint.setTextAlign(Paint.Align.CENTER);			// 设置字体基线位置
    	paint.setFakeBoldText(false);					// 设置字体加粗
    	paint.setColor(Color.rgb(117, 117, 117));		// 设置字体颜色值
    	
		// Text wider than maxWidth is split at spaces into two or three lines; breaks fall at the
		// last space seen before the measured run reaches maxWidth.
		float width = paint.measureText(str, 0, str.length());
	    if (width <= maxWidth) {
	    	canvas.drawText(str, x, y, paint);
	    }
	    else {					
	    	int[] index = new int[3];
			int temp = 0;
			int n = 0;
			int j = 0;
		    for (int i = 0; i < str.length(); i++) {
		    	if (str.charAt(i) == ' ') {
					temp = i;
				}
		    	width = paint.measureText(str, j, i + 1);
		    	if (width >= maxWidth && n < index.length) {
		    		index[n++] = temp;
		    		// The next line restarts just after the last space seen, and i is reset there
		    		// too. Only three break slots exist, so breaks after the third are not
		    		// recorded, and a first line with no space leaves temp at 0.
		    		j = i = temp + 1;
		    	}
		    }
		    
		    // A second break at 0 means only one break was found, so two lines are drawn at y - 15
		    // and y + 15; otherwise three lines at y - 30, y and y + 30.
		    if(index[1] == 0) {
		    	canvas.drawText(str.substring(0, index[0]), x, y-15, paint);
		    	canvas.drawText(str.substring(index[0]+1), x, y+15, paint);
		    } else {
		    	canvas.drawText(str.substring(0, index[0]), x, y-30, paint);
		    	canvas.drawText(str.substring(index[0]+1, index[1]), x, y, paint);
		    	canvas.drawText(str.substring(index[1]+1), x, y+30, paint);
		    }
	    }
	}
	
	public void drawString(String str, int dx, int dy, int lineheight,
    		int width, Paint paint)
    {
    	drawString(str, dx, dy, lineheight, width, paint, Color.rgb(75, 75, 75));
    }
	
	/**
	 * Draws onto the game's canvas, not a passed canvas, with line l at dy + lineheight * l.
	 */
	public void drawString(String str, int dx, int dy, int lineheight,
    		int width, Paint paint, int textColor)
    {
        int h = lineheight;
        int l = 0;
        int j = 0;
        
        for (int i = 0; i < str.length(); i++) {
        	// A newline ends the current line; a line made of just "." is not drawn and does not
        	// advance the line count. One space right after the break is skipped.
        	if (str.charAt(i) == '\n') {
        		String string = str.substring(j, i);
        		if(!string.equals(".")) {
        			m_game.m_canvas.drawText(string, dx, dy + h * l, paint);
                	l++;
        		}
        		
            	j = i + 1;
            	if( j < str.length() && str.charAt(j) == ' ' ) j++;
            }
            else {
            	// Measures chars j to i, excluding i; once that reaches width the run is drawn and
            	// the next line starts at i, skipping one leading space.
            	float strWidth = paint.measureText(str, j, i);
                if (strWidth >= width) {
                	String string = str.substring(j, i);
                	m_game.m_canvas.drawText(string, dx, dy + h * l, paint);
                	j = i;
                	if( str.charAt(j) == ' ' ) j++;
                	l++;
                }
            }
        }
        
        // The rest after the last break is drawn unless the whole input string is ".".
        if (j < str.length()) {
        	if(!str.equals(".")) {
        		String string = str.substring(j);
            	m_game.m_canvas.drawText(string, dx, dy + h * l, paint);
        	}
        	
        }
    }
	
	// 每句话显示不能超过一行，不会换行
	public void drawMultiLineText(int x, int y, final int maxWidth, final int height,
    String str, Canvas canvas) {
        Paint paint = m_game.m_paint;
        paint.setTextSize(18);
        paint.setTextAlign(Paint.Align.LEFT);       // 设置字体基线位置
        paint.setFakeBoldText(false);                   // 设置字体加粗
        paint.setColor(Color.rgb(117, 117, 117)); // 设置字体颜色值
        
        // Text that fits is drawn as is; otherwise the shortest prefix reaching maxWidth is cut by
        // two characters and ".." appended, always on one line.
        float width = paint.measureText(str, 0, str.length());
        if (width <= maxWidth) {
            canvas.drawText(str, x, y, paint);
        }
        else {                   
            int j = 0;
            for (int i = j; i <= str.length(); i++) {
                width = paint.measureText(str, j, i);

                if (width >= maxWidth) {
                    String s = str.substring(0, i-2);
                    s = s + "..";
                    canvas.drawText(s, x, y, paint);
                    return;
                }
            }
        }
    }
	
	public void drawText(final String str, final int x, final int y, Paint paint)
    {
        if (str == null) {
            return;
        }
        m_game.m_canvas.drawText(str, x, y, paint);
    }

    public void drawText(final String str, final int x, final int y, Paint paint, Canvas canvas)
    {
        if (str == null) {
            return;
        }
        canvas.drawText(str, x, y, paint);
    }
    
    public void drawBrText(int pX, int pY, String str, int color, int fontSize, Canvas canvas) {
    	List<String> strs = new ArrayList<String>();
    	int newLineTag = '\n';
    	
    	Paint paint = m_game.m_paint;	
		paint.setTextSize(fontSize);				// 设置字体大小
		paint.setTextAlign(Paint.Align.CENTER);		// 设置字体基线位置
		paint.setFakeBoldText(false);				// 设置字体加粗
		paint.setColor(color);						// 设置填充颜色
		
    	// Splits on newlines; a trailing newline stops the loop without adding an empty last line,
    	// while consecutive newlines add empty entries.
    	while(true) {
    		int index = str.indexOf(newLineTag);
    		if (index == -1) {
    			strs.add(str);
    			break;
    		}
    		String line = str.substring(0, index);
    		strs.add(line);
    		
    		if (index + 1 == str.length()) {
    			break;
    		}
    		str = str.substring(index + 1);
    	}
    	
    	// Each line goes through the wrapping drawString with a 30-pixel line height and 480-pixel
    	// width, centred on pX by the CENTER alignment set above, with pY moving down 30 per
    	// entry.
    	for (int i = 0; i < strs.size(); i++) {
    		str = strs.get(i);
    		int lineHeight = 30;
            m_game.m_graphics.drawString(str, pX, pY, lineHeight, 480, m_game.m_paint);
            pY += lineHeight;
    	}
    }
}
