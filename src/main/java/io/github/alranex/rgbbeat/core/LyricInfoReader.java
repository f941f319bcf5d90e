package io.github.alranex.rgbbeat.core;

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
 * Reads lyric info, title, artist and playback position from a media session,
 * and parses LRC text into timed lyric lines.
 */
public final class LyricInfoReader {

    static final String KEY_EXTRAS = "android.media.metadata.EXTRAS";
    static final String KEY_TITLE = "android.media.metadata.TITLE";
    static final String KEY_ARTIST = "android.media.metadata.ARTIST";

    public static final class LyricInfo {
        public String songName = "";
        public String artist = "";
        public String lyric = "";
        public String translation = "";

        /**
         * A song name or a lyric is required. Artist or translation alone is not enough.
         */
        public boolean usable() { return !songName.isEmpty() || !lyric.isEmpty(); }
    }

    /** Reads the metadata extras bundle via reflection, or null if unavailable. */
    private static Bundle metadataExtras(MediaController controller) {
        try {
            // Metadata is read by reflection, and any failure yields null.
            Method m = MediaController.class.getMethod("getMetadata");
            Object md = m.invoke(controller);
            if (md == null) return null;
            Method gb = md.getClass().getMethod("getBundle", String.class);
            return (Bundle) gb.invoke(md, KEY_EXTRAS);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Returns parsed lyric info from the media session metadata, or null if unusable. */
    public static LyricInfo read(MediaController controller) {
        if (controller == null) return null;
        try {
            Bundle extras = metadataExtras(controller);
            if (extras == null) return null;
            // Expects a JSON object in the "lyricInfo" extra. Missing fields become empty strings,
            // and malformed JSON returns null.
            String json = extras.getString("lyricInfo");
            if (json == null || json.isEmpty()) return null;
            JSONObject o = new JSONObject(json);
            LyricInfo li = new LyricInfo();
            li.songName = o.optString("songName", "");
            li.artist = o.optString("artist", "");
            li.lyric = o.optString("lyric", "");
            li.translation = o.optString("translation", "");
            return li.usable() ? li : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Returns {title, artist} from the media metadata, or null if there is no title. */
    public static String[] readTitleArtist(MediaController controller) {
        try {
            Method m = MediaController.class.getMethod("getMetadata");
            Object md = m.invoke(controller);
            if (md == null) return null;
            Method gs = md.getClass().getMethod("getString", String.class);
            String t = (String) gs.invoke(md, KEY_TITLE);
            if (t == null || t.isEmpty()) return null;
            String a = (String) gs.invoke(md, KEY_ARTIST);
            // The artist may be null even when a title is present.
            return new String[] { t, a };
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Returns current playback position in ms, or -1 if unknown. */
    public static long readPositionMs(MediaController controller) {
        try {
            Method pm = MediaController.class.getMethod("getPlaybackState");
            Object ps = pm.invoke(controller);
            if (ps == null) return -1L;
            Method gp = ps.getClass().getMethod("getPosition");
            Object v = gp.invoke(ps);
            if (v instanceof Long) return (Long) v;
            // Any other return type, or a missing playback state, yields -1.
            if (v instanceof Integer) return (Integer) v;
        } catch (Throwable ignored) {}
        return -1L;
    }

    public static final class LyricLine {
        public final long timeMs;
        public final String text;
        public LyricLine(long timeMs, String text) { this.timeMs = timeMs; this.text = text; }
    }

    /**
     * Matches [m:s], [mm:ss.xx] or [mm:ss:xxx]: one or two digits for minutes and seconds, and up
     * to three for the fraction.
     */
    private static final Pattern TS =
            Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    /**
     * Parses an LRC string into (time, text) lines sorted by time.
     */
    public static ArrayList<LyricLine> parseLrc(String lrc) {
        ArrayList<LyricLine> out = new ArrayList<>();
        if (lrc == null || lrc.isEmpty()) return out;
        // A line may carry several stamps. Each stamp adds its own entry with the same text, and
        // lines without a stamp are dropped.
        for (String raw : lrc.split("\\r?\\n")) {
            if (raw == null) continue;
            String line = raw.trim();
            if (line.isEmpty()) continue;
            Matcher m = TS.matcher(line);
            ArrayList<Long> stamps = new ArrayList<>();
            while (m.find()) {
                try {
                    int min = Integer.parseInt(m.group(1));
                    int sec = Integer.parseInt(m.group(2));
                    // The fraction is padded to three digits: tenths, centiseconds or milliseconds.
                    int ms  = m.group(3) != null ? Integer.parseInt((m.group(3) + "00").substring(0, 3)) : 0;
                    long ms2 = (long) min * 60000L + (long) sec * 1000L;
                    // Examples: [01:02.34] gives 60000 + 2000 + 340 = 62340, [01:02.340] gives
                    // the same 62340, and [01:02.050] gives 62050.
                    ms2 += ms;
                    stamps.add(ms2);
                } catch (NumberFormatException ignored) {}
            }
            if (stamps.isEmpty()) continue;
            // Strips every bracketed tag from the text, including ones that are not timestamps.
            String text = line.replaceAll("\\[[^\\]]*\\]", "").trim();
            for (long s : stamps) out.add(new LyricLine(s, text));
        }
        // Collections.sort is stable, so lines with equal timestamps keep their input order.
        Collections.sort(out, new Comparator<LyricLine>() {
            @Override public int compare(LyricLine a, LyricLine b) { return Long.compare(a.timeMs, b.timeMs); }
        });
        return out;
    }

    /** Returns index of the line at/before posMs (index of last entry with time<=posMs), or -1 if none. */
    public static int findLine(ArrayList<LyricLine> lines, long posMs) {
        // Expects lines sorted by time, as parseLrc returns them. The scan stops at the first
        // later line. Returns -1 for an empty list or a position before the first line.
        int idx = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (posMs >= lines.get(i).timeMs) idx = i; else break;
        }
        return idx;
    }
}
