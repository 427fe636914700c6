/*
 * Runs in-game checks on climbing pitons and a set of tools in the overworld, at y 300, 4000
 * blocks from spawn on both x and z. Each step builds a few blocks or a fake player's state, calls
 * the tool's static methods and reports through CommandesAtelier.verif. Steps share the site
 * position c, the fake player j and the block sol, so later steps depend on what earlier ones left
 * in place. Any runtime exception becomes a failed check, and the site is cleared afterwards in
 * every case.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.corde.ObjetPiton;
import com.fentetia.hole.faune.plaine.EquipementS3;
import com.fentetia.hole.outils.BlocMarque;
import com.fentetia.hole.outils.Couteau;
import com.fentetia.hole.outils.Craie;
import com.fentetia.hole.outils.Enfumoir;
import com.fentetia.hole.outils.Filet;
import com.fentetia.hole.outils.Gourde;
import com.fentetia.hole.outils.Montre;
import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.outils.Parapluie;
import com.fentetia.hole.outils.Perche;
import com.fentetia.hole.outils.Soins;
import com.fentetia.hole.strate3.Strate3;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Contrôles du piton, des soins, de la gourde, de la montre, du filet, de
 * l'enfumoir, du parapluie, de la craie, de la perche, du couteau à soie et
 * des bottes feutrées.
 *
 * <p>Les essais se font en hauteur, loin du point d'apparition, et la zone est
 * vidée à la fin.
 */
final class TestsT181 {
    private TestsT181() {}

    // ------------------------------------------------------------------
    // Murs de test
    // ------------------------------------------------------------------

