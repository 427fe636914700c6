/*
 * Gives a god to a Chimère-faction player, frees that god's place again, and applies the god's
 * effects and abilities. On faction selection, the remaining places are drawn as a weighted wheel.
 * accorder then records the player in GodBlessingRegistry, writes the blessing, resets its state,
 * and applies the permanent effects, the attack bonus and flight. Every ability request goes
 * through activer. activer checks that slot's cooldown in CHIMERE_BLESSING_STATE and runs the
 * god's registered Capacite, or else a default: a dash, a buff on self, or an aura on nearby
 * enemies. The cooldown starts only if the action reports that it acted. The event handlers add
 * on-hit effects and block suffocation while passing through blocks. They also keep such players
 * floating, and the static FANTOMES set lets them be pushed out of blocks once, on the tick the
 * state ends.
 */
package com.fentetia.chimere;

import com.fentetia.ModMain;
import com.fentetia.faction.ModAttachments;
import com.fentetia.network.payload.ChimereBlessingRollPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Bénédictions de la Chimère : tirage et attribution du dieu, libération de sa place, effets
 * passifs, passifs d'attaque et les trois capacités du dieu.
 *
 * <p>Chaque dieu a une capacité principale (par défaut un élan dans la direction du regard, un
 * bond vertical accroupi), une secondaire (un renfort sur soi) et une tertiaire (une aura sur les
 * créatures proches). {@link ChimereGodsBootstrap#init()} enregistre les capacités propres à
 * certains dieux.</p>
 */
@EventBusSubscriber(modid = "fentetia")
public final class ChimereBlessingService {

    /** Une capacité de dieu. Retourne vrai si elle a agi (la recharge part alors). */
    @FunctionalInterface
    public interface Action {
        /**
         * regardX and regardZ are the horizontal look direction from the client. The secondary and
         * tertiary entry points always pass 0 for both. Returning false leaves the cooldown
         * unchanged.
         */
        boolean agir(ServerPlayer joueur, boolean accroupi, float regardX, float regardZ);
    }

    /** Une capacité et sa recharge en ticks. */
    public record Capacite(int recharge, Action action) {
    }

    /**
     * These slot indexes select the map in CAPACITES and the matching cooldown field in
     * ChimereBlessingState (0, 1, else 2).
     */
    public static final int PRINCIPALE = 0;
    public static final int SECONDAIRE = 1;
    public static final int TERTIAIRE = 2;

    /**
     * Cooldowns are in game ticks: 100 is 5 s, 1200 is 60 s and 1800 is 90 s at 20 ticks per
     * second.
     */
    private static final int RECHARGE_PRINCIPALE = 100;
    private static final int RECHARGE_SECONDAIRE = 1200;
    private static final int RECHARGE_TERTIAIRE = 1800;
    /**
     * The buff lasts 600 ticks (30 s) and the aura 200 ticks (10 s). The aura radius inflates the
     * player's box by 8 blocks on each side, so its reach is a box, not a sphere.
     */
    private static final int DUREE_RENFORT = 600;
    private static final int DUREE_AURA = 200;
    private static final double RAYON_AURA = 8.0D;

    /**
     * A single fixed modifier id lets refreshAttackPassives remove the previous bonus before
     * adding the new one, so bonuses never stack.
     */
    private static final ResourceLocation ATTAQUE_ID = ModMain.id("chimere_attaque");

    /** Capacités propres, par emplacement puis par dieu. */
    private static final List<Map<String, Capacite>> CAPACITES = List.of(new HashMap<>(), new HashMap<>(), new HashMap<>());

    /** Dieux de l'eau : respiration aquatique, et les sargasses ne les ralentissent pas. */
    private static final Set<String> AQUATIQUES = Set.of(
            GodIds.MORUE, GodIds.SAUMON, GodIds.POISSON_TROPICAL, GodIds.POISSON_GLOBE, GodIds.CALAMAR,
            GodIds.CALAMAR_LUMINESCENT, GodIds.TORTUE, GodIds.DAUPHIN, GodIds.AXOLOTL, GodIds.TETARD,
            GodIds.NOYE, GodIds.GARDIEN, GodIds.GRAND_GARDIEN);

    /** Dieux du feu et du Nether : insensibles au feu. */
    private static final Set<String> IGNIFUGES = Set.of(
            GodIds.BLAZE, GodIds.GHAST, GodIds.MAGMA_CUBE, GodIds.ARPENTEUR, GodIds.PIGLIN,
            GodIds.PIGLIN_BRUTE, GodIds.PIGLIN_ZOMBIFIE, GodIds.ZOGLIN, GodIds.WITHER_SQUELETTE,
            GodIds.WITHER_SQUELETTE_BOSS, GodIds.ENDER_DRAGON);

    /** Dieux nocturnes ou des profondeurs : vision nocturne. */
    private static final Set<String> NYCTALOPES = Set.of(
            GodIds.CHAUVE_SOURIS, GodIds.PHANTOME, GodIds.LEFIN, GodIds.ARAIGNEE,
            GodIds.ARAIGNEE_EMPOISONNEE, GodIds.CALAMAR_LUMINESCENT, GodIds.ENDERMAN, GodIds.WARDEN);

    /** Effets passifs permanents propres à un dieu, en plus des familles ci-dessus. */
    private static final Map<String, MobEffectInstance> PASSIFS = Map.ofEntries(
            Map.entry(GodIds.DAUPHIN, permanent(MobEffects.DOLPHINS_GRACE, 0)),
            Map.entry(GodIds.CHEVAL, permanent(MobEffects.MOVEMENT_SPEED, 1)),
            Map.entry(GodIds.LAPIN, permanent(MobEffects.JUMP, 1)),
            Map.entry(GodIds.CHEVRE, permanent(MobEffects.JUMP, 1)),
            Map.entry(GodIds.GRENOUILLE, permanent(MobEffects.JUMP, 1)),
            Map.entry(GodIds.POULET, permanent(MobEffects.SLOW_FALLING, 0)),
            Map.entry(GodIds.GOLEM_FER, permanent(MobEffects.DAMAGE_RESISTANCE, 0)),
            Map.entry(GodIds.OURS_POLAIRE, permanent(MobEffects.HEALTH_BOOST, 0)),
            Map.entry(GodIds.RAVAGEUR, permanent(MobEffects.HEALTH_BOOST, 1)),
            Map.entry(GodIds.WITHER_SQUELETTE_BOSS, permanent(MobEffects.HEALTH_BOOST, 2)),
            Map.entry(GodIds.WARDEN, permanent(MobEffects.HEALTH_BOOST, 4)),
            Map.entry(GodIds.ENDER_DRAGON, permanent(MobEffects.HEALTH_BOOST, 4)));

    /** Tous les effets que la Chimère peut poser en permanence ; clearEffects les retire. */
    private static final Set<Holder<MobEffect>> EFFETS_PERMANENTS = Set.of(
            MobEffects.WATER_BREATHING, MobEffects.FIRE_RESISTANCE, MobEffects.NIGHT_VISION,
            MobEffects.DOLPHINS_GRACE, MobEffects.MOVEMENT_SPEED, MobEffects.JUMP, MobEffects.SLOW_FALLING,
            MobEffects.DAMAGE_RESISTANCE, MobEffects.HEALTH_BOOST);

    /** Renfort de la capacité secondaire ; régénération par défaut. */
    private static final Map<String, Holder<MobEffect>> RENFORTS = new HashMap<>();
    /** Aura de la capacité tertiaire ; faiblesse par défaut. */
    private static final Map<String, Holder<MobEffect>> AURAS = new HashMap<>();
    /** Effet posé par un coup du joueur béni. */
    private static final Map<String, Holder<MobEffect>> COUPS = Map.of(
            GodIds.ARAIGNEE_EMPOISONNEE, MobEffects.POISON,
            GodIds.EMBOURBE, MobEffects.POISON,
            GodIds.WITHER_SQUELETTE, MobEffects.WITHER,
            GodIds.WITHER_SQUELETTE_BOSS, MobEffects.WITHER,
            GodIds.HUSK, MobEffects.HUNGER,
            GodIds.VAGABOND, MobEffects.MOVEMENT_SLOWDOWN,
            GodIds.GOLEM_NEIGE, MobEffects.MOVEMENT_SLOWDOWN);

    static {
        // Any god absent from these lists gets regeneration as its buff and weakness as its aura
        // at use time. put overwrites, so listing a god twice keeps the later effect.
        for (String id : List.of(GodIds.LOUP, GodIds.OURS_POLAIRE, GodIds.VINDICATEUR, GodIds.PIGLIN_BRUTE,
                GodIds.RAVAGEUR, GodIds.ZOGLIN, GodIds.GOLEM_FER, GodIds.WARDEN, GodIds.WITHER_SQUELETTE,
                GodIds.WITHER_SQUELETTE_BOSS, GodIds.ZOMBIE, GodIds.ZOMBIE_VILLAGEOIS, GodIds.HUSK, GodIds.NOYE)) {
            RENFORTS.put(id, MobEffects.DAMAGE_BOOST);
        }
        for (String id : List.of(GodIds.TORTUE, GodIds.TATOU, GodIds.SHULKER, GodIds.GOLEM_NEIGE, GodIds.PANDA,
                GodIds.VACHE, GodIds.MOUTON, GodIds.GARDIEN, GodIds.GRAND_GARDIEN)) {
            RENFORTS.put(id, MobEffects.DAMAGE_RESISTANCE);
        }
        for (String id : List.of(GodIds.CHEVAL, GodIds.ANE, GodIds.MULE, GodIds.LAMA, GodIds.CHAMEAU,
                GodIds.RENARD, GodIds.LEFIN, GodIds.LAPIN, GodIds.POULET, GodIds.COCHON, GodIds.CHEVRE,
                GodIds.PERROQUET, GodIds.ABEILLE, GodIds.ALLAY, GodIds.BREEZE, GodIds.DAUPHIN)) {
            RENFORTS.put(id, MobEffects.MOVEMENT_SPEED);
        }
        // Gods missing from every AURAS list get weakness; only Enemy mobs are ever targeted.
        for (String id : List.of(GodIds.ARAIGNEE_EMPOISONNEE, GodIds.EMBOURBE, GodIds.ABEILLE,
                GodIds.POISSON_GLOBE, GodIds.SORCIERE)) {
            AURAS.put(id, MobEffects.POISON);
        }
        for (String id : List.of(GodIds.WITHER_SQUELETTE, GodIds.WITHER_SQUELETTE_BOSS)) {
            AURAS.put(id, MobEffects.WITHER);
        }
        for (String id : List.of(GodIds.VAGABOND, GodIds.GOLEM_NEIGE, GodIds.OURS_POLAIRE, GodIds.SLIME,
                GodIds.ARAIGNEE)) {
            AURAS.put(id, MobEffects.MOVEMENT_SLOWDOWN);
        }
        for (String id : List.of(GodIds.WARDEN, GodIds.CALAMAR, GodIds.PHANTOME)) {
            AURAS.put(id, MobEffects.DARKNESS);
        }
        for (String id : List.of(GodIds.CALAMAR_LUMINESCENT, GodIds.ALLAY, GodIds.RENIFLEUR)) {
            AURAS.put(id, MobEffects.GLOWING);
        }
        AURAS.put(GodIds.SHULKER, MobEffects.LEVITATION);
    }

    /** Joueurs (serveur) qui traversaient les blocs au tick précédent. */
    private static final Set<UUID> FANTOMES = new HashSet<>();

    private ChimereBlessingService() {
    }

    /**
     * The five arguments are effect, infinite duration, amplifier (0 is level I), ambient = true
     * and visible = false, so no particles show. clearEffects relies on the infinite duration to
     * tell these effects apart from timed potions.
     */
    private static MobEffectInstance permanent(Holder<MobEffect> effet, int amplificateur) {
        return new MobEffectInstance(effet, MobEffectInstance.INFINITE_DURATION, amplificateur, true, false);
    }

    /** Enregistre la capacité propre d'un dieu pour l'emplacement donné. */
    public static void enregistrerCapacite(int emplacement, String godId, Capacite capacite) {
        // emplacement must be 0, 1 or 2, or List.get throws. Registering the same god and slot
        // again replaces the earlier Capacite.
        CAPACITES.get(emplacement).put(godId, capacite);
    }

    // ── Bénédiction portée ────────────────────────────────────────────────

    /** Vrai si le joueur, de la faction Chimère, porte la bénédiction de ce dieu. */
    public static boolean hasBlessing(Player player, String godId) {
        // A stored blessing counts only while the player's faction is Chimère.
        return player.getData(ModAttachments.CHIMERE_BLESSING).is(godId)
                && player.getData(ModAttachments.PLAYER_FACTION).isChimere();
    }

    public static boolean hasAquaticBlessing(Player player) {
        ChimereBlessing benediction = player.getData(ModAttachments.CHIMERE_BLESSING);
        // NONE's empty id is in no family set, so a player without a blessing gets false here.
        return AQUATIQUES.contains(benediction.godId()) && player.getData(ModAttachments.PLAYER_FACTION).isChimere();
    }

    private static String dieu(Player player) {
        // Every effect, bonus and ability lookup goes through this. A player outside the faction
        // therefore gets an empty id and is treated as having no god.
        if (!player.getData(ModAttachments.PLAYER_FACTION).isChimere()) {
            return "";
        }
        return player.getData(ModAttachments.CHIMERE_BLESSING).godId();
    }

    // ── Attribution ──────────────────────────────────────────────────────

    /**
     * Tire un dieu sur la roue des places libres, le donne au joueur et envoie le tirage au client
     * ({@link ChimereBlessingRollPayload}), qui fait tourner la roue jusqu'à lui.
     */
    public static void assignOnFactionSelect(ServerPlayer player) {
        GodBlessingRegistry registre = GodBlessingRegistry.get(player.server);
        // Releasing first frees the player's previous place before the counts are read. A repeated
        // selection then never holds two places, and the old place is back on the wheel.
        registre.release(player.getUUID());
        // The counts are indexed like GodCatalog.ALL, and roll returns an index into that same
        // list.
        int[] restantes = BlessingWheelSlots.remainingCounts(registre);
        int indice = BlessingRoller.roll(restantes, player.getRandom());
        // A negative index means every count is zero, so the player keeps no blessing and only
        // gets an error message.
        if (indice < 0) {
            player.sendSystemMessage(Component.translatable("blessing.fentetia.wheel.no_god")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        GodDefinition dieu = GodCatalog.ALL.get(indice);
        // Only this seed goes into the payload, not the shuffled board built from it, together
        // with the winning cell picked on that board.
        long graine = player.getRandom().nextLong();
        byte[] plateau = BlessingWheelSlots.buildAndShuffle(restantes, graine);
        int caseGagnante = BlessingWheelSlots.pickWinIndex(plateau, indice, player.getRandom());

        // Granting happens before sending so the registry already counts this player. Example:
        // with 3 places left for the drawn god, the payload reports 2 left out of maxBlessings,
        // while restantes still shows the wheel as it was drawn.
        accorder(player, dieu, registre);

        // The wheel shows the board as it stood at the roll; the quota line shows what is left
        // after this player took their place.
        PacketDistributor.sendToPlayer(player, new ChimereBlessingRollPayload(
                dieu.id(),
                restantes[indice] - 1,
                dieu.maxBlessings(),
                graine,
                caseGagnante,
                BlessingWheelSlots.fullWheelSlots(),
                BlessingWheelSlots.godIds(),
                restantes));
    }

    /** Donne ce dieu au joueur sans tirage ni quota ; faux si l'identifiant est inconnu. */
    public static boolean assignBlessingForced(ServerPlayer player, String godId) {
        GodDefinition dieu = GodCatalog.findById(godId);
        // An unknown id returns before anything is released or cleared.
        if (dieu == null) {
            return false;
        }
        GodBlessingRegistry registre = GodBlessingRegistry.get(player.server);
        // The previous god's permanent effects, attack modifier, flight and states go before the
        // new god's are applied.
        clearEffects(player);
        // accorder adds without checking maxBlessings, so a forced god can go over its quota.
        registre.release(player.getUUID());
        accorder(player, dieu, registre);
        return true;
    }

    /**
     * The blessing is written before applyEffects because applyEffects reads the god back through
     * dieu(). The state is reset to DEFAULT so the previous god's cooldowns and illusion end do
     * not carry over.
     */
    private static void accorder(ServerPlayer player, GodDefinition dieu, GodBlessingRegistry registre) {
        registre.add(dieu, player.getUUID());
        player.setData(ModAttachments.CHIMERE_BLESSING, new ChimereBlessing(dieu.id()));
        player.setData(ModAttachments.CHIMERE_BLESSING_STATE, ChimereBlessingState.DEFAULT);
        applyEffects(player);
    }

    /** Libère la place du joueur auprès de son dieu. */
    public static void release(Player player) {
        // The registry lives on the server, so a client-side Player is ignored.
        if (player instanceof ServerPlayer serverPlayer) {
            GodBlessingRegistry.get(serverPlayer.server).release(player.getUUID());
        }
    }

    // ── Effets passifs ───────────────────────────────────────────────────

    /** Retire tout ce que la bénédiction pose sur le joueur : effets permanents, attaque, vol, états. */
    public static void clearEffects(Player player) {
        // Only infinite-duration instances are removed, so a timed potion of the same effect, such
        // as speed, keeps running.
        for (Holder<MobEffect> effet : EFFETS_PERMANENTS) {
            MobEffectInstance instance = player.getEffect(effet);
            if (instance != null && instance.isInfiniteDuration()) {
                player.removeEffect(effet);
            }
        }
        retirerAttaque(player);
        player.setData(ModAttachments.VEX_INTANGIBLE_UNTIL, 0L);
        PoissonArgentBlessingHandler.unburrow(player);
        player.setData(ModAttachments.CHIMERE_FLIGHT_ACTIVE, false);
        player.setData(ModAttachments.CHAUVE_SOURIS_FLIGHT_LOCKED, false);
        if (player instanceof ServerPlayer serverPlayer) {
            // Flight removal needs the server player; on the client only the flags above are
            // reset.
            ChimereFlightHelper.retirerVol(serverPlayer);
        }
    }

    /** Pose les effets permanents du dieu du joueur ; sans bénédiction, ne fait rien. */
    public static void applyEffects(Player player) {
        String dieu = dieu(player);
        // Effects are added on the server only; the client gets them through the game's normal
        // effect sync.
        if (dieu.isEmpty() || player.level().isClientSide()) {
            return;
        }
        if (AQUATIQUES.contains(dieu)) {
            player.addEffect(permanent(MobEffects.WATER_BREATHING, 0));
        }
        if (IGNIFUGES.contains(dieu)) {
            player.addEffect(permanent(MobEffects.FIRE_RESISTANCE, 0));
        }
        if (NYCTALOPES.contains(dieu)) {
            player.addEffect(permanent(MobEffects.NIGHT_VISION, 0));
        }
        MobEffectInstance propre = PASSIFS.get(dieu);
        if (propre != null) {
            // A new instance is built from the shared template each time, so the entry stored in
            // PASSIFS itself is never handed to the player.
            player.addEffect(new MobEffectInstance(propre));
        }
        refreshAttackPassives(player);
        // mayfly is granted only when ChimereFlightHelper allows this player to start flying.
        if (player instanceof ServerPlayer serverPlayer && ChimereFlightHelper.canStartFlight(serverPlayer)) {
            ChimereFlightHelper.grantMayfly(serverPlayer);
        }
    }

    /** Bonus d'attaque du dieu selon l'arme en main : sa hache, son épée ou ses poings. */
    public static void refreshAttackPassives(Player player) {
        // The old modifier is removed first, so switching the item in hand replaces the bonus
        // instead of adding to it. Example: a Warden-blessed player with an empty hand gets +10
        // attack damage; holding a sword gives 0, and no modifier is added.
        retirerAttaque(player);
        double bonus = bonusAttaque(dieu(player), player.getMainHandItem());
        AttributeInstance attaque = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // A zero bonus adds no modifier at all, and a player without the attribute is skipped.
        if (bonus > 0.0D && attaque != null) {
            attaque.addTransientModifier(new AttributeModifier(ATTAQUE_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void retirerAttaque(Player player) {
        AttributeInstance attaque = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attaque != null) {
            attaque.removeModifier(ATTAQUE_ID);
        }
    }

    private static double bonusAttaque(String dieu, ItemStack arme) {
        // Only an axe, a sword or an empty main hand can earn a bonus. Any other item gives 0 for
        // every god, as does any god missing from the switch.
        boolean hache = arme.getItem() instanceof AxeItem;
        boolean epee = arme.getItem() instanceof SwordItem;
        boolean mains = arme.isEmpty();
        return switch (dieu) {
            case GodIds.PIGLIN_BRUTE -> hache ? 4.0D : 0.0D;
            case GodIds.VINDICATEUR -> hache ? 3.0D : 0.0D;
            case GodIds.WITHER_SQUELETTE -> epee ? 3.0D : 0.0D;
            case GodIds.WITHER_SQUELETTE_BOSS -> epee ? 6.0D : 0.0D;
            case GodIds.PIGLIN, GodIds.PIGLIN_ZOMBIFIE -> epee ? 2.0D : 0.0D;
            case GodIds.ZOMBIE, GodIds.ZOMBIE_VILLAGEOIS, GodIds.HUSK, GodIds.NOYE, GodIds.LOUP -> mains ? 2.0D : 0.0D;
            case GodIds.OURS_POLAIRE, GodIds.ZOGLIN -> mains ? 4.0D : 0.0D;
            case GodIds.RAVAGEUR -> mains ? 5.0D : 0.0D;
            case GodIds.GOLEM_FER -> mains ? 6.0D : 0.0D;
            case GodIds.WARDEN -> mains ? 10.0D : 0.0D;
            default -> 0.0D;
        };
    }

    // ── Capacités ────────────────────────────────────────────────────────

    public static void activateAbility(ServerPlayer player, boolean sneaking, float lookX, float lookZ) {
        // Only the main ability uses the sneak flag and look direction sent by the client.
        activer(player, PRINCIPALE, sneaking, lookX, lookZ);
    }

    public static void activateSecondaryAbility(ServerPlayer player) {
        // The secondary and tertiary slots read sneaking from the server and pass a zero look, so
        // a custom action in these slots gets no direction.
        activer(player, SECONDAIRE, player.isShiftKeyDown(), 0.0F, 0.0F);
    }

    public static void activateTertiaryAbility(ServerPlayer player) {
        activer(player, TERTIAIRE, player.isShiftKeyDown(), 0.0F, 0.0F);
    }

    private static void activer(ServerPlayer player, int emplacement, boolean accroupi, float regardX, float regardZ) {
        String dieu = dieu(player);
        if (dieu.isEmpty()) {
            return;
        }
        // Cooldown ends are absolute game-time ticks, stored per slot in the player's state.
        long maintenant = player.level().getGameTime();
        ChimereBlessingState etat = player.getData(ModAttachments.CHIMERE_BLESSING_STATE);
        long fin = etat.cooldownUntil(emplacement);
        if (maintenant < fin) {
            // The remaining ticks are rounded up to whole seconds. Example: 21 ticks left gives
            // (21 + 19) / 20 = 2 s, and 20 ticks gives 39 / 20 = 1 s.
            player.displayClientMessage(Component.translatable("blessing.fentetia.ability.cooldown",
                    (fin - maintenant + 19) / 20).withStyle(ChatFormatting.RED), true);
            return;
        }
        // A Capacite registered for this god and slot wins; otherwise the slot's default is used.
        Capacite capacite = CAPACITES.get(emplacement).getOrDefault(dieu, capaciteParDefaut(emplacement));
        // Only a true result starts the cooldown. An aura with no enemy in range therefore costs
        // nothing.
        if (capacite.action().agir(player, accroupi, regardX, regardZ)) {
            // Read again: the action may have written the state (illusions).
            ChimereBlessingState apres = player.getData(ModAttachments.CHIMERE_BLESSING_STATE);
            // Example: a dash used at tick 1000 blocks the main slot until tick 1100.
            player.setData(ModAttachments.CHIMERE_BLESSING_STATE,
                    apres.withCooldownUntil(emplacement, maintenant + capacite.recharge()));
        }
    }

    /**
     * Any slot value other than 0 or 1 gets the tertiary default.
     */
    private static Capacite capaciteParDefaut(int emplacement) {
        return switch (emplacement) {
            case PRINCIPALE -> new Capacite(RECHARGE_PRINCIPALE, ChimereBlessingService::elan);
            case SECONDAIRE -> new Capacite(RECHARGE_SECONDAIRE, ChimereBlessingService::renfort);
            default -> new Capacite(RECHARGE_TERTIAIRE, ChimereBlessingService::aura);
        };
    }

    /** Élan dans la direction horizontale du regard ; accroupi, un bond vertical. */
    public static boolean elan(ServerPlayer player, boolean accroupi, float regardX, float regardZ) {
        Vec3 direction = new Vec3(regardX, 0.0D, regardZ);
        // A near-zero client direction, as with the zeros the secondary and tertiary calls pass,
        // falls back to the server-side look angle.
        if (direction.lengthSqr() < 1.0E-6) {
            Vec3 regard = player.getLookAngle();
            direction = new Vec3(regard.x, 0.0D, regard.z);
        }
        // Looking straight up or down leaves no horizontal part either, so that case gets the
        // vertical jump like sneaking. The jump sets vertical speed to 1.0 and keeps horizontal
        // speed.
        if (accroupi || direction.lengthSqr() < 1.0E-6) {
            player.setDeltaMovement(player.getDeltaMovement().x, 1.0D, player.getDeltaMovement().z);
        } else {
            // The direction is normalized and scaled to 1.2. Example: a look of (3, 4) becomes
            // (0.6, 0.8), then (0.72, 0.96), with 0.4 added upward.
            direction = direction.normalize().scale(1.2D);
            player.setDeltaMovement(direction.x, 0.4D, direction.z);
        }
        // hurtMarked makes the server send the new velocity to the client; without it the client
        // would not move. Resetting fallDistance drops the fall damage built up before the dash.
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8F, 1.2F);
        return true;
    }

    /** Renfort du dieu sur soi pendant 30 s. */
    public static boolean renfort(ServerPlayer player, boolean accroupi, float regardX, float regardZ) {
        Holder<MobEffect> effet = RENFORTS.getOrDefault(dieu(player), MobEffects.REGENERATION);
        // The buff is level II (amplifier 1) for 600 ticks.
        player.addEffect(new MobEffectInstance(effet, DUREE_RENFORT, 1));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.8F, 1.0F);
        return true;
    }

    /** Aura du dieu sur les monstres proches ; rien si aucun n'est à portée. */
    public static boolean aura(ServerPlayer player, boolean accroupi, float regardX, float regardZ) {
        Holder<MobEffect> effet = AURAS.getOrDefault(dieu(player), MobEffects.WEAKNESS);
        // Only living mobs that implement Enemy are hit, so passive animals and players are left
        // out.
        List<Mob> cibles = player.serverLevel().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(RAYON_AURA), mob -> mob.isAlive() && mob instanceof Enemy);
        if (cibles.isEmpty()) {
            return false;
        }
        for (Mob cible : cibles) {
            // Passing the player as the source credits the effect to them.
            cible.addEffect(new MobEffectInstance(effet, DUREE_AURA, 0), player);
        }
        // 40 witch particles spread over a box of 4 blocks horizontally and 0.5 vertically around
        // the player.
        player.serverLevel().sendParticles(ParticleTypes.WITCH, player.getX(), player.getY() + 1.0D, player.getZ(),
                40, RAYON_AURA / 2, 0.5D, RAYON_AURA / 2, 0.0D);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }

    // ── Événements ───────────────────────────────────────────────────────

    /** Un coup du joueur béni pose l'effet de son dieu (poison de l'araignée, wither, faim…). */
    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        // Zero-damage hits and hits not credited to a server player are ignored.
        if (event.getNewDamage() <= 0.0F || !(event.getSource().getEntity() instanceof ServerPlayer attaquant)) {
            return;
        }
        // The direct entity must be the player, so projectiles, whose direct entity is the arrow
        // or missile, add no effect.
        if (event.getSource().getDirectEntity() != attaquant) {
            return;
        }
        Holder<MobEffect> effet = COUPS.get(dieu(attaquant));
        LivingEntity cible = event.getEntity();
        // Self-inflicted damage adds nothing. Otherwise the effect lasts 100 ticks (5 s) at level
        // I.
        if (effet != null && cible != attaquant) {
            cible.addEffect(new MobEffectInstance(effet, 100, 0), attaquant);
        }
    }

    /** Un joueur qui traverse les blocs n'y étouffe pas. */
    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Only in-wall suffocation is cancelled, and only while the player is intangible or
        // burrowed; other damage passes through.
        if (event.getEntity() instanceof Player player && event.getSource().is(DamageTypes.IN_WALL)
                && (VexBlessingHandler.isIntangible(player) || PoissonArgentBlessingHandler.isBurrowed(player))) {
            event.setCanceled(true);
        }
    }

    /**
     * Runs on both sides each tick. It keeps players who pass through blocks floating, tracks on
     * the server when that state ends, drops a lost burrow, and drives flight.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        boolean fantome = VexBlessingHandler.isIntangible(player) || PoissonArgentBlessingHandler.isBurrowed(player);
        // Passing through blocks goes with floating, on both sides, so the ghost does not sink.
        if (fantome) {
            player.setNoGravity(true);
            // Sneaking while floating sinks at a fixed 0.2 blocks per tick, since gravity is off.
            if (player.isShiftKeyDown()) {
                Vec3 motion = player.getDeltaMovement();
                player.setDeltaMovement(motion.x, -0.2D, motion.z);
            }
        }
        // Everything below needs server state: the FANTOMES set, teleporting and flight.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (fantome) {
            FANTOMES.add(player.getUUID());
        } else {
            // remove returns true only on the first solid tick after the state ends, so
            // sortirDesBlocs runs once per exit.
            boolean finit = FANTOMES.remove(player.getUUID());
            // NoGravity is saved with the player, so it is also cleared after a restart.
            if (player.isNoGravity()) {
                player.setNoGravity(false);
            }
            if (finit) {
                sortirDesBlocs(serverPlayer);
            }
        }
        // A burrow is ended once the silverfish blessing is gone, for example after leaving the
        // faction or receiving another god.
        if (PoissonArgentBlessingHandler.isBurrowed(player) && !hasBlessing(player, GodIds.POISSON_ARGENT)) {
            PoissonArgentBlessingHandler.unburrow(player);
        }
        ChimereFlightHelper.tick(serverPlayer);
    }

    /** Un fantôme redevenu solide dans un bloc remonte jusqu'au premier espace libre. */
    private static void sortirDesBlocs(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos pos = player.blockPosition();
        // The check climbs one block at a time for up to 16 tries, looking for a spot where both
        // feet and head blocks have no collision. If none is found, the player stays put. Example:
        // feet in stone at y=60, stone at 61, air at 62 and 63 leads to a teleport to y=62 at the
        // same x and z.
        for (int i = 0; i < 16; i++) {
            BlockPos tete = pos.above();
            if (level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                    && level.getBlockState(tete).getCollisionShape(level, tete).isEmpty()) {
                // If the first check already finds free space the player is not moved, and the
                // teleport uses the block's whole y.
                if (i > 0) {
                    player.teleportTo(player.getX(), pos.getY(), player.getZ());
                }
                return;
            }
            pos = tete;
        }
    }
}
