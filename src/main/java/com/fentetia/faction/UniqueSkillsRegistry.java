/*
 * Keeps, for the whole server, which player UUID holds each of five unique skills, so that a skill
 * has at most one holder and a holder has at most one skill. get loads or creates the single
 * instance, load rebuilds it from NBT, and save writes back only the owners that are set. Each
 * skill has the same four operations: taken check, owner check, claim and release. Claims pass
 * through ownsAnotherUniqueSkill before writing, and every change calls setDirty so the game
 * persists it; without that call a claim or release would be lost on restart.
 */
package com.fentetia.faction;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Registre global persistant pour les compétences uniques à propriétaire unique.
 * Chaque compétence n'a qu'un seul propriétaire à la fois, et un joueur ne peut pas posséder
 * plusieurs compétences uniques en même temps.
 */
public class UniqueSkillsRegistry extends SavedData {

    /**
     * Key under which the data storage saves and finds this registry; changing it makes existing
     * worlds start with an empty registry.
     */
    private static final String DATA_ID = "fentetia_unique_skills";

    /**
     * NBT keys for the five owners; load and save must use the same keys, or owners saved earlier
     * are not read back.
     */
    private static final String TAG_DUAL_BLADES_OWNER = "dualBladesOwner";
    private static final String TAG_BOW_OWNER = "bowOwner";
    private static final String TAG_TRIDENT_OWNER = "tridentOwner";
    private static final String TAG_FRANC_TIREUR_OWNER = "francTireurOwner";
    private static final String TAG_SHURIKEN_OWNER = "shurikenOwner";

    // Ancien tag conservé en lecture seule pour la migration.
    private static final String TAG_LEGACY_DAGUE_OWNER = "dagueInfinieOwner";

    /**
     * A null field means the skill is free; a non-null one is the only player who holds it.
     */
    @Nullable private UUID dualBladesOwner;
    @Nullable private UUID bowOwner;
    @Nullable private UUID tridentOwner;
    @Nullable private UUID francTireurOwner;
    @Nullable private UUID shurikenOwner;

    // ============== Chargement / Sauvegarde ==============

    public static UniqueSkillsRegistry load(CompoundTag tag, HolderLookup.Provider provider) {
        // Starts from an empty registry, so any key missing from the tag leaves that skill free;
        // nothing is marked dirty here.
        var registry = new UniqueSkillsRegistry();
        if (tag.hasUUID(TAG_DUAL_BLADES_OWNER)) {
            registry.dualBladesOwner = tag.getUUID(TAG_DUAL_BLADES_OWNER);
        }
        if (tag.hasUUID(TAG_BOW_OWNER)) {
            registry.bowOwner = tag.getUUID(TAG_BOW_OWNER);
        }
        if (tag.hasUUID(TAG_TRIDENT_OWNER)) {
            registry.tridentOwner = tag.getUUID(TAG_TRIDENT_OWNER);
        }
        if (tag.hasUUID(TAG_FRANC_TIREUR_OWNER)) {
            registry.francTireurOwner = tag.getUUID(TAG_FRANC_TIREUR_OWNER);
        }
        // The current shuriken key wins over the legacy one; since save writes only current keys,
        // the legacy value stops being stored once the registry is next saved.
        if (tag.hasUUID(TAG_SHURIKEN_OWNER)) {
            registry.shurikenOwner = tag.getUUID(TAG_SHURIKEN_OWNER);
        } else if (tag.hasUUID(TAG_LEGACY_DAGUE_OWNER)) {
            // Migration : l'ancien possesseur de la Dague Infinie devient le propriétaire du Shuriken.
            registry.shurikenOwner = tag.getUUID(TAG_LEGACY_DAGUE_OWNER);
        }
        return registry;
    }

