package com.fentetia.hole.succes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * Le déclencheur {@code fentetia_hole:evenement} : un critère de progrès porte le nom d'un
 * événement ({@code "evenement": "<id>"}) et s'accomplit quand {@link Succes#declencher} émet
 * cet événement pour le joueur.
 */
public class DeclencheurHole extends SimpleCriterionTrigger<DeclencheurHole.Instance> {

    @Override
    public Codec<Instance> codec() {
        return Instance.CODEC;
    }

    /** Accomplit, pour ce joueur, les critères qui attendent cet événement. */
    public void declencher(ServerPlayer joueur, String evenement) {
        trigger(joueur, i -> i.evenement().equals(evenement));
    }

    /** Un critère : le joueur visé (facultatif) et l'événement attendu. */
    public record Instance(Optional<ContextAwarePredicate> player, String evenement)
            implements SimpleCriterionTrigger.SimpleInstance {

        public static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(Instance::player),
                Codec.STRING.fieldOf("evenement").forGetter(Instance::evenement)
        ).apply(i, Instance::new));
    }
}
