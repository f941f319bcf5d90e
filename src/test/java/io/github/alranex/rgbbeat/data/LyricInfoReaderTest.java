package io.github.alranex.rgbbeat.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricInfoReaderTest {
    private static final String LRC = "[ar:Someone]\n[00:01.5]tenths\n[00:01.050]millis\n[00:01.25]centis\n[00:02]whole";

    @Test
    public void fractionDigitsSetTheUnitAndLinesSortByTime() {
        List<String> data = new ArrayList<>(), core = new ArrayList<>();
        for (LyricInfoReader.LyricLine l : LyricInfoReader.parseLrc(LRC)) data.add(l.timeMs + " " + l.text);
        for (io.github.alranex.rgbbeat.core.LyricInfoReader.LyricLine l
                : io.github.alranex.rgbbeat.core.LyricInfoReader.parseLrc(LRC)) core.add(l.timeMs + " " + l.text);
        List<String> expected = List.of("1050 millis", "1250 centis", "1500 tenths", "2000 whole");
        assertEquals(expected, data);
        assertEquals(expected, core);
    }
}
