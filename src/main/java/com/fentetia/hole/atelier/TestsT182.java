/*
 * Tests the ninth-level desire egg and its membrane shelter, then checks where ground eggs sit on
 * the Strate 9 terrain. The flow runs in stages. Static checks cover the level data and shelter
 * wish parsing. A live run in the overworld lays a stone floor, places a cobblestone and a torch,
 * and has a fake survival player spend one egg on a shelter wish. The new shelter is then checked
 * for shape, protection from the climbing sickness, piercing, healing and death. Every result goes
 * through CommandesAtelier.verif with a message, and the finally block removes the test's registry
 * entries and clears the area.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s6.EffetsS6;
import com.fentetia.hole.oeuf.AbriDesir;
import com.fentetia.hole.oeuf.BlocMembrane;
import com.fentetia.hole.oeuf.BlocOeufDesir;
import com.fentetia.hole.oeuf.ObjetOeufDesir;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.Palier;
import com.fentetia.hole.oeuf.StructuresDesir;
import com.fentetia.hole.oeuf.VoeuOeuf;
import com.fentetia.hole.strate1.MalRemontee;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate9.OeufsStrate9;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Tests de T182 : les abris de membrane et les oeufs au sol de la Strate 9.
 */
final class TestsT182 {

    private TestsT182() {}

