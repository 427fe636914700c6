package com.fentetia.hole.atelier;

import com.fentetia.hole.faune.s11.ButinS11;
import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.faune.s12.EffetsS12;
import com.fentetia.hole.faune.s12.FauneS12;
import com.fentetia.hole.faune.s12.Leopacide;
import com.fentetia.hole.faune.s9.ButinS9;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.phys.Vec3;

/**
 * Strate 12, test t252 : le léopacide et sa faune.
 *  — présent dans la table d'apparition de la forêt de cuves (strate12_cuves) ;
 *  — insensibilité à l'acide (dégât et effet) ;
 *  — bond par-dessus les gouffres : la physique de lancement atteint sa cible ;
 *  — morsure = brûlure d'acide qui entame sous un demi-cœur ;
 *  — armure 3/6/8/3, au moins aussi ferme que l'ambre figé ; chair cuite antidote.
 */
final class TestsT252 {

    private TestsT252() {}

    static void lancer(MinecraftServer s) {
        ServerLevel n = Strates.strate12(s);
        if (n == null) {
            CommandesAtelier.verif(false, "t252 : niveau S12 disponible");
            return;
        }

        // 1. Présent dans la table naturelle d'apparition de la forêt de cuves.
        boolean table = false;
        for (Holder<Biome> b : n.getChunkSource().getGenerator().getBiomeSource().possibleBiomes()) {
            for (MobSpawnSettings.SpawnerData d : b.value().getMobSettings()
                    .getMobs(MobCategory.MONSTER).unwrap()) {
                // Accumulates over every biome; one spawn entry for this type in a biome whose
                // path is strate12_cuves is enough, whatever its namespace.
                table |= d.type == FauneS12.LEOPACIDE.get()
                        && b.unwrapKey().map(k -> k.location().getPath().equals("strate12_cuves")).orElse(false);
            }
        }
        CommandesAtelier.verif(table, "t252 : leopacide dans la table d'apparition de strate12_cuves");

        // 2. Le léopacide existe et entre dans le monde.
        Leopacide e = FauneS12.LEOPACIDE.get().create(n);
        CommandesAtelier.verif(e != null, "t252 : leopacide cree");
        if (e == null) {
            return;
        }
        e.setNoAi(true);
        e.moveTo(0.5, 300.0, 0.5, 0.0f, 0.0f);
        CommandesAtelier.verif(n.addFreshEntity(e), "t252 : leopacide ajoute au monde");
        // Taille : un peu plus grande qu'un loup.
        CommandesAtelier.verif(e.getBbWidth() >= 1.1f && e.getBbWidth() <= 1.3f
                        && e.getBbHeight() >= 1.05f && e.getBbHeight() <= 1.25f,
                "t252 : taille un peu plus grande qu'un loup ("
                        + e.getBbWidth() + "x" + e.getBbHeight() + ")");

        // 3. Insensible à l'acide : ni le dégât ni l'effet de brûlure ne l'entament.
        float pv = e.getHealth();
        // A rejected hit returns false; health is also compared so no partial loss slips through.
        boolean blesse = e.hurt(n.damageSources().source(Acide.DEGATS), 4.0f);
        CommandesAtelier.verif(!blesse && e.getHealth() == pv, "t252 : leopacide insensible a l'acide");
        // Amplifier 1 for 100 ticks, the same level the bite must apply.
        CommandesAtelier.verif(!e.canBeAffected(new MobEffectInstance(EffetsS12.ACIDE_RONGE, 100, 1)),
                "t252 : leopacide insensible a la brulure d'acide");

        // 4. Sait sauter par-dessus les gouffres (but de bond au sol).
        boolean saut = e.goalSelector.getAvailableGoals().stream()
                .anyMatch(g -> g.getGoal() instanceof Leopacide.SautGouffre);
        CommandesAtelier.verif(saut, "t252 : but de bond par-dessus les gouffres");

        // 5. La physique du bond atteint sa cible (écart d'atterrissage < 2 blocs)
        //    sur plusieurs portées.
        double pire = 0.0;
        // Each pair is horizontal distance then height difference in blocks; negative heights land
        // below the take-off point.
        for (double[] c : new double[][]{{6, 0}, {10, 0}, {14, -3}, {12, 2}, {16, -6}}) {
            Vec3 o = Vec3.ZERO;
            Vec3 cible = new Vec3(c[0], c[1], 0);
            Vec3 v = Leopacide.lancement(o, cible);
            double x = 0, y = 0;
            // Steps the motion the way the game applies it each tick: move by the current
            // velocity, then decay it. The cap of 200 ticks ends a jump that never comes back
            // down.
            for (int k = 0; k < 200; k++) {
                x += v.x;
                y += v.y;
                // Landing means falling and at or below the target's height. It is checked after
                // the move, so the last step counts.
                if (v.y < 0 && y <= cible.y) {
                    break;
                }
                // Horizontal speed is damped by 0.91; vertical speed loses 0.08 of gravity, then
                // is damped by 0.98.
                v = new Vec3(v.x * 0.91, (v.y - 0.08) * 0.98, 0);
            }
            // Only the horizontal miss is scored, since the loop already stops at the target
            // height.
            pire = Math.max(pire, Math.abs(x - c[0]));
        }
        CommandesAtelier.verif(pire < 2.0,
                "t252 : bond atteint son atterrissage (ecart max " + String.format("%.2f", pire) + ")");

        // 6. La morsure pose la brûlure d'acide, et celle-ci tue une victime
        //    réduite à un demi-cœur.
        Pig p = EntityType.PIG.create(n);
        // If the pig cannot be created, this part is skipped without a recorded failure.
        if (p != null) {
            p.setNoAi(true);
            p.moveTo(3.5, 300.0, 0.5, 0.0f, 0.0f);
            n.addFreshEntity(p);
            p.setHealth(1.0f); // un seul demi-cœur : le cas critique
            e.mordre(p);
            MobEffectInstance ef = p.getEffect(EffetsS12.ACIDE_RONGE);
            CommandesAtelier.verif(ef != null && ef.getAmplifier() == 1,
                    "t252 : morsure pose la brulure d'acide");
            // Capped at 40 effect ticks; stops as soon as the pig is dead.
            for (int i = 0; i < 40 && p.isAlive() && p.getHealth() > 0; i++) {
                p.invulnerableTime = 0; // chaque tick de l'effet doit pouvoir blesser
                MobEffectInstance x = p.getEffect(EffetsS12.ACIDE_RONGE);
                if (x != null) {
                    // Ticks the effect directly with an empty callback instead of letting the
                    // level run.
                    x.tick(p, () -> {
                    });
                }
            }
            CommandesAtelier.verif(p.getHealth() <= 0.0f || !p.isAlive(),
                    "t252 : brulure d'acide tue sous un demi-coeur (pv " + p.getHealth() + ")");
            p.discard();
        }
        e.discard();

        // 7. Armure : 3/6/8/3, au moins aussi ferme que l'ambre figé, durabilité supérieure.
        ArmorMaterial ml = ButinS12.M_LEOPACIDE.value();
        ArmorMaterial ma = ButinS11.M_AMBRE_FIGE.value();
        boolean meme = true;
        // Follows the order of the types below: helmet 3, chestplate 8, leggings 6, boots 3.
        int[] attendu = {3, 8, 6, 3};
        ArmorItem.Type[] types = {ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS};
        for (int i = 0; i < 4; i++) {
            // Each piece must match exactly and be no weaker than frozen amber.
            meme &= ml.getDefense(types[i]) == attendu[i]
                    && ml.getDefense(types[i]) >= ma.getDefense(types[i]);
        }
        CommandesAtelier.verif(meme
                        && ml.toughness() == 2.5f && ml.knockbackResistance() == 0.1f
                        && ml.enchantmentValue() == 15,
                "t252 : armure de leopacide 3/6/8/3, robustesse 2,5, recul 0,1, enchantement 15 (ambre fige "
                        + ma.toughness() + "/" + ma.knockbackResistance() + "/" + ma.enchantmentValue() + ")");
        int dl = ButinS12.PLASTRON.get().getDefaultInstance().getMaxDamage();
        int da = ButinS11.PLASTRON_AMBRE_FIGE.get().getDefaultInstance().getMaxDamage();
        // Durability multiplier 28 for the chestplate, and it must also exceed the amber
        // chestplate.
        CommandesAtelier.verif(dl == ArmorItem.Type.CHESTPLATE.getDurability(28) && dl > da,
                "t252 : durabilite 28 (plastron " + dl + " > ambre fige " + da + ")");

        // 8. Butin : la chair cuite est un remède, la dague de croc acide est enregistrée.
        CommandesAtelier.verif(ButinS12.CHAIR_CUITE.get() instanceof ButinS9.Remede,
                "t252 : chair cuite eteint la brulure d'acide");
        // The dague's key must resolve back to an entry in the item registry.
        CommandesAtelier.verif(BuiltInRegistries.ITEM.containsKey(
                        BuiltInRegistries.ITEM.getKey(ButinS12.DAGUE.get()))
                        && BuiltInRegistries.ITEM.getResourceKey(ButinS12.DAGUE.get()).isPresent(),
                "t252 : dague de croc acide");
    }
}
