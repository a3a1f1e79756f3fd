/*
 * Builds step tables for a move of the given distance, with sign set by minus: each entry is half
 * a step size, and the steps shrink toward the end. The index field is 0 when a table is built and
 * -1 when distance is at most 10, since then no step is counted. For example, reactionPro(30)
 * grows 10, 15, 22, 33 in three steps, then unwinds 22, 14, 9, giving {11, 7, 4}.
 */
package com.mivevo.common;

public class Acceleration {
	
	protected int[] m_accelDistance;
	protected int[] m_reaction;
	
	protected final int MAX_ACCEL = 320;
	
	public int m_accelIdx = -1;
	protected int m_reactionIdx = -1;
	
	
	protected void reactionPro(int distance, boolean minus) {
		m_reactionIdx = 0;
		
		int tmpDistance = 10;
		int reactionCnt = 0;
		int tmp = 1;
		int i = 0;
		while (tmpDistance < distance) {
			tmpDistance = (int) (tmpDistance * 1.5);
			reactionCnt++;
		}
		if (reactionCnt > 0) {
			m_reaction = new int[reactionCnt];
			m_reactionIdx = 0;
			
			while (reactionCnt > 0) {
				tmpDistance = (int) (tmpDistance / 1.5);
				tmp = 1;
				if (minus) {
					tmp = -1;
				}
				m_reaction[i] = (tmpDistance * tmp) / 2;
				reactionCnt--;
				i++;
			}
		} else {
			m_reactionIdx = -1;
		}
	}
	
	protected void accelerationPro(int distance, boolean minus) {
		m_accelIdx = 0;
		int tmpDistance = 10;
		int accelCnt = 0;
		int tmp = 1;
		int i = 0;
		while (tmpDistance < distance) {
			if (tmpDistance < MAX_ACCEL) {
				tmpDistance = (int) (tmpDistance * 1.5);				
			} else {
				tmpDistance += MAX_ACCEL;
			}
			accelCnt++;
		}
		if (accelCnt > 0) {
			m_accelDistance = new int[accelCnt];
			while (accelCnt > 0) {
				// While the grown distance is at least 640, the step stays capped at 160, so long
				// moves keep a flat top speed before the steps shrink by 1.5.
				if (tmpDistance >= MAX_ACCEL * 2) {
					tmpDistance -= MAX_ACCEL;
					tmp = 1;
					if (minus) {
						tmp = -1;
					}
					m_accelDistance[i] = (MAX_ACCEL * tmp) / 2;
				} else {
					tmpDistance = (int) (tmpDistance / 1.5);
					tmp = 1;
					if (minus) {
						tmp = -1;
					}
					m_accelDistance[i] = (tmpDistance * tmp) / 2;
				}
				accelCnt--;
				i++;
			}
		} else {
			m_accelIdx = -1;
		}
	}
	
}
