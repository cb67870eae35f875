package com.cyderia.draw;

import com.sun.speech.freetts.Voice;
import com.sun.speech.freetts.VoiceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * Reads text aloud for the text to speech tools, with the FreeTTS voice kevin16. The text to
 * speech tool calls startSpeaking when it is chosen and stopSpeaking when it is left; speak does
 * nothing outside that time, so the selection tools' calls stay silent. Speech runs on its own
 * thread, and a new text cuts off the one being read. Without a sound device nothing is spoken.
 */
public class SpeechManager {

	private static SpeechManager instance;

	/** The voice directory in the FreeTTS jar that holds kevin16. */
	private static final String VOICES = "com.sun.speech.freetts.en.us.cmu_us_kal.KevinVoiceDirectory";

	/** kevin16 plays 16 kHz 16 bit mono. */
	private static final AudioFormat FORMAT = new AudioFormat(16000f, 16, 1, true, true);

	private final ExecutorService speaker;

	private Voice voice;

	private boolean voiceLoaded = false;

	private volatile boolean speaking = false;

	private volatile boolean busy = false;

	/** Counts speak calls; a queued text is dropped once a newer one came. */
	private volatile int request = 0;

	private boolean speakAll = false;

	public static synchronized SpeechManager getInstance() {
		if (instance == null) {
			instance = new SpeechManager();
		}
		return instance;
	}

	private SpeechManager() {
		speaker = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "SpeechManager");
				t.setDaemon(true);
				return t;
			}
		});
	}

	/** Lets speak read aloud, and loads the voice in the background. */
	public void startSpeaking() {
		speaking = true;
		speaker.execute(new Runnable() {
			public void run() {
				loadVoice();
			}
		});
	}

	/** Stops the text being read, and keeps speak silent until startSpeaking. */
	public void stopSpeaking() {
		speaking = false;
		request++;
		cancel();
	}

	/** Reads text aloud unless a text to speech tool is not in use. Returns at once. */
	public void speak(final String text) {
		if (!speaking || text == null || text.trim().length() == 0) {
			return;
		}
		final int myRequest = ++request;
		cancel();
		speaker.execute(new Runnable() {
			public void run() {
				if (speaking && myRequest == request && loadVoice()) {
					busy = true;
					try {
						voice.speak(text);
					} finally {
						busy = false;
					}
				}
			}
		});
	}

	/** Whole groups are read, not the touched word. */
	public void setSpeakAll(boolean flag) {
		speakAll = flag;
	}

	/** Only the touched word is read. */
	public void setSpeakWords(boolean flag) {
		speakAll = !flag;
	}

	public boolean isSpeakingAll() {
		return speakAll;
	}

	private void cancel() {
		if (busy && voice != null) {
			voice.getAudioPlayer().cancel();
		}
	}

	/**
	 * Loads kevin16 the first time, on the speech thread. Gives false when there is no sound
	 * device or the voice cannot be loaded.
	 */
	private boolean loadVoice() {
		if (!voiceLoaded) {
			voiceLoaded = true;
			try {
				// FreeTTS speaks on a thread of its own and waits for it for ever if the line
				// cannot be opened, so the device is checked first
				if (!AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, FORMAT))) {
					System.out.println("no sound device for speech");
					return false;
				}
				if (System.getProperty("freetts.voices") == null) {
					System.setProperty("freetts.voices", VOICES);
				}
				Voice v = VoiceManager.getInstance().getVoice("kevin16");
				if (v != null) {
					v.allocate();
					voice = v;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return voice != null;
	}
}
