/*
 * Runs in-game checks, against a live server, on the thirteenth stratum's storm-blood crisis and
 * on the tier-13 wish egg. lancer calls ten scenario methods in a fixed order. Each scenario
 * builds its own site far from the overworld spawn, spawns AI-less witnesses or fake players,
 * drives ticks or calls by hand, and passes a boolean and a message to verif. Shared helpers lay
 * stone slabs, clear blocks, discard items and bolts, and measure the health lost to one strike.
 * Static counters such as SangOrage.eclairs and TempeteDesir.foudres are read only as before/after
 * differences. Scenarios that spawn entities discard them and clear their area in finally blocks.
 */
package com.fentetia.hole.atelier;

import static com.fentetia.hole.atelier.CommandesAtelier.verif;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.CerfBlanc;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.Isolation;
import com.fentetia.hole.faune.s13.Paratonnelle;
import com.fentetia.hole.faune.s6.EffetsS6;
import com.fentetia.hole.faune.s6.RemedeKarkadann;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.oeuf.AbriDesir;
import com.fentetia.hole.oeuf.AlterationDesir;
import com.fentetia.hole.oeuf.AnalyseDesir;
import com.fentetia.hole.oeuf.CreationDesir;
import com.fentetia.hole.oeuf.EffetsDesir;
import com.fentetia.hole.oeuf.GardeDesir;
import com.fentetia.hole.oeuf.GlonkDesir;
import com.fentetia.hole.oeuf.ObjetOeufDesir;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.OssatureDesir;
import com.fentetia.hole.oeuf.Palier;
import com.fentetia.hole.oeuf.RegistreOeufs;
import com.fentetia.hole.oeuf.StructuresDesir;
import com.fentetia.hole.oeuf.TempeteDesir;
import com.fentetia.hole.oeuf.VigueurDesir;
import com.fentetia.hole.oeuf.VoeuOeuf;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.MalRemontee;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.strate11.AmbreVeines;
import com.fentetia.hole.strate12.VitriolMontant;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.OeufsStrate13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.SangOrage;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate5.EquipementS5;
import com.fentetia.hole.succes.Succes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.EffectCures;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** S13 : le sang d'orage (crise en tiques, parades) et l'oeuf de l'Orage (le palier 13). */
final class TestsT279 {

    /**
     * Only static members, so the private constructor stops anyone from creating an instance.
     */
    private TestsT279() {
    }

    /**
     * Runs the ten scenarios one after another on the calling thread. Each scenario uses its own
     * coordinates (spawn offsets of 5600, 5700, 5800, 5900 or 6000 on x and z, at y 300) and its
     * own fake-player profile. Because of that, blocks, entities or effects left by one scenario
     * do not land on another's site or player.
     */
    static void lancer(MinecraftServer s) {
        sangBase(s);
        sangTemoins(s);
        sangParades(s);
        sangCumul(s);
        oeufHeritage(s);
        tempeteLecture(s);
        tempeteExauce(s);
        abriParatonnerre(s);
        source(s);
        donnees(s);
    }

    /**
     * Reads a classpath resource through HoleMod's class loader as one UTF-8 string. It returns
     * null both when the resource is missing and when reading fails, so callers treat null as
     * absent. A null resource is allowed in try-with-resources: close is then skipped.
     */
    private static String res(String chemin) {
        try (InputStream in = HoleMod.class.getClassLoader().getResourceAsStream(chemin)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Counts a resource as present only if it opens and yields at least one byte. An empty file
     * makes read() return -1, so it is reported missing. IO errors also count as missing.
     */
    private static boolean existe(String chemin) {
        try (InputStream in = HoleMod.class.getClassLoader().getResourceAsStream(chemin)) {
            return in != null && in.read() >= 0;
        } catch (IOException e) {
            return false;
        }
    }

    /** Air dans un cube autour de c : on nettoie les bandes de test. */
    private static void vider(ServerLevel n, BlockPos c, int r, int bas, int haut) {
        // Walks the closed box from (x-r, y+bas, z-r) to (x+r, y+haut, z+r) and changes only
        // non-air blocks, so air costs no update. Flag 2 sends the change to clients and flag 32
        // suppresses drops, so no item entities appear. For example, r 12, bas -2 and haut 10
        // cover 25 × 13 × 25 = 8125 positions.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, bas, -r), c.offset(r, haut, r))) {
            if (!n.getBlockState(p).isAir()) {
                n.setBlock(p, Blocks.AIR.defaultBlockState(), 2 | 32);
            }
        }
    }

    /**
     * Clears from two below to ten above, then lays stone at y-1. The floor must come after the
     * clearing because the clearing also covers y-1. A known stone floor is what sangTemoins
     * relies on: any non-stone block at that layer counts as damage. Flag 2 alone updates clients
     * without neighbour updates.
     */
    private static void dalle(ServerLevel n, BlockPos c, int r) {
        vider(n, c, r, -2, 10);
        for (BlockPos q : BlockPos.betweenClosed(c.offset(-r, -1, -r), c.offset(r, -1, r))) {
            n.setBlock(q, Blocks.STONE.defaultBlockState(), 2);
        }
    }

    /** Ramasse objets et eclairs laisses par les scenes precedentes. */
    private static void nettoyer(ServerLevel n, BlockPos c, int r) {
        // Item entities are collected within r, but lightning bolts within r + 16, a wider box,
        // before discarding.
        for (ItemEntity it : n.getEntitiesOfClass(ItemEntity.class, new AABB(c).inflate(r))) {
            it.discard();
        }
        for (LightningBolt b : n.getEntitiesOfClass(LightningBolt.class, new AABB(c).inflate(r + 16))) {
            b.discard();
        }
    }

    /**
     * Counts the bolts inside the box that are not yet removed. After a crisis this is the number
     * of bolt entities that really spawned near the witness.
     */
    private static int eclairsVus(ServerLevel n, BlockPos c, int r) {
        int k = 0;
        for (LightningBolt b : n.getEntitiesOfClass(LightningBolt.class, new AABB(c).inflate(r))) {
            k += b.isRemoved() ? 0 : 1;
        }
        return k;
    }

    /**
     * Builds a stationary witness. AI is turned off for Mob types, and gravity is off, so it
     * hovers at exactly y even over air. The max-health base value is set before setHealth because
     * setHealth clamps to the current maximum: a zombie's default 20 would otherwise cap a
     * requested 400. The type must create a non-null entity that has a MAX_HEALTH attribute.
     */
    private static <T extends LivingEntity> T temoin(ServerLevel n, EntityType<T> type, BlockPos c, double pv) {
        T e = type.create(n);
        if (e instanceof Mob m) {
            m.setNoAi(true);
        }
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(pv);
        e.setHealth((float) pv);
        e.moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5, 0.0F, 0.0F);
        e.setNoGravity(true);
        n.addFreshEntity(e);
        return e;
    }

    /** N tiques, position figee. */
    private static void tics(LivingEntity e, int tics) {
        // Calls baseTick, which ticks active effects, up to `tics` times and stops as soon as the
        // entity dies. After each tick the position is put back and the motion cleared, so nothing
        // drifts between strikes. Yaw is kept and pitch is reset to 0.
        for (int i = 0; i < tics && e.isAlive(); i++) {
            double x = e.getX();
            double y = e.getY();
            double z = e.getZ();
            e.baseTick();
            e.moveTo(x, y, z, e.getYRot(), 0.0F);
            e.setDeltaMovement(Vec3.ZERO);
        }
    }

    /**
     * One crisis is 160 ticks, 8 seconds at 20 ticks per second, at amplifier 0. It is not ambient
     * and shows particles and an icon. sangCumul expects exactly this 160 as the duration a rise
     * grants.
     */
    private static MobEffectInstance crise() {
        return new MobEffectInstance(SangOrage.EFFET, 160, 0, false, true, true);
    }

