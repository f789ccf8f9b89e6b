/*
 * Two bitmap helpers. One decodes an image file at a sample size chosen from a target size. The
 * other re-encodes a Bitmap as JPEG at falling quality until the bytes fit a limit, then decodes
 * the result back.
 */
package com.talrezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * decodeBitmap   对图片的解析 加载大图的时候容易出现OOM 所以按目标尺寸计算采样率后再解码
 * compressImage  图片的质量压缩,直到压缩后的数据不大于100kb
 */
public class BitmapUtil {
    /**
     * Reads the same file twice: the first pass fills only the dimensions, and the second decodes
     * pixels with the chosen inSampleSize.
     */
    public static Bitmap decodeBitmap(Context context, String path, int reqWight, int reqHeight) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;// 如果为true, 解码的时候将返回null,
        // 但是值却在在Options的 outWidth, outHeight
        // 和 outMimeType.
        BitmapFactory.decodeFile(path, opts);

        // 通过解析出来的outWight和 outHeitht来计算缩放比 ceil向上取整
        int outWight = opts.outWidth;
        int outHeight = opts.outHeight;
        int heightSc = (int) Math.ceil((float) outHeight / reqHeight);
        int wightSc = (int) Math.ceil((float) outWight / reqWight);

        // Both ratios must exceed 1 for any downsampling. A 4000x3000 file with a 1000x1000
        // request gives heightSc 3 and wightSc 4, so inSampleSize becomes 4. A 4000x800 file gives
        // a wightSc of 1, so it decodes at full size.
        if (heightSc > 1 && wightSc > 1) {
            if (heightSc > wightSc) {
                opts.inSampleSize = heightSc;
            } else {
                opts.inSampleSize = wightSc;
            }
        }
        opts.inJustDecodeBounds = false;// 解码图片到内存,而不只是检索长宽

        return BitmapFactory.decodeFile(path, opts);
    }
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Quality runs 100, 100, 90 and down to 0. Integer division lets up to 103423 bytes pass.
        // After quality 0 has been tried, the loop ends whatever the size.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // The returned Bitmap is a new object decoded from the JPEG bytes, not the input image.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

}
