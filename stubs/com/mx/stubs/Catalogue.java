/*
 * The data the stand-ins hold: stubs/catalogue.txt (sites, navigation sections, app center
 * categories and apps, add-ons, releases, notices, configuration, skins, DIY pictures), read once.
 * Also the icons the stubs draw for its entries (a PNG coloured from the name).
 */
package com.mx.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Catalogue {

	private static List<String[]> rows;

	/** The rows of one kind (first field), without that field. */
	static synchronized List<String[]> rows(String kind) {
		if (rows == null) {
			rows = load();
		}
		List<String[]> list = new ArrayList<String[]>();
		for (String[] r : rows) {
			if (r[0].equals(kind)) {
				String[] f = new String[r.length - 1];
				System.arraycopy(r, 1, f, 0, f.length);
				list.add(f);
			}
		}
		return list;
	}

	static int version() {
		return Integer.parseInt(rows("version").get(0)[0]);
	}

	/** The row of the kind whose first field is the id, or null. */
	static String[] find(String kind, String id) {
		for (String[] r : rows(kind)) {
			if (r[0].equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static List<String[]> load() {
		List<String[]> list = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(locate().toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					list.add(line.split("\\|", -1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	/** stubs/catalogue.txt, looked for from the working directory (the project's) upwards. */
	private static File locate() {
		for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, "stubs/catalogue.txt");
			if (f.isFile()) {
				return f;
			}
		}
		throw new IllegalStateException("stubs/catalogue.txt not found from " + System.getProperty("user.dir"));
	}

	static String iconUrl(String name) {
		return "http://portal.example/mxbrowser/icon/" + StubServer.enc(name) + ".png";
	}

	/** A size x size PNG: a square in a colour taken from the name, framed in a darker shade. */
	static byte[] icon(String name, int size) {
		int h = name.hashCode();
		int r = 64 + (h & 0x7f), g = 64 + ((h >> 8) & 0x7f), b = 64 + ((h >> 16) & 0x7f);
		int frame = Math.max(1, size / 8);
		byte[] raw = new byte[size * (1 + size * 3)];
		int p = 0;
		for (int y = 0; y < size; y++) {
			raw[p++] = 0;
			for (int x = 0; x < size; x++) {
				boolean edge = x < frame || y < frame || x >= size - frame || y >= size - frame;
				raw[p++] = (byte) (edge ? r / 2 : r);
				raw[p++] = (byte) (edge ? g / 2 : g);
				raw[p++] = (byte) (edge ? b / 2 : b);
			}
		}
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			writeInt(ihdr, size);
			writeInt(ihdr, size);
			ihdr.write(new byte[] {8, 2, 0, 0, 0});
			chunk(png, "IHDR", ihdr.toByteArray());
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(idat);
			z.write(raw);
			z.close();
			chunk(png, "IDAT", idat.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
