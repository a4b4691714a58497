/*
 * Runs the game's update check against an update host kept in a temporary folder, and plays the
 * device's side of each download. Each test starts from a launched MainActivity, a reset update
 * state, a server list on the host and one spent download id. The tests then wait for the check to
 * end and read its result from the state, the progress, the files on external storage, the
 * messages sent to Unity and the logs. Where a test needs a patch, offerPatch must run before
 * checkVersion so that the update info is there to find.
 */
package com.evvinex.mobile.doi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.brimemex.updatemanager.MD5;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The update check as the game runs it, from checkVersion, with the update host served by
 * the portal stand-in and the device's part of DownloadManager played here.
 */
public class UpdateTest extends HostTest {
	@Rule
	public TemporaryFolder host = new TemporaryFolder();
	private MainActivity main;
	private File patch;

	@Before
	public void startGame() throws Exception {
		// External storage must read as mounted, or the Sghx paths that the tests read back would
		// not be usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The update host's files are served from this test's temporary folder, which is emptied
		// after each test.
		portal.updateRoot = host.getRoot();
		// Tests compare this file byte for byte with the copy that ends up under Sghx/Data/config.
		write("config/serverlist.xml", "<servers><server name=\"s1\"/></servers>".getBytes("UTF-8"));
		main = (MainActivity) launch().get();
		main.initUpdateState();
		// a device's download ids start at 1, the stand-in's at 0: take id 0
		((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE))
				.enqueue(new DownloadManager.Request(Uri.parse("https://update.game.example/earlier")));
	}

	/**
	 * Writes a file under the host root, creating missing folders first, and returns it.
	 */
	private File write(String path, byte[] data) throws Exception {
		File file = new File(host.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	/**
	 * Builds a patch zip whose localinfo.xml raises the version to 2. It then writes
	 * updateinfo.xml with the zip's real MD5, so only the intact zip's bytes match the checksum.
	 */
	private void offerPatch() throws Exception {
		patch = new File(host.getRoot(), "patches/patch2.zip");
		patch.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(patch));
		zip.putNextEntry(new ZipEntry("Data/localinfo.xml"));
		zip.write(("<localinfo><table name=\"local3\"><version>2</version>"
				+ "<UpdateInfoURL1>https://update.game.example/android</UpdateInfoURL1>"
				+ "<ServerlistURL>https://update.game.example/config</ServerlistURL></table></localinfo>").getBytes("UTF-8"));
		zip.close();
		write("android/1/updateinfo.xml", ("<update><version>2</version><PatchName>patch2.zip</PatchName>"
				+ "<PatchURL>https://update.game.example/patches/patch2.zip</PatchURL><MD5>"
				+ MD5.md5sum(patch.getPath()) + "</MD5></update>").getBytes("UTF-8"));
	}

	/** The device finishes the download number n with the given bytes. */
	private void finishDownload(int n, byte[] bytes) throws Exception {
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(dm);
		await(() -> shadow.getRequest(n) != null);
		Files.write(new File(main.getExternalFilesDir(null), "patch2.zip").toPath(), bytes);
		shadowOf(shadow.getRequest(n)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
	}

	/**
	 * Reads the version number out of the installed localinfo.xml. Because the leading .* is
	 * greedy, the last version tag wins; for example, "<version>2</version>" gives "2".
	 */
	private String localVersion() throws Exception {
		File info = new File(Environment.getExternalStorageDirectory(), "Sghx/Data/localinfo.xml");
		return new String(Files.readAllBytes(info.toPath()), "UTF-8").replaceAll("(?s).*<version>(\\d+)</version>.*", "$1");
	}

	@Test
	public void updateUnpacksDownloadsThePatchChecksItAndFetchesTheServerList() throws Exception {
		offerPatch();
		assertTrue(main.checkVersion());
		// A state of 6 is the point at which this test starts serving downloads.
		await(() -> main.getCurrentState() == 6);
		main.getCurrentState();
		// The first download gets bytes that cannot match the MD5 in updateinfo.xml. The second
		// gets the real patch, so the update can only finish through a second request.
		finishDownload(1, "broken".getBytes("UTF-8"));
		finishDownload(2, Files.readAllBytes(patch.toPath()));
		await(() -> !main.isUpdateState());

		// An ended check leaves state 10 and a progress of 100.
		assertEquals(10, main.getCurrentState());
		assertEquals(100, main.getProgress());
		assertEquals("2", localVersion());
		assertEquals("<servers><server name=\"s1\"/></servers>", new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "Sghx/Data/config/serverlist.xml").toPath()), "UTF-8"));
		assertTrue(unity().contains("Main Camera.OnMessage: unZipRawRun"));
		assertTrue(unity().contains("Main Camera.OnMessage: unZipPatchRun"));
		// The interstitial must be shown exactly once in the whole run.
		assertEquals(1, logs("Chartboost").stream().filter(m -> m.equals("showInterstitial Default")).count());

		// a new check after an ended one starts clean
		main.initUpdateState();
		assertTrue(main.isUpdateState());
		assertEquals(0, main.getCurrentState());
		assertEquals(0, main.getProgress());
	}

	@Test
	public void withoutUpdateInfoTheServerListComesStraightAway() throws Exception {
		// No updateinfo.xml was written, so there is no patch to fetch and the version stays at 1.
		main.checkVersion();
		await(() -> !main.isUpdateState());
		assertEquals(10, main.getCurrentState());
		assertEquals("1", localVersion());
		assertTrue(unity().contains("Main Camera.OnMessage: downloadServerlistRun"));
		assertFalse(unity().contains("Main Camera.OnMessage: downloadPatchRun"));
	}

	@Test
	public void aFailedUnpackEndsTheCheckAndAStalePatchNameIsForgotten() throws Exception {
		// A plain file named Data takes the place of the folder that unpacking needs, so the raw
		// unpack cannot succeed.
		File data = new File(Environment.getExternalStorageDirectory(), "Sghx/Data");
		data.getParentFile().mkdirs();
		data.createNewFile();
		main.checkVersion();
		await(() -> !main.isUpdateState());
		// Gives any repeated unpack time to appear before the test checks that there was exactly
		// one.
		Thread.sleep(300);
		assertEquals(1, unity().stream().filter(m -> m.endsWith("unZipRawRun")).count());

		// With the blocking file gone, a stored patch name that the host does not offer must be
		// removed from the preferences by the next check.
		data.delete();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		prefs.edit().putString("PatchName", "patch2.zip").commit();
		main.initUpdateState();
		main.checkVersion();
		await(() -> !main.isUpdateState());
		assertEquals(10, main.getCurrentState());
		assertFalse(prefs.contains("PatchName"));
	}

	@Test
	public void withoutNetworkUnityIsToldAndADialogOffersExit() throws Exception {
		// No active network makes the check stop at once, before any host file is read.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		main.checkVersion();
		idle();
		assertTrue(unity().contains("Main Camera.OnMessage: noApnType"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No available network", shadowOf(dialog).getMessage().toString());
	}
}
