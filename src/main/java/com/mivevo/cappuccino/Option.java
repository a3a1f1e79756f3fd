package com.mivevo.cappuccino;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, each 0 (off) or 1 (on), kept in SharedPreferences and on by default:
 * background music, sound effects and the push notices for food, friends and notes.
 */
public class Option {
	public int m_soundBack;
	public int m_soundEffect;
	public int m_notiFood;
	public int m_notiFriend;
	public int m_notiNote;
	SharedPreferences m_prefs;

	public Option(Cappuccino game) {
		m_prefs = game.getSharedPreferences("Option", Context.MODE_PRIVATE);
		// With no saved value every setting starts at 1, so a first run has everything on.
		m_soundBack = m_prefs.getInt("soundBack", 1);
		m_soundEffect = m_prefs.getInt("soundEffect", 1);
		m_notiFood = m_prefs.getInt("notiFood", 1);
		m_notiFriend = m_prefs.getInt("notiFriend", 1);
		m_notiNote = m_prefs.getInt("notiNote", 1);
	}

	/**
	 * Changes to the fields are kept only after this call; commit writes at once, on the calling
	 * thread.
	 */
	public void saveOption() {
		m_prefs.edit().putInt("soundBack", m_soundBack).putInt("soundEffect", m_soundEffect)
				.putInt("notiFood", m_notiFood).putInt("notiFriend", m_notiFriend)
				.putInt("notiNote", m_notiNote).commit();
	}
}
