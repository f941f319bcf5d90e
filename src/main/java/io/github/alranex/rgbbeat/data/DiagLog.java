/*
 * Appends timestamped lines to one log file and mirrors each line to logcat. init picks the file
 * once: it prefers the public Download path and falls back to the app's files directory. Until
 * init runs, d and w reach only logcat. readLast reads the tail of the current file and never the
 * rotated .1 copy.
 */
package io.github.alranex.rgbbeat.data;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 诊断日志：写入 /sdcard/Download/rgbbeat_diag.log，不可写时改写到应用私有目录，
 * 超过上限时轮转为 .1 文件。
 */
public final class DiagLog {

    private static final String TAG = "RGBBeat/DiagLog";
    private static final long MAX_BYTES = 512 * 1024; // 单文件上限 512 KB
    private static File sFile;

    private DiagLog() {}

    public static void init(Context ctx) {
        // The first choice stays for the life of the process, even if a later call passes another
        // Context.
        if (sFile != null) return;
        File target;
        try {
            target = new File("/sdcard/Download/rgbbeat_diag.log");
            if (!tryWritable(target)) {
                target = new File(ctx.getFilesDir(), "rgbbeat_diag.log");
            }
        } catch (Throwable t) {
            target = new File(ctx.getFilesDir(), "rgbbeat_diag.log");
        }
        sFile = target;
        Log.i(TAG, "diag log -> " + sFile.getAbsolutePath());
    }

    public static String path() {
        return sFile == null ? "(未初始化)" : sFile.getAbsolutePath();
    }

    public static void d(String tag, String msg) {
        Log.i(tag, msg);
        append(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        append(tag, msg);
    }

    /** 读取日志末尾若干行 */
    public static String readLast(int lines) {
        if (sFile == null || !sFile.exists()) return "(暂无日志：日志文件尚未建立)";
        try (RandomAccessFile raf = new RandomAccessFile(sFile, "r")) {
            long len = raf.length();
            if (len == 0) return "(日志为空)";
            // 只读末尾 64KB
            long start = Math.max(0, len - 64 * 1024);
            // Reading starts at most 64 KB from the end, so the first line returned may begin
            // partway through a line.
            if (start > 0) raf.seek(start);
            byte[] buf = new byte[(int) (len - start)];
            raf.readFully(buf);
            String all = new String(buf, "UTF-8");
            String[] parts = all.split("\n");
            StringBuilder sb = new StringBuilder();
            // Example: 5 lines read with lines=3 gives from=2, so the last three are returned; a
            // larger lines value returns them all.
            int from = Math.max(0, parts.length - lines);
            for (int i = from; i < parts.length; i++) sb.append(parts[i]).append('\n');
            return sb.toString();
        } catch (Throwable t) {
            return "(读取日志失败: " + t + ")";
        }
    }

    private static boolean tryWritable(File f) {
        try {
            File parent = f.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            if (!f.exists()) f.createNewFile();
            // Creating the file does not prove access; canWrite decides, and any exception counts
            // as not writable.
            return f.canWrite();
        } catch (Throwable t) {
            return false;
        }
    }

    private static void append(String tag, String msg) {
        try {
            if (sFile == null) return;
            String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date())
                    + " [" + tag + "] " + msg + "\n";
            // The size check, the rotation and the write share one lock, so no other append can
            // land between them.
            synchronized (DiagLog.class) {
                // The size is checked before writing, so the file can grow past MAX_BYTES by one
                // line before the next append rotates it.
                if (sFile.length() > MAX_BYTES) rotate();
                try (FileOutputStream fos = new FileOutputStream(sFile, true)) {
                    fos.write(line.getBytes("UTF-8"));
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Only one old generation is kept: any existing .1 file is deleted, the current file becomes
     * .1, and an empty file is made at the same path.
     */
    private static void rotate() throws IOException {
        File old = new File(sFile.getAbsolutePath() + ".1");
        if (old.exists()) old.delete();
        if (sFile.exists()) sFile.renameTo(old);
        sFile.createNewFile();
    }
}