    /**
     * Fills head, chest, legs and feet in that order from the arguments. Slots past the last
     * argument are set empty, so armure(e, a, b) also strips legs and feet left by the previous
     * set.
     */
    private static void armure(LivingEntity e, ItemStack... p) {
        EquipmentSlot[] s = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < 4; i++) {
            e.setItemSlot(s[i], i < p.length ? p[i] : ItemStack.EMPTY);
        }
    }

    /** PV perdus par un coup, invulnerabilite remise a zero. */
    private static float coup(LivingEntity e, LivingEntity comp) {
        // Calls oublier before every measured strike. sangParades shows that two frapper calls
        // without it count as one crisis (the second is not detoured), so each coup here acts as
        // the first strike of a fresh crisis.
        SangOrage.oublier(e);
        float a = e.getHealth();
        // Clears the hurt-invulnerability window. The damage type is required not to bypass
        // invulnerability, so back-to-back measured strikes would otherwise be swallowed.
        e.invulnerableTime = 0;
        SangOrage.frapper(e, comp);
        // The loss is health before minus health after. An unarmoured 400 HP zombie going to 380
        // gives 20.
        return a - e.getHealth();
    }

    // ---------- 1. le sang d'orage : le rythme, le type de degats, les implants, le lait ----------

    private static void sangBase(MinecraftServer s) {
        // Walks remaining-duration values from 160 down to 1 and keeps those where eclairDu says a
        // bolt falls. The expected result is 140, 100, 60, 20: first 20 ticks into the crisis,
        // then every 40 ticks, four strikes per 160-tick crisis.
        List<Integer> quand = new ArrayList<>();
        for (int r = 160; r >= 1; r--) {
            if (SangOrage.eclairDu(r)) {
                quand.add(r);
            }
        }
        verif(quand.equals(List.of(140, 100, 60, 20)) && quand.size() == 4,
                "sang S13 : 8 s de paratonnerre vivant, un eclair de 20 PV (10 coeurs) toutes les 2 s, 4 en tout (restes "
                        + quand + ")");

        // registryOrThrow throws if the damage-type registry is absent. The holder must exist and
        // must pass armour, cooldown and knockback. It must not pass invulnerability, resistance
        // or effects, and it must not carry the lightning tag.
        Registry<DamageType> types = s.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE);
        Optional<Holder.Reference<DamageType>> h = types.getHolder(SangOrage.DEGATS);
        boolean tags = h.isPresent()
                && h.get().is(DamageTypeTags.BYPASSES_ARMOR)
                && h.get().is(DamageTypeTags.BYPASSES_COOLDOWN)
                && h.get().is(DamageTypeTags.NO_KNOCKBACK)
                && !h.get().is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !h.get().is(DamageTypeTags.BYPASSES_RESISTANCE)
                && !h.get().is(DamageTypeTags.BYPASSES_EFFECTS)
                && !h.get().is(DamageTypeTags.IS_LIGHTNING);
        // Pas la foudre vanilla : le mantelet ne l'annule pas, la doublure d'ozone est comptee a part.
        verif(tags,
                "sang S13 : type de degats propre (a travers l'armure, sans recuperation ni recul ; pas la foudre vanilla : le mantelet ne l'annule pas, la doublure d'ozone est comptee a part)");
        // Both the damage key and the effect must differ from the S12 vitriol and the S11 amber
        // ones. RemedeKarkadann.estPoison must not count the effect as a poison.
        verif(!SangOrage.DEGATS.equals(VitriolMontant.DEGATS)
                        && !SangOrage.DEGATS.equals(AmbreVeines.DEGATS)
                        && SangOrage.EFFET.get() != VitriolMontant.EFFET.get()
                        && SangOrage.EFFET.get() != AmbreVeines.EFFET.get()
                        && !RemedeKarkadann.estPoison(SangOrage.EFFET),
                "sang S13 : effet et degats distincts du vitriol et de l'ambre, inconnu des anti-poisons");

        // Each implant must be worth 0.008 at tier 13, within 1e-9. The reduction for the full
        // implant count at tier 13 must reach at least 1.0, and the message prints it as a
        // percentage with one decimal.
        verif(Math.abs(Implants.parImplant(13) - 0.008) < 1e-9
                        && Implants.reduction(Implants.total(), 13) >= 1.0,
                "sang S13 : implants 0,8 % chacun (palier 13), tous (" + Implants.total() + ") = "
                        + String.format(Locale.ROOT, "%.1f", Implants.reduction(Implants.total(), 13) * 100)
                        + " % (rien)");

        // le lait n'y peut rien ; la crise se sauve et se relit (reconnexion)
        FakePlayer j = FakePlayerFactory.get(s.overworld(),
                new GameProfile(UUID.fromString("7a5e1820-0000-4000-8000-000000002791"), "Sang13"));
        // The crisis must survive removeEffectsCuredBy(MILK). It is then saved to a tag and loaded
        // back, and the reloaded instance must name the same effect with the same duration. The
        // pattern match guards against save() returning a non-compound tag. The finally block
        // removes effects because the factory hands back the same fake player for the same
        // profile.
        try {
            j.removeAllEffects();
            j.addEffect(crise());
            j.removeEffectsCuredBy(EffectCures.MILK);
            MobEffectInstance e = j.getEffect(SangOrage.EFFET);
            Tag t = e == null ? null : e.save();
            MobEffectInstance relu = t instanceof CompoundTag ct ? MobEffectInstance.load(ct) : null;
            verif(e != null && relu != null && relu.getEffect().is(SangOrage.EFFET)
                            && relu.getDuration() == e.getDuration(),
                    "sang S13 : le lait n'y peut rien ; la crise est sauvee avec le joueur (reconnexion)");
        } finally {
            j.removeAllEffects();
        }
    }

    // ---------- 2. le sang des temoins : un zombie 400 PV (200 coeurs) ----------

    private static void sangTemoins(MinecraftServer s) {
        // Site for this scenario: 5600 east and 5600 north of spawn at y 300, away from the other
        // scenarios' sites.
        ServerLevel ow = s.overworld();
        BlockPos c = new BlockPos(ow.getSharedSpawnPos().getX() + 5600, 300,
                ow.getSharedSpawnPos().getZ() - 5600);
        ow.getChunk(c); // force le chargement
        dalle(ow, c, 12);
        // Every spawned witness goes into this list so the finally block can discard it even when
        // a step throws.
        List<LivingEntity> l = new ArrayList<>();
        try {
            // 1) En diamant : 4 eclairs en 8 s, 20 PV (10 coeurs) chacun, a travers l'armure
            Zombie z = temoin(ow, EntityType.ZOMBIE, c, 400);
            l.add(z);
            armure(z, new ItemStack(Items.DIAMOND_HELMET), new ItemStack(Items.DIAMOND_CHESTPLATE),
                    new ItemStack(Items.DIAMOND_LEGGINGS), new ItemStack(Items.DIAMOND_BOOTS));
            // Resets the record before the crisis so the tick-by-tick strikes start from a clean
            // state.
            SangOrage.oublier(z);
            z.addEffect(crise());
            // eclairs is a static counter shared by all callers, so only the difference from this
            // snapshot is checked; four is expected.
            int e0 = SangOrage.eclairs;
            List<Integer> coups = new ArrayList<>();
            float a = z.getHealth();
            // Runs 180 single ticks, past the 160-tick crisis, and records the tick index k
            // whenever health falls by more than 0.01. The expected indices are 22, 62, 102, 142:
            // 40 ticks apart, and two ticks after the 20, 60, 100, 140 elapsed ticks found by
            // eclairDu.
            for (int k = 1; k <= 180; k++) {
                float avant = z.getHealth();
                tics(z, 1);
                if (avant - z.getHealth() > 0.01F) {
                    coups.add(k);
                }
            }
            // Through full diamond the total must be 80 = 4 × 20, so armour gives no protection
            // here.
            float perte = a - z.getHealth();
            // Bolt entities within 4 blocks that are still present must number exactly four.
            int vus = eclairsVus(ow, c, 4);
            boolean feu = false;
            // Scans 13 × 6 × 13 blocks from the floor up to four above. Fire anywhere, or any
            // floor block that is no longer stone, sets feu; the check requires none.
            for (BlockPos p : BlockPos.betweenClosed(c.offset(-6, -1, -6), c.offset(6, 4, 6))) {
                BlockState b = ow.getBlockState(p);
                feu |= b.is(Blocks.FIRE) || (p.getY() == c.getY() - 1 && !b.is(Blocks.STONE));
            }
            // The check also requires the effect to be gone after 180 ticks, which shows the
            // 160-tick crisis expired.
            verif(Math.abs(perte - 80) < 0.05f
                            && coups.equals(List.of(22, 62, 102, 142))
                            && !z.hasEffect(SangOrage.EFFET)
                            && SangOrage.eclairs - e0 == 4
                            && vus == 4
                            && !feu,
                    String.format(Locale.ROOT,
                            "sang S13 : temoin 400 PV en diamant : %.1f PV (80) aux tics %s (22/62/102/142 : 1 s puis toutes les 2 s), %d eclairs reels visibles (4), ni feu ni bloc touche (%s)",
                            perte, coups, vus, !feu));

            // 2) Les armures : le fer et les mailles conduisent, pas la netherite ni l'or
            nettoyer(ow, c, 12);
            // A second witness, 3 blocks east, takes single strikes while its armour changes
            // between calls.
            Zombie f = temoin(ow, EntityType.ZOMBIE, c.offset(3, 0, 0), 400);
            l.add(f);
            // Bare: 20. The expected values fit 0.25 extra per conducting piece: four iron pieces
            // give 20 × (1 + 4 × 0.25) = 40, and two chainmail pieces with leather give 20 × (1 +
            // 2 × 0.25) = 30.
            float nu = coup(f, null);
            armure(f, new ItemStack(Items.IRON_HELMET), new ItemStack(Items.IRON_CHESTPLATE),
                    new ItemStack(Items.IRON_LEGGINGS), new ItemStack(Items.IRON_BOOTS));
            float fer4 = coup(f, null);
            armure(f, new ItemStack(Items.CHAINMAIL_HELMET), new ItemStack(Items.CHAINMAIL_CHESTPLATE),
                    new ItemStack(Items.LEATHER_LEGGINGS), new ItemStack(Items.LEATHER_BOOTS));
            float mailles2 = coup(f, null);
            // Netherite helmet and gold chestplate only; legs and feet are emptied. The strike
            // must stay at the bare 20.
            armure(f, new ItemStack(Items.NETHERITE_HELMET), new ItemStack(Items.GOLDEN_CHESTPLATE));
            float autre = coup(f, null);
            verif(Math.abs(nu - 20) < 0.05f
                            && Math.abs(fer4 - 40) < 0.05f
                            && Math.abs(mailles2 - 30) < 0.05f
                            && Math.abs(autre - 20) < 0.05f,
                    String.format(Locale.ROOT,
                            "sang S13 : nu %.1f, 4 pieces de fer %.1f (x2), 2 de mailles %.1f (x1,5), netherite/or %.1f (ne conduisent pas plus)",
                            nu, fer4, mailles2, autre));

            // 3) La doublure d'ozone divise les degats par deux
            ItemStack pl = new ItemStack(Items.DIAMOND_CHESTPLATE);
            // doubler lines the chestplate with ozone. A lined diamond chestplate alone must halve
            // 20 to 10.
            Isolation.doubler(pl);
            armure(f, ItemStack.EMPTY, pl);
            float oz = coup(f, null);
            // Lining one piece of a full iron set halves the doubled strike: 20 × 2 / 2 = 20. The
            // halving therefore applies after the conduction multiplier.
            ItemStack plf = new ItemStack(Items.IRON_CHESTPLATE);
            Isolation.doubler(plf);
            armure(f, new ItemStack(Items.IRON_HELMET), plf, new ItemStack(Items.IRON_LEGGINGS),
                    new ItemStack(Items.IRON_BOOTS));
            float ozFer = coup(f, null);
            verif(Math.abs(oz - 10) < 0.05f && Math.abs(ozFer - 20) < 0.05f,
                    String.format(Locale.ROOT,
                            "sang S13 : doublure d'ozone = moitie (%.1f ; tout fer double %.1f)", oz, ozFer));

            // 4) La cordee : 70/30 entre le maudit et son compagnon
            Zombie m = temoin(ow, EntityType.ZOMBIE, c.offset(0, 0, 4), 400);
            Zombie p = temoin(ow, EntityType.ZOMBIE, c.offset(2, 0, 4), 400);
            l.add(m);
            l.add(p);
            float pm = coup(m, p);
            float pp = 400 - p.getHealth();
            // The split comes only from the companion passed in. compagnon(m) must still return
            // null here.
            verif(Math.abs(pm - 14) < 0.05f
                            && Math.abs(pp - 6) < 0.05f
                            && SangOrage.compagnon(m) == null,
                    String.format(Locale.ROOT,
                            "sang S13 : cordee : maudit %.1f, compagnon %.1f (70/30) ; personne a 4 blocs = seul",
                            pm, pp));

            // 5) Sans parade et a 20 PV (10 coeurs), le premier eclair tombe au tic 22
            Zombie v = temoin(ow, EntityType.ZOMBIE, c.offset(-4, 0, 0), 20);
            l.add(v);
            v.addEffect(crise());
            int k = 0;
            while (v.isAlive() && !v.isDeadOrDying() && k < 60) {
                tics(v, 1);
                k++;
            }
            verif(v.isDeadOrDying() && k == 22,
                    "sang S13 : 20 PV sans parade = mort au premier eclair (tic " + k + ", attendu 22)");
        } finally {
            // Discards the witnesses, removes items and bolts within 14 blocks, and clears from
            // the floor up, stone slab included.
            for (LivingEntity e : l) {
                e.discard();
            }
            nettoyer(ow, c, 14);
            vider(ow, c, 12, -1, 10);
        }
    }

    // ---------- 3. les parades : casque, paratonnelle, pieu, cerf, abri ----------

    private static void sangParades(MinecraftServer s) {
        // Site 5700 east and north of spawn, with a slab of radius 14 for the defences placed
        // around the witness.
        ServerLevel ow = s.overworld();
        BlockPos c = new BlockPos(ow.getSharedSpawnPos().getX() + 5700, 300,
                ow.getSharedSpawnPos().getZ() - 5700);
        ow.getChunk(c);
        dalle(ow, c, 14);
        // Holds every spawned entity, witnesses and defences alike, for discarding in the finally
        // block.
        List<Entity> l = new ArrayList<>();
        FakePlayer j = FakePlayerFactory.get(ow,
                new GameProfile(UUID.fromString("7a5e1820-0000-4000-8000-000000002792"), "Abri13"));
        try {
            // A) Le casque detourne le premier eclair de la crise, pas le second
            List<String> lignes = new ArrayList<>();
            // Casque: with no oublier between the two frapper calls both strikes belong to one
            // crisis. The first must be detoured by the helmet and the second not, and health
            // below 400 shows the second landed.
            Zombie z = temoin(ow, EntityType.ZOMBIE, c, 400);
            l.add(z);
            z.setItemSlot(EquipmentSlot.HEAD, new ItemStack(FauneS13.CASQUE_PARATONNERRE.get()));
            SangOrage.oublier(z);
            SangOrage.Coup c1 = SangOrage.frapper(z, null);
            SangOrage.Coup c2 = SangOrage.frapper(z, null);
            boolean casque = c1.detour() == SangOrage.Detour.CASQUE
                    && c2.detour() == SangOrage.Detour.AUCUN && z.getHealth() < 400;
            lignes.add("casque " + c1.detour() + "/" + c2.detour());

            // B) La paratonnelle a portee prend un eclair par crise et se charge
            z.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            // A paratonnelle 5 blocks away, 30 HP, with its charge reset to 0. In one crisis it
            // must take the first strike only, ending at charge 1. After oublier, a new crisis
            // must be detoured again, bringing the charge to 2.
            Paratonnelle pa = temoin(ow, FauneS13.PARATONNELLE.get(), c.offset(5, 0, 0), 30);
            l.add(pa);
            pa.charge(0);
            SangOrage.oublier(z);
            SangOrage.Coup p1 = SangOrage.frapper(z, null);
            SangOrage.Coup p2 = SangOrage.frapper(z, null);
            int ch1 = pa.charge();
            SangOrage.oublier(z);
            SangOrage.Coup p3 = SangOrage.frapper(z, null);
            boolean para = p1.detour() == SangOrage.Detour.PARATONNELLE
                    && p2.detour() == SangOrage.Detour.AUCUN
                    && p3.detour() == SangOrage.Detour.PARATONNELLE
                    && ch1 == 1 && pa.charge() == 2;

            // a 12 blocs, elle ne capte pas
            pa.moveTo(c.getX() + 12.5, c.getY(), c.getZ() + 0.5);
            // With the paratonnelle moved 12 blocks away, a fresh crisis must not be detoured. Its
            // reach therefore lies between 5 and 12 blocks.
            SangOrage.oublier(z);
            SangOrage.Coup p4 = SangOrage.frapper(z, null);
            para &= p4.detour() == SangOrage.Detour.AUCUN;
            lignes.add("paratonnelle " + p1.detour() + "/" + p2.detour() + "/" + p3.detour()
                    + " charge " + ch1 + "->" + pa.charge() + ", a 12 blocs " + p4.detour());
            // Removed now so it cannot take the strikes meant for the pieu and cerf checks that
            // follow.
            pa.discard();

            // C) Le pieu : un eclair par crise
            BlockPos pieu = c.offset(-4, 0, 0);
            // Flag 3 updates neighbours and clients. The pieu must take one strike per crisis,
            // like the other defences.
            ow.setBlock(pieu, FauneS13.PIEU.get().defaultBlockState(), 3);
            SangOrage.oublier(z);
            SangOrage.Coup q1 = SangOrage.frapper(z, null);
            SangOrage.Coup q2 = SangOrage.frapper(z, null);
            boolean pi = q1.detour() == SangOrage.Detour.PIEU && q2.detour() == SangOrage.Detour.AUCUN;
            lignes.add("pieu " + q1.detour() + "/" + q2.detour());
            // Removed before the cerf check so the cerf's strike is not caught here first.
            ow.removeBlock(pieu, false);

            // D) Le cerf capte un eclair et se charge ; plein, il ne capte plus
            CerfBlanc cerf = temoin(ow, FauneS13.CERF.get(), c.offset(0, 0, 6), 20);
            l.add(cerf);
            // The cerf starts empty and must detour one strike, reaching charge 1. Set to 3, it
            // must let the next crisis through, so 3 counts as full. It is reset to 0 afterwards
            // so it can take part in the combined check.
            cerf.charge(0);
            SangOrage.oublier(z);
            SangOrage.Coup r1 = SangOrage.frapper(z, null);
            int cc = cerf.charge();
            cerf.charge(3);
            SangOrage.oublier(z);
            SangOrage.Coup r2 = SangOrage.frapper(z, null);
            boolean ce = r1.detour() == SangOrage.Detour.CERF && cc == 1
                    && r2.detour() == SangOrage.Detour.AUCUN;
            lignes.add("cerf " + r1.detour() + " charge " + cc + ", plein " + r2.detour());
            cerf.charge(0);

            // The four results above are collected in lignes so a failure shows each defence's
            // detours.
            verif(casque && para && pi && ce,
                    "sang S13 : parades, un eclair detourne chacune par crise, sans degat : " + lignes);

            // E) Casque + paratonnelle + pieu + cerf : les 4 eclairs d'une crise detournes, la cible
            // intacte
            z.setItemSlot(EquipmentSlot.HEAD, new ItemStack(FauneS13.CASQUE_PARATONNERRE.get()));
            // Combined run: helmet, a fresh paratonnelle, the pieu again and the emptied cerf each
            // take one of the crisis's four strikes. Health is reset to 400, and 170 ticks cover
            // the whole 160-tick crisis, so the witness must end untouched with the effect gone.
            Paratonnelle pb = temoin(ow, FauneS13.PARATONNELLE.get(), c.offset(5, 0, 0), 30);
            l.add(pb);
            pb.charge(0);
            ow.setBlock(pieu, FauneS13.PIEU.get().defaultBlockState(), 3);
            z.setHealth(400);
            SangOrage.oublier(z);
            z.addEffect(crise());
            tics(z, 170);
            boolean tous = Math.abs(z.getHealth() - 400) < 0.01f && !z.hasEffect(SangOrage.EFFET);
            // Removes the pieu so later strikes in this scenario are not caught by it.
            ow.removeBlock(pieu, false);

            verif(tous,
                    String.format(Locale.ROOT,
                            "sang S13 : casque + paratonnelle + pieu + cerf = les 4 eclairs detournes, %.1f PV perdus (0)",
                            400 - z.getHealth()));

            // F) Sous la membrane d'un abri, l'eclair ne tombe pas et aucune crise ne commence
            BlockPos a = c.offset(0, 0, -8);
            // The fake player is set to survival and stripped of effects, then stands 8 blocks
            // north where eclore hatches a shelter. protege must report it covered. A strike must
            // be detoured as ABRI with 0 damage, and maudire must not start a crisis.
            j.setGameMode(GameType.SURVIVAL);
            j.removeAllEffects();
            j.moveTo(a.getX() + 0.5, a.getY(), a.getZ() + 0.5);
            AbriDesir.Eclosion ab = AbriDesir.eclore(ow, a, 7, 8);
            boolean dedans = ab.abri() != null && AbriDesir.protege(j);
            SangOrage.Coup cj = SangOrage.frapper(j, null);
            SangOrage.maudire(j);
            boolean abri = dedans && cj.detour() == SangOrage.Detour.ABRI
                    && cj.degats() == 0 && !j.hasEffect(SangOrage.EFFET);

            // membrane partie : le coup repasse
            vider(ow, a, 6, 0, 10);
            // With the membrane cleared, the same spot must take a normal 20-point strike with no
            // detour.
            j.moveTo(a.getX() + 0.5, a.getY(), a.getZ() + 0.5);
            SangOrage.Coup cn = SangOrage.frapper(j, null);
            verif(abri && cn.detour() == SangOrage.Detour.AUCUN
                            && Math.abs(cn.degats() - 20) < 0.05f,
                    "sang S13 : sous la membrane intacte, l'eclair ne tombe pas et aucune crise ne commence ("
                            + cj.detour() + ") ; membrane partie : " + cn.detour() + " " + cn.degats()
                            + " PV");
        } finally {
            // Discards entities, clears the fake player's effects, removes items and bolts within
            // 16 blocks and clears blocks within 14.
            for (Entity e : l) {
                e.discard();
            }
            j.removeAllEffects();
            nettoyer(ow, c, 16);
            vider(ow, c, 14, -1, 10);
        }
    }

    // ---------- 4. la montee : +10 dans la fenetre, le sang d'orage en plus ----------

    /** Les maux d'une montee de +10, par strate. */
    private static Map<String, Holder<MobEffect>> maux() {
        // LinkedHashMap keeps insertion order, so sans lists missing labels in stratum order and
        // its string can be compared exactly. There are fourteen entries: two for S1, two for S9
        // and none for S7.
        Map<String, Holder<MobEffect>> m = new LinkedHashMap<>();
        m.put("S1 mal", Strate1.MAL_REMONTEE);
        m.put("S1 nausee", MobEffects.CONFUSION);
        m.put("S2 aveugle", Strate2.MAL_REMONTEE);
        m.put("S3 saignement", Strate3.SAIGNEMENT);
        m.put("S4 vertige", Strate4.VERTIGE);
        m.put("S5 hallucinations", EquipementS5.HALLUCINATIONS);
        m.put("S6 marche forcee", EffetsS6.MARCHE_FORCEE);
        m.put("S8 lenteur", MobEffects.MOVEMENT_SLOWDOWN);
        m.put("S9 faiblesse", MobEffects.WEAKNESS);
        m.put("S9 fatigue", MobEffects.DIG_SLOWDOWN);
        m.put("S10 os", Strate10.OS_FRAGILES);
        m.put("S11 ambre", AmbreVeines.EFFET);
        m.put("S12 vitriol", VitriolMontant.EFFET);
        m.put("S13 sang", SangOrage.EFFET);
        return m;
    }

    /**
     * Returns the labels of the maux effects the player lacks, as List.toString: "[]" when all are
     * active, or "[S13 sang]" when only the crisis is missing.
     */
    private static String sans(FakePlayer j) {
        List<String> l = new ArrayList<>();
        for (var e : maux().entrySet()) {
            if (!j.hasEffect(e.getValue())) {
                l.add(e.getKey());
            }
        }
        return l.toString();
    }

    /**
     * Maps each active effect's label to its remaining duration. Absent effects are left out, so
     * two maps are equal only with the same effects and the same durations, whatever the iteration
     * order.
     */
    private static Map<String, Integer> durees(FakePlayer j) {
        Map<String, Integer> d = new HashMap<>();
        for (var e : maux().entrySet()) {
            MobEffectInstance i = j.getEffect(e.getValue());
            if (i != null) {
                d.put(e.getKey(), i.getDuration());
            }
        }
        return d;
    }

    private static void sangCumul(MinecraftServer s) {
        // Both strata levels must exist; otherwise one failed check is recorded and the scenario
        // stops.
        ServerLevel n13 = Strates.strate13(s);
        ServerLevel n12 = Strates.strate12(s);
        if (n13 == null || n12 == null) {
            verif(false, "sang S13 : strates 12/13 absentes");
            return;
        }
        BlockPos c13 = n13.getSharedSpawnPos();
        BlockPos c12 = n12.getSharedSpawnPos();
        FakePlayer a = FakePlayerFactory.get(n13,
                new GameProfile(UUID.fromString("7a5e1820-0000-4000-8000-000000002793"), "Cumul13"));
        FakePlayer b = FakePlayerFactory.get(n12,
                new GameProfile(UUID.fromString("7a5e1820-0000-4000-8000-000000002794"), "Cumul12b"));
        try {
            // Each player starts in survival with no effects and an empty rise record, so earlier
            // samples cannot count toward this rise.
            for (FakePlayer j : List.of(a, b)) {
                j.setGameMode(GameType.SURVIVAL);
                j.removeAllEffects();
                MalRemontee.oublier(j);
            }
            a.moveTo(c13.getX() + 0.5, c13.getY(), c13.getZ() + 0.5);
            b.moveTo(c12.getX() + 0.5, c12.getY(), c12.getZ() + 0.5);

            // a) rien en descendant, ni a +2,5
            MalRemontee.echantillon(a, 120);
            MalRemontee.echantillon(a, 110);
            MalRemontee.echantillon(a, 100);
            boolean descente = !a.hasEffect(SangOrage.EFFET);
            MalRemontee.oublier(a);
            MalRemontee.echantillon(a, 100);
            MalRemontee.echantillon(a, 102.5);
            boolean petit = !a.hasEffect(SangOrage.EFFET);
            verif(descente && petit,
                    "sang S13 : rien en descendant (" + descente + "), ni a +2,5 sous le seuil (" + petit + ")");

            // b) +10 : tous les maux d'au-dessus ; le sang d'orage en S13 seulement
            MalRemontee.oublier(a);
            MalRemontee.oublier(b);
            MalRemontee.echantillon(a, 100);
            MalRemontee.echantillon(a, 110);
            MalRemontee.echantillon(b, 100);
            MalRemontee.echantillon(b, 110);
            String sa = sans(a);
            String sb = sans(b);
            verif("[]".equals(sa) && "[S13 sang]".equals(sb),
                    "sang S13 : +10 en S13 = les 13 maux d'au-dessus (ambre et vitriol compris) + le sang d'orage (manquent "
                            + sa + ") ; en S12 tout sauf le sang (manquent " + sb + ")");

            // c) les maux d'au-dessus gardent exactement leur duree
            Map<String, Integer> da = durees(a);
            Map<String, Integer> db = durees(b);
            Integer ds = da.remove("S13 sang");
            verif(da.equals(db) && ds != null && ds == 160,
                    "sang S13 : les maux d'au-dessus gardent exactement leurs durees en S13 " + da
                            + ", crise de " + ds + " tics");

            // d) une seule crise a la fois : une nouvelle montee ne la ressert pas toute neuve
            for (int i = 0; i < 10; i++) {
                a.getEffect(SangOrage.EFFET).tick(a, () -> {
                });
            }
            int d0 = a.getEffect(SangOrage.EFFET).getDuration();
            // A further rise from 110 to 125 must leave the running crisis's duration untouched,
            // so an active crisis is never refreshed.
            MalRemontee.echantillon(a, 125);
            verif(a.getEffect(SangOrage.EFFET).getDuration() == d0 && d0 < 160,
                    "sang S13 : une seule crise a la fois (" + d0 + " tics restent apres une nouvelle montee)");

            // e) les modes exemptes : ni montee ni sang
            for (GameType g : List.of(GameType.CREATIVE, GameType.SPECTATOR)) {
                a.removeAllEffects();
                MalRemontee.oublier(a);
                a.setGameMode(g);
                MalRemontee.echantillon(a, 100);
                MalRemontee.echantillon(a, 130);
                verif(!a.hasEffect(SangOrage.EFFET), "sang S13 : rien en " + g);
            }
            a.setGameMode(GameType.SURVIVAL);
            a.removeAllEffects();
            MalRemontee.oublier(a);

            // f) S12->S13 garde la fenetre de montee ; un autre saut la remet a zero
            MalRemontee.echantillon(a, 100);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(a, Strates.STRATE_12, Strates.STRATE_13));
            MalRemontee.echantillon(a, 101.5);
            double garde = MalRemontee.monteeRessentie(a);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(a, Strates.STRATE_11, Strates.STRATE_13));
            MalRemontee.echantillon(a, 101.5);
            double coupe = MalRemontee.monteeRessentie(a);
            verif(Math.abs(garde - 1.5) < 1e-6 && Math.abs(coupe) < 1e-9,
                    String.format(Locale.ROOT,
                            "sang S13 : S12->S13 garde la fenetre (+%.2f), un autre saut la remet a zero (%.2f)",
                            garde, coupe));
        } finally {
            // Restores both players to survival with no effects and no rise record.
            for (FakePlayer j : List.of(a, b)) {
                j.setGameMode(GameType.SURVIVAL);
                j.removeAllEffects();
                MalRemontee.oublier(j);
            }
        }
    }

    // ---------- 5. l'oeuf de l'Orage : le palier 13 ----------

    private static List<Palier> inferieurs() {
        // Copies Palier.TOUS into a new list and appends tiers 8 to 12, so TOUS itself is not
        // modified.
        List<Palier> l = new ArrayList<>(Palier.TOUS);
        l.add(OeufsDesir.PALIER_8);
        l.add(OeufsDesir.PALIER_9);
        l.add(OeufsDesir.PALIER_10);
        l.add(OeufsDesir.PALIER_11);
        l.add(OeufsDesir.PALIER_12);
        return l;
    }

    /**
     * Sums the item counts of every non-empty slot in the player's inventory that matches the
     * filter.
     */
    private static int compter(FakePlayer j, Predicate<ItemStack> f) {
        int n = 0;
        for (int i = 0; i < j.getInventory().getContainerSize(); i++) {
            ItemStack st = j.getInventory().getItem(i);
            if (!st.isEmpty() && f.test(st)) {
                n += st.getCount();
            }
        }
        return n;
    }

    private static void oeufHeritage(MinecraftServer s) {
        Palier p13 = OeufsDesir.PALIER_13;
        Palier p12 = OeufsDesir.PALIER_12;

        // tous les pouvoirs
        boolean pouvoirs = true;
        // Tier 13 must hold every Pouvoir constant.
        for (Palier.Pouvoir p : Palier.Pouvoir.values()) {
            pouvoirs &= p13.a(p);
        }
        // rien de plus faible que les paliers inferieurs
        boolean croit = true;
        // Against each lower tier, all five numeric limits must be at least as large at tier 13.
        for (Palier p : inferieurs()) {
            croit &= p13.quantite() >= p.quantite()
                    && p13.rayonAlteration() >= p.rayonAlteration()
                    && p13.creaturesMax() >= p.creaturesMax()
                    && p13.forceEffets() >= p.forceEffets()
                    && p13.puissanceMax() >= p.puissanceMax();
        }
        // Level 13 with 448 items, the same power ceiling as tier 12, and a superset of tier 12's
        // permits.
        verif(p13.niveau() == 13 && p13.quantite() == 448 && p13.puissanceMax() == p12.puissanceMax()
                        && p13.permis().containsAll(p12.permis()) && pouvoirs && croit,
                "oeuf S13 : palier 13, 448 exemplaires (> 384), tous les pouvoirs, meme plafond de puissance, rien de plus faible");

        ServerLevel ow = s.overworld();
        // The enabled feature flags are passed to the readers that resolve items, so only items
        // enabled on this server count.
        var drap = ow.enabledFeatures();
        // One fake player serves both the permanent-effect reading and the item grants further
        // down.
        FakePlayer j = FakePlayerFactory.get(ow,
                new GameProfile(UUID.fromString("7a5e1820-0000-4000-8000-000000002795"), "Matrice13"));

        // la matrice : chaque voeu de chaque palier inferieur exauce au palier 13
        Map<String, Predicate<Palier>> voeux = new LinkedHashMap<>();
        // Each predicate asks whether a given tier can grant one kind of wish.
        // RandomSource.create(1) gives the alteration reader a fixed seed, so its result repeats
        // between runs.
        voeux.put("objet", p -> !AnalyseDesir.analyser("un diamant", p, drap, s).vide());
        voeux.put("oeuf inferieur", p -> !AnalyseDesir.analyser("un oeuf du desir", p, drap, s).vide());
        voeux.put("nombre choisi", p -> p.a(Palier.Pouvoir.QUANTITE_CHOISIE));
        voeux.put("alteration", p -> AlterationDesir.lire("change la pierre en terre", p, drap, s,
                RandomSource.create(1)) != null);
        voeux.put("air sain", p -> {
            AlterationDesir.Alteration a = AlterationDesir.lire("de l'air sain", p, drap, s,
                    RandomSource.create(1));
            return a != null && a.airSain();
        });
        voeux.put("soin", p -> {
            CreationDesir.Decision d = CreationDesir.lire("soigne moi", p, ow, 1);
            return d != null && d.genre() == CreationDesir.Genre.SOIN;
        });
        voeux.put("creature", p -> {
            CreationDesir.Decision d = CreationDesir.lire("un cochon", p, ow, 1);
            return d != null && d.genre() == CreationDesir.Genre.CREATURE;
        });
        voeux.put("effet permanent", p -> {
            EffetsDesir.Voeu e = EffetsDesir.lire("vitesse pour toujours", p, j);
            return e != null && e.genre() != EffetsDesir.Genre.ARROGANCE;
        });
        voeux.put("structure", p -> StructuresDesir.lire("une cabane en bois", p, 1) != null);
        voeux.put("abri de membrane", p -> AbriDesir.lire("un abri", p, 1) != null);
        voeux.put("ossature", p -> OssatureDesir.lire("des os incassables", p, 1) != null);
        voeux.put("vigueur", p -> VigueurDesir.lire("vitesse", p, 1) != null);
        voeux.put("garde", p -> GardeDesir.lire("protège-moi", p));
        List<String> lignes = new ArrayList<>();
        boolean tout = true;
        // des phrases qui ne sont pas des voeux de tempete
        List<String> phrases = List.of("un diamant", "un oeuf du desir", "change la pierre en terre", "de l'air sain",
                "soigne moi", "un cochon", "vitesse pour toujours", "une cabane en bois", "un abri",
                "des os incassables", "vitesse", "protège-moi",
                "384 diamants", "une gourde de pluie", "une perle d'orage", "une gousse d'orage");
        // For each wish, des becomes the level of the first tier in inferieurs order that grants
        // it, or stays -1. A wish passes only if some lower tier grants it and tier 13 grants it
        // too. Each line shows where it starts, or "jamais" with "MANQUE" on failure.
        for (var v : voeux.entrySet()) {
            int des = -1;
            for (Palier p : inferieurs()) {
                if (v.getValue().test(p)) {
                    des = p.niveau();
                    break;
                }
            }
            boolean ok = v.getValue().test(p13);
            tout &= ok && des >= 0;
            lignes.add(v.getKey() + " des " + (des < 0 ? "jamais" : "p" + des) + (ok ? " ok" : " MANQUE"));
        }
        // aucune de ces phrases n'est lue comme un voeu de tempete
        List<String> captes = new ArrayList<>();
        // Every non-storm phrase must read as null through the storm reader at tier 13 over the
        // overworld, including item names that mention storms. The storm reader must not capture
        // them.
        for (String ph : phrases) {
            if (TempeteDesir.lire(ph, p13, TempeteDesir.Lieu.METEO, 1) != null) {
                captes.add(ph);
            }
        }
        verif(tout && captes.isEmpty(),
                "oeuf S13 : matrice des voeux des paliers 0..12, tous exauces au palier 13, aucun detourne par le voeu de tempete "
                        + captes + " : " + lignes);

        // le palier 13 voit les oeufs inferieurs (celui des Cuves compris) et jamais le sien
        List<AnalyseDesir.Candidat> oeufs = AnalyseDesir.analyser("un oeuf du desir", p13, drap, s).candidats();
        // inf starts true only when some candidates exist. Every candidate must then be an egg
        // item below level 13, and a12 needs the tier-12 egg among them.
        boolean inf = !oeufs.isEmpty();
        boolean a12 = false;
        for (var cd : oeufs) {
            inf &= cd.objet() instanceof ObjetOeufDesir o13 && o13.palier.niveau() < 13;
            a12 |= cd.objet() == OeufsDesir.OEUF_12.get();
        }
        // At tier 12, no candidate may be the tier-13 egg.
        List<AnalyseDesir.Candidat> oeufs12 = AnalyseDesir.analyser("un oeuf du desir", p12, drap, s).candidats();
        boolean jamais13 = true;
        for (var cd : oeufs12) {
            jamais13 &= cd.objet() != OeufsDesir.OEUF_13.get();
        }
        verif(inf && a12 && jamais13,
                "oeuf S13 : donne un oeuf inferieur (celui des Cuves possible), jamais un oeuf de l'Orage ; l'oeuf des Cuves ne donne jamais celui de l'Orage ("
                        + oeufs.size() + " candidats)");

        // la dotation : une pile legale par defaut, jusqu'a 448 sur demande, 449 = avidite
        ObjetOeufDesir o13 = OeufsDesir.OEUF_13.get();
        // Site 5800 east and north of spawn for the item grants.
        BlockPos c = new BlockPos(ow.getSharedSpawnPos().getX() + 5800, 300,
                ow.getSharedSpawnPos().getZ() - 5800);
        ow.getChunk(c);
        List<String> rates = new ArrayList<>();
        try {
            j.setGameMode(GameType.SURVIVAL);
            j.moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5);
            // Each row is a phrase and its expected count. "pile" means one full stack of that
            // item's maximum size, so 64 diamonds or one saddle. "448" is exact, and "0" means
            // greed, with nothing granted.
            String[][] cas = {
                    {"un diamant", "pile"},
                    {"une selle", "pile"},
                    {"448 diamants", "448"},
                    {"449 diamants", "0"}
            };
            for (String[] k : cas) {
                // Each case starts with an empty inventory and a fresh stack of two eggs in the
                // main hand. The cooldown is cleared so exaucer is not blocked by the previous
                // case.
                j.getInventory().clearContent();
                ItemStack pile = new ItemStack(o13, 2);
                j.setItemInHand(InteractionHand.MAIN_HAND, pile);
                j.getCooldowns().removeCooldown(o13);
                VoeuOeuf.exaucer(j, InteractionHand.MAIN_HAND, pile, o13, k[0]);
                // nb counts every granted item that is not an egg. max takes the maximum stack
                // size of the last such stack; within one case all granted stacks are the same
                // item.
                int nb = compter(j, st -> !(st.getItem() instanceof ObjetOeufDesir));
                int max = 0;
                for (int i = 0; i < j.getInventory().getContainerSize(); i++) {
                    ItemStack st = j.getInventory().getItem(i);
                    if (!st.isEmpty() && !(st.getItem() instanceof ObjetOeufDesir)) {
                        max = st.getMaxStackSize();
                    }
                }
                int attendu = k[1].equals("pile") ? max : Integer.parseInt(k[1]);
                // A case fails when the count differs, when a "pile" case gave nothing, or when
                // the egg stack is not down to one. The nb == 0 guard is needed because an empty
                // inventory leaves max at 0 and would otherwise match. The egg count shows every
                // case, greed included, uses exactly one egg.
                if (nb != attendu || (k[1].equals("pile") && nb == 0) || pile.getCount() != 1) {
                    rates.add(k[0] + " -> " + nb);
                }
            }
            verif(rates.isEmpty(),
                    "oeuf S13 : une pile legale par defaut, jusqu'a 448 sur demande, 449 = avidite " + rates);
        } finally {
            // Empties the inventory and hand, and discards item entities within 8 blocks of the
            // site.
            j.getInventory().clearContent();
            j.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            for (ItemEntity it : ow.getEntitiesOfClass(ItemEntity.class, new AABB(c).inflate(8))) {
                it.discard();
            }
        }
    }

    // ---------- 6. la tempete : la lecture des voeux, et Glonk en tex ----------

    private static String lu(String t, TempeteDesir.Lieu l, int f) {
        // Turns a plan into a short string: "-" when the phrase is not a storm wish, "avide" when
        // it is greed, otherwise the sky name in lower case and the minutes, for example "pluie
        // 10". Locale.ROOT keeps the lower-casing independent of the server's locale.
        TempeteDesir.Plan p = TempeteDesir.lire(t, OeufsDesir.PALIER_13, l, f);
        return p == null ? "-" : p.devore() ? "avide"
                : p.ciel().name().toLowerCase(Locale.ROOT) + " " + p.minutes();
    }

    private static void tempeteLecture(MinecraftServer s) {
        TempeteDesir.Lieu M = TempeteDesir.Lieu.METEO;
        TempeteDesir.Lieu O = TempeteDesir.Lieu.ORAGE_CAPTIF;
        // Each row holds the phrase, the place, the duration factor and the expected lu string.
        // Over the overworld, 20 minutes is the longest granted at factor 1, since 21 is greed. In
        // the storm's eye every wish becomes calm, "un orage" included, with a 10-minute limit.
        // Factor 2 doubles both default and limit: "beau temps" gives 20, and 40 minutes of rain
        // is accepted.
        Object[][] cas = {
                // meteo de l'Overworld
                {"beau temps", M, 1, "clair 10"},
                {"fais pleuvoir", M, 1, "pluie 10"},
                {"un orage", M, 1, "orage 10"},
                {"make it rain", M, 1, "pluie 10"},
                {"clear weather please", M, 1, "clair 10"},
                {"a thunderstorm for 5 minutes", M, 1, "orage 5"},
                {"calme la tempête", M, 1, "clair 10"},
                {"de la pluie pendant 20 minutes", M, 1, "pluie 20"},
                // au-dela d'un jour de jeu : avide
                {"de la pluie pendant 21 minutes", M, 1, "avide"},
                {"un orage pour toujours", M, 1, "avide"},
                {"du soleil partout", M, 1, "avide"},
                {"2 jours de soleil", M, 1, "avide"},
                // facteur 2 : deux fois plus long
                {"pluie 40 minutes", M, 2, "pluie 40"},
                {"beau temps", M, 2, "clair 20"},
                // l'oeil de la tempete
                {"calme l'orage", O, 1, "clair 10"},
                {"un orage", O, 1, "clair 10"},
                {"stop the storm", O, 1, "clair 10"},
                {"fais taire la tempête 10 minutes", O, 1, "clair 10"},
                // au-dela de 10 minutes, ou sans fin : avidite
                {"fais taire la tempête 11 minutes", O, 1, "avide"},
                {"calme l'orage dans toute la strate", O, 1, "avide"},
                {"plus jamais d'orage", O, 1, "avide"},
                // facteur 2 : le calme dure double
                {"calme la tempête 20 minutes", O, 2, "clair 20"},
                {"calme la tempête", O, 2, "clair 20"},
                // voeux sans rapport : la tempete les laisse a l'analyse des objets
                {"une gourde de pluie", M, 1, "-"},
                {"une perle d'orage", O, 1, "-"},
                {"une gousse d'orage", O, 1, "-"},
                {"un diamant", M, 1, "-"},
                {"vitesse", O, 1, "-"},
                {"un abri", O, 1, "-"},
                {"des os incassables", O, 1, "-"},
        };
        List<String> rates = new ArrayList<>();
        // The casts rely on the row layout String, Lieu, Integer, String; the (int) cast unboxes
        // the Integer.
        for (Object[] k : cas) {
            String r = lu((String) k[0], (TempeteDesir.Lieu) k[1], (int) k[2]);
            if (!r.equals(k[3])) {
                rates.add(k[0] + " (" + k[1] + ", x" + k[2] + ") = " + r + " au lieu de " + k[3]);
            }
        }
        verif(rates.isEmpty(),
                "tempete : " + cas.length + " voeux lus (ciel, duree, avidite, objets ignores) " + rates);

        // le pouvoir tombe avec le palier : l'oeuf des Cuves ne commande pas au ciel
        verif(TempeteDesir.lire("beau temps", OeufsDesir.PALIER_12, M, 1) == null
                        && TempeteDesir.lire("calme l'orage", OeufsDesir.PALIER_12, O, 1) == null,
                "tempete : pouvoir du palier 13 seulement (l'oeuf des Cuves ne commande pas au ciel)");

        // Glonk-tex : la traduction est lue, un verdict DOUBLE double le facteur ; avec DARISA
        // (infini), avidite
        String g = "SAVAPANA VETERA";
        // The Glonk phrase must give the DOUBLE verdict. Its translation, read in the eye at
        // factor 2, must give "clair 20", and with DARISA appended it must read as greed.
        GlonkDesir.Verdict v = GlonkDesir.verdict(g);
        String tr = GlonkDesir.traduire(g);
        String r = lu(tr, O, v == GlonkDesir.Verdict.DOUBLE ? 2 : 1);
        String ra = lu(GlonkDesir.traduire(g + " DARISA"), O, 2);
        verif(v == GlonkDesir.Verdict.DOUBLE && "clair 20".equals(r) && "avide".equals(ra),
                "tempete : Glonk « " + g + " » = " + v + " « " + tr + " » -> " + r
                        + " (calme 20 min, double) ; avec DARISA (infini) -> " + ra);

        // les lieux : meteo dans l'Overworld, oeil en S13, aucun ciel ailleurs
        List<TempeteDesir.Lieu> lieux = List.of(
                TempeteDesir.lieu(s.overworld()),
                TempeteDesir.lieu(Strates.strate13(s)),
                TempeteDesir.lieu(Strates.strate12(s)),
                TempeteDesir.lieu(Strates.strate1(s)),
                TempeteDesir.lieu(s.getLevel(Level.NETHER)));
        verif(lieux.equals(List.of(
                        TempeteDesir.Lieu.METEO, TempeteDesir.Lieu.ORAGE_CAPTIF, TempeteDesir.Lieu.SANS_CIEL,
                        TempeteDesir.Lieu.SANS_CIEL, TempeteDesir.Lieu.SANS_CIEL)),
                "tempete : meteo dans l'Overworld, oeil de la tempete en S13, aucun ciel en S12, S1, Nether "
                        + lieux);
    }

    /**
     * Puts a fresh stack of n tier-13 eggs in the main hand and clears the cooldown. It returns
     * the same stack so the caller can read its count after exaucer has consumed from it.
     */
    private static ItemStack tenir(FakePlayer j, int n) {
        ItemStack pile = new ItemStack(OeufsDesir.OEUF_13.get(), n);
        j.setItemInHand(InteractionHand.MAIN_HAND, pile);
        j.getCooldowns().removeCooldown(OeufsDesir.OEUF_13.get());
        return pile;
    }

    private static void tempeteExauce(MinecraftServer s) {
        ServerLevel ow = s.overworld();
        ServerLevel n13 = Strates.strate13(s);
        ServerLevel n12 = Strates.strate12(s);
        // Saves the overworld's clear time, rain time, raining and thundering flags so the finally
        // block can restore the weather with setWeatherParameters.
        var d = (ServerLevelData) ow.getLevelData();
        int clair0 = d.getClearWeatherTime();
        int pluie0 = d.getRainTime();
        boolean pleut0 = d.isRaining();
        boolean tonne0 = d.isThundering();
        ObjetOeufDesir o13 = OeufsDesir.OEUF_13.get();
        // Three fake players: one in the overworld, one in S13 and one in S12, the level with no
        // sky.
        FakePlayer j = FakePlayerFactory.get(ow,
                new GameProfile(UUID.fromString("7a5e1820-0000-4000-8000-000000002796"), "Tempete13"));
        FakePlayer k = FakePlayerFactory.get(n13,
                new GameProfile(UUID.fromString("7a5e1820-0000-4000-8000-000000002797"), "Oeil13"));
        FakePlayer q = FakePlayerFactory.get(n12,
                new GameProfile(UUID.fromString("7a5e1820-0000-4000-8000-000000002798"), "SansCiel12"));
        BlockPos c = new BlockPos(ow.getSharedSpawnPos().getX() + 5900, 300,
                ow.getSharedSpawnPos().getZ() - 5900);
        ow.getChunk(c);
        List<LivingEntity> l = new ArrayList<>();
        try {
            // a) Overworld : pluie, orage, beau temps, un oeuf chaque fois
            j.setGameMode(GameType.SURVIVAL);
            j.moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5);
            // Starts with four eggs, and each granted weather wish consumes one: 3, 2, then 1
            // left. The times are in ticks: 10 × 20 × 60 = 12000 for rain and clear weather, and
            // 15 × 20 × 60 = 18000 for thunder.
            ItemStack pile = tenir(j, 4);
            VoeuOeuf.exaucer(j, InteractionHand.MAIN_HAND, pile, o13, "fais pleuvoir");
            boolean pluie = d.isRaining() && !d.isThundering()
                    && d.getRainTime() == 10 * 20 * 60 && pile.getCount() == 3;
            j.getCooldowns().removeCooldown(o13);
            VoeuOeuf.exaucer(j, InteractionHand.MAIN_HAND, pile, o13, "un orage de 15 minutes");
            boolean orage = d.isRaining() && d.isThundering()
                    && d.getThunderTime() == 15 * 20 * 60 && pile.getCount() == 2;
            j.getCooldowns().removeCooldown(o13);
            VoeuOeuf.exaucer(j, InteractionHand.MAIN_HAND, pile, o13, "beau temps");
            boolean clair = !d.isRaining() && !d.isThundering()
                    && d.getClearWeatherTime() == 10 * 20 * 60 && pile.getCount() == 1;
            verif(pluie && orage && clair,
                    "tempete : Overworld : pluie 10 min (" + pluie + "), orage 15 min (" + orage
                            + "), beau temps 10 min (" + clair + "), un oeuf chaque fois");

            // l'avidite : l'oeuf est devore, un eclair tombe sur le souhaiteur, la meteo ne change pas
            pile = tenir(j, 2);
            // A greed wish must consume one egg (2 to 1) and raise foudres by exactly one. The
            // weather must stay as "beau temps" left it: no thunder and 12000 clear ticks, since
            // no tick has passed.
            int b0 = TempeteDesir.foudres;
            VoeuOeuf.exaucer(j, InteractionHand.MAIN_HAND, pile, o13,
                    "un orage pour toujours");
            int b1 = TempeteDesir.foudres;
            boolean avide = pile.getCount() == 1 && b1 == b0 + 1
                    && !d.isThundering() && d.getClearWeatherTime() == 10 * 20 * 60;
            verif(avide, "tempete : « un orage pour toujours » = oeuf devore ("
                            + pile.getCount() + "), un eclair tombe sur le souhaiteur (" + b0 + " -> " + b1
                            + "), meteo inchangee (orage " + d.isThundering()
                            + ", clair " + d.getClearWeatherTime() + ")");

            // b) sans ciel (S12) : l'oeuf se fend, rien ne change
            q.setGameMode(GameType.SURVIVAL);
            // In S12 the egg must still be consumed (2 to 1), but no eye effect may appear and the
            // overworld clear time must stay at 12000.
            q.moveTo(n12.getSharedSpawnPos().getX() + 0.5, n12.getSharedSpawnPos().getY(),
                    n12.getSharedSpawnPos().getZ() + 0.5);
            ItemStack pq = new ItemStack(o13, 2);
            q.setItemInHand(InteractionHand.MAIN_HAND, pq);
            q.getCooldowns().removeCooldown(o13);
            VoeuOeuf.exaucer(q, InteractionHand.MAIN_HAND, pq, o13, "beau temps");
            verif(pq.getCount() == 1 && !q.hasEffect(TempeteDesir.OEIL)
                            && d.getClearWeatherTime() == 10 * 20 * 60,
                    "tempete : en S12 (sans ciel) l'oeuf se fend, rien ne change");

            // c) S13 : l'oeil de la tempete calme la foudre d'ambiance autour du porteur et le suit
            TerrainStrate13 t = TerrainStrate13.actuel();
            // Falls back to the S13 spawn. When terrain data exists, it uses the column under the
            // storm centre instead, one block above its ground, floored with bas.
            BlockPos ok = n13.getSharedSpawnPos();
            if (t != null) {
                Orage.Col col = t.orage.col(bas(t.orage.px), bas(t.orage.pz));
                ok = new BlockPos(bas(t.orage.px), col.sol + 1, bas(t.orage.pz));
            }
            // Loads the chunk before standing there, and resets the eye record and effects on k.
            n13.getChunk(ok);
            k.setGameMode(GameType.SURVIVAL);
            k.removeAllEffects();
            TempeteDesir.oublier(k);
            k.moveTo(ok.getX() + 0.5, ok.getY(), ok.getZ() + 0.5);
            Vec3 kp = k.position();
            // Before the wish, k's spot must not be calm and ambient lightning must be allowed 20
            // blocks east. avant is true if either fails, and the check needs it false.
            boolean avant = TempeteDesir.calme(n13, kp)
                    || !FoudreS13.permis(n13, ok.offset(20, 0, 0));
            ItemStack pk = new ItemStack(o13, 2);
            k.setItemInHand(InteractionHand.MAIN_HAND, pk);
            k.getCooldowns().removeCooldown(o13);
            // "calme l'orage" must give an eye effect of 12000 ticks (10 minutes) and consume one
            // egg.
            VoeuOeuf.exaucer(k, InteractionHand.MAIN_HAND, pk, o13, "calme l'orage");
            MobEffectInstance oe = k.getEffect(TempeteDesir.OEIL);
            boolean pose = oe != null && oe.getDuration() == 12000
                    && pk.getCount() == 1;
            // Inside the eye, 20 blocks east is calm and ambient lightning is barred there and 23
            // blocks north.
            boolean dans = TempeteDesir.calme(n13, kp.add(20, 0, 0))
                    && !FoudreS13.permis(n13, ok.offset(20, 0, 0))
                    && !FoudreS13.permis(n13, ok.offset(0, 0, -23));
            // Outside, 30 blocks east is not calm and lightning is allowed. The same position in
            // the overworld is never calm, so the calm radius lies between 23 and 30 blocks, in
            // S13 only.
            boolean hors = !TempeteDesir.calme(n13, kp.add(30, 0, 0))
                    && FoudreS13.permis(n13, ok.offset(30, 0, 0))
                    && !TempeteDesir.calme(ow, kp);

            // l'oeil suit le porteur deplace de 40 blocs
            k.moveTo(kp.x + 40, kp.y, kp.z);
            // Ticks the eye effect ten times after moving k 40 blocks east. It must then centre on
            // the new spot: 60 east of the start (20 from k) is calm, and 20 west (60 from k) is
            // not.
            for (int i = 0; i < 10; i++) {
                k.getEffect(TempeteDesir.OEIL).tick(k, () -> {
                });
            }
            boolean suit = TempeteDesir.calme(n13, kp.add(60, 0, 0))
                    && !TempeteDesir.calme(n13, kp.add(-20, 0, 0));

            // le Sang d'orage frappe quand meme dans l'oeil
            k.moveTo(kp.x, kp.y, kp.z);
            // k returns to the start and the eye is ticked again so it centres there before the
            // witness is struck.
            for (int i = 0; i < 10; i++) {
                k.getEffect(TempeteDesir.OEIL).tick(k, () -> {
                });
            }
            // A 400 HP witness 3 blocks from k, inside the eye. Paratonnelles and cerfs within 10
            // blocks are discarded so no detour absorbs the strike. The bare 20-point strike must
            // land anyway: the eye stops ambient lightning but not the storm blood.
            Zombie z = temoin(n13, EntityType.ZOMBIE, ok.offset(3, 0, 0), 400);
            l.add(z);
            // sans paratonnelle ni cerf proches pour detourner le coup
            for (LivingEntity e : n13.getEntitiesOfClass(LivingEntity.class,
                    z.getBoundingBox().inflate(10))) {
                if (e instanceof Paratonnelle || e instanceof CerfBlanc) {
                    e.discard();
                }
            }
            float coupDans = coup(z, null);
            verif(!avant && pose && dans && hors && suit && Math.abs(coupDans - 20) < 0.05f,
                    "tempete : S13 « calme l'orage » = oeil de 10 min (" + pose
                            + "), aucun eclair d'ambiance a 20-23 blocs (" + dans
                            + "), a 30 blocs et ailleurs si (" + hors
                            + "), l'oeil suit le porteur (" + suit
                            + "), le Sang d'orage frappe quand meme (" + coupDans + " PV)");

            // d) en Glonk-tex, l'oeil dure double
            k.removeAllEffects();
            // Effects are removed first so getEffect reads the new eye, not the one left from
            // before. The Glonk phrase must give 24000 ticks, double the 12000, and consume one
            // egg.
            pk = new ItemStack(o13, 2);
            k.setItemInHand(InteractionHand.MAIN_HAND, pk);
            k.getCooldowns().removeCooldown(o13);
            VoeuOeuf.exaucer(k, InteractionHand.MAIN_HAND, pk, o13, "SAVAPANA VETERA");
            MobEffectInstance og = k.getEffect(TempeteDesir.OEIL);
            verif(og != null && og.getDuration() == 24000 && pk.getCount() == 1,
                    "tempete : en Glonk-tex « SAVAPANA VETERA » (endors le vent) = oeil de 20 min (double)");
        } finally {
            // Restores the saved weather, discards witnesses, empties each fake player's
            // inventory, hand, effects and eye record, then clears items and bolts around the
            // site.
            ow.setWeatherParameters(clair0, pluie0, pleut0, tonne0);
            for (LivingEntity e : l) {
                e.discard();
            }
            for (FakePlayer f : List.of(j, k, q)) {
                f.getInventory().clearContent();
                f.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                f.removeAllEffects();
                TempeteDesir.oublier(f);
            }
            nettoyer(ow, c, 8);
        }
    }

    /** Arrondi vers le bas, negatifs compris. */
    private static int bas(double v) {
        // For example, -3.5 gives -4, where an (int) cast would give -3. This matters because
        // storm-centre coordinates can be negative.
        return Mth.floor(v);
    }

    // ---------- 7. l'abri de l'oeuf de l'Orage : une membrane paratonnerre ----------

    private static void abriParatonnerre(MinecraftServer s) {
        ServerLevel ow = s.overworld();
        // Site 6000 east and north of spawn, with a slab of radius 14 for the shelter.
        BlockPos c = new BlockPos(ow.getSharedSpawnPos().getX() + 6000, 300,
                ow.getSharedSpawnPos().getZ() - 6000);
        ow.getChunk(c);
        dalle(ow, c, 14);
        FakePlayer j = FakePlayerFactory.get(ow,
                new GameProfile(UUID.fromString("7a5e1820-0000-4000-8000-000000002799"), "Membrane13"));
        List<LivingEntity> l = new ArrayList<>();
        try {
            j.setGameMode(GameType.SURVIVAL);
            j.moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5);
            // l'abri du palier 13 : largeur 7, inscrit au palier 13
            AbriDesir.Plan p13 = AbriDesir.lire("un abri", OeufsDesir.PALIER_13, 1);
            // exaucer builds the tier-13 shelter around the player. abriDe finds it again from the
            // feet and eye block positions. inscrit needs the shelter to record tier 13 and the
            // plan to have width 7 and level 13.
            AbriDesir.exaucer(j, p13);
            AbriDesir.Abri a = AbriDesir.abriDe(ow, j.blockPosition(), BlockPos.containing(j.getEyePosition()));
            boolean inscrit = a != null && a.palier == 13 && p13.larg() == 7 && p13.niveau() == 13;
            // toit et bords sont paratonnerres, pas au-dela
            boolean toit = AbriDesir.paratonnerre(ow, c.above(9))
                    && AbriDesir.paratonnerre(ow, c.offset(6, 0, 0))
                    && !AbriDesir.paratonnerre(ow, c.offset(14, 0, 0));

            // sous la membrane la foudre S13 ne blesse pas, dehors si
            Zombie dedans = temoin(ow, EntityType.ZOMBIE, c.offset(1, 0, 0), 100);
            // The outside witness stands 9 blocks east, beyond the block 6 east that the membrane
            // check covers.
            Zombie dehors = temoin(ow, EntityType.ZOMBIE, c.offset(9, 0, 0), 100);
            l.add(dedans);
            l.add(dehors);
            // blesser is given one target at a time. It must report 0 hurt and leave 100 health
            // inside, and 1 hurt outside.
            int h1 = FoudreS13.blesser(ow, dedans.position(), List.of(dedans));
            int h2 = FoudreS13.blesser(ow, dehors.position(), List.of(dehors));

            // l'abri est sauve avec son palier
            CompoundTag sauve = AbriDesir.Registre.de(s).save(
                    new CompoundTag(), s.registryAccess());
            // The registry is saved to a compound. Type id 10 is the NBT compound type, so "Abris"
            // is read as a list of compounds, and any entry with Palier 13 sets nbt.
            boolean nbt = false;
            for (Tag e : sauve.getList("Abris", 10)) {
                nbt |= ((CompoundTag) e).getInt("Palier") == 13;
            }
            // sousParatonnerre must also report the inside witness as covered.
            verif(inscrit && toit && AbriDesir.sousParatonnerre(dedans) && h1 == 0
                            && dedans.getHealth() == 100f && h2 == 1 && nbt,
                    "abri S13 : la membrane de l'oeuf de l'Orage est paratonnerre (palier "
                            + (a == null ? -1 : a.palier) + ", toit et bords " + toit
                            + ", foudre sur qui est dedans " + h1 + ", dehors " + h2 + ", sauve " + nbt + ")");

            // un abri du palier 12 n'est pas paratonnerre
            vider(ow, c, 7, 0, 10);
            // A second site 40 blocks east gets a tier-12 shelter. The witness is moved inside
            // with 100 health and no hurt-invulnerability, so a strike can register; it must be
            // hurt.
            BlockPos c2 = c.offset(40, 0, 0);
            ow.getChunk(c2);
            dalle(ow, c2, 8);
            j.moveTo(c2.getX() + 0.5, c2.getY(), c2.getZ() + 0.5);
            AbriDesir.exaucer(j, AbriDesir.lire("un abri", OeufsDesir.PALIER_12, 1));
            AbriDesir.Abri a12 = AbriDesir.abriDe(ow, j.blockPosition(), BlockPos.containing(j.getEyePosition()));
            dedans.moveTo(c2.getX() + 1.5, c2.getY(), c2.getZ() + 0.5);
            dedans.setHealth(100f);
            dedans.invulnerableTime = 0;
            int h3 = FoudreS13.blesser(ow, dedans.position(), List.of(dedans));
            // The tier-12 shelter is cleared before the check so it is gone even when the check
            // fails.
            vider(ow, c2, 8, -1, 12);
            verif(a12 != null && a12.palier < 13 && !AbriDesir.paratonnerre(ow, c2.above(9)) && h3 == 1,
                    "abri S13 : l'abri du palier 12 n'est pas paratonnerre (foudre dedans " + h3 + ")");
        } finally {
            // Discards the witnesses, clears blocks within 14 from the floor up, and removes items
            // and bolts within 16.
            for (LivingEntity e : l) {
                e.discard();
            }
            vider(ow, c, 14, -1, 12);
            nettoyer(ow, c, 16);
        }
    }

    // ---------- 8. l'oeuf de l'Orage : la source, au pied des pointes de fer ----------

    private static void source(MinecraftServer s) {
        // Needs both the S13 level and the current terrain data; otherwise one failed check is
        // recorded and the scenario stops.
        ServerLevel n13 = Strates.strate13(s);
        TerrainStrate13 t = TerrainStrate13.actuel();
        if (n13 == null || t == null) {
            verif(false, "oeuf S13 : strate 13 absente");
            return;
        }
        Orage o = t.orage;
        // les sites de pose : au pied des pointes de fer de plateau, loin de l'arrivee
        List<BlockPos> sites = OeufsStrate13.sites(t);
        // Sites must exist, number at most six, and come out equal on a second call, so they are
        // deterministic for the terrain.
        boolean place = !sites.isEmpty() && sites.size() <= 6 && sites.equals(OeufsStrate13.sites(t));
        List<String> l = new ArrayList<>();
        for (int i = 0; i < sites.size(); i++) {
            BlockPos p = sites.get(i);
            // Each site is measured from its block centre to the storm centre and must lie 63 to
            // 261 blocks away. It must sit one above its column's ground, with an iron spike
            // within 4.5 blocks, no ravine (ravine <= 0), and outside the arrival zone.
            double d = Math.hypot(p.getX() + 0.5 - o.px, p.getZ() + 0.5 - o.pz);
            Orage.Col col = o.col(p.getX(), p.getZ());
            boolean pointe = !o.pointesPres(p.getX(), p.getZ(), 4.5).isEmpty();
            boolean ok = d >= 63 && d <= 261 && col.sol + 1 == p.getY()
                    && pointe && col.ravine <= 0 && !col.arrivee;
            // distincts et a bonne distance les uns des autres (60 blocs)
            for (int k = 0; k < i; k++) {
                // Compared with every earlier site, each site must be at least 60 blocks away
                // horizontally.
                ok &= Math.hypot(p.getX() - sites.get(k).getX(), p.getZ() - sites.get(k).getZ()) >= 60;
            }
            place &= ok;
            l.add(String.format(Locale.ROOT, "%s a %.0f%s", p.toShortString(), d, ok ? "" : " FAUX"));
        }
        verif(place, "oeuf S13 : " + sites.size()
                + " sites au pied des pointes de fer de plateau, loin de l'arrivee, ecartes : " + l);

        // cycle du registre : sans suivi un oeuf reapparait, avec suivi rien, ramasse il revient
        for (Long p : RegistreOeufs.suivisS13(s)) {
            // Loads each tracked egg's chunk and removes the egg block, so the registry should be
            // empty afterwards.
            BlockPos q = BlockPos.of(p);
            n13.getChunk(q);
            if (n13.getBlockState(q).is(OeufsDesir.BLOC_13.get())) {
                n13.removeBlock(q, false);
            }
        }
        boolean zero = RegistreOeufs.suivisS13(s).isEmpty();
        // With nothing tracked, verifierS13 must report a reappearance. Exactly one egg must then
        // be tracked, on one of the computed sites, as a real egg block on vitrified ground.
        String m1 = RegistreOeufs.verifierS13(n13); // reapparition sur un site
        Set<Long> apres = RegistreOeufs.suivisS13(s);
        BlockPos neuf = apres.size() == 1 ? BlockPos.of(apres.iterator().next()) : null;
        boolean pose = zero && m1.contains("reapparition") && neuf != null
                && sites.contains(neuf)
                && n13.getBlockState(neuf).is(OeufsDesir.BLOC_13.get())
                // sur son socle vitrifie
                && n13.getBlockState(neuf.below()).is(Strate13.VITRIFIEE.get());
        // A second call with the egg tracked must report nothing to do and leave the tracked set
        // unchanged.
        String m2 = RegistreOeufs.verifierS13(n13); // suivi actif : rien a faire
        boolean rien = m2.contains("rien a faire") && RegistreOeufs.suivisS13(s).equals(apres);
        for (Long p : apres) { // l'oeuf ramasse : le registre l'oublie
            BlockPos q = BlockPos.of(p);
            // Removes the egg only where its chunk is loaded. Removal must empty the tracked set,
            // and the next verifierS13 must bring back exactly one egg.
            if (n13.isLoaded(q)) {
                n13.removeBlock(q, false);
            }
        }
        Set<Long> vide = RegistreOeufs.suivisS13(s);
        String m3 = RegistreOeufs.verifierS13(n13); // perdu repose : UN seul oeuf reapparait
        Set<Long> un = RegistreOeufs.suivisS13(s);
        boolean revient = vide.isEmpty() && m3.contains("reapparition") && un.size() == 1;
        verif(pose && rien && revient,
                "oeuf S13 : registre : aucun suivi -> un oeuf reapparait sur un site, sur son socle vitrifie ("
                        + m1 + ") ; un oeuf suivi -> rien (" + m2 + ") ; ramasse -> oublie, puis UN seul revient ("
                        + m3 + ")");

        // un oeuf de l'Orage pose en S13 entre au registre, repris il en sort
        BlockPos b = un.isEmpty() ? null : BlockPos.of(un.iterator().next()).above(2);
        // Places an egg two blocks above the reappeared one, if that block is air. It must enter
        // the tracked set by its packed position, and breaking it must remove it. If no egg
        // reappeared or the spot is occupied, joueur stays false and the check fails.
        boolean joueur = false;
        if (b != null && n13.getBlockState(b).isAir()) {
            n13.setBlock(b, OeufsDesir.BLOC_13.get().defaultBlockState(), 3);
            joueur = RegistreOeufs.suivisS13(s).contains(b.asLong());
            n13.removeBlock(b, false);
            joueur &= !RegistreOeufs.suivisS13(s).contains(b.asLong());
        }
        verif(joueur, "oeuf S13 : un oeuf de l'Orage pose (puis repris) en S13 entre au registre (puis en sort)");
    }

    // ---------- 9. textes FR/EN, icones, progres ; dotation (lueur, butin, pile de 16) ----------

    private static void donnees(MinecraftServer s) {
        // Language files are read as raw text. A key counts as present when its quoted form
        // appears anywhere in both files, which avoids parsing JSON. A missing file marks every
        // key missing.
        String fr = res("assets/fentetia_hole/lang/fr_fr.json");
        String en = res("assets/fentetia_hole/lang/en_us.json");
        List<String> cles = List.of(
                "effect.fentetia_hole.hole_sang_orage",
                "effect.fentetia_hole.hole_oeil_tempete",
                "death.attack.fentetia_hole.hole_sang_orage",
                "death.attack.fentetia_hole.hole_sang_orage.player",
                "message.fentetia_hole.hole.mal_remontee_s13",
                "message.fentetia_hole.hole.sang_orage_detour.casque",
                "message.fentetia_hole.hole.sang_orage_detour.paratonnelle",
                "message.fentetia_hole.hole.sang_orage_detour.pieu",
                "message.fentetia_hole.hole.sang_orage_detour.cerf",
                "item.fentetia_hole.hole_oeuf_desir_s13",
                "block.fentetia_hole.hole_oeuf_desir_s13",
                "tooltip.fentetia_hole.hole_oeuf.tempete",
                "tooltip.fentetia_hole.hole_oeuf.abri_s13",
                "message.fentetia_hole.hole_oeuf.abri_s13",
                "message.fentetia_hole.hole_oeuf.tempete_calme",
                "message.fentetia_hole.hole_oeuf.tempete_clair",
                "message.fentetia_hole.hole_oeuf.tempete_pluie",
                "message.fentetia_hole.hole_oeuf.tempete_orage",
                "message.fentetia_hole.hole_oeuf.tempete_sans_ciel",
                "message.fentetia_hole.hole_oeuf.tempete_avidite",
                "advancements.fentetia_hole.s13.mal.title",
                "advancements.fentetia_hole.s13.mal_survie.title",
                "advancements.fentetia_hole.s13.mort_sang_orage.title",
                "advancements.fentetia_hole.s13.oeuf.title",
                "advancements.fentetia_hole.s13.voeu.title",
                "advancements.fentetia_hole.s13.calme.title",
                "advancements.fentetia_hole.s13.calme.description");
        List<String> manque = new ArrayList<>();
        for (String k : cles) {
            if (fr == null || en == null || !fr.contains("\"" + k + "\"") || !en.contains("\"" + k + "\"")) {
                manque.add(k);
            }
        }
        verif(manque.isEmpty(), "t279 : textes FR/EN (" + (cles.size() - manque.size()) + "/" + cles.size()
                + ") " + manque);

        // The block model must name the "#spire" texture variable and the side texture. The other
        // assets only need to exist with at least one byte.
        String modele = res("assets/fentetia_hole/models/block/hole/oeuf_desir_s13.json");
        verif(existe("assets/fentetia_hole/textures/mob_effect/hole_sang_orage.png")
                        && existe("assets/fentetia_hole/textures/mob_effect/hole_oeil_tempete.png")
                        && existe("assets/fentetia_hole/textures/item/hole/oeuf_desir_s13.png")
                        && existe("assets/fentetia_hole/textures/block/hole/oeuf_desir_s13_cote.png")
                        && existe("assets/fentetia_hole/textures/block/hole/oeuf_desir_s13_spire.png")
                        && modele != null && modele.contains("#spire")
                        && modele.contains("oeuf_desir_s13_cote")
                        && existe("assets/fentetia_hole/blockstates/hole_oeuf_desir_s13.json")
                        && existe("data/fentetia_hole/loot_table/blocks/hole_oeuf_desir_s13.json")
                        && existe("data/fentetia_hole/damage_type/hole_sang_orage.json"),
                "t279 : icones d'effets, textures (verre de foudre, spire), modele propre (spire, eclats), etats, butin, type de degats");

        // Counts the advancements under hole/s13/ that the server has loaded; all six must be
        // present. Succes.CONNUS must contain the five event names.
        int prog = 0;
        for (String a : List.of("mal", "mal_survie", "mort_sang_orage", "oeuf", "voeu", "calme")) {
            prog += s.getAdvancements()
                    .get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/s13/" + a))
                    != null ? 1 : 0;
        }
        verif(prog == 6 && Succes.CONNUS.containsAll(List.of("mal_s13", "mal_s13_survie", "mort_s13", "voeu_s13", "voeu_s13_calme")),
                "t279 : 6 progres S13 (mal, survie, mort, oeuf, voeu, calme) et leurs evenements");

        // The egg block must emit light 13 and pick-block must return the egg item. The item must
        // stack to 16, be epic, carry the fire-resistant component and belong to tier 13.
        BlockState o = OeufsDesir.BLOC_13.get().defaultBlockState();
        ItemStack it = new ItemStack(OeufsDesir.OEUF_13.get());
        verif(o.getLightEmission() == 13 && it.getMaxStackSize() == 16
                        && it.getRarity() == Rarity.EPIC
                        && OeufsDesir.OEUF_13.get().components().has(DataComponents.FIRE_RESISTANT)
                        && OeufsDesir.BLOC_13.get().getCloneItemStack(s.overworld(), BlockPos.ZERO, o)
                        .is(OeufsDesir.OEUF_13.get())
                        && OeufsDesir.OEUF_13.get().palier == OeufsDesir.PALIER_13,
                "t279 : bloc (lueur 13, clic molette = l'oeuf) et objet (pile de 16, epique, resiste au feu, palier 13)");
    }
}
