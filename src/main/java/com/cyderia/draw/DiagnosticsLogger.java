package com.cyderia.draw;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

public class DiagnosticsLogger {

	
	static protected DiagnosticsLogger instance = null;
	protected String filename = "";
	protected PrintStream oout, oerr, out, err;
	/**
	 * Collects written bytes as chars until flush, then copies the text to every registered
	 * stream.
	 */
	protected class LoggingStream extends OutputStream {

	  private final StringBuffer buf;
	  private final Vector<OutputStream> outStreams;

	  LoggingStream() {
	    buf = new StringBuffer();
	    outStreams = new Vector<OutputStream>();
	  }
	 
	  public void write(byte[] b) {
		  for (int i=0; i < b.length; i++)
			  buf.append((char)(b[i] & 0xFF));
	  }

	  public void write(int b) {
		  buf.append((char)(b & 0xFF));
	  }
	  
	  public void write(byte[] b, int off, int len) {
	    for (int i=0; i<len; ++i) {
	      buf.append((char)(b[off+i] & 0xFF));
	    }
	  }

	  public void flush() {
		    final byte[] bytes;
		    // Get bytes from buffer
		    synchronized (buf) {
		      // Taking the text and clearing the buffer under one lock means concurrent flushes
		      // never send the same text twice.
		      bytes = buf.toString().getBytes(StandardCharsets.ISO_8859_1);
		      buf.setLength(0);
		    }
		    // Send to each internal stream
		    for (Enumeration<OutputStream> en = outStreams.elements(); en.hasMoreElements(); ) {
		      // A failing target is skipped so the remaining streams still receive the text.
		      try {
		        OutputStream outs = en.nextElement();
		        outs.write(bytes);      
		      }
		      catch (Exception e) { 
		    	  
		      }
		    }
	  }

	  public void addOutputStream(OutputStream outs) {
	    outStreams.add(outs);
	  }
	 
	  public void removeOutputStream(OutputStream pout) {
	    outStreams.remove(pout);
	  }    
	}
	
	private DiagnosticsLogger() {
		// Determine where to log to. 
		Calendar rightNow = Calendar.getInstance();
		
		ResourceManager resMan = ResourceManager.getInstance();
		if(resMan.M$Windoze() || resMan.isLinux()) {
			//Mac OS X is excluded here
			filename = System.getenv("ALLUSERSPROFILE") + "\\Draw\\"+ (((Integer)rightNow.get(Calendar.YEAR)).toString()) + "-";
		}
		else  {
			filename = "/Users/shared/"+ (((Integer)rightNow.get(Calendar.YEAR)).toString()) + "-";
		}
		// Forces the Linux path to be absolute.
		if (resMan.isLinux() && !filename.startsWith("/"))
			filename = "/" + filename;
		
		// Calendar.MONTH is zero-based, so March gives 2. No field is zero-padded, so 9:07:03
		// becomes "9-7-3".
		filename += (((Integer)rightNow.get(Calendar.MONTH)).toString()) + "-";
		filename += (((Integer)rightNow.get(Calendar.DAY_OF_MONTH)).toString()) + "_";
		filename += (((Integer)rightNow.get(Calendar.HOUR_OF_DAY)).toString()) + "-";
		filename += (((Integer)rightNow.get(Calendar.MINUTE)).toString()) + "-";
		filename += (((Integer)rightNow.get(Calendar.SECOND)).toString()) + ".log";

		System.out.println(filename);
		
		// Start up by creating the log file.
		// Set up the std out and std err surrogates.
		// All of this is a trick to ensure that we can get have the std out and std stream output logged to 
		// a file as well as output to the console.
		oout = System.out;
		oerr = System.err;
		
		// If the file cannot be opened, System.out and System.err are left as they were.
		try {
			LoggingStream logStream = new LoggingStream();
			logStream.addOutputStream(new FileOutputStream(filename));
			logStream.addOutputStream(oout);
			// Autoflush makes each println call flush(), which pushes the line to the file and the
			// console.
			PrintStream ps = new PrintStream(logStream, true);
			out =  ps;
			// Both standard streams share one stream, so their output stays interleaved in order.
			err = out;
			// Now make the application output via our new streams.
			System.setErr(err);
			System.setOut(out);
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}

		
	}
	
	public static DiagnosticsLogger getInstance() {
		if(instance == null) instance = new DiagnosticsLogger();
		return instance;
	}
	/**
	 * Restores the original streams. The next getInstance starts a new, freshly timestamped log
	 * file.
	 */
	public static void cleanUp() {
		if(instance == null) return;
		instance.finalize();
		instance = null;
	}
	@Override
	protected void finalize() {
		if (out == null) return;
		err.close();
		out.close();
		System.setErr(oerr);
		System.setOut(oout);
		out = null;
		err = null;
	}

}
