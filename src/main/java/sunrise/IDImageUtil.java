/*
 * Turns portrait bytes from a card into a Bitmap or a byte array. Input of exactly 1024 bytes goes
 * through decodeImage, which writes it to 123.wlt on external storage and has PhotoDecoder produce
 * 123.png. decodeImageToFileInputStream then opens that PNG. Input of any other length is treated
 * as data BitmapFactory can decode directly. makeIDImage only hands the work to
 * CardImageGenerator.
 */
package sunrise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.ReaderLogger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片处理
 */
public class IDImageUtil {

    /**
     * 照片处理
     */
    public static Bitmap dealIDImage(byte[] imgByte) {
        Bitmap bitmap = null;
        if (imgByte.length == 1024) {
            FileInputStream fis = decodeImageToFileInputStream(imgByte);
            bitmap = BitmapFactory.decodeStream(fis);
        } else {
            try {
                // decodeByteArray returns null for data it cannot decode, so callers can receive
                // null.
                bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return bitmap;
    }

    /**
     * 照片处理
     */
    public static byte[] dealIDImageToByteArray(byte[] imgByte) {
        byte[] wlt = imgByte;
        try {
            // For 1024-byte input the result is the PNG file's bytes, sized by available(). Other
            // lengths return the input array itself, and any exception returns null.
            if (imgByte.length == 1024) {
                DataInputStream png = new DataInputStream(decodeImageToFileInputStream(imgByte));
                wlt = new byte[png.available()];
                png.readFully(wlt);
                png.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            wlt = null;
        }
        return wlt;
    }


    /**
     * 照片转图片
     */
    private static void decodeImage(byte[] wltData) {
        String wltPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/123.wlt";
        String photoPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/123.png";
        FileOutputStream outputStream;
        // The old PNG is deleted first, so a failed decode leaves no earlier portrait for the
        // stream to open.
        new File(photoPath).delete();
        try {
            outputStream = new FileOutputStream(new File(wltPath));
            try {
                outputStream.write(wltData);
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            new com.renletro.b.PhotoDecoder().decodeToPng(wltPath, photoPath);
        } catch (FileNotFoundException e) {
            ReaderLogger.writeLog("解码头像失败");
            System.out.println("解码头像失败");
            e.printStackTrace();
        } catch (Throwable e1) {
            ReaderLogger.writeLog("解码头像失败，不支持64位处理器");
            System.out.println("解码头像失败，不支持64位处理器");
            e1.printStackTrace();
        }
    }

    private static FileInputStream decodeImageToFileInputStream(byte[] wltData) {
        decodeImage(wltData);
        FileInputStream input = null;
        try {
            input = new FileInputStream(Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + "/123.png");
        } catch (FileNotFoundException e) {
            // When the PNG is missing, null is returned instead of a stream.
            e.printStackTrace();
        }
        return input;
    }

    /**
     * 生成身份证图片
     */
    public static Object makeIDImage(Activity context, IdentityCardZ cardInfo) {
        return new CardImageGenerator(context).generate(cardInfo);
    }

}
