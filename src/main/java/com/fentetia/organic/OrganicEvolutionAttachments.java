/*
 * Registers the organic_evolution entity attachment in the fentetia namespace. Entities without
 * stored data read OrganicEvolutionData.DEFAULT. Values are saved with CODEC and sent to clients
 * with STREAM_CODEC. ATTACHMENT_TYPES has to be registered on the mod event bus before the
 * supplier can be resolved.
 */
package com.fentetia.organic;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Attachment NeoForge de l'évolution organique, sauvegardé avec l'entité
 * et synchronisé avec les clients.
 */
public final class OrganicEvolutionAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "fentetia");

    public static final Supplier<AttachmentType<OrganicEvolutionData>> ORGANIC_EVOLUTION =
            ATTACHMENT_TYPES.register("organic_evolution",
                    () -> AttachmentType.builder(() -> OrganicEvolutionData.DEFAULT)
                            .serialize(OrganicEvolutionData.CODEC)
                            .sync((holder, player) -> true, OrganicEvolutionData.STREAM_CODEC)
                            .build());

    private OrganicEvolutionAttachments() {}
}
