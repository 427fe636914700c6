package com.fentetia.hole.outils;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.escalade.PorteMateriel;
import com.fentetia.hole.faune.plaine.EquipementS3;
import com.fentetia.hole.strate.Strates;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Outils du Hole : enregistrement des objets, du bloc de marque et de l'effet d'attelle,
 * et les evenements qui les font vivre (mousqueton, casque miroir, bottes feutrees,
 * attelle, enfumoir).
 */
public final class Outils {

    private Outils() {
    }

    public static final DeferredRegister<MobEffect> EFFETS =
            DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_hole");
    public static final DeferredHolder<MobEffect, MobEffect> ATTELLE =
            EFFETS.register("hole_attelle", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xC8A060) {
            });

    /** Materiau du casque miroir, repare au lingot de fer. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> POUILLOT = Armures.materiau("hole_pouillot", 2, 5, 6, 2, 9, 0f, () -> Items.IRON_INGOT);

    public static final DeferredBlock<BlocMarque> MARQUE = FentetiaHole.BLOCS.registerBlock("hole_marque_craie",
            BlocMarque::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW)
                    .noCollission().noOcclusion().instabreak()
                    .sound(SoundType.CALCITE)
                    .noLootTable()
                    .pushReaction(PushReaction.DESTROY));

    public static final DeferredItem<ObjetAide> MOUSQUETON =
            FentetiaHole.OBJETS.register("hole_mousqueton",
                    () -> new ObjetAide(new Item.Properties().durability(48)));

    public static final DeferredItem<Soins> PANSEMENT =
            FentetiaHole.OBJETS.register("hole_pansement",
                    () -> new Soins(new Item.Properties().stacksTo(16), false));
    public static final DeferredItem<Soins> ATTELLE_O =
            FentetiaHole.OBJETS.register("hole_attelle",
                    () -> new Soins(new Item.Properties().stacksTo(8), true));

    public static final DeferredItem<Montre> MONTRE =
            FentetiaHole.OBJETS.register("hole_montre_horloger",
                    () -> new Montre(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Boussole> BOUSSOLE =
            FentetiaHole.OBJETS.register("hole_boussole_abysse",
                    () -> new Boussole(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Gourde> GOURDE =
            FentetiaHole.OBJETS.register("hole_gourde",
                    () -> new Gourde(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Enfumoir> ENFUMOIR =
            FentetiaHole.OBJETS.register("hole_enfumoir",
                    () -> new Enfumoir(new Item.Properties().durability(64)));

    /** Casque qui signale le monstre le plus proche dans ton dos. */
    public static final DeferredItem<ArmorItem> CASQUE_MIROIR =
            FentetiaHole.OBJETS.register("hole_casque_miroir",
                    () -> new ArmorItem(POUILLOT,
                            ArmorItem.Type.HELMET,
                            new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(15))) {
                        @Override
                        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx,
                                                    List<Component> tip, TooltipFlag flag) {
                            tip.add(Component.translatable("tooltip.fentetia_hole.hole_casque_miroir")
                                    .withStyle(ChatFormatting.GRAY));
                        }
                    });

    public static final DeferredItem<Couteau> COUTEAU =
            FentetiaHole.OBJETS.register("hole_couteau_soie",
                    () -> new Couteau(new Item.Properties().durability(128)));

    public static final DeferredItem<Parapluie> PARAPLUIE =
            FentetiaHole.OBJETS.register("hole_parapluie",
                    () -> new Parapluie(Parapluie.proprietes()));

    public static final DeferredItem<Filet> FILET =
            FentetiaHole.OBJETS.register("hole_filet_papillons",
                    () -> new Filet(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Perche> PERCHE =
            FentetiaHole.OBJETS.register("hole_perche_allumeur",
                    () -> new Perche(new Item.Properties().durability(64)));

    public static final DeferredItem<Craie> CRAIE =
            FentetiaHole.OBJETS.register("hole_craie_cordee",
                    () -> new Craie(new Item.Properties().durability(64)));

    public static final DeferredItem<CordeAlpiniste> CORDE_ALPINISTE =
            FentetiaHole.OBJETS.register("hole_corde_alpiniste",
                    () -> new CordeAlpiniste(new Item.Properties().durability(32)));

    /** Hauteur de chute toleree avant que le mousqueton n'agisse. */
    public static final float CHUTE_MOUSQUETON = 3f;
    /** Rayon (blocs) ou une corde fixe arrete le vide. */
    public static final double PRISE_MOUSQUETON = 1.0;
    /** Recharge du mousqueton, en ticks (1 s). */
    public static final int RECHARGE_MOUSQUETON = 20;
    /** Rayon de detection du casque miroir (blocs). */
    public static final double MIROIR = 12.0;
    /** Seuil du produit scalaire : au-dessus, le monstre est devant toi et reste muet. */
    public static final double DOS = -0.3;
    /** Une annonce toutes les 5 s, pas un spam. */
    public static final int RECHARGE_MIROIR = 100;
    /** Humidite des bottes trempees, en ticks : 30 s. */
    public static final int TREMPE = 600;
    /** Sechage par seconde hors de l'eau, en ticks. */
    public static final int SECHE = 20;
    /** Sechage accelere en S7 : quatre fois plus vite. */
    public static final int SECHE_S7 = SECHE * 4;
    /** Cle du NBT custom : l'humidite du feutre, en ticks. Absente = sec. */
    public static final String MOUILLE = "hole_mouille";

    /**
     * Call once while the mod is being built: the effect register goes on the mod bus, but the
     * four listeners go on the game bus, so they run for every player and entity.
     */
    public static void init(IEventBus bus) {
        EFFETS.register(bus);
        NeoForge.EVENT_BUS.addListener(Outils::tic);
        NeoForge.EVENT_BUS.addListener(Outils::chute);
        NeoForge.EVENT_BUS.addListener(Outils::cible);
        NeoForge.EVENT_BUS.addListener(Outils::aide);
        Encordement.init();
    }

    /** Mousqueton, casque miroir et bottes : tout commence a chaque tick de joueur. */
    static void tic(PlayerTickEvent.Post event) {
        // Only server-side players act, so the cooldown, damage and NBT writes happen once and not
        // also on the client copy.
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp.isSpectator()) {
            return;
        }
        mousqueton(sp);
        // The helmet scan runs every 10 ticks (0.5 s) and the boots every 20 ticks. SECHE counts
        // ticks per call, so one call per second makes drying match real time.
        if (sp.tickCount % 10 == 0) {
            miroir(sp);
        }
        if (sp.tickCount % 20 == 0) {
            feutre(sp);
        }
    }

    /** Corde fixe dans le rayon du mousqueton, au niveau des pieds ou juste au-dessus ? */
    public static boolean cordeProche(LivingEntity corps) {
        BlockPos p = corps.blockPosition();
        // ceil(1.0) = 1, so the scan covers a 3×3 square at foot level and the layer above: 18
        // blocks.
        int r = (int) Math.ceil(PRISE_MOUSQUETON);
        for (int dy = 0; dy <= 1; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (corps.level().getBlockState(p.offset(dx, dy, dz)).is(Cordes.CORDE.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** L'inventaire classique ; le {@link PorteMateriel} est lu par l'appelant. */
    static ItemStack trouver(Player player, Item item) {
        // Returns the first match in slot order and the inventory's own stack, so wear applied to
        // it lands in the inventory directly.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(item)) {
                return s;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Arrete une chute pres d'une corde fixe. Rend vrai quand il y a eu arret de chute.
     */
    public static boolean mousqueton(ServerPlayer sp) {
        // Acts only after more than 3 blocks of fall, in the air, while dropping faster than 0.1
        // block per tick, and not when flying or gliding.
        if (sp.fallDistance <= CHUTE_MOUSQUETON || sp.onGround() || sp.getDeltaMovement().y >= -0.1
                || sp.getAbilities().flying || sp.isFallFlying()) {
            return false;
        }
        ItemStack m = trouver(sp, MOUSQUETON.get());
        int porte = -1; // indice dans le porte-materiel, -1 = inventaire
        if (m.isEmpty()) {
            porte = PorteMateriel.actif(sp)
                    ? PorteMateriel.indice(sp, MOUSQUETON.get())
                    : -1;
            // A carabiner found in the gear holder is worn here and then written back with
            // remettre below.
            m = porte >= 0 ? PorteMateriel.lire(sp, porte) : ItemStack.EMPTY;
        }
        if (m.isEmpty() || sp.getCooldowns().isOnCooldown(MOUSQUETON.get()) || !cordeProche(sp)) {
            return false;
        }
        // Zeroing the velocity and setting hurtMarked makes the stop reach the client this tick.
        sp.setDeltaMovement(0, 0, 0);
        sp.hurtMarked = true;
        // Clearing the fall distance keeps the landing from dealing the damage built up before the
        // catch.
        sp.fallDistance = 0f;
        sp.resetFallDistance();
        // The 20-tick cooldown stops the carabiner from catching again on the very next tick while
        // the player is still beside the rope.
        sp.getCooldowns().addCooldown(MOUSQUETON.get(), RECHARGE_MOUSQUETON);
        // Coup de frein : quelques ticks de chute lente par-dessus.
        sp.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 30, 0, false, false, false));
        if (!sp.getAbilities().instabuild) {
            m.hurtAndBreak(1, sp.serverLevel(), sp, i -> {
            });
            if (porte >= 0) {
                PorteMateriel.remettre(sp, porte, m); // reecrit l'etat use dans le porte-materiel
            }
        }
        sp.serverLevel().playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.CHAIN_HIT, SoundSource.PLAYERS, 1f, 1.4f);
        sp.displayClientMessage(Component.translatable("message.fentetia_hole.mousqueton"), true);
        return true;
    }

    /** Attelle : degats de chute divises par deux. */
    static void chute(LivingFallEvent event) {
        if (event.getEntity().hasEffect(ATTELLE)) {
            // Multiplies instead of setting, so other multipliers still combine. Example: 10 fall
            // damage becomes 5, or 2.5 if something else already halved it.
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.5f);
        }
    }

    /** Enfumoir : un monstre calme ne prend pas de nouvelle cible. */
    static void cible(LivingChangeTargetEvent event) {
        // A null target means the monster is dropping its target, so that is never blocked. A
        // calmed monster can lose its target but not gain one.
        if (event.getNewAboutToBeSetTarget() != null && Enfumoir.calme(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Le monstre visible le plus proche dans ton dos, a l'horizontale. Rend null s'il n'y
     *  en a aucun. */
    public static Monster derriere(Player sp) {
        Vec3 face = sp.getLookAngle().multiply(1, 0, 1);
        // When looking straight up or down, the horizontal look vector is nearly zero, so the
        // facing comes from the yaw alone.
        if (face.lengthSqr() < 1.0E-4) {
            face = net.minecraft.world.phys.Vec3.directionFromRotation(0f, sp.getYRot());
        }
        face = face.normalize();
        Monster meilleur = null;
        double d2Max = Double.MAX_VALUE;
        // The search box is a 12-block cube, so the distance test below trims it to a horizontal
        // circle. Height only limits the box and never counts in the distance.
        for (Monster m : sp.level().getEntitiesOfClass(Monster.class, sp.getBoundingBox().inflate(MIROIR))) {
            Vec3 a = m.position().subtract(sp.position()).multiply(1, 0, 1);
            double d = a.length();
            // The d < 1.0E-3 cut prevents the division by d just below.
            if (!m.isAlive() || m.isInvisible() || d < 1.0E-3 || d > MIROIR) {
                continue;
            }
            // Both vectors are unit length, so the dot product is the cosine of the angle.
            // Directly behind gives -1 and beside gives 0, which is skipped. Only angles past
            // about 107° from the facing count.
            if (a.scale(1 / d).dot(face) > DOS) {
                continue; // devant toi : tu le vois, inutile de te le dire
            }
            double d2 = d * d;
            if (d2 < d2Max) {
                d2Max = d2;
                meilleur = m;
            }
        }
        return meilleur;
    }

    /** Casque miroir : un mechant derriere ton dos, avec son nom et a quelle distance.
     *  La recharge est gardee dans les donnees persistantes du joueur. */
    static void miroir(ServerPlayer sp) {
        if (!sp.getItemBySlot(EquipmentSlot.HEAD).is(CASQUE_MIROIR.get())) {
            return;
        }
        var tag = sp.getPersistentData();
        long maintenant = sp.level().getGameTime();
        // getLong reads 0 when the key is absent, so the first check always passes.
        if (tag.getLong("hole_miroir") > maintenant) {
            return;
        }
        Monster m = derriere(sp);
        if (m == null) {
            return;
        }
        // The cooldown starts only after something is announced. With nothing behind, the scan
        // repeats every 10 ticks.
        tag.putLong("hole_miroir", maintenant + RECHARGE_MIROIR);
        sp.displayClientMessage(Component.translatable("message.fentetia_hole.miroir",
                        m.getDisplayName(), Math.round(m.distanceTo(sp)))
                .withStyle(ChatFormatting.GOLD), true);
        sp.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9f, 1.6f);
    }

    // ---- Bottes feutrees ----

    /** Ticks d'humidite restants (0 = sec — par defaut, aucune donnee). */
    public static int mouille(ItemStack stack) {
        var d = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // A missing key reads as 0, which means dry.
        return d.copyTag().getInt(MOUILLE);
    }

    /** Bottes encore mouillees ? */
    public static boolean mouillee(ItemStack stack) {
        return mouille(stack) > 0;
    }

    /** Ecrit le taux dans le stack, ou l'enleve a zero (sec = aucune donnee). */
    static void poserMouille(ItemStack stack, int restants) {
        var d = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        var tag = d.copyTag();
        if (restants > 0) {
            tag.putInt(MOUILLE, restants);
        } else {
            tag.remove(MOUILLE);
        }
        // Dropping the empty component leaves dry boots with no custom data, the same as new ones.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /** Dans l'eau, ou sous la pluie aux pieds ou a la tete. Sous le parapluie ouvert,
     *  on est abrite de la pluie. */
    public static boolean prendLEau(LivingEntity self) {
        // Water is checked before the umbrella, so an open umbrella does not keep boots dry in
        // water.
        if (self.isInWaterOrBubble()) {
            return true;
        }
        if (Parapluie.abrite(self)) {
            return false;
        }
        BlockPos piedPos = self.blockPosition();
        // Rain counts at the foot block or at the head block.
        return self.level().isRainingAt(piedPos)
                || self.level().isRainingAt(
                BlockPos.containing(self.getX(), self.getBoundingBox().maxY, self.getZ()));
    }

    /**
     * Met a jour l'humidite des bottes feutrees, une fois par seconde : l'eau les trempe,
     * sinon elles sechent (plus vite en S7). Rend le taux apres mise a jour.
     */
    public static int feutre(LivingEntity self) {
        ItemStack bottes = self.getItemBySlot(EquipmentSlot.FEET);
        if (!bottes.is(EquipementS3.BOTTES_FEUTREES.get())) {
            return 0;
        }
        int avant = mouille(bottes);
        // Getting wet resets to 600 instead of adding, and drying stops at 0. Example: 600 drops
        // to 580 each second (30 s to dry), or to 520 in S7 (8 calls).
        int apres = prendLEau(self)
                ? TREMPE
                : Math.max(0, avant - (Strates.estS7(self.level()) ? SECHE_S7 : SECHE));
        // Writes only on change, so dry boots in dry weather are never touched.
        if (apres != avant) {
            poserMouille(bottes, apres);
        }
        if (self instanceof Player p) {
            // Passage de frontiere seulement : pas de notification a chaque seconde de pluie.
            if (avant == 0 && apres > 0) {
                p.displayClientMessage(Component.translatable("message.fentetia_hole.feutre.mouille")
                        .withStyle(ChatFormatting.AQUA), true);
            } else if (avant > 0 && apres == 0) {
                p.displayClientMessage(Component.translatable("message.fentetia_hole.feutre.sec")
                        .withStyle(ChatFormatting.GREEN), true);
            }
        }
        // Gouttes hors de l'eau tant que les bottes sont mouillees.
        if (apres > 0 && !self.isInWater() && self.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.DRIPPING_WATER,
                    self.getX(), self.getY() + 0.15, self.getZ(),
                    2, 0.2, 0.05, 0.2, 0);
        }

        return apres;
    }

    /** L'etat des bottes s'ecrit dans le tooltip, avec les secondes d'humidite restantes. */
    static void aide(ItemTooltipEvent event) {
        ItemStack st = event.getItemStack();
        if (!st.is(EquipementS3.BOTTES_FEUTREES.get())) {
            return;
        }
        int humide = mouille(st);
        // Rounds up to whole seconds: 1 tick shows 1, 600 ticks show 30.
        event.getToolTip().add(humide > 0
                ? Component.translatable("tooltip.fentetia_hole.feutre.mouille",
                        (humide + 19) / 20).withStyle(ChatFormatting.AQUA)
                : Component.translatable("tooltip.fentetia_hole.feutre.sec")
                        .withStyle(ChatFormatting.DARK_GREEN));
    }
}
