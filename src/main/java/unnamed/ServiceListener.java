/*
 * Hands the sampling pipelines' callbacks to their BeatService: audio frames go to feedFrame and
 * accelerometer samples to feedMotion.
 */
package unnamed;

import io.github.alranex.rgbbeat.engine.AudioCapture;
import io.github.alranex.rgbbeat.engine.MotionSense;
import io.github.alranex.rgbbeat.service.BeatService;

public final class ServiceListener implements AudioCapture.FrameListener, MotionSense.Listener {
    private final BeatService service;

    public ServiceListener(BeatService service) {
        this.service = service;
    }

    @Override
    public void onFrame(float energy, float pitchLevel, float pitchHue, long timeMs) {
        BeatService.feedFrame(service, energy, pitchLevel, pitchHue, timeMs);
    }

    @Override
    public void onMotion(float energy, float x, float y, float jitter, boolean vehicleActive) {
        BeatService.feedMotion(service, energy, x, y, jitter, vehicleActive);
    }
}
