package com.cyderia.draw;

/*
 * Swap folder: <DrawDomain.getTempDirectory()>/swap, i.e. ~/Temp/Draw/swap on Linux.
 * getSwapFileDirName() returns that path without a trailing separator.
 * Each background image is one file in that folder, named by the owning page's key
 * (PageData.hashCode()) followed by "false" for the original image or "true" for the copy
 * scaled to the display, e.g. "123456789false". Only the "false" files go into a workbook.
 * A file holds one PNG image (ARGB); the native FastWorkbook library copies the bytes as they are:
 * saveWorkbookImages stores <swapdir>/<name> for each name given, and loadWorkbookImages writes the
 * image stored for oldHashCode back to <swapdir>/<newHashCode>false.
 */

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Keeps the page background images. The most recently used ones stay in memory; the others are
 * swapped out to the swap folder and read back when asked for.
 */
public class ImageCacheManager
{
	private static final int MAX_IN_MEMORY = 8;

	private static ImageCacheManager instance = null;

	private final LinkedHashMap<String, PixelImage> memory = new LinkedHashMap<String, PixelImage>(16, 0.75f, true);

	private String swapDir = null;

	private ImageCacheManager()
	{
	}

	public static synchronized ImageCacheManager getInstance()
	{
		if (instance == null)
		{
			instance = new ImageCacheManager();
		}
		return instance;
	}

	private static String fileName(int key, boolean scaled)
	{
		return Integer.toString(key) + scaled;
	}

	private File swapFile(String name)
	{
		return new File(getSwapFileDirName(), name);
	}

	public synchronized void checkSwapDir()
	{
		File dir = new File(getSwapFileDirName());
		if (!dir.exists())
		{
			dir.mkdirs();
		}
	}

	public synchronized void deleteAllCacheElements()
	{
		memory.clear();
		File[] files = new File(getSwapFileDirName()).listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				f.delete();
			}
		}
	}

	public synchronized void deleteImage(int key)
	{
		for (boolean scaled : new boolean[] {false, true})
		{
			memory.remove(fileName(key, scaled));
			swapFile(fileName(key, scaled)).delete();
		}
	}

	/**
	 * Writes every image held only in memory to the swap folder, so that the whole set is on
	 * disk (e.g. before the workbook is saved from there).
	 */
	public synchronized void flush() throws Exception
	{
		for (Map.Entry<String, PixelImage> e : memory.entrySet())
		{
			writeSwapFile(e.getKey(), e.getValue());
		}
	}

	/**
	 * @throws Exception when no image is stored under the key
	 */
	public synchronized PixelImage getImage(int key, boolean scaled) throws Exception
	{
		String name = fileName(key, scaled);
		PixelImage image = memory.get(name);
		if (image == null)
		{
			File f = swapFile(name);
			if (!f.exists())
			{
				throw new Exception("No cached image " + name);
			}
			image = new PixelImage(ImageIO.read(f));
			keep(name, image);
		}
		return image;
	}

	public synchronized String getSwapFileDirName()
	{
		if (swapDir == null)
		{
			swapDir = DrawDomain.getInstance().getTempDirectory() + File.separator + "swap";
		}
		return swapDir;
	}

	/** Keeps the image in memory, swapping out the least recently used ones beyond the limit. */
	private void keep(String name, PixelImage image) throws Exception
	{
		memory.put(name, image);
		Iterator<Map.Entry<String, PixelImage>> it = memory.entrySet().iterator();
		while (memory.size() > MAX_IN_MEMORY && it.hasNext())
		{
			Map.Entry<String, PixelImage> e = it.next();
			writeSwapFile(e.getKey(), e.getValue());
			e.getValue().freeImages();
			it.remove();
		}
	}

	public synchronized void removeSwapSpace()
	{
		deleteAllCacheElements();
		new File(getSwapFileDirName()).delete();
	}

	public synchronized void setImage(int key, PixelImage image, boolean scaled) throws Exception
	{
		String name = fileName(key, scaled);
		// any swapped copy is out of date now
		swapFile(name).delete();
		keep(name, image);
	}

	/** Writes the image unless the swap folder already holds it. */
	private void writeSwapFile(String name, PixelImage image) throws Exception
	{
		File f = swapFile(name);
		if (!f.exists())
		{
			checkSwapDir();
			if (!ImageIO.write(image.getBufferedImage(image.getWidth(), image.getHeight(), false), "png", f))
			{
				throw new Exception("Cannot write swap file " + f);
			}
		}
	}
}
