/*
 * A stand-in for org.w3c.tools.dbm.jdbm (the W3C Jigsaw file-backed hash database), because no
 * registry serves it. It keeps only the members PKUAS calls (ApplicationStore, SecurityStore): a
 * map from byte[] keys to byte[] values, read from its file when opened and written back by save().
 * File format: an int count, then per entry an int key length, the key, an int value length, the
 * value (DataOutputStream).
 */
package org.w3c.tools.dbm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class jdbm {
	private final File file;

	/** key (bytes as ISO-8859-1 chars, one char per byte) to value. */
	private final Map entries = new LinkedHashMap();

	/**
	 * Opens the database in the given file, creating an empty one when the file does not exist.
	 */
	public jdbm(String path) throws IOException {
		file = new File(path);
		if (!file.exists()) {
			save();
			return;
		}
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				byte[] key = new byte[in.readInt()];
				in.readFully(key);
				byte[] value = new byte[in.readInt()];
				in.readFully(value);
				entries.put(toKey(key), value);
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Stores value under key. Mode 1 inserts or replaces; any other mode keeps an existing value.
	 */
	public synchronized void store(byte[] key, byte[] value, int mode) {
		String k = toKey(key);
		if (mode != 1 && entries.containsKey(k)) {
			return;
		}
		entries.put(k, value.clone());
	}

	/**
	 * @return the value stored under key, or null if there is none
	 */
	public synchronized byte[] fetch(byte[] key) {
		byte[] value = (byte[]) entries.get(toKey(key));
		return value == null ? null : value.clone();
	}

	/**
	 * Removes the entry whose key is the UTF-8 encoding of the given string.
	 * @return true if an entry was removed
	 */
	public synchronized boolean delete(String key) {
		try {
			return entries.remove(toKey(key.getBytes("UTF8"))) != null;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * @return the keys (byte[]) present now; later changes do not affect the enumeration.
	 */
	public synchronized Enumeration keys() {
		Vector keys = new Vector();
		for (Iterator it = entries.keySet().iterator(); it.hasNext();) {
			keys.add(fromKey((String) it.next()));
		}
		return keys.elements();
	}

	/**
	 * Writes the database back to its file (through a temporary file, then renamed over it).
	 */
	public synchronized void save() throws IOException {
		File tmp = new File(file.getPath() + ".tmp");
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
		try {
			out.writeInt(entries.size());
			for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				byte[] key = fromKey((String) e.getKey());
				byte[] value = (byte[]) e.getValue();
				out.writeInt(key.length);
				out.write(key);
				out.writeInt(value.length);
				out.write(value);
			}
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file)) {
			file.delete();
			if (!tmp.renameTo(file)) {
				throw new IOException("can't write " + file);
			}
		}
	}

	private static String toKey(byte[] key) {
		char[] c = new char[key.length];
		for (int i = 0; i < key.length; i++) {
			c[i] = (char) (key[i] & 0xff);
		}
		return new String(c);
	}

	private static byte[] fromKey(String key) {
		byte[] b = new byte[key.length()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) key.charAt(i);
		}
		return b;
	}
}
