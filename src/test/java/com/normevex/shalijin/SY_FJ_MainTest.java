/*
 * Drives the attachment chooser end to end under Robolectric. openChooser calls the WebView's
 * "android" bridge, which makes MainActivity start SY_FJ_Main for a result, and each chooser row
 * starts a picker the same way. Robolectric only records these starts, so each test builds the
 * next activity from the recorded intent and passes results back up with back(). Every screen
 * shares the selection in MainActivity's static file and size lists. Each outcome is read as the
 * last URL the main WebView loaded.
 */
package com.normevex.shalijin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

// The page asks for files; SY_FJ_Main and its pickers choose them from a card that each test fills.
@RunWith(RobolectricTestRunner.class)
public class SY_FJ_MainTest {

	/**
	 * A fresh folder for each test, made the external storage root in start(), so the card holds
	 * only the files that test creates with file().
	 */
	@Rule
	public TemporaryFolder cardFolder = new TemporaryFolder();
	private MainActivity main;
	private File card;

	@Before
	public void start() throws Exception {
		new File("/sdcard/slj").mkdirs();
		card = cardFolder.getRoot();
		// Storage points at the folder and reports mounted before any activity is built, so every
		// picker started later sees it.
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The static selection lists outlive an activity and a test, so they are emptied here;
		// otherwise counts such as 发送(2/9) would include files left over from an earlier test.
		MainActivity.mSelectedFile_SY_WJCK.clear();
		MainActivity.mSelectedSize_SY_WJCK.clear();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void twoImagesChosenGoBackToThePage() throws Exception {
		// Three 10-byte files, which the cursor below lists by path in this order.
		File a = file("DCIM/a.jpg", 10), b = file("DCIM/b.png", 10), c = file("DCIM/c.jpg", 10);
		MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		for (File image : new File[] {a, b, c}) {
			rows.addRow(new Object[] {image.getPath()});
		}
		// Any query on the media authority gets this same one-column cursor, whatever its columns,
		// selection or order, so the gallery shows exactly a, b and c.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		SY_FJ_Main chooser = openChooser();
		// The image row starts SY_TP_Main with request code 12 and passes on the base URL given to
		// the bridge in openChooser as the BasUrl extra.
		SY_TP_Main images = openPicker(chooser, R.id.tV_tilte_sy_tp, SY_TP_Main.class, 12);
		assertEquals("http://127.0.0.1:1", images.getIntent().getStringExtra("BasUrl"));
		GridView grid = grid(images);
		assertEquals("3张", text(images, R.id.id_total_count));
		// Selecting grid positions 0 and 2 picks a and c, and the button then counts 2 of the
		// limit of 9.
		grid.getChildAt(0).findViewById(R.id.id_item_select).performClick();
		grid.getChildAt(2).findViewById(R.id.id_item_select).performClick();
		assertEquals("发送(2/9)", images.but_qx_fs.getText().toString());
		// Sending sets the picker's result; back() hands it to the chooser, whose own result is
		// then handed to MainActivity.
		images.but_qx_fs.performClick();
		back(images, chooser);
		back(chooser, main);
		// The callback named in openChooser receives '1', the 'files' argument, the count and then
		// the paths in the order they were selected.
		assertEquals("javascript:showFiles('1','files','2','" + a + "','" + c + "')", page());
	}

	@Test
	public void theFolderPickerListsSizesAndSendsTheChosenFiles() throws Exception {
		// 1536 bytes shows as 1536 / 1024 = 1.50KB, while 512 stays in bytes; together they make
		// 2048 bytes, the 2.00KB total checked below.
		File a = file("a.pdf", 1536), b = file("b.txt", 512);
		file("c.doc", 10);
		SY_FJ_Main chooser = openChooser();
		SY_WJCK_Main folder = openPicker(chooser, R.id.ItemImage_sy_sdkcc, SY_WJCK_Main.class, 19);
		GridView grid = grid(folder);
		assertEquals("SD卡内存", text(folder, R.id.id_tpts));
		assertEquals(3, grid.getCount());
		assertEquals("a.pdf 1.50KB", row(grid, 0));
		assertEquals("b.txt 512bytes", row(grid, 1));
		grid.getChildAt(0).findViewById(R.id.tV_tilte).performClick();
		grid.getChildAt(1).findViewById(R.id.tV_tilte).performClick();
		assertEquals("选择文件共2.00KB", text(folder, R.id.id_filesize));
		assertEquals("发送(2/9)", folder.but_qx_fs.getText().toString());
		folder.but_qx_fs.performClick();
		back(folder, chooser);
		back(chooser, main);
		assertEquals("javascript:showFiles('1','files','2','" + a + "','" + b + "')", page());
		// After the files reach the page the shared list is empty again, so a later chooser starts
		// with no selection.
		assertTrue(MainActivity.mSelectedFile_SY_WJCK.isEmpty());
	}

	@Test
	public void aFileOver5MBAndATenthFileAreRefused() throws Exception {
		for (int i = 0; i < 8; i++) {
			MainActivity.mSelectedFile_SY_WJCK.add("/x/" + i + ".txt");
			MainActivity.mSelectedSize_SY_WJCK.add("1");
		}
		// 6 MB is above the 5 MB cap, so clicking it only shows the refusal toast; the 1-byte
		// b.txt then becomes the ninth file.
		file("a.avi", 6 * 1024 * 1024);
		file("b.txt", 1);
		file("c.txt", 1);
		SY_WJCK_Main folder = openPicker(openChooser(), R.id.ItemImage_sy_sdkcc, SY_WJCK_Main.class, 19);
		GridView grid = grid(folder);
		grid.getChildAt(0).findViewById(R.id.tV_tilte).performClick();
		assertEquals("您最大只能上传 5M 的文件", ShadowToast.getTextOfLatestToast());
		grid.getChildAt(1).findViewById(R.id.tV_tilte).performClick();
		assertEquals("发送(9/9)", folder.but_qx_fs.getText().toString());
		// A tenth file is refused with the limit toast, and the count, the list size and the
		// missing c.txt show that nothing was added.
		grid.getChildAt(2).findViewById(R.id.tV_tilte).performClick();
		assertEquals("您最多只能选择9文件", ShadowToast.getTextOfLatestToast());
		assertEquals("发送(9/9)", folder.but_qx_fs.getText().toString());
		assertEquals(9, MainActivity.mSelectedFile_SY_WJCK.size());
		assertFalse(MainActivity.mSelectedFile_SY_WJCK.contains(card + "/c.txt"));
	}

	@Test
	public void removingAFileInThePopupDropsItFromBothLists() {
		// The two lists are parallel: the size at index i belongs to the path at index i, and the
		// chooser reads both when it starts.
		MainActivity.mSelectedFile_SY_WJCK.addAll(Arrays.asList(card + "/a.pdf", card + "/b.txt"));
		MainActivity.mSelectedSize_SY_WJCK.addAll(Arrays.asList("1536", "512"));
		SY_FJ_Main chooser = openChooser();
		assertEquals("发送(2/9)", chooser.but_qx_fs.getText().toString());
		chooser.findViewById(R.id.id_bottom_ly).performClick();
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir);
		// The bottom bar's popup lists the selection; clicking entry 0 removes a.pdf together with
		// its size, leaving one file of 512bytes.
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList(card + "/b.txt"), MainActivity.mSelectedFile_SY_WJCK);
		assertEquals(Arrays.asList("512"), MainActivity.mSelectedSize_SY_WJCK);
		assertEquals("发送(1/9)", chooser.but_qx_fs.getText().toString());
		assertEquals("选择文件共512bytes", text(chooser, R.id.id_filesize));
	}

	@Test
	public void cancelSendsNothingToThePage() throws Exception {
		file("a.pdf", 10);
		SY_FJ_Main chooser = openChooser();
		SY_WJCK_Main folder = openPicker(chooser, R.id.ItemImage_sy_sdkcc, SY_WJCK_Main.class, 19);
		grid(folder).getChildAt(0).findViewById(R.id.tV_tilte).performClick();
		// FormTitle backs out of the picker; the chooser stays open and still counts the chosen
		// file, because the static list keeps it.
		folder.findViewById(R.id.FormTitle).performClick();
		back(folder, chooser);
		assertFalse(chooser.isFinishing());
		assertEquals("发送(1/9)", chooser.but_qx_fs.getText().toString());
		// Cancelling in the chooser sends nothing, so the last URL is still the asset page.
		chooser.but_qx.performClick();
		back(chooser, main);
		assertEquals("file:///android_asset/index.html", page());
	}

	@Test
	public void thePhoneMemoryRowBrowsesTheUsersStorageNotTheSystem() {
		SY_FJ_Main chooser = openChooser();
		// The phone-memory row starts the folder picker with ccwz "2" and a root extra that must
		// differ from Environment.getRootDirectory().
		chooser.findViewById(R.id.ItemImage_sy_sjnc).performClick();
		Intent start = shadowOf(chooser).getNextStartedActivityForResult().intent;
		assertEquals("2", start.getStringExtra("ccwz"));
		assertNotEquals(Environment.getRootDirectory().getPath(), start.getStringExtra("root"));
	}

	@Test
	public void theFolderPickerReloadsAfterTheScreenCameBackAndOneWithNoRootPauses() throws Exception {
		file("a.pdf", 10);
		file("b.txt", 10);
		SY_FJ_Main chooser = openChooser();
		chooser.findViewById(R.id.ItemImage_sy_sdkcc).performClick();
		ActivityController<SY_WJCK_Main> folder = Robolectric.buildActivity(SY_WJCK_Main.class,
				shadowOf(chooser).getNextStartedActivityForResult().intent).setup();
		grid(folder.get()).getChildAt(0).findViewById(R.id.tV_tilte).performClick();
		// The picker must stay usable after pausing and resuming: the popup opened next still has
		// the chosen file to remove.
		folder.pause().resume();
		folder.get().findViewById(R.id.id_bottom_ly).performClick();
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir);
		list.performItemClick(null, 0, 0);
		// The last dialog must close by itself; the loop idles the main looper for at most about 2
		// s (200 × 10 ms) while waiting.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(MainActivity.mSelectedFile_SY_WJCK.isEmpty());

		// Without a root extra the picker must still get through its whole lifecycle without
		// throwing.
		Intent noRoot = new Intent(chooser, SY_WJCK_Main.class).putExtra("ccwz", "2");
		Robolectric.buildActivity(SY_WJCK_Main.class, noRoot).setup().pause().stop().destroy();
	}

	@Test
	public void theVideoPickerListsByTitleAndClosesWhatItReads() throws Exception {
		String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ALBUM,
				MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.MIME_TYPE,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
		// A latch of 0 lets every query answer at once, and the rows arrive as Zoo then Bee.
		List<MatrixCursor> read = media(new CountDownLatch(0), columns,
				new Object[] {1, "Zoo", "", "", "a.mp4", "video/mp4", file("Movies/a.mp4", 10).getPath(), 1000, 10L},
				new Object[] {2, "Bee", "", "", "b.mp4", "video/mp4", file("Movies/b.mp4", 20).getPath(), 1000, 20L});
		SY_SP_Main videos = openPicker(openChooser(), R.id.tV_tilte_sy_sp, SY_SP_Main.class, 14);
		// When the picker asks for the title column as sort order, Bee sorts before Zoo, so b.mp4
		// comes first, shown as name and size with two spaces between them.
		assertEquals("b.mp4  20bytes", ((TextView) grid(videos).getChildAt(0).findViewById(R.id.tV_tilte)).getText().toString());
		// Every cursor the provider handed out must be closed by the time the grid is filled.
		for (MatrixCursor cursor : read) {
			assertTrue(cursor.isClosed());
		}
	}

	@Test
	public void anAudioPickerClosedWhileItScansLeavesItsScreenAlone() throws Exception {
		// The provider holds each query on this latch, so the scan is still waiting when the
		// activity is destroyed, and it only answers after countDown().
		CountDownLatch scanned = new CountDownLatch(1);
		List<MatrixCursor> read = media(scanned, new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE},
				new Object[] {1, "Song", "", "", file("Music/a.mp3", 10).getPath(), 1000, 10L});
		SY_FJ_Main chooser = openChooser();
		chooser.findViewById(R.id.tV_tilte_sy_yy).performClick();
		ActivityController<SY_YY_Main> audio = Robolectric.buildActivity(SY_YY_Main.class,
				shadowOf(chooser).getNextStartedActivityForResult().intent).setup();
		audio.pause().stop().destroy();
		scanned.countDown();
		// Waits up to about 2 s for the cursor to be made and closed; the extra pause and idle
		// then let anything the scan posted to the main thread run before the adapter check.
		for (int i = 0; i < 200 && (read.isEmpty() || !read.get(0).isClosed()); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((GridView) audio.get().findViewById(R.id.id_gridView)).getAdapter());
	}

	// the phone's media store: answers each query, once let go, with these rows, sorted when asked by one of the columns
	private List<MatrixCursor> media(final CountDownLatch answer, final String[] columns, final Object[]... rows) {
		// Queries run on the pickers' own threads while the test thread reads this list, hence a
		// copy-on-write list.
		final List<MatrixCursor> read = new CopyOnWriteArrayList<MatrixCursor>();
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				try {
					// Waits at most 5 s; a timeout or an interrupt still falls through and returns
					// the rows.
					answer.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				List<Object[]> sorted = new ArrayList<Object[]>(Arrays.asList(rows));
				// The sort order must equal a column name exactly: "title" gives index 1 and sorts
				// on that column as text, while "title ASC" or null gives -1 and keeps the given
				// order.
				int by = Arrays.asList(columns).indexOf(o);
				if (by >= 0) {
					sorted.sort(Comparator.comparing(row -> row[by].toString()));
				}
				MatrixCursor cursor = new MatrixCursor(columns);
				for (Object[] row : sorted) {
					cursor.addRow(row);
				}
				read.add(cursor);
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		return read;
	}

	/**
	 * Creates the file and its parent folders and sets its length to size without writing content,
	 * so pickers see exact sizes such as 1536 bytes or 6 MB.
	 */
	private File file(String name, long size) throws Exception {
		File file = new File(card, name);
		file.getParentFile().mkdirs();
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		out.setLength(size);
		out.close();
		return file;
	}

	/**
	 * Opens the chooser the way the page's script would; idling lets the bridge's work run, after
	 * which MainActivity must have started SY_FJ_Main with request code 4.
	 */
	private SY_FJ_Main openChooser() {
		MainActivity.JSInterface page = (MainActivity.JSInterface) shadowOf(main.mWebView).getJavascriptInterface("android");
		page.SY_FJ_Main("c1", "http://127.0.0.1:1", "showFiles", "files");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4, start.requestCode);
		return Robolectric.buildActivity(SY_FJ_Main.class, start.intent).setup().get();
	}

	private <T extends Activity> T openPicker(SY_FJ_Main chooser, int row, Class<T> type, int requestCode) {
		chooser.findViewById(row).performClick();
		ShadowActivity.IntentForResult start = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(requestCode, start.requestCode);
		return Robolectric.buildActivity(type, start.intent).setup().get();
	}

	// the picker scans on a thread of its own, then fills the grid on the main thread
	private GridView grid(Activity picker) throws Exception {
		GridView grid = picker.findViewById(R.id.id_gridView);
		// Waits up to about 2 s until an adapter is set and every item has a child view, idling
		// the main looper each round; after that it returns the grid anyway and the caller's
		// checks fail.
		for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getChildCount() < grid.getCount()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return grid;
	}

	/**
	 * Robolectric matches from's own intent to the start it recorded in to, and calls to's
	 * onActivityResult with from's result code and data.
	 */
	private void back(Activity from, Activity to) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String row(GridView grid, int position) {
		View row = grid.getChildAt(position);
		return ((TextView) row.findViewById(R.id.tV_tilte)).getText() + " " + ((TextView) row.findViewById(R.id.tV_size)).getText();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String page() {
		return shadowOf(main.mWebView).getLastLoadedUrl();
	}
}
