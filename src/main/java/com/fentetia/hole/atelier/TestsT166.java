/*
 * Checks in the world the eight ambient creatures of stratum 9, and records each result through
 * CommandesAtelier.verif. It finds a height at a fixed spot, lays a slab with ZoneS9 and creates
 * one creature of each type. It then drives each creature's behaviour directly: wandering, shell,
 * hiding, floating, flower search, ant file, fright and egg spawning. A fake survival player is
 * the source of every hit and approach. The finally block discards every collected creature and
 * wipes the zone, even when a step throws.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s9.AmbianceS9;
import com.fentetia.hole.faune.s9.BernardRuine;
import com.fentetia.hole.faune.s9.ColibriCorail;
import com.fentetia.hole.faune.s9.EscargotMarbre;
import com.fentetia.hole.faune.s9.FauneS9;
import com.fentetia.hole.faune.s9.FourmiSel;
import com.fentetia.hole.faune.s9.MeduseAir;
import com.fentetia.hole.strate.Strates;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayer;

/** T166 — la faune ambiance de S9 : huit bêtes (papillor, escargot de marbre,
 *  lézard-vitrail, méduse d'air, colibri-corail, bernard de ruine, poisson de
 *  brume, fourmis de sel), en catégorie ambiance. Leurs petits gestes
 *  (errance, peur, coquille, cachette, flottement, fleurs, file) et leurs
 *  œufs, joueur faux pour les frappes. */
final class TestsT166 {

    private TestsT166() {}

    /**
     * Fixed test spot; Y is only the starting height passed to ZoneS9.ciel, whose result is used
     * for every placement.
     */
    static final int X = 20800, Y = 170, Z = 20000;

