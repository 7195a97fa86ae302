/*
 * Supplies the div player preloader: the given factory is ignored and the shared stub preloader is
 * always returned.
 */
package app.draletix;

import com.yandex.div.core.player.DivPlayerFactory;
import com.yandex.div.core.player.DivPlayerPreloader;

public final class DraleTixPreloaders {
    public static DivPlayerPreloader createPreloader(DivPlayerFactory playerFactory) {
        return DivPlayerPreloader.STUB;
    }
}
