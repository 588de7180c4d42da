/*
 * Helpers for sending picture messages. They resolve a gallery Uri to a file path, copy streams,
 * and build the two Layer message parts that accompany a full image: a small JPEG preview and a
 * JSON record of the original size.
 */
package com.mt.pubfun;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.MessagePart;
import com.mt.umbrella.ChatMessageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片消息用到的工具方法
 */
public class Utils {

    private static final int PREVIEW_MAX_SIZE = 512;

    /**
     * 由相册返回的Uri取得图片文件路径，取不到时返回null
     */
    public static String getDocumentPicPath(Context context, Uri uri) {
        if (uri == null) return null;
        // A "file" Uri already holds the path. Any other Uri is looked up through the content
        // resolver's DATA column.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        try {
            // Returns null when the query finds no row. getColumnIndexOrThrow throws
            // IllegalArgumentException if the provider lacks the DATA column.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 复制流并关闭两端
     */
    public static void streamCopyAndClose(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // Stops when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * 生成图片的预览（"image/jpeg+preview"）与尺寸（"application/json+imageSize"）两个消息部分，
     * 图片无法解码时返回null
     */
    public static MessagePart[] buildPreviewAndSize(File imageFile, LayerClient layerClient, File cacheDir) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This first pass reads only the image's dimensions without allocating pixels. Zero or
        // negative dimensions mean the file is not a decodable image.
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(width, height) / (options.inSampleSize * 2) >= PREVIEW_MAX_SIZE) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null) return null;
        // min(1, …) never enlarges, so a 300×200 image keeps its size. Each side is at least 1
        // pixel.
        float scale = Math.min(1f, (float) PREVIEW_MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap preview = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream previewBytes = new ByteArrayOutputStream();
        // JPEG quality 60.
        preview.compress(Bitmap.CompressFormat.JPEG, 60, previewBytes);

        // Records the original file's width and height, not the preview's, and always an
        // orientation of 0.
        String size = "{\"width\":" + width + ",\"height\":" + height + ",\"orientation\":0}";
        // The preview part comes first and the size part second.
        return new MessagePart[]{
                layerClient.newMessagePart(ChatMessageActivity.MIME_TYPE_IMAGE_JPEG_PREVIEW, previewBytes.toByteArray()),
                layerClient.newMessagePart(ChatMessageActivity.MIME_TYPE_IMAGE_DIMENSIONS, size.getBytes("UTF-8"))
        };
    }
}