    /**
     * Clears a box of (2*demi+1) blocks on x and z, from 2 below to 9 above the centre. With demi
     * 5 that is 11 by 12 by 11 blocks. Air is skipped, so only occupied positions are rewritten.
     */
    private static void vider(ServerLevel level, BlockPos centre, int demi) {
        for (BlockPos pos : BlockPos.betweenClosed(
                centre.offset(-demi, -2, -demi), centre.offset(demi, 9, demi))) {
            if (!level.getBlockState(pos).isAir()) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 34);
            }
        }
    }

    /**
     * Order matters here: the registry size is read before the egg is used, so the finally block
     * can drop exactly the shelters this run added.
     */
    static void lancer(MinecraftServer server) {
        // L'oeuf du palier 9
        Palier p9 = OeufsDesir.PALIER_9;
        // Level 9 must hold all three powers and must not fall below level 8 on alteration radius
        // or effect strength.
        CommandesAtelier.verif(p9.niveau() == 9 && p9.quantite() == 192
                        && p9.a(Palier.Pouvoir.STRUCTURES) && p9.a(Palier.Pouvoir.EFFETS)
                        && p9.a(Palier.Pouvoir.CREATURES)
                        && p9.rayonAlteration() >= OeufsDesir.PALIER_8.rayonAlteration()
                        && p9.forceEffets() >= OeufsDesir.PALIER_8.forceEffets(),
                "oeuf S9 : palier 9 herite de tout le palier 8, 192 exemplaires");
        CommandesAtelier.verif(OeufsDesir.BLOC_9.get().defaultBlockState().getLightEmission() > 0
                        && new ItemStack(OeufsDesir.OEUF_9.get()).getMaxStackSize() == 16,
                "oeuf S9 : bloc et objet enregistres");

        // La reconnaissance : abris et structures restent distincts
        CommandesAtelier.verif(AbriDesir.lire("un abri", p9, 1) != null
                        && AbriDesir.lire("fais moi un cocon", p9, 1) != null
                        && AbriDesir.lire("je veux un refuge", p9, 1) != null
                        && AbriDesir.lire("une membrane", p9, 1) != null
                        && AbriDesir.lire("abri de membrane organique", p9, 1) != null,
                "abri : abri / cocon / refuge / membrane lus comme abri de membrane");
        // The same wish read at level 8 gives null, so shelters need level 9.
        CommandesAtelier.verif(AbriDesir.lire("un abri", OeufsDesir.PALIER_8, 1) == null,
                "abri : rien sous le palier 9");
        // Wishes naming a wood, even with the word "abri", are refused by the shelter reader and
        // still parse as a structure.
        CommandesAtelier.verif(AbriDesir.lire("une cabane en bois", p9, 1) == null
                        && AbriDesir.lire("un abri en bouleau", p9, 1) == null
                        && StructuresDesir.lire("une cabane en bois", p9, 1) != null,
                "abri : une cabane de bois reste une structure");
        // A 9x9 shelter or a 10-high refuge is flagged devore at factor 1. The same 9x9 wish read
        // with 2 as the last argument is not, which matches the doubled limit in the message.
        AbriDesir.Plan grand = AbriDesir.lire("un abri 9x9", p9, 1);
        AbriDesir.Plan haut = AbriDesir.lire("un refuge de 10 de haut", p9, 1);
        CommandesAtelier.verif(grand != null && grand.devore() && haut != null && haut.devore()
                        && !AbriDesir.lire("un abri 9x9", p9, 2).devore(),
                "abri : trop grand = avidite (doubl\u00e9 en Glonk)");

        ServerLevel level = server.overworld();
        // Builds far from spawn, 4300 blocks along +x and -z at height 290, so the test does not
        // touch the usual play area.
        BlockPos centre = new BlockPos(
                level.getSharedSpawnPos().getX() + 4300, 290, level.getSharedSpawnPos().getZ() - 4300);
        // Loads the chunk before any block is read or set there.
        level.getChunk(centre);
        vider(level, centre, 5);
        // Lays an 11 by 11 stone floor one block under the centre, so the shelter stands on solid
        // ground.
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-5, -1, -5), centre.offset(5, -1, 5))) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        // Une pierre et une torche dans le volume : elles doivent rester
        BlockPos intruse = centre.offset(2, 1, 0);
        BlockPos torche = centre.offset(-1, 0, 1);
        level.setBlock(intruse, Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(torche, Blocks.TORCH.defaultBlockState(), Block.UPDATE_CLIENTS);

        // A fixed UUID gives the same fake player on every run.
        FakePlayer joueur = FakePlayerFactory.get(level,
                new GameProfile(UUID.fromString("7a5e1820-0000-4000-8000-000000000182"), "Abri9"));
        int avant = AbriDesir.Registre.de(server).abris.size();
        try {
            joueur.setGameMode(GameType.SURVIVAL);
            joueur.moveTo(centre.getX() + 0.5, centre.getY(), centre.getZ() + 0.5);
            joueur.removeAllEffects();

            // Starts with a stack of two, so a single consumed egg shows as a count of 1.
            ItemStack pile = new ItemStack(OeufsDesir.OEUF_9.get(), 2);
            joueur.setItemInHand(InteractionHand.MAIN_HAND, pile);
            VoeuOeuf.exaucer(joueur, InteractionHand.MAIN_HAND, pile, OeufsDesir.OEUF_9.get(), "un abri de membrane");
            List<AbriDesir.Abri> abris = AbriDesir.Registre.de(server).abris;
            CommandesAtelier.verif(pile.getCount() == 1 && abris.size() == avant + 1,
                    "abri : l'oeuf est consomme, un abri inscrit");
            // The shelter just added is taken from the end of the list.
            AbriDesir.Abri abri = abris.get(abris.size() - 1);
            CommandesAtelier.verif(level.getBlockState(intruse).is(Blocks.COBBLESTONE)
                            && level.getBlockState(torche).is(Blocks.TORCH)
                            && level.getBlockState(centre.below()).is(Blocks.STONE),
                    "abri : rien n'est remplace (pierre, torche, sol gardes)");
            // The interior is expected to wrap around the torch, while the cobblestone acts as
            // part of the wall.
            CommandesAtelier.verif(abri.interieur.contains(torche.asLong())
                            && !abri.interieur.contains(intruse.asLong()),
                    "abri : la membrane contourne la torche, la pierre fait paroi");

            // Taille de la coque et de l'intérieur
            int membranes = 0;
            // Counts only shell positions that really hold membrane, so positions filled by
            // existing blocks are not counted.
            for (long fil : abri.coque) {
                if (level.getBlockState(BlockPos.of(fil)).is(OeufsDesir.MEMBRANE.get())) {
                    membranes++;
                }
            }
            int reculEst = 0;
            int monteeDu = 0;
            // Samples the interior along x at height 2, from -4 to 4. A count of 5 means the inner
            // room is five blocks wide.
            for (int d = -4; d <= 4; d++) {
                if (abri.interieur.contains(centre.offset(d, 2, 0).asLong())) {
                    reculEst++;
                }
            }
            // Samples the column from -1 to 8. The floor at -1 is stone and the roof at 6 is
            // membrane, so interior heights 0 to 5 give the expected 6.
            for (int d = -1; d <= 8; d++) {
                if (abri.interieur.contains(centre.offset(0, d, 0).asLong())) {
                    monteeDu++;
                }
            }
            CommandesAtelier.verif(membranes > 40 && reculEst == 5 && monteeDu == 6
                            && level.getBlockState(centre.offset(0, 6, 0)).is(OeufsDesir.MEMBRANE.get()),
                    "abri : " + membranes + " membranes, interieur "
                            + reculEst + " de large et " + monteeDu + " de haut");

            // Intact : le joueur dedans est abrité
            CommandesAtelier.verif(abri.ouvertes(level) == 0 && AbriDesir.abrite(joueur),
                    "abri : intact, le joueur dedans est abrite");
            // Sous les maux, à 100 et 130 : rien ne tient et les maux sont dissipés
            MalRemontee.oublier(joueur);
            // Adds two unwanted effects and haste. Inside the shelter the unwanted ones must be
            // cleared while haste stays.
            joueur.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0, false, false, true));
            joueur.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 200, 0));
            joueur.addEffect(new MobEffectInstance(EffetsS6.MARCHE_FORCEE, 200, 0, false, false, true));
            // Samples at 100 and then at 130, a climb of 30. Inside the intact shelter both
            // samples must be 0 and no sickness is applied.
            double m100 = MalRemontee.echantillon(joueur, 100);
            double m130 = MalRemontee.echantillon(joueur, 130);
            CommandesAtelier.verif(m100 == 0 && m130 == 0 && !joueur.hasEffect(Strate1.MAL_REMONTEE)
                            && !joueur.hasEffect(MobEffects.CONFUSION)
                            && !joueur.hasEffect(MobEffects.WEAKNESS)
                            && !joueur.hasEffect(EffetsS6.MARCHE_FORCEE)
                            && joueur.hasEffect(MobEffects.DIG_SPEED),
                    "abri : +30 en montant dedans = aucun mal, maux dissipes, effets voulus gardes");

            // Membrane percée : plus de protection, et la malédiction revient
            BlockPos trou = centre.offset(0, 6, 0);
            // Removing the roof block at height 6 opens exactly one gap. The player must lose
            // protection on the very next check.
            level.setBlock(trou, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            CommandesAtelier.verif(!AbriDesir.abrite(joueur) && abri.ouvertes(level) == 1,
                    "abri : membrane percee = plus de protection (sans attendre)");
            // Once reset, a climb from 100 to 112 in the pierced shelter brings the sickness
            // effect back.
            MalRemontee.oublier(joueur);
            MalRemontee.echantillon(joueur, 100);
            MalRemontee.echantillon(joueur, 112);
            CommandesAtelier.verif(joueur.hasEffect(Strate1.MAL_REMONTEE),
                    "abri perce : la malediction revient");

            // La cicatrisation répare le trou
            CommandesAtelier.verif(AbriDesir.cicatriser(level, abri)
                            && level.getBlockState(trou).is(OeufsDesir.MEMBRANE.get())
                            && AbriDesir.abrite(joueur),
                    "abri : la membrane cicatrise, la protection revient");

            // Bouché de terre, le trou reste clos : la terre est tolérée
            level.setBlock(trou, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
            CommandesAtelier.verif(AbriDesir.abrite(joueur),
                    "abri : un trou bouche de terre scelle l'abri");

            // Dehors : pas de protection
            joueur.moveTo(centre.getX() + 8.5, centre.getY(), centre.getZ() + 0.5);
            CommandesAtelier.verif(!AbriDesir.abrite(joueur),
                    "abri : dehors, pas de protection");

            // Détruit à plus de la moitié, l'abri meurt
            for (long fil : abri.coque) {
                BlockPos pos = BlockPos.of(fil);
                if (level.getBlockState(pos).is(OeufsDesir.MEMBRANE.get())) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
            CommandesAtelier.verif(!AbriDesir.cicatriser(level, abri),
                    "abri : arrache a plus de moitie, il meurt (ne repousse plus)");
            // The dead shelter is dropped here; the finally block trims any entries that remain.
            abris.remove(abri);

            // La membrane : translucide, lueur faible
            BlockState etat = OeufsDesir.MEMBRANE.get().defaultBlockState();
            CommandesAtelier.verif(etat.getLightEmission() > 0
                            && etat.getLightEmission() <= 6 && !etat.canOcclude(),
                    "membrane : translucide, lueur faible");
        } finally {
            // Cleanup runs even after a failed check. It empties the hand, clears effects and
            // sickness state, trims entries added past the saved size from the end of the list,
            // and clears the build area.
            joueur.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            joueur.removeAllEffects();
            MalRemontee.oublier(joueur);
            // Shelters added by this test leave the lasting registry even when a check throws.
            List<AbriDesir.Abri> inscrits = AbriDesir.Registre.de(server).abris;
            while (inscrits.size() > avant) {
                inscrits.remove(inscrits.size() - 1);
            }
            vider(level, centre, 5);
        }

        // Des oeufs au sol sur le terrain de la Strate 9 : loin de la place,
        // hors pics et bâtisses.
        TerrainStrate9 t = TerrainStrate9.actuel();
        // Without a current Strate 9 terrain, the check fails and the method stops.
        if (t == null) {
            CommandesAtelier.verif(false, "oeufs S9 : terrain absent");
            return;
        }
        // Needs at least three sites. Each must be 80 to 520 blocks from the place, one block
        // above the ground, off any peak, and on a spot that OeufsStrate9.libre accepts.
        List<BlockPos> sites = OeufsStrate9.sites(t);
        boolean ok = sites.size() >= 3;
        for (BlockPos s : sites) {
            double d = t.distPlace(s.getX(), s.getZ());
            ok &= d >= 80 && d <= 520 && s.getY() == t.sol(s.getX(), s.getZ()) + 1
                    && t.pic(s.getX(), s.getZ(), true) == 0
                    && OeufsStrate9.libre(t, s.getX(), s.getZ());
        }
        CommandesAtelier.verif(ok, "oeufs S9 : " + sites.size()
                + " oeufs au sol, loin de la place, hors pics et batisses");
    }
}
