/*
 * Shrinks images on a background thread and reports the resulting files. compressImageFile wraps
 * the application context, the path or paths and the callback in a TaskParameter, then runs an
 * AsyncCompressTask. For each path, doInBackground decodes the image with a subsample toward 400
 * pixels per side via getBitmap. compressBitmapToFile then writes it as JPEG into a new
 * timestamp-named cache file, lowering quality until it fits 100 KB. onPostExecute calls back on
 * the main thread with the single file or the list. compressBitmap is a separate in-memory variant
 * that returns a decoded bitmap.
 */
package com.prilanor.android.app.fanxue.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageManager {

    /**
     * Default bound in pixels for each side when a caller passes 0 for a limit.
     */
    private static final int DEFAULT_LIMIT_WH_SIZE = 400;
    /**
     * Default size target of 102400 bytes for the encoded JPEG.
     */
    private static final int DEFAULT_LIMIT_LENGTH = 100 * 1024;

    public interface CompressImageFileCallBack {
        void compressSingleImageFileComplete(File file);

        void compressImageFileListComplete(List<File> fileList);
    }

    /**
     * @param pathList 需要压缩的图片路径
     * @description 压缩图片, 使用异步线程来压缩文件的大小, 被压缩的文件存于系统中
     */
    public static void compressImageFile(Context context,
                                         CompressImageFileCallBack mCallBack, List<String> pathList) {

        // Keeps the application context, so the task holds the app-wide context rather than the
        // caller's.
        TaskParameter mTaskParameter = new TaskParameter(context.getApplicationContext(), pathList,
                mCallBack);
        new AsyncCompressTask().execute(mTaskParameter);
    }

    /**
     * 压缩照片
     */
    public static void compressImageFile(Context context,
                                         CompressImageFileCallBack mCallBack, String path) {
        TaskParameter mTaskParameter = new TaskParameter(context.getApplicationContext(), path,
                mCallBack);
        new AsyncCompressTask().execute(mTaskParameter);
    }

    /**
     * 压缩照片
     *
     * @param path
     * @return
     */
    private static final File compressWork(Context context, String path) {
        File file = null;
        if (path != null) {
            // Passing 0, 0 selects the 400 by 400 default bound. If decoding fails, the bitmap is
            // null and compressBitmapToFile returns null for this path.
            Bitmap mBitmap = getBitmap(path, 0, 0);
            file = AppFileManager.getCacheFile(context, null);
            file = compressBitmapToFile(mBitmap, file, 0, true);
        }
        return file;
    }

    /**
     * 根据图片路径获取位图
     * @param imagePath 位图文件路径
     * @description 按限制的宽高计算采样比例后解码
     * */
    public static Bitmap getBitmap(String imagePath, int limitWidth, int limitHeight) {
        Bitmap bitmap = null;
        // A null or empty path returns null without touching the file.
        if (TextUtils.isEmpty(imagePath)) {
        } else {
            /** 限制的宽高 */
            int real_limit_width = limitWidth;
            int real_limit_height = limitHeight;
            if (real_limit_width == 0) {
                real_limit_width = DEFAULT_LIMIT_WH_SIZE;
            }
            if (real_limit_height == 0) {
                real_limit_height = DEFAULT_LIMIT_WH_SIZE;
            }
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            /**
             * @description 如果为ture，解码器将返回null(无位图)，但out…字段仍将被设置，允许调用者查询位图而不必为其像素分配内存。
             */
            bmpFactoryOptions.inJustDecodeBounds = true;
            /** 只解析图片的宽高 */
            BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);
            /** 计算同比缩放的比例 */
            int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (double) real_limit_height);
            int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (double) real_limit_width);
            // When both ratios are at most 1, inSampleSize stays at its default of 1 and the image
            // is decoded at full size.
            if (heightRatio > 1 || widthRatio > 1) {
                if (heightRatio > widthRatio) {
                    bmpFactoryOptions.inSampleSize = heightRatio;
                } else {
                    bmpFactoryOptions.inSampleSize = widthRatio;
                }
            }
            bmpFactoryOptions.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);
        }
        return bitmap;
    }

    /**
     * 把位图变成File文件
     *
     * @param mBitmap
     * @param file
     * @param limitLength 对位图大小的限制
     * @return 位图为null时返回null
     */
    private static File compressBitmapToFile(Bitmap mBitmap, File file, int limitLength,
                                             boolean isDirtyRecycle) {
        File returnFile = null;
        if (mBitmap != null) {
            byte[] buffer;
            if (limitLength == 0) {
                limitLength = DEFAULT_LIMIT_LENGTH;
            }
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // Tries quality 100, 95, 90 and so on down to 5. When the next step would reach 0 the
            // loop stops and keeps the quality-5 bytes, even if they still exceed the limit.
            int i = 100;
            /**
             * @description 先以100%质量把位图写入压缩流中
             **/
            mBitmap.compress(Bitmap.CompressFormat.JPEG, i, bao);
            buffer = bao.toByteArray();
            /** 不满足大小限制时逐步降低质量 */
            while (buffer.length > limitLength) {
                i = i - 5;
                if (i <= 0) {
                    break;
                }
                bao.reset();
                mBitmap.compress(Bitmap.CompressFormat.JPEG, i, bao);
                buffer = bao.toByteArray();
            }
            if (bao != null) {
                try {
                    bao.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fos;
            try {
                // Overwrites the target file with the final bytes. On an IO error the exception is
                // only logged, and the file is still returned.
                fos = new FileOutputStream(file);
                fos.write(buffer);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // With true, the input bitmap is recycled and must not be used again. compressWork
            // passes true because it decoded the bitmap only for this write.
            if (isDirtyRecycle) {
                if (mBitmap != null) {
                    if (!mBitmap.isRecycled()) {
                        mBitmap.recycle();
                    }
                }
            }
            returnFile = file;
        }
        return returnFile;
    }

    /**
     * @description 压缩一张位图的大小,并把结果返回
     * @param bitmap
     * @param limit 位图的大小限制
     * @return 返回压缩后的位图
     * */
    public static final Bitmap compressBitmap(Bitmap bitmap, int limit) {

        // Tries quality 100, then 90, 80 and so on down to 10. The last encoded bytes are decoded
        // into the bitmap that is returned.
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        int i = 100;
        /**
         * @description 先以100%质量把位图写入压缩流中
         **/
        bitmap.compress(Bitmap.CompressFormat.JPEG, i, bao);
        byte[] buffer = bao.toByteArray();
        /** 不满足大小限制时逐步降低质量 */
        while (buffer.length > limit) {
            // The reset comes before the quality check, but buffer keeps the last encoding. If the
            // limit is never met, the quality-10 bytes are the ones decoded.
            bao.reset();
            if ((i -= 10) <= 0) {
                break;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, i, bao);
            buffer = bao.toByteArray();
        }
        if (bao != null) {
            try {
                bao.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns a newly decoded bitmap; the input bitmap is not recycled here.
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
    }

    private static class AsyncCompressTask extends AsyncTask<TaskParameter, Void, TaskParameter> {

        @Override
        protected TaskParameter doInBackground(TaskParameter... params) {
            /*
             * 这里既可以用来压缩单个工作,也可以用来压缩多个集合的工作,
			 */
            TaskParameter mTaskParameter = params[0];
            if (mTaskParameter != null) {
                // A non-empty list takes precedence over a single path. An empty list falls
                // through to path, which the list constructor leaves null, so neither output is
                // set.
                if (mTaskParameter.pathList != null && mTaskParameter.pathList.size() > 0) {
                    /* 多个照片压缩 */
                    List<File> fileList = new ArrayList<File>();
                    File file;
                    for (int index = 0; index < mTaskParameter.pathList.size(); index++) {
                        file = compressWork(mTaskParameter.context, mTaskParameter.pathList.get(index));
                        // A path that yields no file adds null, so the output list keeps the same
                        // size and order as pathList.
                        fileList.add(file);
                    }
                    mTaskParameter.fileList = fileList;
                } else if (mTaskParameter.path != null) {
                    /* 单个照片压缩 */
                    mTaskParameter.file = compressWork(mTaskParameter.context, mTaskParameter.path);
                }
            }
            return mTaskParameter;
        }

        @Override
        protected void onPostExecute(TaskParameter result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.mCallBack != null) {
                    // A non-null file selects the single-image callback. Otherwise the list
                    // callback runs, and its argument is null when single compression produced no
                    // file or nothing was compressed.
                    if(result.file != null){
                        result.mCallBack.compressSingleImageFileComplete(result.file);
                    }else {
                        result.mCallBack.compressImageFileListComplete(result.fileList);
                    }
                }
            }
        }
    }

    /**
     * Carries one task's inputs and outputs across threads. Each constructor sets either pathList
     * or path; doInBackground fills file or fileList.
     */
    private static class TaskParameter {
        public Context context;
        public List<String> pathList;
        public List<File> fileList;
        public String path;
        public File file;
        public CompressImageFileCallBack mCallBack;

        public TaskParameter(Context context, List<String> pathList, CompressImageFileCallBack mCallBack) {
            super();
            this.context = context;
            this.pathList = pathList;
            this.mCallBack = mCallBack;
        }

        public TaskParameter(Context context, String path, CompressImageFileCallBack mCallBack) {
            super();
            this.context = context;
            this.path = path;
            this.mCallBack = mCallBack;
        }

    }
}
