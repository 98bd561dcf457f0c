/*
 * Draws the front and back of an identity card from an IdentityCardZ and saves both as JPEG files.
 * generate first copies the card data into the instance fields through populateFields.
 * renderFrontImage and renderBackImage then read those fields and draw text at fixed pixel
 * positions over template images taken from the app assets. The front also gets the portrait
 * decoded by IDImageUtil. The result maps the two files with status 0, or carries status -1 and
 * the exception message if any step inside the try throws.
 */
package sunrise;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import com.renletro.as.StringUtil;
import com.renletro.icardreader.model.IdentityCardZ;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 身份证图像生成
 */
public class CardImageGenerator {

    private String name;
    private String sex;
    private String ethnicity;
    private String birth;
    private String address;
    private String cardNo;
    private String authority;
    private String validFrom;
    private String validTo;
    /**
     * Raw portrait bytes, decoded by IDImageUtil.dealIDImage when the front is drawn.
     */
    private byte[] avatar;
    private Activity activity;

    /**
     * 图像生成
     */
    public CardImageGenerator(Activity activity) {
        this.activity = activity;
    }

    /**
     * 图像正面
     */
    private Bitmap renderFrontImage() throws Exception {
        AssetManager asset = activity.getResources().getAssets();
        // The decoded asset bitmap is copied to a mutable ARGB_8888 bitmap so the Canvas can draw
        // on it.
        Bitmap IDFront = BitmapFactory.decodeStream(asset.open("on.jpg"))
                .copy(Bitmap.Config.ARGB_8888, true);
        Bitmap idPersonPhoto = IDImageUtil.dealIDImage(avatar);
        Canvas cv = new Canvas(IDFront);

        Paint paint = new Paint();

        // 姓名
        paint.setTextSize(43);
        cv.drawText(name, 187, 119, paint);

        // 性别
        paint.setTextSize(34);
        cv.drawText(sex, 187, 193, paint);
        // 民族
        cv.drawText(ethnicity, 375, 193, paint);

        // 地址，太长需分成多行显示
        int length = address.length();
        // The address is cut into 11-character lines drawn at y 340, 388 and 428. Over 22
        // characters gives three lines, and the third holds everything after character 22, so a
        // 30-character address puts 8 characters there. An address of 12 to 22 characters gives
        // two lines, and 11 or fewer gives one.
        if (length > 22) {
            String address_1 = address.substring(0, 11);
            String address_2 = address.substring(11, 22);
            String address_3 = address.substring(22);

            cv.drawText(address_1, 187, 340, paint);
            cv.drawText(address_2, 187, 388, paint);
            cv.drawText(address_3, 187, 428, paint);
        } else if (length > 11) {
            String address_1 = address.substring(0, 11);
            String address_2 = address.substring(11);

            cv.drawText(address_1, 187, 340, paint);
            cv.drawText(address_2, 187, 388, paint);
        } else {
            cv.drawText(address, 187, 340, paint);
        }

        // 出生日期，年、月、日分别显示在不同的位置
        String year = null;
        String month = null;
        String day = null;
        // When birth is blank, year, month and day are taken from characters 6–9, 10–11 and 12–13
        // of cardNo. For example, if those characters read 19900115, they give 1990, 01 and 15.
        if (StringUtil.isBlank(birth)) {
            year = cardNo.substring(6, 10);
            month = cardNo.substring(10, 12);
            day = cardNo.substring(12, 14);
        } else {
            // An 8-character birth is read as yyyyMMdd. Otherwise a string containing 年 is split
            // at 年, 月 and 日, and any other form falls back to the card number.
            if (birth.length() == 8) {
                year = birth.substring(0, 4);
                month = birth.substring(4, 6);
                day = birth.substring(6);
            } else {
                if (birth.indexOf("年") != -1) {
                    year = birth.substring(0, birth.indexOf("年"));
                    month = birth.substring(birth.indexOf("年") + 1, birth
                            .indexOf("月"));
                    day = birth.substring(birth.indexOf("月") + 1, birth
                            .indexOf("日"));
                } else {
                    year = cardNo.substring(6, 10);
                    month = cardNo.substring(10, 12);
                    day = cardNo.substring(12, 14);
                }
            }
        }
        paint.setTextSize(37);
        cv.drawText(year, 187, 266, paint);
        cv.drawText(month, 330, 266, paint);
        cv.drawText(day, 415, 266, paint);

        // 身份证号
        paint.setTextSize(45);
        cv.drawText(cardNo, 330, 525, paint);

        // 头像
        Matrix matrix = new Matrix();
        matrix.setScale(600, 85, 290, 356);
        // The 290x356 source area of the portrait is stretched into the rectangle from (600,85) to
        // (1470,1153), which is 870x1068, three times the source on each side.
        cv.drawBitmap(idPersonPhoto, new Rect(0, 0, 290, 356), new Rect(600, 85, 1470, 1153), null);
        return IDFront;
    }

