package capture;

import java.util.ArrayList;
import java.util.List;

import app.tracking2.AnchorWrapper;
import me.NamedLink;

/**
 * One AR anchor and the captured images attached to it.
 *
 * Each image keeps its pose relative to the anchor as owner, so when the AR library refines the
 * anchor, the image pose is rebuilt as owner.multiply(anchor pose).
 */
public final class AnchorImageSource {

    public final AnchorWrapper anchorWrapper;
    public final List<NamedLink> images = new ArrayList<>();

    public AnchorImageSource(AnchorWrapper anchorWrapper) {
        this.anchorWrapper = anchorWrapper;
    }
}
