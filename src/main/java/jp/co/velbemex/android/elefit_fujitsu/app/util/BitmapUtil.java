/*
 * Bitmap helpers for the profile icon: circular cropping for display, Base64 conversion in both
 * directions for storage, and loading an image from a content URI scaled down to a size limit.
 * createBitmap reads through the application's ContentResolver, so it needs no Context argument.
 * On any failure it returns null rather than throwing.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jp.co.velbemex.android.elefit_fujitsu.ElefitApplication;
import jp.co.velbemex.android.elefit_fujitsu.common.Consts;

/**
 * Bitmap関連のユーティリティ
 */
public class BitmapUtil {

    /**
     * 中央の正方形を円形に切り抜く
     *
     * @param source
     * @return 円形のBitmap(sourceがnullの場合null)
     */
    public static Bitmap makeCircleBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        // The side is the shorter edge; for example, a 300x200 source gives a 200x200 output.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque circle acts as a mask. With SRC_IN, the source is drawn only where the circle
        // already has pixels, and the rest stays transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets center the source, so a 300x200 source is drawn at x = -50 and only the
        // middle square is kept.
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        return output;
    }

    /**
     * BitmapをBase64文字列に変換する(プロファイルアイコンの形式)
     */
    public static String convBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Consts.BITMAP_TYPE_PROFILE_ICON, Consts.BITMAP_PROFILE_ICON_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Base64文字列をBitmapに変換する
     */
    public static Bitmap convBase64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 画像を最大サイズ以下に縮小して読み込む
     *
     * @param uri
     * @param maxWidth
     * @param maxHeight
     * @return 読み込めない場合null
     */
    public static Bitmap createBitmap(Uri uri, int maxWidth, int maxHeight) {
        ContentResolver cr = ElefitApplication.getInstance().getContentResolver();
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // This first pass reads only the dimensions, which is why the stream is opened a
            // second time for the real decode.
            opt.inJustDecodeBounds = true;
            InputStream in = cr.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opt);
            in.close();

            // 2のべき乗で間引いてから、残りを拡大縮小で合わせる
            int sample = 1;
            // The sample doubles while the next power of two would still leave at least the
            // maximum. For example, 3000x2000 with a 256 limit gives 8, because 3000 / 16 = 187
            // and 2000 / 16 = 125 both fall below 256; the decode is then about 375x250.
            while (opt.outWidth / (sample * 2) >= maxWidth || opt.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            opt = new BitmapFactory.Options();
            opt.inSampleSize = sample;
            in = cr.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opt);
            in.close();
            if (bitmap == null) {
                return null;
            }

            // The smaller ratio fits both limits. For 375x250 it is 256 / 375, about 0.683, giving
            // 256x171. An image already within the limits is never enlarged.
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