    /**
     * 图像背面
     */
    private Bitmap renderBackImage() throws Exception {
        AssetManager asset = activity.getResources().getAssets();
        Bitmap IDBack = BitmapFactory.decodeStream(asset.open("off.jpg"))
                .copy(Bitmap.Config.ARGB_8888, true);

        Canvas cv = new Canvas(IDBack);

        Paint paint = new Paint();
        paint.setTextSize(33);

        // 发证机关
        cv.drawText(authority, 405, 457, paint);

        // 有效期
        if (validFrom.length() == 8) {
            validFrom = validFrom.substring(0, 4) + "."
                    + validFrom.substring(4, 6) + "."
                    + validFrom.substring(6);
        }
        if (validTo.length() == 8) {
            validTo = validTo.substring(0, 4) + "."
                    + validTo.substring(4, 6) + "."
                    + validTo.substring(6);
        }

        paint.setTextSize(32);
        cv.drawText(validFrom + "-" + validTo, 405, 530, paint);

        return IDBack;

    }

    private void populateFields(IdentityCardZ cardInfo) {
        this.name = cardInfo.name;
        this.sex = cardInfo.sex;
        this.ethnicity = cardInfo.ethnicity;
        this.birth = cardInfo.birth;
        this.address = cardInfo.address;
        this.cardNo = cardInfo.cardNo;
        this.authority = cardInfo.authority;
        // period is split as an 8-character start date, one skipped character, then the end date,
        // so "20200101-20300101" gives 20200101 and 20300101. populateFields runs before the try
        // in generate, so a too-short period throws out of generate instead of producing a -1
        // result.
        this.validFrom = cardInfo.period.substring(0, 8);
        this.validTo = cardInfo.period.substring(9);
        this.avatar = cardInfo.avatar;
    }

    /**
     * 图像生成
     */
    public Object generate(IdentityCardZ cardInfo) {
        populateFields(cardInfo);
        com.renletro.au.Result result;
        try {
            // Output goes to a temp folder under external storage, which is created when absent.
            File filesDir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/temp/");
            if (!filesDir.exists())
                filesDir.mkdirs();
            // Each call overwrites the on.jpg and off.jpg written by the previous call.
            File imageFront = new File(filesDir, "on.jpg");
            Bitmap front = renderFrontImage();
            try {
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(imageFront));
                front.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // Rethrown so the outer catch turns the write failure into a -1 result.
                throw ioe;
            }

            File imageBack = new File(filesDir, "off.jpg");
            Bitmap back = renderBackImage();
            try {
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(imageBack));
                back.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
            // The keys cardon and cardoff map to File objects, not path strings.
            Map paths = new HashMap();
            paths.put("cardon", imageFront);
            paths.put("cardoff", imageBack);
            result = new com.renletro.au.Result(new com.renletro.au.ResultStatus(
                    0, "生成成功"), paths);
        } catch (Exception e) {
            com.renletro.log.Logger.error("身份证照片生成报错===========================================", e);
            result = new com.renletro.au.Result(new com.renletro.au.ResultStatus(
                    -1, "错误：" + e.getMessage()), null);
        }
        return result;
    }
}
