/*
 * Pairs a note record with its profile bitmap for one list cell.
 */
package com.mivevo.cappuccino.vo;

import com.mivevo.graphics.Bitmap;
import com.mivevo.network.NoteInfo;

public class NoteListCell {
	public NoteInfo	m_noteInfo;			// note
	public Bitmap	m_bitmap;			// profile image
}
