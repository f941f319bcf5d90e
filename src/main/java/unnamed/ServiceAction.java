/*
 * A BeatService job posted to the main looper; the byte tag picks it: 0 shows the overlay, 1 hides
 * it, 2 shows the music toast and 3 the carsick toast.
 */
package unnamed;

import io.github.alranex.rgbbeat.service.BeatService;

public final class ServiceAction implements Runnable {
    private final BeatService service;
    private final byte tag;

    public ServiceAction(BeatService service, byte tag) {
        this.service = service;
        this.tag = tag;
    }

    @Override
    public void run() {
        switch (tag) {
            case 0: BeatService.turnOnOverlay(service); break;
            case 1: BeatService.turnOffOverlay(service); break;
            case 2: BeatService.showMusicToast(service); break;
            case 3: BeatService.showCarsickToast(service); break;
            default: break;
        }
    }
}
