/*
 * Tests, under Robolectric, that ID card images are made from an IdentityCardZ. A card gives front
 * and back files, and a card number of the wrong length gives a failure status. A long-term period
 * is drawn on the back exactly as back() draws it. The avatar bytes decode to a 102×126 image. A
 * target path taken by a folder gives a failure and not the earlier file. Every test builds its
 * card with card(), which varies only the birth date and the card number.
 */
package sunrise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;

import com.renletro.au.Result;
import com.renletro.icardreader.model.IdentityCardZ;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap, Canvas and compress really render and encode. The
 * byte-for-byte comparison of the back depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IDCardImageTest {

	/**
	 * All fields are fixed apart from birth and cardNo. The period is changed afterwards where a
	 * test needs it.
	 */
	private static IdentityCardZ card(String birth, String cardNo) {
		IdentityCardZ card = new IdentityCardZ();
		card.name = "张三";
		card.sex = "男";
		card.ethnicity = "汉";
		card.birth = birth;
		card.address = "北京市东城区景山前街四号院一号楼二单元";
		card.cardNo = cardNo;
		card.authority = "北京市公安局东城分局";
		card.period = "20110801-20210801";
		// The avatar, whose length comes from IdentityCardZ, is filled with each index cast to a
		// byte, so the content is nonzero and the same on every run. For example, index 300
		// becomes 44.
		for (int i = 0; i < card.avatar.length; i++)
			card.avatar[i] = (byte) i;
		return card;
	}

	@Test
	public void frontAndBackImagesAreMadeFromTheCard() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A birth of a single space must still give status 0, as a real date does.
		for (String birth : new String[] { "19900517", " " }) {
			Result result = (Result) IDImageUtil.makeIDImage(activity, card(birth, "110101199005170011"));
			assertEquals(0, result.status.code);
			assertEquals("生成成功", result.status.message);
			assertTrue(((File) result.data.get("cardon")).length() > 0);
			assertTrue(((File) result.data.get("cardoff")).length() > 0);
		}
		// A four-digit card number makes the generator answer status -1. Its message must start
		// with 错误： and mention length 4.
		Result failed = (Result) new CardImageGenerator(activity).generate(card("", "1101"));
		assertEquals(-1, failed.status.code);
		assertTrue(failed.status.message, failed.status.message.matches("错误：.*length 4.*"));
	}

	@Test
	public void aLongTermCardsBackEndsWithLongTerm() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IdentityCardZ longTerm = card("19900517", "110101199005170011");
		// The expected back text for this period is "2010.01.15-长期". The start date gets dots, and
		// the 长期 half is kept as it stands.
		longTerm.period = "20100115-长期";
		Result result = (Result) IDImageUtil.makeIDImage(activity, longTerm);
		assertEquals(0, result.status.code);
		// The produced back must match, byte for byte, the asset redrawn by back() with the
		// authority and that text. Any change to the text position, size or format breaks this.
		assertArrayEquals(back(activity, "2010.01.15-长期"), Files.readAllBytes(((File) result.data.get("cardoff")).toPath()));
		// Shows that the 长期 suffix really changes the JPEG, so the match above depends on the
		// period text.
		assertFalse(Arrays.equals(back(activity, "2010.01.15-"), back(activity, "2010.01.15-长期")));
	}

	// the card's back with the authority and the given period on it, as a JPEG
	private static byte[] back(Activity activity, String period) throws Exception {
		// The copy gives a mutable ARGB_8888 bitmap, because Canvas cannot draw on an immutable
		// one.
		Bitmap back = BitmapFactory.decodeStream(activity.getAssets().open("off.jpg")).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(back);
		Paint paint = new Paint();
		paint.setTextSize(33);
		// The sizes and positions must be the generator's own: 33 at (405, 457) for the authority
		// and 32 at (405, 530) for the period. Otherwise the comparison fails.
		canvas.drawText("北京市公安局东城分局", 405, 457, paint);
		paint.setTextSize(32);
		canvas.drawText(period, 405, 530, paint);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 100, which the generated file must also use to match.
		back.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		return jpeg.toByteArray();
	}

	@Test
	public void aPhotoDecodesToAnImageOfTheDecodersSize() {
		// Only the avatar bytes of this card are used. The decoder's output size is fixed at 102
		// by 126.
		Bitmap photo = IDImageUtil.dealIDImage(card("", "").avatar);
		assertEquals(102, photo.getWidth());
		assertEquals(126, photo.getHeight());
		// The byte-array form must decode back to an image of the same 126-pixel height.
		byte[] png = IDImageUtil.dealIDImageToByteArray(card("", "").avatar);
		assertEquals(126, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
	}

	@Test
	public void aFileThatCannotBeWrittenIsAFailureNotAnOldFile() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IdentityCardZ card = card("19900517", "110101199005170011");
		// A first successful run makes the output files exist. The blocked runs below must then
		// fail instead of reporting that old file.
		assertEquals(0, ((Result) IDImageUtil.makeIDImage(activity, card)).status.code);
		// a folder where a file goes can't be written
		File storage = Environment.getExternalStorageDirectory();
		// Each path is blocked in turn: the front and back images under temp, and the 123.wlt that
		// dealIDImage uses.
		for (String path : new String[] { "temp/on.jpg", "temp/off.jpg", "123.wlt" }) {
			File blocked = new File(storage, path);
			// The existing file is deleted first, because mkdir cannot make a folder where a file
			// already stands.
			blocked.delete();
			blocked.mkdir();
			try {
				// A blocked image path must turn makeIDImage into status -1. A blocked .wlt path
				// must make dealIDImage return null.
				if (path.endsWith(".jpg"))
					assertEquals(path, -1, ((Result) IDImageUtil.makeIDImage(activity, card)).status.code);
				else
					assertNull(IDImageUtil.dealIDImage(card.avatar));
			} finally {
				// Removes the empty folder so the next path and later tests start from a writable
				// state.
				blocked.delete();
			}
		}
	}
}
