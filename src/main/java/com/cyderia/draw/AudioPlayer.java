package com.cyderia.draw;

import java.io.File;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * Plays the sound or MIDI file a page object links to. One sound plays at a time: a new one stops
 * the last. Without a sound device nothing plays.
 */
public class AudioPlayer {

	private static AudioPlayer instance;

	private Clip clip;

	private Sequencer sequencer;

	public static synchronized AudioPlayer getInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}

	private AudioPlayer() {
	}

	/** Plays a .wav, .aiff or .au file. */
	public void playAudio(String path) {
		destroy();
		try {
			clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(new File(path)));
			clip.start();
		} catch (Exception e) {
			System.out.println("cannot play " + path + ": " + e);
			destroy();
		}
	}

	/** Plays a .mid, .smf or .rmf file. */
	public void playMidi(String path) {
		destroy();
		try {
			sequencer = MidiSystem.getSequencer();
			sequencer.open();
			sequencer.setSequence(MidiSystem.getSequence(new File(path)));
			sequencer.start();
		} catch (Exception e) {
			System.out.println("cannot play " + path + ": " + e);
			destroy();
		}
	}

	/** Stops the sound playing and frees the device; closing a line stops it. */
	public void destroy() {
		if (clip != null) {
			clip.close();
			clip = null;
		}
		if (sequencer != null) {
			sequencer.close();
			sequencer = null;
		}
	}
}