    /**
     * Returns the shared instance kept in the overworld's storage, so all dimensions see the same
     * owners: an existing instance is reused, otherwise load reads the saved data, and an empty
     * registry is created when none exists. No data-fix type is passed.
     */
    public static UniqueSkillsRegistry get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        UniqueSkillsRegistry::new,
                        UniqueSkillsRegistry::load,
                        null
                ),
                DATA_ID
        );
    }

    // ============== Compétence 1 : Doubles lames ==============

    public boolean isDualBladesTaken() {
        return dualBladesOwner != null;
    }

    /**
     * Null-safe: false for a free skill and for any other UUID.
     */
    public boolean isDualBladesOwner(UUID playerUuid) {
        return dualBladesOwner != null && dualBladesOwner.equals(playerUuid);
    }

    /**
     * Fails if another player holds the skill, fails if the caller already holds a different
     * unique skill, otherwise makes the caller owner. Example: P holds the bow and calls this with
     * dual blades free; ownsAnotherUniqueSkill(P, null) finds bowOwner equal to P, so the claim is
     * refused. Reclaiming a skill P already holds succeeds and marks the registry dirty again. The
     * other four claims follow the same steps.
     */
    public boolean tryClaimDualBlades(UUID playerUuid) {
        // Déjà détenue par un autre joueur ?
        if (dualBladesOwner != null && !dualBladesOwner.equals(playerUuid)) return false;
        // Vérification de la règle d'unicité pour le joueur
        if (ownsAnotherUniqueSkill(playerUuid, dualBladesOwner)) return false;
        dualBladesOwner = playerUuid;
        setDirty();
        return true;
    }

    /**
     * Only the current owner can release; a call from anyone else, or on a free skill, changes
     * nothing and does not mark the registry dirty.
     */
    public void releaseDualBlades(UUID playerUuid) {
        if (dualBladesOwner != null && dualBladesOwner.equals(playerUuid)) {
            dualBladesOwner = null;
            setDirty();
        }
    }

    @Nullable
    public UUID getDualBladesOwner() {
        return dualBladesOwner;
    }

    // ============== Compétence 2 : Arc ==============

    public boolean isBowTaken() {
        return bowOwner != null;
    }

    public boolean isBowOwner(UUID playerUuid) {
        return bowOwner != null && bowOwner.equals(playerUuid);
    }

    public boolean tryClaimBow(UUID playerUuid) {
        if (bowOwner != null && !bowOwner.equals(playerUuid)) return false;
        if (ownsAnotherUniqueSkill(playerUuid, bowOwner)) return false;
        bowOwner = playerUuid;
        setDirty();
        return true;
    }

    public void releaseBow(UUID playerUuid) {
        if (bowOwner != null && bowOwner.equals(playerUuid)) {
            bowOwner = null;
            setDirty();
        }
    }

    @Nullable
    public UUID getBowOwner() {
        return bowOwner;
    }

    // ============== Compétence 3 : Trident ==============

    public boolean isTridentTaken() {
        return tridentOwner != null;
    }

    public boolean isTridentOwner(UUID playerUuid) {
        return tridentOwner != null && tridentOwner.equals(playerUuid);
    }

    public boolean tryClaimTrident(UUID playerUuid) {
        if (tridentOwner != null && !tridentOwner.equals(playerUuid)) return false;
        if (ownsAnotherUniqueSkill(playerUuid, tridentOwner)) return false;
        tridentOwner = playerUuid;
        setDirty();
        return true;
    }

    public void releaseTrident(UUID playerUuid) {
        if (tridentOwner != null && tridentOwner.equals(playerUuid)) {
            tridentOwner = null;
            setDirty();
        }
    }

    @Nullable
    public UUID getTridentOwner() {
        return tridentOwner;
    }

    // ============== Compétence 4 : Franc-Tireur ==============

    public boolean isFrancTireurTaken() {
        return francTireurOwner != null;
    }

    public boolean isFrancTireurOwner(UUID playerUuid) {
        return francTireurOwner != null && francTireurOwner.equals(playerUuid);
    }

    public boolean tryClaimFrancTireur(UUID playerUuid) {
        if (francTireurOwner != null && !francTireurOwner.equals(playerUuid)) return false;
        if (ownsAnotherUniqueSkill(playerUuid, francTireurOwner)) return false;
        francTireurOwner = playerUuid;
        setDirty();
        return true;
    }

    public void releaseFrancTireur(UUID playerUuid) {
        if (francTireurOwner != null && francTireurOwner.equals(playerUuid)) {
            francTireurOwner = null;
            setDirty();
        }
    }

    @Nullable
    public UUID getFrancTireurOwner() {
        return francTireurOwner;
    }

    // ============== Compétence 5 : Shuriken ==============

    public boolean isShurikenTaken() {
        return shurikenOwner != null;
    }

    public boolean isShurikenOwner(UUID playerUuid) {
        return shurikenOwner != null && shurikenOwner.equals(playerUuid);
    }

    public boolean tryClaimShuriken(UUID playerUuid) {
        if (shurikenOwner != null && !shurikenOwner.equals(playerUuid)) return false;
        if (ownsAnotherUniqueSkill(playerUuid, shurikenOwner)) return false;
        shurikenOwner = playerUuid;
        setDirty();
        return true;
    }

    public void releaseShuriken(UUID playerUuid) {
        if (shurikenOwner != null && shurikenOwner.equals(playerUuid)) {
            shurikenOwner = null;
            setDirty();
        }
    }

    @Nullable
    public UUID getShurikenOwner() {
        return shurikenOwner;
    }

    // ============== Helper pour l'unicité ==============

    private boolean ownsAnotherUniqueSkill(UUID playerUuid, @Nullable UUID currentSkillOwner) {
        // True when the player holds any skill other than the one being claimed. That skill is
        // skipped by reference comparison with the value the caller passed, its own owner field;
        // when it is free that value is null, so every skill the player holds counts. Example: P
        // holds the trident and reclaims it; the trident line is skipped because currentSkillOwner
        // is that same field value, no other field matches P, so the result is false.
        if (dualBladesOwner != null && dualBladesOwner.equals(playerUuid) && currentSkillOwner != dualBladesOwner) return true;
        if (bowOwner != null && bowOwner.equals(playerUuid) && currentSkillOwner != bowOwner) return true;
        if (tridentOwner != null && tridentOwner.equals(playerUuid) && currentSkillOwner != tridentOwner) return true;
        if (francTireurOwner != null && francTireurOwner.equals(playerUuid) && currentSkillOwner != francTireurOwner) return true;
        if (shurikenOwner != null && shurikenOwner.equals(playerUuid) && currentSkillOwner != shurikenOwner) return true;
        return false;
    }

    // ============== Compatibilité / Dépréciations ==============
    // Alias de l'ancien nom "Dague Infinie" : ils pointent vers la compétence Shuriken.

    @Deprecated
    public boolean isDagueInfinieOwner(UUID playerUuid) {
        // Delegates to the shuriken skill: the old and new names share one owner field and the
        // same claim rules.
        return isShurikenOwner(playerUuid);
    }

    @Deprecated
    public boolean tryClaimDagueInfinie(UUID playerUuid) {
        return tryClaimShuriken(playerUuid);
    }

    @Deprecated
    public void releaseDagueInfinie(UUID playerUuid) {
        releaseShuriken(playerUuid);
    }

    // ============== Sauvegarde ==============

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Writes only non-null owners, so a released skill has no key and load reads it back as
        // free; the legacy key is never written.
        if (dualBladesOwner != null) tag.putUUID(TAG_DUAL_BLADES_OWNER, dualBladesOwner);
        if (bowOwner != null) tag.putUUID(TAG_BOW_OWNER, bowOwner);
        if (tridentOwner != null) tag.putUUID(TAG_TRIDENT_OWNER, tridentOwner);
        if (francTireurOwner != null) tag.putUUID(TAG_FRANC_TIREUR_OWNER, francTireurOwner);
        if (shurikenOwner != null) tag.putUUID(TAG_SHURIKEN_OWNER, shurikenOwner);
        return tag;
    }
}