    /** Remplace par de l'air tout bloc du pavé autour de c, de bas blocs dessous à 3 au-dessus. */
    private static void vider(ServerLevel n, BlockPos c, int r, int bas) {
        // Covers a (2r+1) by (2r+1) area from bas blocks below c up to 3 above; flag 2 sends
        // changes to clients without neighbour updates, and 32 stops the removed blocks from
        // dropping items.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -bas, -r), c.offset(r, 3, r))) {
            if (!n.getBlockState(p).isAir()) {
                n.setBlock(p, Blocks.AIR.defaultBlockState(), 2 | 32);
            }
        }
    }

    static void lancer(net.minecraft.server.MinecraftServer s) {
        ServerLevel n = s.overworld();
        // Far from spawn and high up so the tests do not touch player builds; getChunk loads the
        // chunk before any block is set.
        BlockPos c = new BlockPos(n.getSharedSpawnPos().getX() + 4000, 300, n.getSharedSpawnPos().getZ() + 4000);
        n.getChunk(c);
        // Clears 7 by 7 columns from 60 blocks below c to 3 above before the first step.
        vider(n, c, 3, 60);

        try {
        // 1. Le piton dans la pierre : il y est, et il a déroulé sa corde.
        BlockPos mur = c;
        n.setBlock(mur, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // The checks expect return code 0 for a placed piton, 1 for a bent one and 2 for a refused
        // face.
        int r = ObjetPiton.poser(n, mur, Direction.SOUTH, 0, 0f);
        BlockPos p = mur.south();
        // A piton set on the south face sits in the block south of the wall and must face north,
        // back toward the stone.
        boolean pose = r == 0
                && n.getBlockState(p).is(Cordes.PITON.get())
                && n.getBlockState(p).getValue(BlocPiton.FACING) == Direction.NORTH;
        // corder is called only if the piton was placed; its result is the number of rope blocks,
        // which must be at least 8, with the CORDEE state set.
        int cordee = pose ? BlocPiton.corder(n, p) : 0;
        boolean etat = pose && cordee >= 8 && n.getBlockState(p).getValue(BlocPiton.CORDEE);
        CommandesAtelier.verif(pose && cordee >= 8 && etat,
                "piton : pose dans la pierre (r=" + r + "), corde de " + cordee + " blocs deroulee dessous");

        // 2. L'obsidienne : le piton de fer s'y tord.
        vider(n, c, 3, 60);
        n.setBlock(mur, Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
        int fer = ObjetPiton.poser(n, mur, Direction.SOUTH, 0, 0.2f);
        // Mur d'obsidienne refait avant l'essai du prismite.
        vider(n, c, 1, 1);
        n.setBlock(mur, Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
        int pri = ObjetPiton.poser(n, mur, Direction.SOUTH, 3, 0.2f);
        // La face du dessus doit être refusée.
        int haut = ObjetPiton.poser(n, mur, Direction.UP, 3, 0.9f);
        // Beyond the three codes, PLIE must fall strictly from index 0 to 3 and LONGUEUR[3] must
        // exceed LONGUEUR[0].
        CommandesAtelier.verif(fer == 1 && pri == 0 && haut == 2
                        && BlocPiton.PLIE[0] > BlocPiton.PLIE[1]
                        && BlocPiton.PLIE[1] > BlocPiton.PLIE[2]
                        && BlocPiton.PLIE[2] > BlocPiton.PLIE[3]
                        && BlocPiton.LONGUEUR[3] > BlocPiton.LONGUEUR[0],
                "piton : roche dure, fer tordu (" + fer + "), prismite tient (" + pri
                        + "), face du dessus refusee (" + haut + ")");

        vider(n, c, 3, 60);

        // 3. Les soins du panseur.
        FakePlayer j = FakePlayerFactory.get(n, new GameProfile(
                UUID.fromString("7a5e1810-0000-4000-8000-000000000181"), "[fentetia_t181]"));
        // The fake player stands one block above the site; it is reused by every later step.
        j.setPos(c.getX() + 0.5, c.getY() + 1, c.getZ() + 0.5);
        j.addEffect(new MobEffectInstance(Strate3.SAIGNEMENT, 400));
        // appliquer with false must swap bleeding for regeneration, and with true must swap
        // slowness for the splint effect.
        boolean pa = Soins.appliquer(j, false)
                && !j.hasEffect(Strate3.SAIGNEMENT)
                && j.hasEffect(MobEffects.REGENERATION);
        j.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400));
        boolean at = Soins.appliquer(j, true)
                && !j.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                && j.hasEffect(Outils.ATTELLE);
        CommandesAtelier.verif(pa && at, "pansement (saignement -> regeneration " + pa
                + ") et attelle (lenteur -> attelle " + at + ")");
        // Clears effects so the fire resistance check in the next step starts clean.
        j.removeAllEffects();

        // 4. La gourde de glace : une gorgée éteint le feu.
        var g = new net.minecraft.world.item.ItemStack(Outils.GOURDE.get());
        // Three sips of glace; after one drink the count must be 2, the content unchanged, the
        // fire out and fire resistance applied.
        Gourde.remplir(g, "glace", 3);
        j.igniteForTicks(100);
        Gourde.boire(g, j);
        boolean eau = "glace".equals(Gourde.contenu(g)) && Gourde.gorgees(g) == 2
                && j.getRemainingFireTicks() <= 0
                && j.hasEffect(MobEffects.FIRE_RESISTANCE);
        CommandesAtelier.verif(eau, "gourde : glace, une gorgee bue (reste "
                + Gourde.gorgees(g) + "), feu eteint");
        j.removeAllEffects();

        // 5. La montre indique une strate <= 0 à la surface.
        int surface = Montre.strate(n);
        CommandesAtelier.verif(surface <= 0 && Montre.ligne(j) != null,
                "montre : strate " + surface + " a la surface");

        // 6. Le filet, l'enfumoir, le parapluie, la craie.
        Chicken poule = EntityType.CHICKEN.create(n);
        Zombie z = EntityType.ZOMBIE.create(n);
        net.minecraft.world.item.ItemStack filet = new net.minecraft.world.item.ItemStack(Outils.FILET.get());
        boolean pris = poule != null && Filet.prenable(poule)
                && z != null && !Filet.prenable(z);
        CommandesAtelier.verif(pris, "filet : une poule se prend, un zombie non");

        BlockPos sol = c;
        Bee b = EntityType.BEE.create(n);
        if (b != null) {
            b.moveTo(sol.getX() + 0.5, sol.getY() + 1, sol.getZ() + 0.5);
            Enfumoir.calmer(b);
        }
        CommandesAtelier.verif(b != null && Enfumoir.calme(b), "enfumoir : abeille calmee");

        net.minecraft.world.item.ItemStack pl = new net.minecraft.world.item.ItemStack(Outils.PARAPLUIE.get());
        // Opening and closing are checked on the item stack state only.
        Parapluie.ouvrir(pl, true);
        boolean ou = Parapluie.ouvert(pl);
        Parapluie.ouvrir(pl, false);
        CommandesAtelier.verif(ou && !Parapluie.ouvert(pl), "parapluie : s'ouvre et se ferme");

        // A stone block gives the chalk a top face; the mark must carry symbol 2.
        n.setBlock(sol, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos m = Craie.tracer(n, sol, Direction.UP, 2);
        CommandesAtelier.verif(m != null && n.getBlockState(m).is(Outils.MARQUE.get())
                        && n.getBlockState(m).getValue(BlocMarque.SYMBOLE) == 2,
                "craie : croix tracee sur le dessus");

        // 7. La perche allume et éteint un feu de camp, et ignore le fourneau.
        BlockPos fe = sol.above(2);
        // Stone one block above sol supports the campfire placed two above.
        n.setBlock(sol.above(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        n.setBlock(fe, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false),
                Block.UPDATE_ALL);
        // First toggle on an unlit campfire must return 1 and light it; the second must return -1;
        // a furnace must not count as lightable.
        int al = Perche.basculer(n, fe, j);
        boolean lit = n.getBlockState(fe).getValue(CampfireBlock.LIT);
        int et = Perche.basculer(n, fe, j);
        CommandesAtelier.verif(al == 1 && lit && et == -1
                        && !Perche.allumable(Blocks.FURNACE.defaultBlockState()),
                "perche : feu de camp allume (" + al + ") puis eteint (" + et
                        + "), fourneau ignore");

        // 8. Le couteau à soie coupe la corde.
        n.setBlock(fe, Cordes.CORDE.get().defaultBlockState(), Block.UPDATE_ALL);
        // Rope replaces the campfire; cutting must return true and leave air.
        boolean coupe = Couteau.couper(n, fe) && n.getBlockState(fe).isAir();
        CommandesAtelier.verif(coupe, "couteau a soie : corde coupee");

        // Clears a 5 by 5 area around sol from two below to three above before the boots test.
        vider(n, sol, 2, 2);

        // 9. Les bottes feutrées : trempées dans l'eau, puis sèches à l'air.
        j.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET,
                new net.minecraft.world.item.ItemStack(EquipementS3.BOTTES_FEUTREES.get()));
        n.setBlock(sol.above(3), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        n.setBlock(sol, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        // Puts the player inside the water block; baseTick updates its in-water state so feutre
        // can soak the boots.
        j.setPos(sol.getX() + 0.5, sol.getY() + 0.1, sol.getZ() + 0.5);
        j.baseTick();
        int mo = Outils.feutre(j);
        boolean mouillees = Outils.mouillee(j.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.FEET));
        n.setBlock(sol, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        j.setPos(sol.getX() + 0.5, sol.getY() + 0.1, sol.getZ() + 0.5);
        // With the water gone, the loop calls feutre until the counter reaches 0, giving up after
        // 40 calls; the check needs 0 and dry boots.
        j.baseTick();
        int sec = mo;
        for (int i = 0; i < 40 && sec > 0; i++) {
            sec = Outils.feutre(j);
        }
        CommandesAtelier.verif(mo > 0 && mouillees && sec == 0
                        && !Outils.mouillee(j.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.FEET)),
                "bottes feutrees : trempees dans l'eau (" + mo + "), seches ensuite -> silence retrouve");
        // Removes the boots so the fake player holds no test item afterwards.
        j.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET, net.minecraft.world.item.ItemStack.EMPTY);

        } catch (RuntimeException e) {
            // An exception ends the remaining steps but still gives a failed check with its
            // message.
            CommandesAtelier.verif(false, "t181 : exception " + e);
        } finally {
            // Runs even after an exception, clearing the whole site as at the start.
            vider(n, c, 3, 60);
        }
    }
}
