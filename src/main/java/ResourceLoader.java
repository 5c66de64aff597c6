/*
 * Loads the packed file /pkg.dat into memory and serves named entries from it. load fills static
 * byte and index tables that getEntry searches, so load must run before any lookup. loadImage
 * builds images from those entries. readLine and decodeUtf read modified UTF-8 text lines from any
 * stream.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
	
	public static byte[] data;
	public static int indexOffset=0;
	public static int helpCount;
	public static String[] entryNames;
	public static int[] entryOffsets;
	public static int[] entrySizes;
		
	public ResourceLoader() {
		load();
	}
	
	// load data
	public void load() {
		// read resource data
		InputStream dataInput = null;
		ByteArrayOutputStream outputStream = null;
		try {
			dataInput = getClass().getResourceAsStream("/pkg.dat");
			outputStream = new ByteArrayOutputStream();
			// Copies byte by byte until end of stream, so data holds the whole file.
			int ch = dataInput.read();
			while (ch != -1) {
				outputStream.write(ch);
				ch = dataInput.read();
			}
			data = outputStream.toByteArray();
		} catch (Exception ex) {
			System.err.println("---101");
			ex.printStackTrace();
		} finally {
			try {
				outputStream.close();outputStream = null;
				dataInput.close();dataInput = null;
				System.gc();Thread.yield();
			} catch (IOException ex) {
				System.err.println("---102");
				ex.printStackTrace();
			}
		}

		// parse resource data
		DataInputStream in = null;
		try {
			in = new DataInputStream(new ByteArrayInputStream(data));
			indexOffset = in.readInt();
			helpCount = in.readInt();
			// Entry offsets count from dataBase, which is indexOffset plus the 8 bytes of the two
			// header ints. With indexOffset 100, an entry at offset 20 starts at byte 128.
			dataBase = indexOffset + 8;
			entryNames = new String[helpCount];
			entryOffsets = new int[helpCount];
			entrySizes = new int[helpCount];
			for (int i = 0; i < helpCount; i++) {
				entryNames[i] = in.readUTF();
				entryOffsets[i] = in.readInt();
				entrySizes[i] = in.readInt();
			}
		} catch (Exception ex) {
			System.err.println("---103");
			ex.printStackTrace();
		} finally {
			try {
				in.close();in = null;
				System.gc();Thread.yield();
			} catch (IOException ex) {
				System.err.println("---104");
				ex.printStackTrace();
			}
		}
	}
	
	// load a resource image
	public Image loadImage(String filename) {
		Image img = null;
		try {
			byte[] buffer = getEntry(filename);
			img = Image.createImage(buffer, 0, buffer.length);
		} catch (Exception ex) {
			// A missing entry and bad image data both end here, returning null.
			img = null;
		}
		return img;
	}
	
	public static int dataBase = 0;
	// getEntry
	public byte[] getEntry(String entryName) {
		byte file[] = null;
		try {
			// Linear search where the first matching name wins; a name not found returns null.
			for (int i = 0; i < helpCount; i++) {
				if (entryName.equals(entryNames[i])) {
					file = new byte[entrySizes[i]];
					System.arraycopy(data, dataBase + entryOffsets[i], file, 0, entrySizes[i]);
					return file;
				}
			}
		} catch (Exception ex) {
			System.err.println("---106");
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return null;
	}
	
	// readLine
	public static String readLine(InputStream is) throws IOException {
		String line = "";
		try {
			int ch;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ch = is.read();
			while ((ch != -1) && (ch != '\n')) {
				// Carriage returns are dropped, so CRLF and LF lines read the same.
				if (ch != '\r') {
					out.write(ch);
				}
				ch = is.read();
			}
			out.close();
			byte[] bytes = out.toByteArray();
			out = null;
			if (bytes.length > 0) {
				// When decoding fails, decodeUtf returns null and readLine passes that null on.
				line = decodeUtf(bytes);
			}
		} catch (Exception ex) {
			System.err.println("---107");
			ex.printStackTrace();
			return "";
		}
		return line;
	}
	
	// decodeUtf: prefixes the length so DataInputStream can decode the bytes
	public static String decodeUtf(byte[] byteArray) {
		if (byteArray == null) {
			return null;
		}
		try {
			byte[] buffer = new byte[byteArray.length + 2];
			int length = byteArray.length;
			// Big-endian two-byte length prefix as readUTF expects; 5 bytes get the prefix 0x00
			// 0x05.
			buffer[0] = (byte)(length >>> 8);
			buffer[1] = (byte)(length >>> 0);
			System.arraycopy(byteArray, 0, buffer, 2, byteArray.length);
			ByteArrayInputStream in = new ByteArrayInputStream(buffer);
			return (new DataInputStream(in)).readUTF();
		} catch (Exception ex) {
			System.err.println("---108");
			ex.printStackTrace();
		}
		return null;
	}
}
