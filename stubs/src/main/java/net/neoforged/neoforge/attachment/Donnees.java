// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.attachment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** The attached data of every holder, kept as long as the holder lives. */
public final class Donnees {
    private static final Map<IAttachmentHolder, Map<AttachmentType<?>, Object>> PAR_PORTEUR =
            Collections.synchronizedMap(new WeakHashMap<>());

    private Donnees() {
    }

    static Map<AttachmentType<?>, Object> de(IAttachmentHolder porteur) {
        return PAR_PORTEUR.computeIfAbsent(porteur, h -> new HashMap<>());
    }

    /** Gives the new holder the old one's data: all of it, or after a death only the kinds kept on death. */
    public static void copier(IAttachmentHolder ancien, IAttachmentHolder nouveau, boolean mort) {
        for (Map.Entry<AttachmentType<?>, Object> e : de(ancien).entrySet()) {
            if (!mort || e.getKey().copieALaMort) de(nouveau).put(e.getKey(), e.getValue());
        }
    }
}
