/*
 * Downloads a list of image URLs on one background thread and saves each under a drarono folder on
 * external storage. start launches WorkThread, whose run calls download. For each URL, download
 * asks savePath for a target file, skips URLs whose file already exists, fetches the bytes with
 * getImage and readStream, and writes them out. Failures are logged per URL and do not stop the
 * loop.
 */
package com.lannenex.dianchebao.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DownloadImageThread {

    private List<String> mUrls;
    /**
     * Caches the folder path after the first call to savePath; the local variable of the same name
     * in download holds a file path instead.
     */
    private String savePath;

    /**
     * The context argument is not kept.
     */
    public DownloadImageThread(Context context, List<String> urls) {
        mUrls = urls;
    }

    public void start() {
        // Every call starts a new thread over the same URL list.
        new WorkThread().start();
    }

    private void download() {
        if (mUrls != null && !mUrls.isEmpty()) {
            for (String url : mUrls) {
                String savePath = savePath(url);
                if (savePath != null) {
                    try {
                        byte[] image = getImage(url);
                        if (image != null) {
                            FileOutputStream fos = new FileOutputStream(new File(savePath));
                            try {
                                fos.write(image, 0, image.length);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.error("download error:", e);
                    }
                }
            }
        }
    }

    private String savePath(String url) {
        if (savePath == null) {
            File file = new File(Environment.getExternalStorageDirectory(), "drarono");
            if (!file.exists()) {
                file.mkdirs();
            }
            savePath = file.getPath();
        }
        String result;
        int position = url.lastIndexOf('/');
        if (position != -1) {
            // substring keeps the slash, so a URL ending in x/y/b.jpg maps to <folder>//b.jpg,
            // which File treats as <folder>/b.jpg.
            result = savePath + "/" + url.substring(position);
        } else {
            result = savePath + "/" + System.currentTimeMillis();
        }
        File file = new File(result);
        if (file.exists()) {
            // A null result tells download to skip this URL, so existing files are never fetched
            // again.
            result = null;
        }
        return result;
    }

    private byte[] getImage(String path) throws Exception {
        byte[] result = null;

        //实例化一个URL对象
        URL url = new URL(path);

        //打开一个HttpURLConnection连接
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        //设置连接超时时间
        conn.setConnectTimeout(5 * 1000);

        //设置GET方式获取数据
        conn.setRequestMethod("GET");

        //通过输入流获取图片数据
        InputStream inStream = conn.getInputStream();

        try {
            // getInputStream already throws for error responses; other non-200 codes leave result
            // null, so no file is written.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { //得到数据
                result = readStream(inStream); //通过自定义readStream方法将输入流对象转换成字节数组
            }
        } finally {
            inStream.close();
            conn.disconnect();
        }

        return result;
    }

    private byte[] readStream(InputStream inStream) throws Exception {
        int len = 0;

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];

        // Reads in 1 KB chunks until the end of the stream, so the whole image is held in memory.
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }

        outStream.close();
        inStream.close();

        return outStream.toByteArray();
    }
    class WorkThread extends Thread {
        @Override
        public void run() {
            download();
        }
    }
}
