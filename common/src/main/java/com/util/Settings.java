/*
 * Reads the whole stored map once in open, serves get and put from the Hashtable, and rewrites it
 * as a single record on save. close releases the store. Failures are printed and swallowed, so an
 * unreadable store gives empty settings rather than an error.
 */
package com.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The game's key/value settings, kept as one record (a count, then key and value pairs) in one
 * RMS record store. put changes only the copy in memory; save writes it back.
 */
public final class Settings {
	private RecordStore store;
	private Hashtable values = new Hashtable();

	public static final Settings open(String name) {
		Settings settings = new Settings();
		try {
			settings.store = RecordStore.openRecordStore(name, true);
			// RMS record IDs start at 1, so the record that save adds first is record 1; an empty
			// store leaves the map empty.
			if (settings.store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(settings.store.getRecord(1)));
				// Mirrors save's layout: the count is read first, then that many readUTF key and
				// value pairs.
				for (int n = in.readInt(); n > 0; n--) {
					settings.values.put(in.readUTF(), in.readUTF());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return settings;
	}

	public final String get(String key) {
		return (String) values.get(key);
	}

	public final void put(String key, String value) {
		values.put(key, value);
	}

	public final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The size goes first so that open knows how many pairs to read back.
			out.writeInt(values.size());
			for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				out.writeUTF(key);
				out.writeUTF((String) values.get(key));
			}
			byte[] data = bytes.toByteArray();
			// The first save adds the record, which becomes ID 1; later saves overwrite that same
			// record.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void close() {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
