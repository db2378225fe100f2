/*
 * Checks the database registry: a name must be registered before it can be opened, the first
 * registration for a name wins, and the registered callback builds the schema only when the
 * database is first opened. Each onCreate call is recorded in created, so the test can see when
 * and how often it ran.
 */
package com.mx.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The plain Application: this piece works without the app's modules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseManagerTest {
	/**
	 * One entry per onCreate call, read as "name:table".
	 */
	private final List<String> created = new ArrayList<String>();

	private MxDatabaseCallback callback(final String table) {
		return new MxDatabaseCallback() {
			@Override
			public void onCreate(String name, SQLiteDatabase db) {
				created.add(name + ":" + table);
				// The table name comes from the registration, so the table that exists shows which
				// callback ran.
				db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, v TEXT)");
			}

			@Override
			public void onUpgrade(String name, SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	@Test
	public void registeredDatabaseIsCreatedByItsCallbackOnFirstWrite() {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseManager manager = DatabaseManager.getInstance();
		assertFalse(manager.isRegistered("registry_test.db"));
		manager.registerDatabase("registry_test.db", 1, callback("first"));
		manager.registerDatabase("registry_test.db", 2, callback("second")); // the first registration stays
		assertTrue(manager.isRegistered("registry_test.db"));
		// Registering opens nothing, so no callback has run yet.
		assertTrue(created.isEmpty());

		manager.getWritableDatabase(context, "registry_test.db").execSQL("INSERT INTO first (v) VALUES ('x')");
		try (Cursor c = manager.getWritableDatabase(context, "registry_test.db").rawQuery("SELECT v FROM first", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("x", c.getString(0));
		}
		// There is one entry after two opens: the schema was created once, by the first
		// registration's callback, as the insert into "first" already showed.
		assertEquals("[registry_test.db:first]", created.toString());

		// Opening a name that was never registered throws IllegalStateException.
		try {
			manager.getWritableDatabase(context, "unregistered_test.db");
			fail("an unregistered database opens");
		} catch (IllegalStateException expected) {
		}
	}
}
