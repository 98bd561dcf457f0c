package sunrise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.renletro.au.b;
import com.renletro.icardreader.model.IdentityCardZ;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IDCardImageTest {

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
		for (int i = 0; i < card.avatar.length; i++)
			card.avatar[i] = (byte) i;
		return card;
	}

	@Test
	public void frontAndBackImagesAreMadeFromTheCard() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (String birth : new String[] { "19900517", " " }) {
			b result = (b) IDImageUtil.makeIDImage(activity, card(birth, "110101199005170011"));
			assertEquals(0, result.status.code);
			assertEquals("生成成功", result.status.message);
			assertTrue(((File) result.data.get("cardon")).length() > 0);
			assertTrue(((File) result.data.get("cardoff")).length() > 0);
		}
		b failed = (b) new CardImageGenerator(activity).generate(card("", "1101"));
		assertEquals(-1, failed.status.code);
		assertTrue(failed.status.message, failed.status.message.matches("错误：.*length 4.*"));
	}

	@Test
	public void aPhotoDecodesToAnImageOfTheDecodersSize() {
		Bitmap photo = IDImageUtil.dealIDImage(card("", "").avatar);
		assertEquals(102, photo.getWidth());
		assertEquals(126, photo.getHeight());
	}
}