    static void lancer(MinecraftServer s) {
        ServerLevel n = s.getLevel(Strates.STRATE_9);
        // Without the level the failure is recorded and nothing is built, so the finally block is
        // never reached.
        if (n == null) { CommandesAtelier.verif(false, "t166 : strate 9 absente"); return; }
        int y = ZoneS9.ciel(n, X, Z, Y, 12);
        BlockPos b = new BlockPos(X, y, Z);
        ZoneS9 z = new ZoneS9(n);
        List<AmbianceS9> tous = new ArrayList<>();
        try {
            z.dalle(b, 7);
            // —— UNE bête de chaque espèce, en AMBIANCE.
            EntityType<?>[] types = {
                    FauneS9.PAPILLOR.get(), FauneS9.ESCARGOT_MARBRE.get(), FauneS9.LEZARD_VITRAIL.get(),
                    FauneS9.MEDUSE_AIR.get(), FauneS9.COLIBRI_CORAIL.get(), FauneS9.BERNARD_RUINE.get(),
                    FauneS9.POISSON_BRUME.get(), FauneS9.FOURMI_SEL.get() };
            int ok = 0, volants = 0;
            StringBuilder ko = new StringBuilder();
            for (EntityType<?> t : types) {
                // A type fails if it does not create an AmbianceS9 or is not AMBIENT. Its registry
                // path is appended to ko and it is left out of tous. The later tous.get(1..4)
                // casts rely on all eight succeeding in array order.
                if (!(t.create(n) instanceof AmbianceS9 a) || t.getCategory() != MobCategory.AMBIENT) {
                    ko.append(' ').append(EntityType.getKey(t).getPath()); continue;
                }
                // Flying creatures start three blocks above the slab. None are added to the level
                // here, so their ticks are only the manual essaiTic calls.
                a.moveTo(X + 0.5, y + (a.volant() ? 3 : 0), Z + 0.5, 0, 0);
                a.finalizeSpawn(n, n.getCurrentDifficultyAt(b), MobSpawnType.SPAWN_EGG, null);
                tous.add(a); ok++;
                // A flyer counts only if it also has no gravity; four are expected.
                if (a.volant() && a.isNoGravity()) volants++;
            }
            CommandesAtelier.verif(ok == 8, "ambiance S9 : 8 betes creees, categorie ambiance (" + ok + ko + ")");
            CommandesAtelier.verif(volants == 4, "ambiance S9 : 4 volantes sans gravite (papillor, meduse, colibri, poisson) : " + volants);
            // —— les volantes errent.
            int bougent = 0;
            for (AmbianceS9 a : tous) {
                if (!a.volant()) continue;
                double x0 = a.getX(), y0 = a.getY(), z0 = a.getZ();
                // Thirty manual ticks. The creature counts as moving if its squared distance
                // exceeds 0.01, that is, more than 0.1 block.
                for (int t = 0; t < 30; t++) a.essaiTic();
                if (a.position().distanceToSqr(x0, y0, z0) > 0.01) bougent++;
            }
            CommandesAtelier.verif(bougent == 4, "ambiance S9 : les volantes errent (" + bougent + "/4)");
            // —— l'escargot de marbre rentre dans sa coquille quand on le frappe.
            FakePlayer p = new CibleEssai(n, new GameProfile(
                    UUID.fromString("5e8a0166-0000-4000-8000-000000000166"), "Ambiance166"));
            p.setGameMode(GameType.SURVIVAL);
            p.setHealth(p.getMaxHealth());
            // Index 1 is the marble snail, following the order of the types array.
            EscargotMarbre e = (EscargotMarbre) tous.get(1);
            e.moveTo(X + 0.5, y, Z + 0.5, 0, 0);
            float pv0 = e.getHealth();
            e.hurt(n.damageSources().playerAttack(p), 4);
            float perte1 = pv0 - e.getHealth();
            CommandesAtelier.verif(e.cachee() && e.effraye(), "escargot de marbre : frappe, il rentre dans sa coquille");
            // coquille active : le second coup coûte bien moins cher.
            e.invulnerableTime = 0;
            float pv1 = e.getHealth();
            e.hurt(n.damageSources().playerAttack(p), 4);
            // If the first hit cost 4 health, the second must cost under 2.
            CommandesAtelier.verif(pv1 - e.getHealth() < perte1 * 0.5f,
                    "escargot de marbre : coquille, coups reduits (" + perte1 + " puis " + (pv1 - e.getHealth()) + ")");
            // —— le bernard de ruine se cache quand on approche debout, pas accroupi.
            BernardRuine br = new BernardRuine(FauneS9.BERNARD_RUINE.get(), n);
            br.moveTo(X + 2.5, y, Z + 2.5, 0, 0);
            p.moveTo(X + 2.5, y, Z + 0.5, 0, 0);
            p.setShiftKeyDown(true);
            // The crouched approach comes first and must leave it uncovered; the standing approach
            // at 102 must then make it hide.
            br.approche(p);
            boolean accroupi = br.cachee();
            p.setShiftKeyDown(false);
            br.approche(p);
            CommandesAtelier.verif(!accroupi && br.cachee(), "bernard des ruines : se cache si on approche debout, pas accroupi");
            br.discard();
            // —— la méduse d'air frôlée fait flotter lentement.
            MeduseAir m = (MeduseAir) tous.get(3);
            // Clearing effects first means slow falling can only come from frolement.
            p.removeAllEffects();
            m.frolement(p);
            CommandesAtelier.verif(p.hasEffect(MobEffects.SLOW_FALLING), "meduse d'air : la frôler fait flotter");
            // —— le colibri cherche la fleur voisine.
            ColibriCorail c = (ColibriCorail) tous.get(4);
            c.moveTo(X + 0.5, y + 2, Z + 0.5, 0, 0);
            // The flower sits at offset (3, 0, 1); chercherFleur must return exactly that
            // position.
            BlockPos f = b.offset(3, 0, 1);
            z.poser(f, Blocks.CORNFLOWER.defaultBlockState());
            CommandesAtelier.verif(f.equals(c.chercherFleur()), "colibri corail : repere la fleur voisine (" + c.chercherFleur() + ")");
            // —— les fourmis s'assemblent en file.
            List<FourmiSel> fs = new ArrayList<>();
            // Four ants stand in a row one block apart. Exactly three must pick someone to follow,
            // which leaves one leader returning null.
            for (int k = 0; k < 4; k++) {
                FourmiSel q = new FourmiSel(FauneS9.FOURMI_SEL.get(), n);
                q.moveTo(X + 0.5 + k, y, Z + 3.5, 0, 0);
                fs.add(q);
            }
            int suivent = 0;
            for (FourmiSel q : fs) if (q.choisir(fs) != null) suivent++;
            CommandesAtelier.verif(suivent == 3, "fourmis de sel : une meneuse, les autres la suivent en file (" + suivent + "/3)");
            fs.forEach(Entity::discard);
            // —— le lézard-vitrail prend peur quand on le frappe (et le compteur d'alertes le sait).
            int a0 = AmbianceS9.alertes;
            tous.get(2).hurt(n.damageSources().playerAttack(p), 1);
            CommandesAtelier.verif(AmbianceS9.alertes == a0 + 1 && tous.get(2).effraye(),
                    "lezard-vitrail : frappe, il prend peur");
            // —— les œufs sont utilisables.
            CommandesAtelier.verif(EscargotMarbre.peutApparaitre(FauneS9.ESCARGOT_MARBRE.get(), n,
                            MobSpawnType.SPAWN_EGG, b, n.random),
                    "ambiance S9 : oeufs utilisables");
        } finally {
            // Cleanup covers only the creatures in tous; the hermit and the ants are discarded
            // where they are used.
            tous.forEach(Entity::discard);
            z.effacer();
        }
    }
}
