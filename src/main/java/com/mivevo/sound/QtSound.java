/*
 * Plays game audio in two ways: a single MediaPlayer for background music, and for effects either
 * a throwaway MediaPlayer or SoundPool samples loaded on first use. Each play call first checks
 * the game's option fields and returns silently when the matching setting is 0. pause, resume,
 * stop and setVolume act only on the background player.
 */
package com.mivevo.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.mivevo.game.QtGame;

import java.util.HashMap;

public class QtSound {
	QtGame m_game;
	static final int MAX_SOUND_POOL = 21;
	SoundPool m_soundPool;
	HashMap<Integer, Integer> m_soundPoolMap;
	AudioManager  m_audioManager;
	public MediaPlayer m_mp;
	MediaPlayer m_mpEffect;
	int m_nEffect = 0;   //最後播放的特效音ID
	boolean m_repeat;
	public QtSound(QtGame qtgame)
	{
		m_game = qtgame;
		m_soundPool = new SoundPool(MAX_SOUND_POOL, AudioManager.STREAM_MUSIC,0);
		m_soundPoolMap = new HashMap<Integer, Integer>();
		m_audioManager = (AudioManager)m_game.getSystemService(Context.AUDIO_SERVICE);
	}
	/**
	 * Maps index to a SoundPool sample id, loading the resource only the first time that index is
	 * seen.
	 */
	public int  addSound(int index,int SoundID)
	{
		Integer soundId = m_soundPoolMap.get(index);
		if(soundId == null)
		{
			m_soundPoolMap.put(index, m_soundPool.load(m_game, SoundID, 1));
			soundId = m_soundPoolMap.get(index);
		}
		return soundId.intValue();
	}
	public void PlayBackground(int sound_id,boolean repeat)
	{
		if(m_game.m_option.m_soundBack == 0)
			return;
		// A new player is created on every call after the previous one is released, so m_mp
		// always points to the only background player.
		if(m_mp != null)
			m_mp.release();
		m_mp = MediaPlayer.create(m_game, sound_id);
		if(m_mp != null)
		{
			m_mp.setLooping(repeat);
			m_mp.start();		
		}
	}
	public void PlayEffect(int sound_id)
	{
		if(m_game.m_option.m_soundEffect == 0)
			return;
		// Each call makes a new player that releases itself on completion, so effects can overlap;
		// m_mpEffect keeps only the latest one.
		m_mpEffect = MediaPlayer.create(m_game, sound_id);
		if(m_mpEffect != null)
		{
			m_mpEffect.setLooping(false);
			m_mpEffect.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			m_mpEffect.start();		
		}
	}
	public void PlayEffect(int sound_id,boolean repeat)
	{
		if(m_game.m_option.m_soundEffect == 0)
			return;
		m_repeat = repeat;
		float streamVolumeCurrent = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = m_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);   
		// Plays at the music stream's level as a fraction; for example, 9 of 15 gives 0.6.
		// sound_id serves as both cache key and resource id, and any exception is caught and
		// ignored, leaving m_nEffect unchanged.
		float volume = streamVolumeCurrent / streamVolumeMax; 
		try{
			int sid = addSound(sound_id,sound_id);
			m_soundPool.play(sid, volume, volume, 1, 0, 1f);
			m_nEffect = sound_id;
		}catch(Exception e)
		{}
	}
	
	 //設置音量       
	public void setVolume(float i) {  
		if(m_mp != null)
			m_mp.setVolume(i, i);  
	}  
	
	public void pause()
	{
		if(m_mp != null)
			m_mp.pause();
	}
	
	/**
	 * Unlike pause, this checks the option, so the background player restarts only while
	 * background sound is enabled.
	 */
	public void resume()
	{
		if(m_game.m_option.m_soundBack == 0)
			   return;
		if(m_mp != null)
			m_mp.start();
	}
	
	public void stop()
	{
		if(m_mp != null)
			m_mp.stop();
	}
}
