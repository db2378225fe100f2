/*
 * Exercises SkinManager lookups of ids, resources, names, colours, drawables and the DIY picture
 * against different values of "default_skin_name" in the "skin" preferences. setUp launches the
 * main window and keeps its application and the SkinManager singleton. useSkin writes the chosen
 * package name before each case. The cases cover no choice, a package that is not installed, an
 * installed package with no entries of its own, and the DIY wallpaper skin with and without a
 * picture.
 */
package com.mx.garralia.skincenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.mx.braretro.SkinManager;
import com.mx.garralia.WindowLauncher;
import com.mx.garralia.free.mx200000008316.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of SkinManager's lookup, from the skin named in the "skin" preferences back to the app's own. */
@RunWith(RobolectricTestRunner.class)
public class SkinResourceFallbackTest {
	private Application app;
	private SkinManager skins;

	@Before
	public void setUp() {
		app = (Application) WindowLauncher.main().getApplicationContext();
		skins = SkinManager.getInstance();
	}

	/**
	 * Uses commit, which finishes the write before returning, so the next SkinManager call already
	 * sees the name.
	 */
	private void useSkin(String packageName) {
		app.getSharedPreferences("skin", 0).edit().putString("default_skin_name", packageName).commit();
	}

	@Test
	public void withNoSkinChosenTheAppsOwnResourcesAreUsed() {
		// With no skin chosen, a resource id maps to itself and the resources object is the app's
		// own instance.
		assertEquals(R.drawable.list_bg, skins.getSkinResourceId(R.drawable.list_bg));
		assertSame(app.getResources(), skins.getSkinResources());
		assertEquals(app.getString(R.string.skin_name), skins.getSkinName(app.getPackageName()));
		assertFalse(skins.isDiySkin());
	}

	@Test
	public void aMissingSkinPackageFallsBackAndIsRememberedUntilForgotten() {
		useSkin("com.example.skin.removed");
		// For an uninstalled package, colour and drawable lookups still return the app's values,
		// and afterwards the package is reported missing.
		assertEquals(app.getResources().getColor(R.color.skin_item_text), skins.getSkinColor(R.color.skin_item_text));
		assertNotNull(skins.getSkinDrawable(R.drawable.list_bg));
		assertTrue(skins.isMissingPackage("com.example.skin.removed"));
		assertSame(app.getResources(), skins.getSkinResources());
		// forgetPackage clears that record, as the next assert shows.
		skins.forgetPackage("com.example.skin.removed");
		assertFalse(skins.isMissingPackage("com.example.skin.removed"));
	}

	@Test
	public void anInstalledSkinLackingAnEntryGivesTheAppsOwnValue() {
		PackageInfo skin = new PackageInfo();
		skin.packageName = "com.example.skin.partial";
		// Only a package name is set, so the package exists but carries no resources of its own.
		shadowOf(app.getPackageManager()).installPackage(skin);
		useSkin("com.example.skin.partial");
		// The skin package has no skin_name or tab cover width of its own.
		assertEquals(app.getString(R.string.skin_name), skins.getSkinName("com.example.skin.partial"));
		assertEquals(app.getResources().getDimensionPixelSize(R.dimen.tab_widget_cover_width), skins.getTabCoverWidth());
		// Lacking entries is not the same as missing: the installed package is never recorded as
		// missing.
		assertFalse(skins.isMissingPackage("com.example.skin.partial"));
	}

	@Test
	public void theDiySkinPaintsThePictureItNames() throws Exception {
		File picture = new File(Files.createTempDirectory("diy").toFile(), "wall.png");
		// A 30 x 50 PNG is written and named in "diy_skin_pic"; getDiySkinDrawable must return it
		// at that same size.
		Bitmap bitmap = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		useSkin("com.mx.garralia.skin.diy");
		app.getSharedPreferences("skin", 0).edit().putString("diy_skin_pic", picture.getPath()).commit();
		assertTrue(skins.isDiySkin());
		Bitmap painted = ((BitmapDrawable) skins.getDiySkinDrawable()).getBitmap();
		assertEquals(30, painted.getWidth());
		assertEquals(50, painted.getHeight());
		// Without a picture the wallpaper skin's frame background is used, here the app's own.
		app.getSharedPreferences("skin", 0).edit().putString("diy_skin_pic", "").commit();
		assertNotNull(skins.getDiySkinDrawable());
	}
}
