/*
 * Run on its own thread by BeatService.applyPrefs: restarts the audio capture with the new source.
 */
package unnamed;

import io.github.alranex.rgbbeat.service.BeatService;

public final class AudioSourceTask implements Runnable {
    private final BeatService service;
    private final String source;

    public AudioSourceTask(BeatService service, String source, byte tag) {
        this.service = service;
        this.source = source;
    }

    @Override
    public void run() {
        BeatService.startAudioCapture(service, source);
    }
}
