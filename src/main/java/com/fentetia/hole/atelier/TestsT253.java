/*
 * Runs an in-game check sequence for the stratum-12 lotaceratops and its related gear, recording
 * each outcome through CommandesAtelier.verif with a message that carries the measured values.
 * lancer first checks the entity type's category and size and its spawn entry in the
 * strate12_cuves biome. It then draws positions from a world-seeded random source to place herds
 * around the Cuves centre, and checks their sizes, shared home point, ground and spacing. With the
 * first herd it probes intruder detection, the group alarm, the return home, trampling then
 * charging, and frontal, rear and acid damage. It ends with armour-material comparisons, jade acid
 * resistance, the lotus infusion and loot stats, discarding the entities it spawned along the way.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.faune.s12.EffetsS12;
import com.fentetia.hole.faune.s12.FauneS12;
import com.fentetia.hole.faune.s12.Lotaceratops;
import com.fentetia.hole.faune.s12.TroupeauxS12;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.TerrainStrate12;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Tests atelier t253 : le lotaceratops, ses troupeaux au fond des Cuves,
 * la panoplie de jade et le butin.
 */
final class TestsT253 {
    /**
     * Private constructor so the class is never instantiated; only the static lancer is used.
     */
    private TestsT253() {}

    /**
     * Needs the stratum-12 level and a current TerrainStrate12; if either is missing, one failed
     * check is recorded and nothing else runs. Static Lotaceratops counters are read as
     * before/after differences, so values left over from earlier activity do not affect the
     * results.
     */
    static void lancer(MinecraftServer s) {
        ServerLevel n = Strates.strate12(s);
        TerrainStrate12 t = TerrainStrate12.actuel();
        if (n == null || t == null) {
            CommandesAtelier.verif(false, "t253 : niveau S12 disponible");
            return;
        }

        // --- Le lotaceratops ---
        EntityType<Lotaceratops> ty = FauneS12.LOTACERATOPS.get();
        // Width must lie in 1.5–1.9 and height in 1.4–1.9, both inclusive; the message prints the
        // real dimensions so a failure shows how far off they are.
        CommandesAtelier.verif(ty.getCategory() == MobCategory.CREATURE
                        && ty.getWidth() >= 1.5f && ty.getWidth() <= 1.9f
                        && ty.getHeight() >= 1.4f && ty.getHeight() <= 1.9f,
                "t253 : lotaceratops creature, entre vache et ravageur ("
                        + ty.getWidth() + "x" + ty.getHeight() + ")");
        // table is OR-accumulated over every CREATURE entry of every possible biome, and becomes
        // true only for an entry with this type, minCount 2, maxCount 4 and a biome key path of
        // strate12_cuves; the same entry in another biome, or counts of 1 to 4, leave it false.
        boolean table = false;
        for (Holder<Biome> b : n.getChunkSource().getGenerator().getBiomeSource().possibleBiomes())
            for (MobSpawnSettings.SpawnerData d : b.value().getMobSettings()
                    .getMobs(MobCategory.CREATURE).unwrap())
                table |= d.type == ty && d.minCount == 2 && d.maxCount == 4
                        && b.unwrapKey().map(k -> k.location().getPath()
                                .equals("strate12_cuves")).orElse(false);
        CommandesAtelier.verif(table,
                "t253 : lotaceratops dans les creatures de strate12_cuves, groupes de 2 a 4");

        // --- Les troupeaux au fond ---
        Cuves k = t.cuves;
        // XOR with 0x253 derives a test-specific seed from the world seed, so the sequence of
        // draws repeats for a given world.
        RandomSource r = RandomSource.create(s.getWorldData().worldGenOptions().seed() ^ 0x253L);
        var troupeaux = new ArrayList<List<Lotaceratops>>();
        var tous = new ArrayList<Lotaceratops>();
        // essais counts every draw, including skipped ones, and sansSol counts draws rejected
        // because fond found nothing; both appear in the log line.
        int essais = 0, sansSol = 0;
        // Tirages au hasard autour du centre des Cuves : au plus 80 essais pour 8 troupeaux.
        while (essais < 80 && troupeaux.size() < 8) {
            essais++;
            // Angle is uniform in [0, 2π) and distance in [60, 280) from (ox, oz); for example a =
            // 0 and d = 60 gives x = ox + 60 and z = oz, and the int cast truncates toward zero.
            double a = r.nextDouble() * Math.PI * 2.0;
            double d = 60.0 + r.nextDouble() * 220.0;
            int x = (int) (k.ox + Math.cos(a) * d), z = (int) (k.oz + Math.sin(a) * d);
            Cuves.Col c = k.col(x, z);
            // Rejects the column when c.r exceeds c.rb - 14; with rb = 100, any r above 86 is
            // skipped.
            if (c.r > c.rb - 14) continue;
            // Shifting by 4 turns block coordinates into chunk coordinates (x = -1 gives chunk
            // -1), so the column's chunk is loaded before fond and placer read it.
            n.getChunk(x >> 4, z >> 4);
            // The depth argument is 40; a null floor spends the attempt and increments sansSol.
            if (TroupeauxS12.fond(n, x, z, 40) == null) { sansSol++; continue; }
            // An empty list from placer consumes the attempt without adding a herd, so the loop
            // can end after 80 draws with fewer than 8 herds.
            var l = TroupeauxS12.placer(n, x, z, r);
            if (!l.isEmpty()) { troupeaux.add(l); tous.addAll(l); }
        }
        var tailles = new ArrayList<Integer>();
        boolean tailleOk = true, foyerOk = true, solOk = true;
        // espaceMin keeps MAX_VALUE when fewer than two herds exist, and the log then prints -1 in
        // its place.
        double espaceMin = Double.MAX_VALUE, ecartMax = 0;
        for (int i = 0; i < troupeaux.size(); i++) {
            var l = troupeaux.get(i);
            tailles.add(l.size());
            tailleOk &= l.size() >= 2 && l.size() <= 4;
            // The first animal's foyer is the herd's reference; every member must equal it, and a
            // null foyer makes foyerOk false.
            BlockPos f = l.get(0).foyer();
            for (Lotaceratops e : l) {
                foyerOk &= f != null && f.equals(e.foyer());
                // ecartMax keeps the largest horsFoyer value across all animals of all herds, and
                // is compared with 7 below.
                ecartMax = Math.max(ecartMax, e.horsFoyer(e));
                // Each animal must pass sol at its position, stand at y 35 or lower, and have no
                // acid fluid in the block beneath it.
                solOk &= TroupeauxS12.sol(n, e.blockPosition())
                        && e.getY() <= 35.0
                        && !Acide.acide(n.getFluidState(e.blockPosition().below()));
            }
            // Each herd is compared only with earlier herds, so every pair is measured once (8
            // herds give 28 distances); the square root of distSqr gives the block distance
            // between foyers.
            for (int j = 0; j < i; j++)
                espaceMin = Math.min(espaceMin, Math.sqrt(
                        f.distSqr(troupeaux.get(j).get(0).foyer())));
        }
        // Locale.ROOT keeps the decimal separator a dot regardless of the server locale.
        HoleMod.LOGGER.info(String.format(Locale.ROOT,
                "[atelier] t253 troupeaux : %d sur %d essais (sans sol %d), tailles %s, %d betes, ecart au foyer max %.1f, espacement min %.0f",
                troupeaux.size(), essais, sansSol, tailles, tous.size(),
                ecartMax, espaceMin == Double.MAX_VALUE ? -1.0 : espaceMin));
        // At least 4 of the up to 8 herds must have been placed.
        CommandesAtelier.verif(troupeaux.size() >= 4,
                "t253 : troupeaux installes au fond des Cuves ("
                        + troupeaux.size() + " sur " + essais + " essais, tailles " + tailles + ")");
        CommandesAtelier.verif(tailleOk, "t253 : troupeaux de 2 a 4 (" + tailles + ")");
        CommandesAtelier.verif(foyerOk && ecartMax <= 7,
                "t253 : chaque troupeau partage un foyer, betes a moins de 7 blocs (max "
                        + String.format(Locale.ROOT, "%.1f", ecartMax) + ")");
        CommandesAtelier.verif(solOk,
                "t253 : tous au sol sec du fond (y <= 35, hors acide)");
        // With fewer than two herds there is no spacing to measure, so the check passes.
        CommandesAtelier.verif(troupeaux.size() < 2 || espaceMin >= 48.0,
                "t253 : troupeaux espaces d'au moins 48 blocs (min "
                        + String.format(Locale.ROOT, "%.0f", espaceMin) + ")");
        // The remaining sections need a herd; h is the first one, m0 its first animal and f the
        // shared foyer.
        if (troupeaux.isEmpty()) return;
        var h = troupeaux.get(0);
        Lotaceratops m0 = h.get(0);
        BlockPos f = m0.foyer();

        // --- Le territoire : l'intrus, et la limite du foyer ---
        FakePlayer j = FakePlayerFactory.get(n, new GameProfile(
                UUID.fromString("25300000-0000-0000-0000-000000000253"), "LotaA"));
        // The player stands 4 blocks east of m0 at its height; because && binds tighter than ||,
        // dedans passes if estIntrus is true, or if horsFoyer is under 12 while m0 has no line of
        // sight.
        j.moveTo(m0.getX() + 4.0, m0.getY(), m0.getZ(), 0, 0);
        boolean dedans = m0.estIntrus(j) || m0.horsFoyer(j) < 12.0 && !m0.hasLineOfSight(j);
        // The + 0.5 centres the player on the foyer block, and 12 + 6 puts it 18 blocks east,
        // where it must not count as an intruder.
        j.moveTo(f.getX() + 0.5 + 12.0 + 6.0, m0.getY(), f.getZ() + 0.5, 0, 0);
        boolean dehors = !m0.estIntrus(j);
        j.moveTo(m0.getX() + 4.0, m0.getY(), m0.getZ(), 0, 0);
        // En panoplie de jade, le joueur n'est pas un intrus.
        ItemStack[] jade = {
                new ItemStack(ButinS12.CASQUE_JADE.get()), new ItemStack(ButinS12.PLASTRON_JADE.get()),
                new ItemStack(ButinS12.JAMBIERES_JADE.get()), new ItemStack(ButinS12.BOTTES_JADE.get())};
        EquipmentSlot[] fentes = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Copies are equipped so the jade array stays as an unworn template, reused later for the
        // zombie.
        for (int i = 0; i < 4; i++) j.setItemSlot(fentes[i], jade[i].copy());
        boolean jadeOk = !m0.estIntrus(j);
        // Slots are emptied so the alarm and return steps work with an unarmoured player.
        for (EquipmentSlot e : fentes) j.setItemSlot(e, ItemStack.EMPTY);
        CommandesAtelier.verif(dedans && dehors && jadeOk,
                "t253 : intrus dans le territoire (" + dedans + "), pas a 18 blocs du foyer (" + dehors
                        + "), pas en panoplie de jade (" + jadeOk + ")");

        // --- L'alarme et le retour au foyer ---
        for (Lotaceratops e : h) e.setTarget(null);
        // The static alertes counter must rise by exactly one per alerter call, while the returned
        // count and the number of members targeting j must both equal the herd size.
        int a0 = Lotaceratops.alertes;
        int alertes = m0.alerter(j);
        int visent = 0;
        for (Lotaceratops e : h) visent += e.getTarget() == j ? 1 : 0;
        CommandesAtelier.verif(alertes == h.size() && visent == h.size()
                        && Lotaceratops.alertes == a0 + 1,
                "t253 : un intrus alerte tout le troupeau (" + visent + "/" + h.size() + ")");
        // 26 + 6 places the player 32 blocks east of the foyer; after a single etatTick, every
        // member must have dropped its target.
        j.moveTo(f.getX() + 0.5 + 26.0 + 6.0, m0.getY(), f.getZ() + 0.5, 0, 0);
        for (Lotaceratops e : h) e.etatTick();
        int lache = 0;
        for (Lotaceratops e : h) lache += e.getTarget() == null ? 1 : 0;
        CommandesAtelier.verif(lache == h.size(), "t253 : au-dela de 26 blocs du foyer, le troupeau rentre ("
                + lache + "/" + h.size() + ")");

        // --- Le pietinement et la charge ---
        Pig p = EntityType.PIG.create(n);
        // create can return null, in which case the trample, charge and collar checks are skipped.
        if (p != null) {
            // Without AI the pig stays where it is placed and does not move out of the charge.
            p.setNoAi(true);
            p.moveTo(m0.getX() + 7.0, m0.getY(), m0.getZ(), 0, 0);
            n.addFreshEntity(p);
            float pv = p.getHealth();
            int c0 = Lotaceratops.chargesLancees, t0 = Lotaceratops.chargesTouchees,
                    e0 = Lotaceratops.etourdissements;
            m0.setTarget(p);
            m0.pietiner(p);
            // Vingt tics de piétinement, puis la charge.
            boolean averti = m0.etat() == 1;
            for (int i = 0; i < 20; i++) m0.etatTick();
            boolean charge = m0.etat() == 2 && Lotaceratops.chargesLancees == c0 + 1;
            // For up to 30 ticks while state 2 lasts, m0 is moved by its own delta each tick; a
            // pass needs a hit (counter up and pig health lower) or a stun counter increase.
            for (int i = 0; i < 30 && m0.etat() == 2; i++) {
                m0.etatTick();
                m0.move(MoverType.SELF, m0.getDeltaMovement());
            }
            boolean touche = Lotaceratops.chargesTouchees > t0 && p.getHealth() < pv;
            boolean mur = Lotaceratops.etourdissements > e0;
            CommandesAtelier.verif(averti && charge && (touche || mur),
                    "t253 : pietine 20 tics puis charge (touche " + touche
                            + ", pv cochon " + pv + " -> " + p.getHealth()
                            + ", etourdi par le relief " + mur + ")");

            // --- La collerette : un coup de face coûte moins ---
            Lotaceratops b = ty.create(n);
            // The collar test uses a fresh beast far above the terrain, with body yaw 0, so it
            // faces +Z: the pig at z 3.5 is in front and at z -2.5 behind.
            if (b != null) {
                b.setNoAi(true);
                b.moveTo(0.5, 300, 0.5, 0, 0); // à l'air libre, loin de l'acide
                b.yBodyRot = 0;
                n.addFreshEntity(b);
                p.moveTo(0.5, 300, 3.5, 0, 0); // devant
                // Each 10-point hit is measured from the same starting health h0, which setHealth
                // restores between hits.
                float h0 = b.getHealth();
                b.hurt(n.damageSources().mobAttack(p), 10f);
                float face = h0 - b.getHealth();
                b.invulnerableTime = 0; // l'i-frame ne doit pas rogner le deuxième coup
                // Restoring health keeps the rear hit from being measured on an already damaged
                // body.
                b.setHealth(h0);
                p.moveTo(0.5, 300, -2.5, 0, 0); // derrière
                b.hurt(n.damageSources().mobAttack(p), 10f);
                float dos = h0 - b.getHealth();
                b.invulnerableTime = 0;
                b.setHealth(h0);
                // L'acide n'entame qu'à moitié.
                b.hurt(n.damageSources().source(Acide.DEGATS), 8f);
                float acide = h0 - b.getHealth();
                // The front hit must be under 75% of the rear one; with dos = 10, face must be
                // below 7.5.
                CommandesAtelier.verif(face > 0 && face < dos * 0.75f
                                && acide > 0 && acide <= 8f / 2f + 0.01f,
                        String.format(Locale.ROOT,
                                "t253 : collerette pare de face (%.1f contre %.1f de dos), acide a moitie (%.1f sur 8)",
                                face, dos, acide));
                b.discard();
            }
            p.discard();
        }

        // Herd animals are discarded only after the pig tests, which relied on m0.
        for (Lotaceratops e : tous) e.discard();

        // --- La panoplie de jade : lourde, et l'acide y mord moins ---
        int tj = 0, tl = 0;
        boolean partout = true;
        // Defense is summed over the four armour types; partout needs jade to be at least
        // leopacide on each piece, and tj > tl then needs at least one piece strictly higher.
        for (ArmorItem.Type ti : new ArmorItem.Type[]{ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS}) {
            tj += ButinS12.M_JADE.value().getDefense(ti);
            tl += ButinS12.M_LEOPACIDE.value().getDefense(ti);
            partout &= ButinS12.M_JADE.value().getDefense(ti)
                    >= ButinS12.M_LEOPACIDE.value().getDefense(ti);
        }
        // Durability is compared on the chestplates only.
        int dj = ButinS12.PLASTRON_JADE.get().getDefaultInstance().getMaxDamage();
        int dl = ButinS12.PLASTRON.get().getDefaultInstance().getMaxDamage();
        // Jade must also win on toughness, knockback resistance and durability, and be lower on
        // enchantment value.
        CommandesAtelier.verif(partout && tj > tl
                        && ButinS12.M_JADE.value().toughness() > ButinS12.M_LEOPACIDE.value().toughness()
                        && ButinS12.M_JADE.value().knockbackResistance() > ButinS12.M_LEOPACIDE.value().knockbackResistance()
                        && dj > dl && ButinS12.M_JADE.value().enchantmentValue()
                                < ButinS12.M_LEOPACIDE.value().enchantmentValue(),
                "t253 : jade " + tj + " def, rob " + ButinS12.M_JADE.value().toughness()
                        + ", recul " + ButinS12.M_JADE.value().knockbackResistance()
                        + ", dura " + dj + ", ench " + ButinS12.M_JADE.value().enchantmentValue()
                        + " (lourde) > leopacide " + tl + "/" + ButinS12.M_LEOPACIDE.value().toughness()
                        + "/" + ButinS12.M_LEOPACIDE.value().knockbackResistance() + "/" + dl
                        + "/" + ButinS12.M_LEOPACIDE.value().enchantmentValue());
        // Both zombies stand at the same spot with no AI; zn stays bare and zj wears the jade set.
        Zombie zn = EntityType.ZOMBIE.create(n), zj = EntityType.ZOMBIE.create(n);
        if (zn != null && zj != null) {
            for (Zombie z : new Zombie[]{zn, zj}) {
                z.setNoAi(true);
                z.moveTo(4.5, 300, 4.5, 0, 0);
                n.addFreshEntity(z);
            }
            for (int i = 0; i < 4; i++) zj.setItemSlot(fentes[i], jade[i].copy());
            float h0 = zn.getHealth();
            zn.hurt(n.damageSources().source(Acide.DEGATS), 10f);
            zj.hurt(n.damageSources().source(Acide.DEGATS), 10f);
            // vetu must be under 65% of nu; with nu = 10, under 6.5.
            float nu = h0 - zn.getHealth(), vetu = h0 - zj.getHealth();
            // addEffect returning false, with the effect absent afterwards, shows the burn is
            // refused on the jade wearer.
            boolean brule = zj.addEffect(new MobEffectInstance(EffetsS12.ACIDE_RONGE, 100, 0));
            CommandesAtelier.verif(ButinS12.jade(zj) && vetu < nu * 0.65f
                            && !brule && !zj.hasEffect(EffetsS12.ACIDE_RONGE),
                    String.format(Locale.ROOT,
                            "t253 : panoplie de jade : acide %.1f contre %.1f nu, brulure refusee (%s)",
                            vetu, nu, !brule));
            // L'infusion de lotus éteint la brûlure et donne la Garde du lotus,
            // qui réduit les dégâts d'acide suivants.
            zn.invulnerableTime = 0;
            // Health is reset so the post-infusion hit is measured from h0 again.
            zn.setHealth(h0);
            zn.addEffect(new MobEffectInstance(EffetsS12.ACIDE_RONGE, 200, 1));
            ItemStack inf = new ItemStack(ButinS12.INFUSION.get());
            // finishUsingItem applies the infusion to zn as if it had been consumed.
            inf.finishUsingItem(n, zn);
            boolean eteint = !zn.hasEffect(EffetsS12.ACIDE_RONGE);
            boolean garde = zn.hasEffect(EffetsS12.GARDE_LOTUS);
            zn.invulnerableTime = 0;
            zn.hurt(n.damageSources().source(Acide.DEGATS), 10f);
            // Under the guard, the damage must be below 55% of the bare hit; with nu = 10, below
            // 5.5.
            float sousGarde = h0 - zn.getHealth();
            CommandesAtelier.verif(eteint && garde && sousGarde < nu * 0.55f,
                    String.format(Locale.ROOT,
                            "t253 : infusion de lotus eteint la brulure (%s), Garde du lotus (%s) : acide %.1f contre %.1f",
                            eteint, garde, sousGarde, nu));
            zn.discard();
            zj.discard();
        }

        // --- Le butin ---
        double[] ep = {0}, dg = {0};
        // Sums every main-hand ATTACK_DAMAGE modifier amount; the message adds 1 as the base
        // attack damage.
        new ItemStack(ButinS12.EPEE_CORNE.get()).getAttributeModifiers()
                .forEach(EquipmentSlotGroup.MAINHAND, (at, mo) -> {
                    if (at.is(Attributes.ATTACK_DAMAGE)) ep[0] += mo.amount();
                });
        new ItemStack(ButinS12.DAGUE.get()).getAttributeModifiers()
                .forEach(EquipmentSlotGroup.MAINHAND, (at, mo) -> {
                    if (at.is(Attributes.ATTACK_DAMAGE)) dg[0] += mo.amount();
                });
        CommandesAtelier.verif(ep[0] > dg[0],
                "t253 : epee-corne " + (1 + ep[0]) + " de degats > dague-croc " + (1 + dg[0]));
        // The petal must be registered, and the cooked lotaceratops meat must carry a FOOD
        // component.
        CommandesAtelier.verif(ButinS12.PETALE.get() != null
                        && ButinS12.CHAIR_LOTA_CUITE.get().getDefaultInstance()
                                .has(DataComponents.FOOD),
                "t253 : petale de lotus et roti de lotaceratops");
    }
}
