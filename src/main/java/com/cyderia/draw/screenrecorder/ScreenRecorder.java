package com.cyderia.draw.screenrecorder;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.jcodec.api.transcode.PixelStore.LoanerPicture;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.AWTUtil;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

/**
 * Records what the screen shows of a window into an H.264 MP4 file. startRecording grabs frames
 * until stopRecording is called and writes them to a temporary file as it goes; saveRecording then
 * moves that file to the name the user chose. Each frame lasts until the next one was grabbed, so
 * the film keeps the real time even when encoding cannot keep up with the frame rate asked for.
 */
public class ScreenRecorder {

	/** Frame times are counted in milliseconds. */
	private static final int TIMESCALE = 1000;

	private final int fps;

	private volatile boolean recording = false;

	/** False while startRecording runs. */
	private boolean finished = true;

	/** The film last recorded, not yet saved. */
	private File recordedFile;

	/**
	 * @param fps the frames per second to grab at most
	 */
	public ScreenRecorder(int fps) {
		this.fps = fps;
	}

	/**
	 * Records the part of the screen covered by area until stopRecording is called. Blocks the
	 * calling thread the whole time.
	 */
	public void startRecording(Component area) {
		synchronized (this) {
			recording = true;
			finished = false;
		}
		File file = null;
		try {
			Robot robot = new Robot();
			// H.264 wants even sizes
			Rectangle r = new Rectangle(area.getWidth() & ~1, area.getHeight() & ~1);
			file = File.createTempFile("screenrecording", ".mp4");
			SinkImpl sink = SinkImpl.createWithStream(NIOUtils.writableChannel(file), Format.MOV,
					Codec.H264, null);
			sink.init();
			Transform transform = ColorUtil.getTransform(ColorSpace.RGB, sink.getInputColor());
			long start = System.currentTimeMillis();
			Picture last = null;
			long lastTime = 0;
			int frameNo = 0;
			do {
				long now = System.currentTimeMillis() - start;
				r.setLocation(area.getLocationOnScreen());
				Picture pic = Picture.create(r.width, r.height, sink.getInputColor());
				transform.transform(AWTUtil.fromBufferedImageRGB(robot.createScreenCapture(r)), pic);
				if (last != null) {
					writeFrame(sink, last, lastTime, now - lastTime, frameNo++);
				}
				last = pic;
				lastTime = now;
				long wait = lastTime + 1000 / fps - (System.currentTimeMillis() - start);
				if (wait > 0) {
					Thread.sleep(wait);
				}
			} while (recording);
			writeFrame(sink, last, lastTime, Math.max(System.currentTimeMillis() - start - lastTime,
					1000 / fps), frameNo);
			sink.finish();
			recordedFile = file;
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
		} finally {
			synchronized (this) {
				recording = false;
				finished = true;
				notifyAll();
			}
		}
	}

	private void writeFrame(SinkImpl sink, Picture pic, long time, long duration, int frameNo)
			throws IOException {
		Packet packet = Packet.createPacket(null, time, TIMESCALE, duration, frameNo,
				Packet.FrameType.KEY, null);
		sink.outputVideoFrame(new VideoFrameWithPacket(packet, new LoanerPicture(pic, 1)));
	}

	/** Ends the recording; startRecording returns once the film is written. */
	public void stopRecording() {
		recording = false;
	}

	/**
	 * Waits for the recording to end, then moves the film to filename. A null filename (the save
	 * dialog was cancelled) throws the film away.
	 */
	public void saveRecording(String filename) {
		File file;
		synchronized (this) {
			while (!finished) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
			file = recordedFile;
			recordedFile = null;
		}
		if (file == null) {
			return;
		}
		try {
			if (filename == null || filename.length() == 0) {
				file.delete();
			} else {
				Files.move(file.toPath(), new File(filename).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
