/*
 * Carries a typed wish from client to server and turns it into an outcome for the player holding a
 * desire egg. recu runs on the server thread and re-checks the hand, the egg, its cooldown and the
 * text length before handing off to exaucer. exaucer first lets GlonkDesir reject the wish or
 * double it, then offers the text to each wish reader in a fixed order. The first reader that
 * recognises the text decides the result and returns, and AnalyseDesir, which picks an item, is
 * the last resort. Every path starts a 20-tick cooldown, and most end by consuming one egg,
 * followed by either the success feedback of effets or the breaking feedback of echec.
 */
package com.fentetia.hole.oeuf;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.succes.Succes;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → serveur : le joueur prononce ce qu'il veut.
 *
 * Le texte passe par les différents lecteurs de vœux, puis par {@link AnalyseDesir}, et
 * l'objet gagnant est remis au joueur. Si le souhait est incompréhensible, l'œuf se brise
 * pour rien (et on le voit).
 */
public record VoeuOeuf(String texte, boolean mainGauche) implements CustomPacketPayload {

    /** Longueur max du vœu, vérifiée côté serveur. */
    public static final int LONGUEUR_MAX = 120;

    /**
     * Identifier the payload is registered and routed under; type() returns this same instance so
     * that sending and receiving agree.
     */
    public static final Type<VoeuOeuf> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_voeu_oeuf"));

    /**
     * Writes texte then mainGauche, and reads them back in the same order into the canonical
     * constructor; the string cap is 120 × 4 = 480.
     */
    public static final StreamCodec<ByteBuf, VoeuOeuf> CODEC = StreamCodec.composite(
            // Borne unicode large : ce qui compte vraiment est LONGUEUR_MAX, vérifié après réception.
            ByteBufCodecs.stringUtf8(LONGUEUR_MAX * 4), VoeuOeuf::texte,
            ByteBufCodecs.BOOL, VoeuOeuf::mainGauche,
            VoeuOeuf::new);

