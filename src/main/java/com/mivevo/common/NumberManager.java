/*
 * Draws a non-negative integer as a row of digit images. The type bits choose one of three image
 * sets and how the row is aligned. getInstance keeps one shared instance and ignores the arguments
 * of later calls. The shorter overloads default to a minimum of one digit and to the set's own
 * spacing.
 */
package com.mivevo.common;

import com.mivevo.game.QtGame;
import com.mivevo.graphics.Canvas;
import com.mivevo.graphics.Resource;

public class NumberManager {
	static NumberManager numMgr = null;
	/**
	 * High bits pick the digit image set and low bits pick alignment; the public constants combine
	 * one of each.
	 */
	final byte TYPE_1 = 0x10;
	final byte TYPE_2 = 0x20;
	final byte TYPE_3 = 0x40;
	final byte FROM_R = 0x1;
	final byte FROM_L = 0x2;
	final byte FROM_C = 0x4;
	public static final byte TYPE_1_FROM_R = (byte)(0x10|0x1);
	public static final byte TYPE_1_FROM_L = (byte)(0x10|0x2);
	public static final byte TYPE_1_FROM_C = (byte)(0x10|0x4);
	public static final byte TYPE_2_FROM_R = (byte)(0x20|0x1);
	public static final byte TYPE_2_FROM_L = (byte)(0x20|0x2);
	public static final byte TYPE_3_FROM_R = (byte)(0x40|0x1);
	public static final byte TYPE_3_FROM_L = (byte)(0x40|0x2);
	
	String[] type1 = {
		"00COM_COM_W_01NUM_00", "00COM_COM_W_01NUM_01", "00COM_COM_W_01NUM_02", "00COM_COM_W_01NUM_03", "00COM_COM_W_01NUM_04",
		"00COM_COM_W_01NUM_05", "00COM_COM_W_01NUM_06", "00COM_COM_W_01NUM_07", "00COM_COM_W_01NUM_08", "00COM_COM_W_01NUM_09"
	}, type2 = {
		"00COM_COM_W_02NUM_00", "00COM_COM_W_02NUM_01", "00COM_COM_W_02NUM_02", "00COM_COM_W_02NUM_03", "00COM_COM_W_02NUM_04",
		"00COM_COM_W_02NUM_05", "00COM_COM_W_02NUM_06", "00COM_COM_W_02NUM_07", "00COM_COM_W_02NUM_08", "00COM_COM_W_02NUM_09"
	}, type3 = {
		"00COM_COM_W_03NUM_00", "00COM_COM_W_03NUM_01", "00COM_COM_W_03NUM_02", "00COM_COM_W_03NUM_03", "00COM_COM_W_03NUM_04",
		"00COM_COM_W_03NUM_05", "00COM_COM_W_03NUM_06", "00COM_COM_W_03NUM_07", "00COM_COM_W_03NUM_08", "00COM_COM_W_03NUM_09"
	};
	QtGame m_game;
	Resource m_resource;
	private NumberManager(QtGame game, Resource resource){
		m_game = game;
		m_resource = resource;
	}
	
	public static NumberManager getInstance(QtGame game, Resource resource){
		if(numMgr==null){
			numMgr = new NumberManager(game, resource);
		}
		return numMgr;
	}

	public void drawNumber(int type, int x, int y, long num, Canvas canvas){
		drawNumber(type, x, y, num, canvas, 1);
	}
	
	public void drawNumber(int type, int x, int y, long num, Canvas canvas, int offset){
		drawNumber(type, x, y, num, canvas, offset, 0);
	}
	
	public void drawNumber(int type, int x, int y, long num, Canvas canvas, int offset, int plus){
		String[] imgArr = null;
		int space = 0;
		int index = 1;
		long div = 1;
		
		// A nonzero plus overrides the per-set digit spacing of 10, 11 or 25.
		if((type & TYPE_1)!=0){
			imgArr = type1;
			if(plus==0)
				space = 10;
			else
				space = plus;
		}else if((type & TYPE_2)!=0){
			imgArr = type2;
			if(plus==0)
				space = 11;
			else
				space = plus;
		}else{
			imgArr = type3;
			if(plus==0)
				space = 25;
			else
				space = plus;
		}
		
		// Counts digits: div stops at the first power of ten above num, so 347 gives div 1000 and
		// index 3, and 0 gives index 1.
		while(true){
			div = div * 10;
			if(num<div)
				break;
			index++;
		}
		
		// ndiff is how many leading zeros are needed to reach offset digits; dist leaves room for
		// them in left alignment, for example offset 5 with 347 gives two zeros and a shift of 2 *
		// space.
		int ndiff = offset - index;
		int dist = 0;
		if(ndiff>0)
			dist = ndiff * space; 
		int orgIdx = index - 1;
		int midCalc = (orgIdx) * 5;
		// Each pass takes off the leading digit (347 / 100 = 3, leaving 47), and index is then the
		// number of digits still to its right.
		while(index-- > 0){
			//number order
			div = div/10;
			long tmp = (num / div);
			num = num - (tmp * div);
			//for safty [
			if(tmp<0)
				tmp = 0;
			// for safty ]
			if((type & FROM_R)!=0){
				// Right alignment puts the last digit at x and earlier digits further left.
				m_game.m_sprite.DrawImage(m_resource, imgArr[(int) tmp], x-(index * space), y, 0, canvas);
			}else if((type & FROM_C)!=0){
				m_game.m_sprite.DrawImage(m_resource, imgArr[(int) tmp], midCalc + x-(index * space), y, 0, canvas);
			}else{
				// Left alignment puts digit k at x + dist + k * space.
				m_game.m_sprite.DrawImage(m_resource, imgArr[(int) tmp], dist + x+((orgIdx - index)*space), y, 0, canvas);
			}
		}
		
		// Zero padding goes to the left of the digits for right alignment; otherwise it fills from
		// x rightward into the dist gap.
		for(int i=0;i<ndiff;i++){
			if((type & FROM_R)!=0){
				m_game.m_sprite.DrawImage(m_resource, imgArr[0], x-(i * space) - ((orgIdx + 1)*space), y, 0, canvas);// left
			}else{
				m_game.m_sprite.DrawImage(m_resource, imgArr[0], x+(i * space), y, 0, canvas);
			}
		}
	}
	/**
	 * isUp 2 subtracts 2 from y and isUp 1 adds 1 before drawing with a one-digit minimum.
	 */
	public void drawNumber(int type, int x, int y, long num, Canvas canvas, int isUp, boolean bArab){
		if(isUp == 2){
			y -= 2;
		}else if(isUp==1){
			y++;
		}
		drawNumber(type, x, y, num, canvas, 1);
	}
	
}
