/*
 * Runs live checks of the frost tiger (TigreGivre): stats and spawn rules, freezing and bleeding
 * bites, stalking, the leap, and its items, each reported through CommandesAtelier.verif. lancer
 * forces chunks around a fixed origin and builds each scenario in its own ice-roofed room, 32
 * blocks further along z. Fake player prey from cible are added to S7.CIBLES_ESSAI. The finally
 * block releases the chunks forced by this run, discards the tigers and zombies in CREES, and
 * removes every fake player whose name starts with "[Tigre". The tiger's counters gels,
 * saignements, figes and bonds are read before a step and compared after it.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s7.S7;
import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.faune.s8.TigreGivre;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate3.Strate3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** T138 : tests vifs du tigre givre. Les proies faux joueurs sont inscrites dans S7.CIBLES_ESSAI. */
final class TestsT138 {

    private TestsT138() {
    }

    /**
     * Tigers from bete and zombies from zombie; all are discarded and the list is cleared in
     * lancer's finally block.
     */
    private static final List<Entity> CREES = new ArrayList<>();
    /** Hauteur libre des salles, plafond de glace au-dessus. */
    private static final int H = 8;

    static void lancer(MinecraftServer serveur) {
        ServerLevel niveau = serveur.getLevel(Strates.STRATE_1);
        if (niveau == null) {
            niveau = serveur.overworld();
        }
        // Same origin as the lizard tests: 30 blocks below the build limit, so floor and ceiling
        // (y-1 to y+8) fit.
        BlockPos origine = new BlockPos(-900, niveau.getMaxBuildHeight() - 30, -500);

        Set<Long> forces = new HashSet<>();
        // From chunk (-57, -32), offsets -2..2 and -2..8 force x -59 to -55 and z -34 to -24. The
        // farthest room, radius 8 around z -404, spans chunk z -26 to -25, inside that block.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 8; dz++) {
                int cx = (origine.getX() >> 4) + dx;
                int cz = (origine.getZ() >> 4) + dz;
                // Only chunks whose forced state changed are recorded, so chunks forced before the
                // run stay forced afterwards.
                if (niveau.setChunkForced(cx, cz, true)) {
                    forces.add(ChunkPos.asLong(cx, cz));
                }
            }
        }

        try {
            apparition(niveau, origine);
            morsures(niveau, origine.offset(0, 0, 32));
            traque(niveau, origine.offset(0, 0, 64));
            bond(niveau, origine.offset(0, 0, 96));
            objets();
        } finally {
            for (long c : forces) {
                niveau.setChunkForced(ChunkPos.getX(c), ChunkPos.getZ(c), false);
            }
            CREES.forEach(Entity::discard);
            CREES.clear();
            // Matches the "[Tigre" prefix that cible gives every profile; traque already removed
            // dos, and the rest are dropped here.
            S7.CIBLES_ESSAI.removeIf(f -> f.getGameProfile().getName().startsWith("[Tigre"));
        }
    }

    /** Salle plate : sol de pierre, H blocs d'air, plafond de glace tassée. */
    private static void salle(ServerLevel niveau, BlockPos origine, int rayon) {
        // With radius 8 this is 17 by 17 = 289 columns, each getting stone, H air blocks and
        // packed ice.
        for (int x = -rayon; x <= rayon; x++) {
            for (int z = -rayon; z <= rayon; z++) {
                // Charge le tronçon avant d'y écrire
                niveau.getChunk(origine.offset(x, 0, z));
                niveau.setBlock(origine.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
                for (int y = 0; y < H; y++) {
                    niveau.setBlock(origine.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                }
                niveau.setBlock(origine.offset(x, H, z), Blocks.PACKED_ICE.defaultBlockState(),
                        2);
            }
        }
    }

    /**
     * Yaw -90 turns the tiger towards +x, where the first zombie in morsures and the prey in
     * traque and bond stand.
     */
    private static TigreGivre bete(ServerLevel niveau, BlockPos pied) {
        TigreGivre tigre = FauneS8.TIGRE.get().create(niveau);
        tigre.moveTo(pied.getX() + 0.5, pied.getY(), pied.getZ() + 0.5, -90f, 0);
        niveau.addFreshEntity(tigre);
        // Posé au sol d'emblée
        tigre.setOnGround(true);
        CREES.add(tigre);
        return tigre;
    }

    /** Zombie sans IA servant de proie. */
    private static Zombie zombie(ServerLevel niveau, BlockPos pied) {
        Zombie z = EntityType.ZOMBIE.create(niveau);
        z.moveTo(pied.getX() + 0.5, pied.getY(), pied.getZ() + 0.5, 0, 0);
        z.setNoAi(true);
        niveau.addFreshEntity(z);
        CREES.add(z);
        return z;
    }

    private static FakePlayer cible(ServerLevel niveau, String id, BlockPos pied, float regard) {
        FakePlayer j = FakePlayerFactory.get(niveau,
                new GameProfile(UUID.nameUUIDFromBytes(("tigre" + id).getBytes()), "[Tigre" + id + "]"));
        // regard sets both body and head yaw: -90 faces +x, 90 faces -x. Velocity, health, freeze
        // ticks, effects and the feet slot are reset so prey from earlier runs start alike.
        j.moveTo(pied.getX() + 0.5, pied.getY(), pied.getZ() + 0.5, regard, 0f);
        j.setYHeadRot(regard);
        j.setDeltaMovement(Vec3.ZERO);
        j.setHealth(j.getMaxHealth());
        j.removeAllEffects();
        j.setTicksFrozen(0);
        j.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        S7.CIBLES_ESSAI.add(j); // inscrite parmi les cibles d'essai
        return j;
    }

    private static void apparition(ServerLevel niveau, BlockPos origine) {
        salle(niveau, origine, 3);
        TigreGivre tigre = bete(niveau, origine);

        // Requires exactly 36 max health, armour of at least 4 and a movement speed attribute
        // above 0.33.
        CommandesAtelier.verif(tigre.isAlive() && tigre.getMaxHealth() == 36f
                        && tigre.getArmorValue() >= 4
                        && tigre.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.33,
                "tigre : 36 PV, armure 4, rapide");

        // The origin lies in STRATE_1 or the overworld, not stratum 8, so NATURAL must be refused
        // here while SPAWN_EGG is accepted at the same spot.
        CommandesAtelier.verif(!TigreGivre.peutApparaitre(FauneS8.TIGRE.get(), niveau,
                        MobSpawnType.NATURAL, origine, niveau.random)
                        && TigreGivre.peutApparaitre(FauneS8.TIGRE.get(), niveau,
                        MobSpawnType.SPAWN_EGG, origine, niveau.random),
                "tigre : apparition naturelle seulement en strate 8, oeuf partout");

        TagKey<EntityType<?>> tag = TagKey.create(Registries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("fentetia_hole", "implantable"));
        CommandesAtelier.verif(FauneS8.TIGRE.get().is(tag), "tigre : implantable (croc-sabre)");
        // LootTable.EMPTY is what getLootTable gives for an id with no loaded table.
        CommandesAtelier.verif(niveau.getServer().reloadableRegistries().getLootTable(
                        FauneS8.TIGRE.get().getDefaultLootTable()) != LootTable.EMPTY,
                "tigre : table de butin presente");
        // Insensible au gel, et plus large qu'une bête ordinaire
        CommandesAtelier.verif(!tigre.canFreeze() && tigre.getBbWidth() > 1.2f,
                "tigre : insensible au gel, gabarit de fauve");
        tigre.discard();
    }

    private static void morsures(ServerLevel niveau, BlockPos origine) {
        salle(niveau, origine, 4);
        TigreGivre tigre = bete(niveau, origine);
        // Two blocks east and without AI, so it stays put while bitten.
        Zombie common = zombie(niveau, origine.offset(2, 0, 0));

        // Morsure simple : gel, pas de saignement
        int gelAvant = tigre.gels;
        // gels and saignements are the tiger's own counters, snapshotted before the bites; each
        // must rise by exactly one for the matching bite.
        int sangAvant = tigre.saignements;
        // false selects the plain bite. The zombie wears nothing, so it must freeze and slow down
        // without bleeding.
        tigre.morsure(common, false);
        CommandesAtelier.verif(tigre.gels == gelAvant + 1 && common.getTicksFrozen() > 0
                        && common.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                        && !common.hasEffect(Strate3.SAIGNEMENT),
                "morsure simple : gele le sang (gel " + common.getTicksFrozen() + ")");

        // Proie protégée du gel : la morsure fait saigner à la place
        Zombie auChaud = zombie(niveau, origine.offset(-2, 0, 0));
        // The tiger mask in the head slot must make canFreeze false, which redirects the plain
        // bite into bleeding.
        auChaud.setItemSlot(EquipmentSlot.HEAD, new ItemStack(FauneS8.CASQUE_TIGRE.get()));
        CommandesAtelier.verif(!auChaud.canFreeze(), "masque de fourrure rayee : protege du gel");
        tigre.morsure(auChaud, false);
        CommandesAtelier.verif(tigre.saignements == sangAvant + 1
                        && auChaud.hasEffect(Strate3.SAIGNEMENT)
                        && auChaud.getTicksFrozen() == 0,
                "morsure simple sur proie protegee du gel : saignement a la place");

        // De bond : ET saigne, et plus fort
        tigre.morsure(common, true);
        // The same zombie, already frozen by the first bite, is bitten with the leap flag.
        // Bleeding must now be present with amplifier 1, the second level.
        CommandesAtelier.verif(common.hasEffect(Strate3.SAIGNEMENT)
                        && common.getEffect(Strate3.SAIGNEMENT).getAmplifier() == 1,
                "morsure de bond : saignement renforce");
    }

    private static void traque(ServerLevel niveau, BlockPos origine) {
        // Radius 8 gives a 17-block room, enough for tiger and prey 12 blocks apart at -6 and +6.
        salle(niveau, origine, 8);
        TigreGivre tigre = bete(niveau, origine.offset(-6, 0, 0));
        // À 12 blocs, le regard tourné : il approche tapi, il ne saute pas
        FakePlayer dos = cible(niveau, "d", origine.offset(6, 0, 0), -90f);
        tigre.setTarget(dos);
        // One stalking step at 12 blocks, with the prey at +6 facing +x and so turning its back on
        // the tiger to its west. Expected result: crouched, no leap, bonds still 0.
        tigre.pasTraque(dos);
        CommandesAtelier.verif(tigre.tapi() && !tigre.enBond() && tigre.bonds == 0,
                "traque : a 12 blocs il approche tapi, sans bondir");
        // De dos, la proie ne le voit pas
        CommandesAtelier.verif(!tigre.observe(dos),
                "traque : la proie qui tourne le dos ne le voit pas");

        // Proie de face : il se fige
        FakePlayer face = cible(niveau, "f", origine.offset(6, 0, 0), 90f);
        // A second prey at the same spot with yaw 90, facing -x towards the tiger; dos stays
        // registered until it is removed below.
        tigre.setTarget(face);
        int figesAvant = tigre.figes;
        tigre.pasTraque(face);
        // Being watched must raise figes by one and leave no navigation in progress.
        CommandesAtelier.verif(tigre.observe(face) && tigre.figes == figesAvant + 1
                        && !tigre.getNavigation().isInProgress(),
                "traque : sous le regard il se fige");
        // Only dos is removed here; face stays in CIBLES_ESSAI until lancer's cleanup.
        S7.CIBLES_ESSAI.remove(dos);
    }

    private static void bond(ServerLevel niveau, BlockPos origine) {
        salle(niveau, origine, 8);
        // Tiger at -3 and prey at +3 makes 6 blocks, close enough for a leap, unlike the 12 in
        // traque.
        TigreGivre tigre = bete(niveau, origine.offset(-3, 0, 0));
        FakePlayer proie = cible(niveau, "b", origine.offset(3, 0, 0), -90f);
        tigre.setTarget(proie);
        // À 6 blocs, tapi : il bondit vers elle d'un trait
        tigre.pasTraque(proie);
        // After one step it must be leaping with bonds equal to 1, velocity above 0.3 both upward
        // and towards +x, and recharge at 100.
        CommandesAtelier.verif(tigre.enBond() && tigre.bonds == 1
                        && tigre.getDeltaMovement().y > 0.3 && tigre.getDeltaMovement().x > 0.3
                        && tigre.recharge() == 100,
                "bond : a 6 blocs il bondit vers la proie");
        // Pendant la recharge, pas de second bond
        tigre.etat0();
        // etat0 runs between the two steps with no tick in between. While recharge is pending,
        // this step must not start another leap.
        tigre.pasTraque(proie);
        CommandesAtelier.verif(!tigre.enBond() && tigre.bonds == 1,
                "bond : pas de second bond pendant la recharge");

        // Retombé sur la proie : les sabres dedans, saignement
        Zombie ciblesVivante = zombie(niveau, origine.offset(-3, 0, 4));
        // The tiger is placed on the zombie, half a block north of its centre (z - 0.5), so a
        // single essaiTic of the forced leap must produce the landing.
        tigre.moveTo(ciblesVivante.getX(), ciblesVivante.getY(), ciblesVivante.getZ() - 0.5);
        tigre.setTarget(ciblesVivante);
        tigre.forcerBond();
        // Health and the bleeding counter are read after forcerBond and before the tick, so the
        // measured loss (over 6 points) comes from that one tick.
        float pvAvant = ciblesVivante.getHealth();
        int sangAvant = tigre.saignements;
        tigre.essaiTic();
        CommandesAtelier.verif(ciblesVivante.getHealth() < pvAvant - 6
                        && ciblesVivante.hasEffect(Strate3.SAIGNEMENT)
                        && tigre.saignements == sangAvant + 1
                        && !tigre.enBond(),
                "bond : retombe sur la proie, sabres et saignement (pv "
                        + pvAvant + " -> " + ciblesVivante.getHealth() + ")");
    }

    private static void objets() {
        // getFoodProperties gets a null entity. Raw and cooked meat must both be food, and cooked
        // must give more nutrition.
        FoodProperties cru = new ItemStack(FauneS8.VIANDE_TIGRE.get())
                .getFoodProperties(null);
        FoodProperties roti = new ItemStack(
                FauneS8.VIANDE_TIGRE_CUITE.get()).getFoodProperties(null);
        CommandesAtelier.verif(cru != null && roti != null
                        && roti.nutrition() > cru.nutrition(),
                "viande de fauve : crue et rotie");
        CommandesAtelier.verif(new ItemStack(FauneS8.VIANDE_TIGRE.get()).is(ItemTags.MEAT),
                "viande de fauve : tag viande");

        // Boots and chestplate must both carry the vanilla freeze-immune wearables tag.
        CommandesAtelier.verif(new ItemStack(FauneS8.BOTTES_TIGRE.get())
                        .is(ItemTags.FREEZE_IMMUNE_WEARABLES)
                        && new ItemStack(FauneS8.PLASTRON_TIGRE.get())
                        .is(ItemTags.FREEZE_IMMUNE_WEARABLES),
                "armure de fourrure rayee : protege du gel");
        // A fresh ItemStack is empty when its item is air, so non-empty stacks show that both
        // suppliers resolve to real items.
        CommandesAtelier.verif(!new ItemStack(FauneS8.OEUF_TIGRE.get()).isEmpty()
                        && !new ItemStack(FauneS8.SABRE_TIGRE.get()).isEmpty(),
                "oeuf et croc-sabre enregistres");
    }
}
