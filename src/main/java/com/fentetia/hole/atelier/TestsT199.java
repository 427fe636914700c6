/*
 * Runs in-game checks of the tier 10 egg and its bone wishes, passing each condition and its label
 * to CommandesAtelier.verif. It first compares the tier 10 Palier with tier 9 and tests how
 * OssatureDesir.lire parses sample phrases. It then makes a fake player in the overworld and
 * grants two wishes in a row on one stack of eggs, so the second check depends on the state the
 * first leaves. Last, it rebuilds the chunk of each S10 egg site with the S10 generator and checks
 * the blocks around each egg.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.oeuf.AbriDesir;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.OssatureDesir;
import com.fentetia.hole.oeuf.Palier;
import com.fentetia.hole.oeuf.VoeuOeuf;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.GenerateurStrate10;
import com.fentetia.hole.strate10.OeufsStrate10;
import com.fentetia.hole.strate10.OsFragiles;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.strate10.TerrainStrate10;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

final class TestsT199 {

    private TestsT199() {
    }

    /**
     * Checks run in source order, and the in-world wishes share one player and one stack, so
     * reordering them changes the expected counts and effects.
     */
    static void lancer(MinecraftServer s) {
        Palier p9 = OeufsDesir.PALIER_9;
        Palier p10 = OeufsDesir.PALIER_10;

        // Tier 10 must keep everything tier 9 has: a radius and an effect strength no lower, and a
        // permit set that contains all of tier 9's.
        CommandesAtelier.verif(p10.niveau() == 10 && p10.quantite() == 256
                && p10.a(Palier.Pouvoir.STRUCTURES) && p10.a(Palier.Pouvoir.EFFETS)
                && p10.a(Palier.Pouvoir.CREATURES)
                && p10.rayonAlteration() >= p9.rayonAlteration()
                && p10.forceEffets() >= p9.forceEffets()
                && p10.permis().containsAll(p9.permis()),
                "oeuf S10 : palier 10 herite de tout le palier 9, 256 exemplaires");

        CommandesAtelier.verif(AbriDesir.lire("un abri", p10, 1) != null,
                "oeuf S10 : garde l'abri de membrane du palier 9");
        CommandesAtelier.verif(OeufsDesir.BLOC_10.get().defaultBlockState().getLightEmission() > 0
                && new ItemStack((ItemLike) OeufsDesir.OEUF_10.get()).getMaxStackSize() == 16,
                "oeuf S10 : bloc et objet enregistres");

        // --- L'ossature : des voeux d'os, et des fractures ---
        CommandesAtelier.verif(OssatureDesir.lire("des os incassables", p10, 1) != null
                && OssatureDesir.lire("repare mes os", p10, 1) != null
                && OssatureDesir.lire("renforce mon squelette", p10, 1) != null
                && OssatureDesir.lire("je veux une ossature d acier", p10, 1) != null
                && OssatureDesir.lire("plus jamais de fracture", p10, 1) != null
                && OssatureDesir.lire("unbreakable bones", p10, 1) != null,
                "ossature : les voeux d'os sont lus");
        // The same phrase gives null at tier 9, so bone wishes need tier 10.
        CommandesAtelier.verif(OssatureDesir.lire("des os incassables", p9, 1) == null,
                "ossature : rien sous le palier 10");
        // Phrases that ask for a count of bones or skeletons must not parse as bone wishes.
        CommandesAtelier.verif(OssatureDesir.lire("64 os", p10, 1) == null
                        && OssatureDesir.lire("donne moi des os", p10, 1) == null
                        && OssatureDesir.lire("3 squelettes", p10, 1) == null
                        && OssatureDesir.lire("un bloc d os", p10, 1) == null,
                "ossature : des os a donner restent des objets, des squelettes des creatures");

        OssatureDesir.Plan nos = OssatureDesir.lire("figer nos os", p10, 1);
        // The plural "nos" sets cordee, and with no duration given the plan lasts ten minutes.
        CommandesAtelier.verif(nos != null && nos.cordee() && !nos.devore()
                        && nos.minutes() == 10,
                "ossature : au pluriel, toute la cordee, dix minutes");
        OssatureDesir.Plan cinq = OssatureDesir.lire("des os solides pendant 5 minutes", p10, 1);
        CommandesAtelier.verif(cinq != null && !cinq.devore() && cinq.minutes() == 5
                        && !cinq.cordee(),
                "ossature : duree demandee");
        // The third argument moves the greed limit: 15 minutes is devore with 1 but not with 2.
        CommandesAtelier.verif(OssatureDesir.lire("des os incassables pour toujours", p10, 1).devore()
                        && OssatureDesir.lire("des os incassables pendant 2 heures", p10, 1).devore()
                        && OssatureDesir.lire("des os incassables pendant 15 minutes", p10, 1).devore()
                        && !OssatureDesir.lire("des os incassables pendant 15 minutes", p10, 2).devore(),
                "ossature : pour toujours ou trop long = avidite (doublee en Glonk)");

        // --- En partie : l'oeuf se consume, les os se ressoudent, les os tiennent ---
        ServerLevel ow = s.overworld();
        // A spot 4400 blocks east and 4400 blocks north of the world spawn, at height 290.
        BlockPos c = new BlockPos(ow.getSharedSpawnPos().getX() + 4400, 290,
                ow.getSharedSpawnPos().getZ() - 4400);
        // Loading the chunk first means the player is moved into a loaded chunk.
        ow.getChunk(c);
        // A fixed UUID and name give the same profile on every run.
        FakePlayer j = FakePlayerFactory.get(ow, new GameProfile(
                UUID.fromString("7a5e1820-0000-4000-8000-000000000199"), "Ambre10"));
        try {
            j.setGameMode(GameType.SURVIVAL);
            j.moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5);
            // Earlier effects are cleared so that only the effects set here are seen by the
            // checks.
            j.removeAllEffects();
            // A fracture of 600 ticks, which the first wish is expected to remove.
            j.addEffect(new MobEffectInstance(Strate10.FRACTURE, 600));
            // Three eggs: the first wish leaves 2 and the greedy one leaves 1, as the counts below
            // check.
            ItemStack pile = new ItemStack((ItemLike) OeufsDesir.OEUF_10.get(), 3);
            j.setItemInHand(InteractionHand.MAIN_HAND, pile);
            VoeuOeuf.exaucer(j, InteractionHand.MAIN_HAND, pile, OeufsDesir.OEUF_10.get(),
                    "repare mes os");
            MobEffectInstance e = j.getEffect(Strate10.OSSATURE);
            // Ten minutes is 12000 ticks at 20 ticks a second, so a duration above 11000 leaves
            // room for ticks that pass during the call.
            CommandesAtelier.verif(pile.getCount() == 2 && e != null
                            && e.getDuration() > 11000 && !j.hasEffect(Strate10.FRACTURE),
                    "ossature : l'oeuf se consume, la fracture ressoude, l'ossature dure dix minutes");
            // With ossature active, a fracture attempt must add no fracture.
            OsFragiles.fracturer(j);
            CommandesAtelier.verif(!j.hasEffect(Strate10.FRACTURE)
                            && OsFragiles.ossature(j),
                    "ossature : les os figes ne cassent pas");
            VoeuOeuf.exaucer(j, InteractionHand.MAIN_HAND, pile, OeufsDesir.OEUF_10.get(),
                    "des os incassables pour toujours");
            // A greedy wish still uses an egg, but it ends the ossature and adds a fracture
            // instead.
            CommandesAtelier.verif(pile.getCount() == 1 && !j.hasEffect(Strate10.OSSATURE)
                            && j.hasEffect(Strate10.FRACTURE),
                    "ossature : l'avidite devore l'oeuf et fend les os");
        } finally {
            // Runs even when a check throws, so effects and the held stack never outlive the test.
            j.removeAllEffects();
            j.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }

        // --- Les oeufs S10 : le premier sur la tete du rachis, les autres sur les corniches ---
        ServerLevel n = s.getLevel(Strates.STRATE_10);
        TerrainStrate10 t = TerrainStrate10.actuel();
        // Without the S10 level or its terrain, one failed check is logged and the rest is
        // skipped.
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "oeufs S10 : dimension ou terrain absent");
            return;
        }
        List<BlockPos> sites = OeufsStrate10.sites(t);
        CommandesAtelier.verif(!sites.isEmpty()
                        && sites.get(0).equals(t.ossuaire.teteRachis()),
                "oeufs S10 : le premier couronne la tete du rachis");
        // Four sites mean the spine head plus at least three ledges; the message counts the ledges
        // as size minus one.
        CommandesAtelier.verif(sites.size() >= 4,
                "oeufs S10 : " + (sites.size() - 1) + " oeuf(s) sur les corniches " + sites);
        int bons = 0;
        for (BlockPos p : sites) {
            // Each site gets a fresh ProtoChunk filled by the generator, so the check reads
            // generated blocks without touching the live world.
            ProtoChunk ch = new ProtoChunk(new ChunkPos(p), UpgradeData.EMPTY, n,
                    n.registryAccess().registryOrThrow(Registries.BIOME), null);
            GenerateurStrate10.remplir(ch);
            // A site counts only with the egg block on it, cartilage below, air above and a height
            // strictly between -30 and 292.
            if (ch.getBlockState(p).is((Block) OeufsDesir.BLOC_10.get())
                    && ch.getBlockState(p.below()).is(Strate10.CARTILAGE.get())
                    && ch.getBlockState(p.above()).isAir()
                    && p.getY() > -30 && p.getY() < 292) {
                bons++;
            }
        }
        // Every site must pass; the message shows passes over total.
        CommandesAtelier.verif(bons == sites.size(),
                "oeufs S10 : chacun pose sur son coussin de cartilage ambre, l'air libre au-dessus ("
                        + bons + "/" + sites.size() + ")");
    }
}