    /**
     * The networking layer uses this to find the codec and handler for this payload.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * All checks and the wish itself run inside enqueueWork, so they happen on the main server
     * thread rather than the network thread, which is where the player and the world are changed.
     */
    public static void recu(VoeuOeuf voeu, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // On a context without a server player, such as the client side, the payload is
            // ignored.
            if (!(ctx.player() instanceof ServerPlayer joueur)) return;

            // On re-valide l'objet et le cooldown côté serveur : le réseau n'est pas digne de confiance.
            InteractionHand main = voeu.mainGauche() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            // mainGauche only selects which hand to inspect; the item itself is reread from the
            // server's own inventory, not taken from the packet.
            ItemStack pile = joueur.getItemInHand(main);
            // A wish from a hand without an ObjetOeufDesir, or one made while that egg's cooldown
            // is running, is dropped silently and no egg is consumed.
            if (!(pile.getItem() instanceof ObjetOeufDesir oeuf) || joueur.getCooldowns().isOnCooldown(oeuf)) {
                return;
            }

            // Trimming happens before the length check, so a text of only spaces becomes empty and
            // is rejected, and surrounding spaces do not count towards the 120-character limit.
            String texte = voeu.texte().strip();
            // Borne de longueur : un client modifié ne peut pas pousser de chaîne
            // déraisonnable dans l'analyseur ou le journal.
            if (texte.isEmpty() || texte.length() > LONGUEUR_MAX) {
                return;
            }

            // Only a non-empty, bounded text from a valid egg reaches the shared wish logic.
            exaucer(joueur, main, pile, oeuf, texte);
        });
    }

    /**
     * Callers must already have checked that pile holds oeuf. Readers are tried one after the
     * other, and the first to return a plan or decision owns the outcome, so moving a reader
     * earlier lets it claim wording that a later reader would also match.
     */
    public static void exaucer(ServerPlayer joueur, InteractionHand main, ItemStack pile,
                               ObjetOeufDesir oeuf, String texte) {
        ServerLevel niveau = joueur.serverLevel();
        // The tier bounds the readers: quantities, creature caps, effect strength and alteration
        // radius all come from it below.
        Palier palier = oeuf.palier;

        // Empêche le spam de vœux.
        joueur.getCooldowns().addCooldown(oeuf, 20);

        // Le Glonk juge d'abord la langue du vœu : RATE brise l'œuf, DOUBLE double le vœu traduit.
        GlonkDesir.Verdict langage = GlonkDesir.verdict(texte);
        // A wish the Glonk rejects never reaches a reader: it is logged, announced as not
        // understood, counts for "voeu_rate" and breaks the egg.
        if (langage == GlonkDesir.Verdict.RATE) {
            HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> rate",
                    joueur.getGameProfile().getName(), texte);
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole_oeuf.incompris"), false);
            Succes.declencher(joueur, "voeu_rate");
            echec(niveau, joueur, pile);
            return;
        }
        // When the Glonk doubles a wish, pas becomes 2 and is passed to the readers; the item path
        // multiplies its quantity by it, so a base of 8 gives 16.
        boolean glonk = langage == GlonkDesir.Verdict.DOUBLE;
        int pas = glonk ? 2 : 1;                 // multiplicateur transmis à chaque lecteur de vœu
        if (glonk) {
            // From here on texte is the translated form, so every reader and every log line sees
            // the translation, not what the player typed.
            texte = GlonkDesir.traduire(texte);
        }

        // The place kind is computed once and used both by the storm reader and by the sky check
        // below.
        TempeteDesir.Lieu lieu = TempeteDesir.lieu(niveau);
        TempeteDesir.Plan tempete = TempeteDesir.lire(texte, palier, lieu, pas);
        if (tempete != null) {
            // A storm that is not devoured in a sky-less place is still carried out, but the egg
            // then breaks through echec instead of getting the success feedback; the log comes
            // after the storm so that it can include the storm's bilan.
            if (!tempete.devore() && lieu == TempeteDesir.Lieu.SANS_CIEL) {
                // Sans ciel : la tempête est tout de même jouée, mais l'œuf se brise en échec.
                String bilan = TempeteDesir.exaucer(joueur, tempete);
                echec(niveau, joueur, pile);
                HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> {}",
                        joueur.getGameProfile().getName(), texte, bilan);
                return;
            }

            // For a devoured storm, or one in a place that is not sky-less, one egg is consumed
            // before the storm is run.
            pile.consume(1, joueur);       // l'œuf est consommé dans tous les autres cas

            String bilan = TempeteDesir.exaucer(joueur, tempete);
            // A devoured plan gets only a low crack at pitch 0.5 instead of effets; the bone,
            // vigour, shelter and structure branches repeat this pattern.
            if (tempete.devore()) {
                niveau.playSound(null, joueur.blockPosition(), SoundEvents.SNIFFER_EGG_CRACK,
                        SoundSource.PLAYERS, 1.0F, 0.5F);
            } else {
                effets(niveau, joueur);
            }
            HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> {}",
                    joueur.getGameProfile().getName(), texte, bilan);
            return;
        }

        // Tried only when no storm matched; it has the same consume, run, feedback shape as the
        // storm branch, without the sky check.
        OssatureDesir.Plan ossature = OssatureDesir.lire(texte, palier, pas);
        if (ossature != null) {
            pile.consume(1, joueur);
            String bilan = OssatureDesir.exaucer(joueur, ossature);
            if (ossature.devore()) {
                niveau.playSound(null, joueur.blockPosition(), SoundEvents.SNIFFER_EGG_CRACK,
                        SoundSource.PLAYERS, 1.0F, 0.5F);
            } else {
                effets(niveau, joueur);
            }
            HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> {}",
                    joueur.getGameProfile().getName(), texte, bilan);
            return;
        }

        // Vœu de garde, lu avant le moteur d'effets ; la pile lui est transmise telle quelle.
        if (GardeDesir.lire(texte, palier)) {
            // Unlike the other branches, this one makes no consume call of its own and passes no
            // pas; GardeDesir.exaucer receives the stack itself.
            String bilan = GardeDesir.exaucer(joueur, pile);
            effets(niveau, joueur);
            HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> {}",
                    joueur.getGameProfile().getName(), texte, bilan);
            return;
        }

        // Read before the effect reader, so any wording this reader accepts never reaches
        // EffetsDesir.
        VigueurDesir.Plan vigueurEnJeu = VigueurDesir.lire(texte, palier, pas);
        if (vigueurEnJeu != null) {
            pile.consume(1, joueur);
            String bilan = VigueurDesir.exaucer(joueur, vigueurEnJeu);
            if (vigueurEnJeu.devore()) {
                niveau.playSound(null, joueur.blockPosition(), SoundEvents.SNIFFER_EGG_CRACK,
                        SoundSource.PLAYERS, 1.0F, 0.5F);
            } else {
                effets(niveau, joueur);
            }
            HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> {}",
                    joueur.getGameProfile().getName(), texte, bilan);
            return;
        }

        // Les effets : accordés, retirés, ou refusés par arrogance.
        EffetsDesir.Voeu voeuEffets = EffetsDesir.lire(texte, palier, joueur);
        if (voeuEffets != null) {
            // The egg is consumed whatever the kind, arrogance included.
            pile.consume(1, joueur);
            EffetsDesir.Genre genre = voeuEffets.genre();
            // Arrogance earns its two achievements and a lower crack at pitch 0.4, with no effets;
            // granted or removed effects earn the tier achievement, such as "voeu_s3" at tier 3,
            // plus the removal or grant key.
            if (genre == EffetsDesir.Genre.ARROGANCE) {
                Succes.declencher(joueur, "arrogance");
                Succes.declencher(joueur, "arrogance_effets");
                niveau.playSound(null, joueur.blockPosition(),
                        SoundEvents.SNIFFER_EGG_CRACK, SoundSource.PLAYERS, 1.0F, 0.4F);
            } else {
                Succes.declencher(joueur, "voeu_s" + palier.niveau());
                Succes.declencher(joueur, genre == EffetsDesir.Genre.RETIRE
                        ? "voeu_effets_retires"
                        : "voeu_effet");
                effets(niveau, joueur);
            }
            // The effect reader is still run for arrogance; it takes the tier's effect strength
            // and the Glonk flag rather than pas.
            String succes = EffetsDesir.exaucer(joueur, voeuEffets, palier.forceEffets(), glonk);
            HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> {} ({})",
                    joueur.getGameProfile().getName(), texte, succes, voeuEffets.resume());
            return;
        }

        AbriDesir.Plan abri = AbriDesir.lire(texte, palier, pas);
        if (abri != null) {
            pile.consume(1, joueur);
            String bilan = AbriDesir.exaucer(joueur, abri);
            if (abri.devore()) {
                niveau.playSound(null, joueur.blockPosition(), SoundEvents.SNIFFER_EGG_CRACK,
                        SoundSource.PLAYERS, 1.0F, 0.5F);
            } else {
                effets(niveau, joueur);
            }
            HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> {}",
                    joueur.getGameProfile().getName(), texte, bilan);
            return;
        }

        StructuresDesir.Plan structure = StructuresDesir.lire(texte, palier, pas);
        if (structure != null) {
            pile.consume(1, joueur);
            String bilan = StructuresDesir.exaucer(joueur, structure);
            if (structure.devore()) {
                niveau.playSound(null, joueur.blockPosition(), SoundEvents.SNIFFER_EGG_CRACK,
                        SoundSource.PLAYERS, 1.0F, 0.5F);
            } else {
                effets(niveau, joueur);
            }
            HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> {}",
                    joueur.getGameProfile().getName(), texte, bilan);
            return;
        }

        // Soin, créatures, arrogance ou avidité. Exaucée ou dévorée,
        // l'oeuf est consommé dans les deux cas.
        CreationDesir.Decision creation = CreationDesir.lire(texte, palier, niveau, pas);
        if (creation != null) {
            // Greed creates nothing but still consumes the egg; the message pairs
            // creation.nombre() with the cap creaturesMax × pas, so a cap of 3 shows as 6 in a
            // doubled wish.
            if (creation.genre() == CreationDesir.Genre.AVIDITE) {
                HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> {} : oeuf devore",
                        joueur.getGameProfile().getName(), texte, creation.resume());
                pile.consume(1, joueur);
                niveau.playSound(null, joueur.blockPosition(), SoundEvents.SNIFFER_EGG_CRACK,
                        SoundSource.PLAYERS, 1.0F, 0.5F);
                niveau.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                        joueur.getX(), joueur.getY() + 1.2, joueur.getZ(), 30, 0.3, 0.4, 0.3, 0.02);
                joueur.displayClientMessage(Component.translatable(
                        "message.fentetia_hole.hole_oeuf.avidite",
                        creation.nombre(), palier.creaturesMax() * pas), false);
                Succes.declencher(joueur, "avidite");
                Succes.declencher(joueur, "avidite_creatures");
                // The tier-specific greed achievement exists only from tier 4 up, for example
                // "avidite_creatures_s5".
                if (palier.niveau() >= 4) {
                    Succes.declencher(joueur, "avidite_creatures_s" + palier.niveau());
                }
                return;
            }
            // For every non-greed decision, the egg is consumed before the decision is carried
            // out.
            pile.consume(1, joueur);
            if (creation.genre() == CreationDesir.Genre.ARROGANCE) {
                // L'arrogance ne brille pas : seul l'œuf craque.
                niveau.playSound(null, joueur.blockPosition(), SoundEvents.SNIFFER_EGG_CRACK,
                        SoundSource.PLAYERS, 1.0F, 0.4F);
            } else {
                effets(niveau, joueur);
            }
            String succes = CreationDesir.exaucer(joueur, creation);
            // Double Glonk : un soin ajoute deux minutes d'absorption II.
            if (glonk && creation.genre() == CreationDesir.Genre.SOIN) {
                // 2 × 60 × 20 = 2400 ticks is two minutes at 20 ticks per second; amplifier 1 is
                // level II.
                joueur.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 2 * 60 * 20, 1));
            }
            // default covers arrogance and any other kind, giving "arrogance_echo".
            Succes.declencher(joueur, switch (creation.genre()) {
                case SOIN -> "voeu_soin";
                case CREATURE -> "voeu_creature";
                default -> "arrogance_echo";
            });
            // From tier 4 on, the same key is also fired with "_s" plus the tier appended, for
            // example "voeu_soin_s6".
            if (palier.niveau() >= 4) {
                Succes.declencher(joueur, switch (creation.genre()) {
                    case SOIN -> "voeu_soin_s";
                    case CREATURE -> "voeu_creature_s";
                    default -> "arrogance_echo_s";
                } + palier.niveau());
            }
            HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> {} ({})",
                    joueur.getGameProfile().getName(), texte, succes, creation.resume());
            return;
        }

        // L'Altération : l'œuf change les blocs autour du joueur, sur le rayon du palier.
        // S'il n'y a rien à changer, l'œuf se brise pour rien.
        AlterationDesir.Alteration alteration = AlterationDesir.lire(texte, palier, niveau.enabledFeatures(), joueur.server, joueur.getRandom());
        if (alteration != null) {
            // The blocks are changed before the egg is consumed, so the count of touched blocks
            // decides the ending; zero means nothing changed, and echec then breaks the egg.
            int touches = AlterationDesir.appliquer(joueur, alteration, palier, pas);
            HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> alteration {} ({} blocs, rayon {})",
                    joueur.getGameProfile().getName(), texte, alteration.resume(), touches,
                    palier.rayonAlteration());
            if (touches == 0) {
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole_oeuf.rien_a_changer"), false);
                echec(niveau, joueur, pile);
                return;
            }
            pile.consume(1, joueur);
            Succes.declencher(joueur, alteration.airSain() ? "voeu_air_sain" : "voeu_alteration");
            effets(niveau, joueur);
            // The horizontal spread is half the tier radius, so a radius of 6 spreads particles
            // over 3.0 on x and z, with a fixed 1.2 vertically.
            niveau.sendParticles(alteration.airSain()
                            ? net.minecraft.core.particles.ParticleTypes.WHITE_ASH
                            : net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL,
                    joueur.getX(), joueur.getY() + 1.0, joueur.getZ(),
                    80, palier.rayonAlteration() * 0.5, 1.2, palier.rayonAlteration() * 0.5, 0.02);
            joueur.displayClientMessage(Component.translatable(alteration.airSain()
                    ? "message.fentetia_hole.hole_oeuf.air_sain"
                            : "message.fentetia_hole.hole_oeuf.altere", touches), false);
            return;
        }

        AnalyseDesir.Resultat analyse = AnalyseDesir.analyser(texte, palier, niveau.enabledFeatures(), joueur.server);
        // An empty analysis means no item matched; it ends like the Glonk rejection, with the
        // message, "voeu_rate" and echec.
        if (analyse.vide()) {
            // Souhait incompréhensible : œuf consommé pour rien, échec lisible et succès « vœu raté ».
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole_oeuf.incompris"), false);
            Succes.declencher(joueur, "voeu_rate");
            echec(niveau, joueur, pile);
            return;
        }
        // One candidate is drawn with the player's random source, so the same text can yield
        // different items.
        AnalyseDesir.Candidat choix = analyse.tirer(joueur.getRandom());
        // The base count comes from the candidate and the tier, and is multiplied by pas except
        // for desire eggs, which keep the base count.
        int quantite = AnalyseDesir.quantite(choix, palier)
                * (choix.objet() instanceof ObjetOeufDesir ? 1 : pas);   // les œufs restent uniques
        // With the chosen-quantity power, the number written in the wish replaces the base count
        // computed above.
        if (palier.a(Palier.Pouvoir.QUANTITE_CHOISIE)) {
            // Le joueur dit COMBIEN il veut dans son vœu, dans la limite du palier.
            AnalyseDesir.Nombre souhaite = AnalyseDesir.nombre(texte);
            // The ceiling is the tier quantity times pas: with a quantity of 16 and a doubled
            // wish, 32 is accepted and 33 devours the egg.
            if (souhaite.nombre() > palier.quantite() * pas) {
                // Réclamer plus que le plafond du palier, c'est de l'avidité : l'œuf est
                // consommé et le joueur reste les mains vides.
                HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> {} demandes > {} : oeuf devore",
                        joueur.getGameProfile().getName(), texte, souhaite.nombre(), palier.quantite());
                pile.consume(1, joueur);
                niveau.playSound(null, joueur.blockPosition(), SoundEvents.SNIFFER_EGG_CRACK,
                        SoundSource.PLAYERS, 1.0F, 0.5F);
                niveau.playSound(null, joueur.blockPosition(), SoundEvents.WITHER_SHOOT,
                        SoundSource.PLAYERS, 0.4F, 0.5F);
                niveau.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                        joueur.getX(), joueur.getY() + 1.2, joueur.getZ(), 30, 0.3, 0.4, 0.3, 0.02);
                joueur.displayClientMessage(Component.translatable(
                        "message.fentetia_hole.hole_oeuf.avidite", souhaite.nombre(), palier.quantite() * pas), false);
                Succes.declencher(joueur, "avidite");
                // Here only tier 2 has its own greed achievement.
                if (palier.niveau() == 2) Succes.declencher(joueur, "avidite_s2");
                return;
            }
            // Sans nombre précis, à partir du palier 12, le vœu vaut une pile entière.
            quantite = choix.objet() instanceof ObjetOeufDesir ? 1 : Math.max(1, souhaite.nombre()) * pas;
            // A wish with no precise number at tier 12 or above gets a full stack instead: 64 for
            // an item that stacks to 64, or 128 when doubled.
            if (!souhaite.precise() && palier.niveau() >= 12 && !(choix.objet() instanceof ObjetOeufDesir)) {
                quantite = new ItemStack(choix.objet()).getMaxStackSize() * pas; // une pile entière
            }
        }

        // A single template serves for the display name, the item and tag checks, and every copy
        // handed out.
        ItemStack modele = new ItemStack(choix.objet());
        // Bilan côté serveur : chaque vœu est tracé.
        HoleMod.LOGGER.info("[Hole] oeuf du desir : {} souhaite \"{}\" -> {} x{} (score {}, {})",
                joueur.getGameProfile().getName(), texte, choix.id(), quantite,
                String.format("%.1f", choix.score()), analyse.requete().resume());
        // Consumed after the log and before anything is handed out.
        pile.consume(1, joueur);

        Component nom = modele.getDisplayName();
        int restant = quantite;
        // The amount is split into stacks of at most the item's maximum size, so 150 of an item
        // stacking to 64 gives 64, 64 and then 22; each pass subtracts at least one, and a
        // quantity of zero or less hands out nothing.
        while (restant > 0) {
            ItemStack don = modele.copyWithCount(Math.min(restant, modele.getMaxStackSize()));
            restant -= don.getCount();
            // A copy the inventory will not take is dropped in the world at the player.
            if (!joueur.getInventory().add(don)) {
                joueur.drop(don, false);
            }
        }
        effets(niveau, joueur);
        // Succès liés au vœu : palier utilisé, puis plafond du palier atteint.
        Succes.declencher(joueur, "voeu_s" + palier.niveau());
        // Tier-cap achievements need quantite to equal the tier quantity exactly, so with a tier
        // quantity of 15 a doubled gift of 30 does not count.
        if (palier.niveau() == 2 && quantite == palier.quantite()) {
            Succes.declencher(joueur, "voeu_s2_quinze");
        }
        if (palier.niveau() == 3 && quantite == palier.quantite()) {
            Succes.declencher(joueur, "voeu_s3_vingt");
        }
        if (palier.niveau() == 4 && quantite == palier.quantite()) Succes.declencher(joueur, "voeu_s4_max");
        if (palier.niveau() == 5 && quantite == palier.quantite()) Succes.declencher(joueur, "voeu_s5_max");
        if (palier.niveau() == 6 && quantite == palier.quantite()) Succes.declencher(joueur, "voeu_s6_max");
        if (palier.niveau() == 7 && quantite == palier.quantite()) Succes.declencher(joueur, "voeu_s7_max");
        if (palier.niveau() == 8 && quantite == palier.quantite()) Succes.declencher(joueur, "voeu_s8_max");
        if (palier.niveau() == 9 && quantite == palier.quantite()) Succes.declencher(joueur, "voeu_s9_max");
        // Tier 1 counts any gift of two or more.
        if (palier.niveau() == 1 && quantite >= 2) Succes.declencher(joueur, "voeu_s1_double");
        if (palier.niveau() == 1 && modele.is(Items.TRIDENT)) {
            Succes.declencher(joueur, "voeu_trident");
        }
        // The dirt achievement is checked at every tier.
        if (modele.is(ItemTags.DIRT)) {
            Succes.declencher(joueur, "voeu_terre");
        }
        // The plural message carries the count when it is above one; a single item uses the form
        // without a number.
        joueur.displayClientMessage(quantite > 1
                        ? Component.translatable("message.fentetia_hole.hole_oeuf.exauce_n", quantite, nom)
                        : Component.translatable("message.fentetia_hole.hole_oeuf.exauce", nom), false);
    }

    /**
     * L'œuf se brise sans rien faire : une mort lisible plutôt qu'une disparition muette.
     * Commun au vœu incompris, à la tempête sans ciel et à l'altération sans effet.
     */
    static void echec(ServerLevel niveau, ServerPlayer joueur, ItemStack pile) {
        // Always consumes one egg, then plays a failed-insert sound and a crack at pitch 0.6 with
        // 16 smoke particles above the player; every caller returns right after.
        pile.consume(1, joueur);
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.DECORATED_POT_INSERT_FAIL,
                SoundSource.PLAYERS, 0.7F, 0.6F);
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.SNIFFER_EGG_CRACK,
                SoundSource.PLAYERS, 0.8F, 0.6F);
        niveau.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                joueur.getX(), joueur.getY() + 1.2, joueur.getZ(), 16, 0.25, 0.3, 0.25, 0.01);
    }

    /**
     * Shared success feedback: a higher crack at pitch 1.1, an amethyst chime and 24 end-rod
     * particles at chest height. It consumes nothing, so each caller consumes the egg itself.
     */
    private static void effets(ServerLevel niveau, ServerPlayer joueur) {
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.SNIFFER_EGG_CRACK,
                SoundSource.PLAYERS, 1.0F, 1.1F);
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.0F, 0.8F);
        niveau.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                joueur.getX(), joueur.getY() + 1.2, joueur.getZ(), 24, 0.4, 0.5, 0.4, 0.05);
    }
}
