/*
 * Wraps a SoundPool that plays up to four streams on the music stream, keyed by indexes the caller
 * chooses. initSounds must run before addSound or any play call. Volume starts at 0, so sounds
 * stay silent until setVolume, and active gates both play methods.
 */
package selnoria.free;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SelnoriaSoundManager {
	
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> sounds;
	private Context mContext;
	public boolean active = true;
	
	private float volume = 0f;
	
	/** Create a new SoundPool, initialize the sound library we'll use a little later */
	public void initSounds(Context theContext) {
		mContext = theContext;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sounds = new HashMap<Integer, Integer>();
	}
	
	
	public void addSound(int index, int SoundID) {
		sounds.put(index, mSoundPool.load(mContext, SoundID, 1));
	}
	
	
	public void playSound(int index) {
		if(active){
			mSoundPool.play(sounds.get(index), volume, volume, 1, 0, 1f);
		}
	}
	
	
	public void playLoopedSound(int index) {
		if(active){
			// A loop count of -1 repeats the sound until its stream is stopped.
			mSoundPool.play(sounds.get(index), volume, volume, 1, -1, 1f);
		}
	}
	
	public void setVolume(float newVolume) {
		volume = newVolume;
	}
}
