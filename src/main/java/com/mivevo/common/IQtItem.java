/*
 * List item with a label, a check flag and an empty draw hook.
 */
package com.mivevo.common;

import android.graphics.Rect;

public class IQtItem {
	public String m_str;
	public boolean m_bCheck=false;
	
   public void drawQtItem(QtList.QtItem item, int x, int y, Rect rc){};
}
