/*
 * Posted by BeatService.previewHighlight: shows the overlay and previews the highlight at the
 * given position on the main looper.
 */
package unnamed;

import io.github.alranex.rgbbeat.service.BeatService;

public final class PreviewHighlightTask implements Runnable {
    private final BeatService service;
    private final int position;

    public PreviewHighlightTask(BeatService service, int position, byte tag) {
        this.service = service;
        this.position = position;
    }

    @Override
    public void run() {
        BeatService.showPreviewHighlight(service, position);
    }
}
