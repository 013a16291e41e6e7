/*
 * Groups the game's I/O helpers: loading packed images from a resource, random numbers, URL
 * escaping and a blocking HTTP request run as a Runnable. A caller sets url, runs the loader on a
 * thread and polls game.responseReady; run then leaves the reply text, or ERROR, in response.
 * loadImages reads length-prefixed image blocks until the stream ends and returns them as an
 * array, or null on any failure.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Image;

public final class HttpLoader
implements Runnable
{
	public AngelSword game;
	public String url;
	public String response;
	private Random r;
	public char padChar;
	
	public HttpLoader(AngelSword game)
	{
		url = "";
		response = "";
		this.game = game;
		r = new Random();
	}
	
	public final void setPadChar(int i)
	{
		// Zero or a negative value selects a space.
		padChar = ' ';
		if(i > 0)
			padChar = (char)i;
	}
	
	public static void sleep(int i)
	{
		try
		{
			Thread.sleep(i);
		} catch(Exception _ex)
		{
			return;
		}
	}
	
	public static boolean containsKeyword(String s)
	{
		// Matching ignores case, so select or Middle anywhere in s also count.
		if(s.toUpperCase().indexOf("SELECT") >= 0 || s.toUpperCase().indexOf("MIDDLE") >= 0)
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	// Each entry in the resource is a 4-byte big-endian length followed by the image bytes
	public final Image[] loadImages(String s)
	{
		Vector list = new Vector();
		InputStream ins = null;
		try
		{
			if((ins = getClass().getResourceAsStream(s)) == null)
				return null;
			do
			{
				int i;
				if((i = ins.read()) < 0)
					break;
				// Builds the length high byte first, so 00 00 01 00 gives 256; a missing first
				// byte means the stream ended and stops the loop.
				byte buff[] = new byte[(((i & 0xff) << 24 | (ins.read() & 0xff) << 16) | (ins.read() & 0xff) << 8) | ins.read() & 0xff];
				// readFully throws on a short stream, which sends control to the catch and makes
				// the method return null.
				new DataInputStream(ins).readFully(buff, 0, buff.length);
				list.addElement(Image.createImage(buff, 0, buff.length));
			} while(true);
			ins.close();
			System.gc();
		} catch(Exception ex)
		{
			ex.printStackTrace();
			try
			{
				if(ins != null)
					ins.close();
			}
			catch(IOException _ex) { }
			System.gc();
			return null;
		}
		// Images are stored in reverse order of reading
		Image toReturn[] = new Image[list.size()];
		Enumeration e = list.elements();
		int index = list.size() - 1;
		try
		{
			// The first image read lands in the last slot; the loop ends when the enumeration
			// throws NoSuchElementException after the final element.
			do
				toReturn[index--] = (Image)e.nextElement();
			while(true);
		} catch(NoSuchElementException ex) 
		{
			return toReturn;
		}
	}
	
	/**
	 * i is the span and j the lowest result, so randomInRange(6, 1) gives 1 through 6. An i of zero
	 * throws ArithmeticException.
	 */
	public final int randomInRange(int i, int j)
	{
		return Math.abs(r.nextInt()) % i + j;
	}
	
	/**
	 * Clears response first, so a reader never sees the text from an earlier request.
	 */
	public final void run()
	{
		response = "";
		HttpConnection httpConnection = null;
		DataInputStream in = null;
		DataOutputStream out = null;
		String s = url;
		StringBuffer sb = new StringBuffer();
		try
		{
			// Mode 3 is Connector.READ_WRITE, which the output stream opened below needs.
			httpConnection = (HttpConnection)Connector.open(url, 3);
			httpConnection.setRequestMethod("GET");
			// The User-Agent joins the game tag and four MIDP system properties with | separators.
			httpConnection.setRequestProperty("User-Agent", (new StringBuffer()).append("angelsword|").append(System.getProperty("microedition.platform")).append("|").append(System.getProperty("microedition.profiles")).append("|").append(System.getProperty("microedition.configuration")).append("|").append(System.getProperty("microedition.locale")).toString());
			out = ((OutputConnection)httpConnection).openDataOutputStream();
			byte bytes[] = s.getBytes();
			for(int i = 0; i < bytes.length; i++)
				out.writeByte(bytes[i]);
			
			out.flush();
			out.close();
			in = new DataInputStream(((InputConnection)httpConnection).openInputStream());
			long len;
			// Reads exactly the reported content length, one char per byte; with no reported
			// length nothing is read and response ends up empty.
			if((len = ((ContentConnection)httpConnection).getLength()) != -1L)
			{
				for(int i = 0; i < len; i++)
				{
					int ii;
					if((ii = in.read()) != -1)
					{
						sb.append((char)ii);
					} else
					{
						int j;
						while((j = in.read()) != -1) 
							sb.append((char)j);
					}
				}
			}
			in.close();
		} catch(IOException ex)
		{
			// Any IOException replaces partial text with ERROR, which a reader can tell apart from
			// an empty reply.
			sb = new StringBuffer("ERROR");
		} finally
		{
			try
			{
				if(httpConnection != null)
					httpConnection.close();
			}
			catch(IOException _ex) { }
			try
			{
				if(in != null)
					in.close();
			}
			catch(IOException _ex) { }
			try
			{
				if(out != null)
					out.close();
			}
			catch(IOException _ex) { }
		}
		
		response = sb.toString();
		// Set only after response holds the final text, so whoever watches the flag reads a
		// finished reply.
		game.responseReady = true;
	}
	
	public static String urlEncode(String s)
	{
		// Space goes first; no replacement text contains a character handled later, so nothing is
		// escaped twice, and a b.c becomes a%20b%2ec.
		s = replace(s, " ", "%20");
		s = replace(s, "!", "%21");
		s = replace(s, "+", "%2b");
		s = replace(s, "!", "%21");
		s = replace(s, "/", "%2f");
		s = replace(s, "=", "%3d");
		s = replace(s, "-", "%2d");
		s = replace(s, "&", "%26");
		s = replace(s, "'", "%27");
		s = replace(s, "#", "%23");
		s = replace(s, "@", "%40");
		s = replace(s, ".", "%2e");
		s = replace(s, "`", "%60");
		s = replace(s, "$", "%24");
		s = replace(s, "?", "%3f");
		return s;
	}
	
	private static String replace(String s, String s1, String s2)
	{
		int i = 0;
		int index = 0;
		StringBuffer result = new StringBuffer();
		// Copies the text between matches and resumes after each one, so replacing spaces in a b c
		// gives a%20b%20c.
		while((index = s.indexOf(s1, i)) >= 0) 
		{
			result.append(s.substring(i, index));
			result.append(s2);
			i = index + s1.length();
		}
		result.append(s.substring(i));
		s = result.toString();
		return s;
	}
}
