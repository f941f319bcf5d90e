/*
 * Reads the song name, lyrics and playback position from a MediaController and turns LRC text into
 * lines ordered by time. read parses a JSON string found in a Bundle nested inside the metadata.
 * parseLrc turns that JSON's lyric field into sorted LyricLine entries, and findLine maps a
 * position, such as the one readPositionMs returns, onto one of those lines. The controller's
 * getters are reached through reflection, and the reading methods report failure as null or -1
 * instead of throwing.
 */
package io.github.alranex.rgbbeat.data;

import android.media.session.MediaController;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 从 MediaController 读取“当前播放”歌名/歌词与播放进度。
 *
 * 歌词 JSON 以字符串形式放在 MediaMetadata 的 EXTRAS Bundle 的 "lyricInfo" 键里，
 * 含 songName / artist / lyric（LRC）/ translation 等字段。
 * 播放进度取 PlaybackState.getPosition()。
 */
public final class LyricInfoReader {

    static final String KEY_TITLE = "android.media.metadata.TITLE";
    static final String KEY_ARTIST = "android.media.metadata.ARTIST";
    // Metadata 自带的 extras Bundle 键；内含 lyricInfo JSON
    static final String KEY_EXTRAS = "android.media.metadata.EXTRAS";
    // 歌词标签 [mm:ss.xx]
    private static final Pattern TS = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    public static final class LyricInfo {
        public String songName = "";
        public String artist = "";
        public String lyric = "";
        public String translation = "";
        /**
         * An artist or a translation on its own does not make a result usable.
         */
        public boolean usable() { return !songName.isEmpty() || !lyric.isEmpty(); }
    }

    /** 歌词行：timeMs = 该行对应标签时间戳(ms)，用于按进度取当前句 */
    public static final class LyricLine {
        public final long timeMs;
        public final String text;
        public LyricLine(long t, String s) { timeMs = t; text = s; }
    }

    /** 在 lines 中找“最近一个 timeMs ≤ pos”的下标；pos 早于首行返回 -1 */
    public static int findLine(ArrayList<LyricLine> lines, long pos) {
        // The scan stops at the first line that is later than pos, so the lines must be sorted as
        // parseLrc returns them. Example: times 0, 5000 and 9000 with pos 6000 give 1; pos -1
        // gives -1.
        int idx = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (pos >= lines.get(i).timeMs) idx = i; else break;
        }
        return idx;
    }

    /** 反射取 MediaMetadata 内嵌的 extras Bundle（含 lyricInfo） */
    private static Bundle metadataExtras(MediaController mc) {
        try {
            Object md = MediaController.class.getMethod("getMetadata").invoke(mc);
            if (md == null) return null;
            // Any failure, including a result that is not a Bundle, ends in null.
            return (Bundle) md.getClass().getMethod("getBundle", String.class).invoke(md, KEY_EXTRAS);
        } catch (Throwable t) {
            return null;
        }
    }

    /** 解析 lyric LRC：返回 (timeMs,text) 列表，按时间升序。 */
    public static ArrayList<LyricLine> parseLrc(String lyric) {
        ArrayList<LyricLine> out = new ArrayList<>();
        if (lyric == null || lyric.isEmpty()) return out;
        // Splitting on an optional carriage return handles both LF and CRLF text.
        for (String raw : lyric.split("\\r?\\n")) {
            if (raw == null) continue;
            String line = raw.trim();
            if (line.isEmpty()) continue;
            // A tag has one- or two-digit minutes and seconds, plus an optional fraction of one to
            // three digits after '.' or ':'. Each tag on a line gives its own timestamp.
            Matcher m = TS.matcher(line);
            ArrayList<Long> stamps = new ArrayList<>();
            while (m.find()) {
                try {
                    int mm = Integer.parseInt(m.group(1));
                    int ss = Integer.parseInt(m.group(2));
                    // 小数部分按位数补足三位：十分秒、百分秒或毫秒
                    long ms = m.group(3) != null ? Integer.parseInt((m.group(3) + "00").substring(0, 3)) : 0;
                    // Example: [01:02.5] and [01:02.500] give 62000 + 500 = 62500 ms; [01:02.05]
                    // gives 62050 ms.
                    stamps.add((mm * 60L + ss) * 1000L + ms);
                } catch (NumberFormatException ignore) {}
            }
            // Lines without a time tag, such as [ar:...] headers, are dropped.
            if (stamps.isEmpty()) continue;
            // Every bracketed segment is removed, and a line with two tags is added once for each
            // time.
            String text = line.replaceAll("\\[[^\\]]*\\]", "").trim();
            for (long t : stamps) out.add(new LyricLine(t, text));
        }
        // The sort is stable, so entries with equal times keep their input order.
        Collections.sort(out, new Comparator<LyricLine>() {
            public int compare(LyricLine a, LyricLine b) { return Long.compare(a.timeMs, b.timeMs); }
        });
        return out;
    }

    /** 读取歌词 info；无 lyricInfo 或内容不可用时返回 null */
    public static LyricInfo read(MediaController mc) {
        if (mc == null) return null;
        try {
            Bundle extras = metadataExtras(mc);
            if (extras == null) return null;
            String json = extras.getString("lyricInfo");
            if (json == null || json.isEmpty()) return null;
            JSONObject o = new JSONObject(json);
            LyricInfo info = new LyricInfo();
            info.songName = o.optString("songName", "");
            info.artist = o.optString("artist", "");
            info.lyric = o.optString("lyric", "");
            info.translation = o.optString("translation", "");
            return info.usable() ? info : null;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /** 读取当前播放进度 position(ms)，失败返回 -1 */
    public static long readPositionMs(MediaController mc) {
        try {
            Object ps = MediaController.class.getMethod("getPlaybackState").invoke(mc);
            if (ps == null) return -1L;
            Object pos = ps.getClass().getMethod("getPosition").invoke(ps);
            // Only a Long or an Integer result counts; anything else falls through to -1.
            if (pos instanceof Long) return (Long) pos;
            if (pos instanceof Integer) return ((Integer) pos).longValue();
        } catch (Throwable ignore) {}
        return -1L;
    }

    /** 读取当前元数据标题+歌手；标题为空返回 null */
    public static String[] readTitleArtist(MediaController mc) {
        try {
            Object md = MediaController.class.getMethod("getMetadata").invoke(mc);
            if (md == null) return null;
            Method gs = md.getClass().getMethod("getString", String.class);
            String title = (String) gs.invoke(md, KEY_TITLE);
            // The artist in the returned pair may still be null.
            if (title == null || title.isEmpty()) return null;
            String artist = (String) gs.invoke(md, KEY_ARTIST);
            return new String[]{ title, artist };
        } catch (Throwable ignore) {
            return null;
        }
    }
}
