package com.fentetia.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.fentetia.block.CanonBlock;
import com.fentetia.chimere.ChimereFlightHelper;
import com.fentetia.client.screen.FactionSelectionScreen;
import com.fentetia.faction.DualBladesComboState;
import com.fentetia.faction.DualBladesHelper;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.TetrasomieSpellCatalog;
import com.fentetia.faction.TetrasomieSpellSlots;
import com.fentetia.faction.WallJumpMath;
import com.fentetia.navire.NavireEntity;
import com.fentetia.network.payload.CastSpellPayload;
import com.fentetia.network.payload.ChimereFlightTogglePayload;
import com.fentetia.network.payload.ChimereFlightVanillaPayload;
import com.fentetia.network.payload.ChimereGodAbilityPayload;
import com.fentetia.network.payload.ChimereGodSecondaryAbilityPayload;
import com.fentetia.network.payload.ChimereGodTertiaryAbilityPayload;
import com.fentetia.network.payload.ClicNavirePayload;
import com.fentetia.network.payload.DemandeCoqueNavirePayload;
import com.fentetia.network.payload.DemonterNavirePayload;
import com.fentetia.network.payload.DualBladesOffHandAttackPayload;
import com.fentetia.network.payload.DualBladesSwingSyncPayload;
import com.fentetia.network.payload.EquipTetrasomieSpellPayload;
import com.fentetia.network.payload.FrontalierDashPayload;
import com.fentetia.network.payload.MajViseeCanonPayload;
import com.fentetia.network.payload.OpenNavireMenuPayload;
import com.fentetia.network.payload.SelectActiveTetrasomieSpellPayload;
import com.fentetia.network.payload.ServirCanonPayload;
import com.fentetia.network.payload.SideStepPayload;
import com.fentetia.network.payload.SortirViseeCanonPayload;
import com.fentetia.network.payload.SwordParryPayload;
import com.fentetia.network.payload.TacticalRollPayload;
import com.fentetia.network.payload.ThrowSwordPayload;
import com.fentetia.network.payload.TogglePronePayload;
import com.fentetia.network.payload.WallJumpPayload;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Les touches du mod et ce qu'elles envoient au serveur. Les trois touches de capacité servent la
 * faction du joueur : Frontalier (ruée, lancer d'épée, parade), Chimère (les trois pouvoirs du
 * dieu) et Tétrasomie (sort principal, sort secondaire, à l'appui puis au relâchement). Le reste :
 * roulade, allongé, pas de côté, saut mural, vol de la Chimère, choix et équipement des sorts,
 * soute et démontage du navire, visée et service du canon. Le serveur revérifie tout.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class KeyInputHandler {

    private static final String CATEGORIE = "key.categories.fentetia";

    public static final KeyMapping FACTION = touche("faction", GLFW.GLFW_KEY_J);
    public static final KeyMapping CAPACITE_1 = touche("capacite_1", GLFW.GLFW_KEY_R);
    public static final KeyMapping CAPACITE_2 = touche("capacite_2", GLFW.GLFW_KEY_G);
    public static final KeyMapping CAPACITE_3 = touche("capacite_3", GLFW.GLFW_KEY_Z);
    public static final KeyMapping ROULADE = touche("roulade", GLFW.GLFW_KEY_LEFT_ALT);
    public static final KeyMapping ALLONGE = touche("allonge", GLFW.GLFW_KEY_X);
    public static final KeyMapping PAS_DE_COTE = touche("pas_de_cote", GLFW.GLFW_KEY_B);
    public static final KeyMapping VOL = touche("vol", GLFW.GLFW_KEY_H);
    public static final KeyMapping SORT_SUIVANT = touche("sort_suivant", GLFW.GLFW_KEY_N);
    public static final KeyMapping EQUIPER_SORT = touche("equiper_sort", GLFW.GLFW_KEY_M);
    public static final KeyMapping SOUTE = touche("soute", GLFW.GLFW_KEY_O);
    public static final KeyMapping DEMONTER = touche("demonter", GLFW.GLFW_KEY_DELETE);
    public static final KeyMapping SERVIR_CANON = touche("servir_canon", GLFW.GLFW_KEY_ENTER);

    private static final List<KeyMapping> TOUCHES = List.of(FACTION, CAPACITE_1, CAPACITE_2, CAPACITE_3,
            ROULADE, ALLONGE, PAS_DE_COTE, VOL, SORT_SUIVANT, EQUIPER_SORT, SOUTE, DEMONTER, SERVIR_CANON);

    /** Portée du clic sur une coque, en blocs, et pas du lancer de rayon. */
    private static final double PORTEE_CLIC = 8.0;
    private static final double PAS_CLIC = 0.05;
    /** Une demande de coque au plus toutes les 2 s pour un navire encore vide. */
    private static final int ATTENTE_COQUE = 40;

    /** État des touches tenues au tick précédent (sorts Tétrasomie, saut). */
    private static boolean principalTenu;
    private static boolean secondaireTenu;
    private static boolean sautTenu;
    private static boolean volVanilla;
    private static float dernierYaw = Float.NaN;
    private static float dernierPitch = Float.NaN;
    private static int attenteCoque;

    private KeyInputHandler() {
    }

    private static KeyMapping touche(String nom, int code) {
        return new KeyMapping("key.fentetia." + nom, InputConstants.Type.KEYSYM, code, CATEGORIE);
    }

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        for (KeyMapping touche : TOUCHES) {
            event.register(touche);
        }
    }

    private static void envoyer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    @SubscribeEvent
    public static void surTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer joueur = minecraft.player;
        if (joueur == null || minecraft.level == null) {
            CanonViseeClientHandler.oublier();
            return;
        }
        PlayerFaction faction = joueur.getData(ModAttachments.PLAYER_FACTION);

        if (FACTION.consumeClick()) {
            if (faction.isNone()) {
                minecraft.setScreen(new FactionSelectionScreen());
            } else if (faction.isFrontalier()) {
                minecraft.setScreen(new FrontalierInventoryScreen(joueur));
            }
        }

        if (CanonViseeClientHandler.enVisée()) {
            tickCanon(minecraft, joueur);
        }
        tickNavire(minecraft, joueur);

        if (faction.isFrontalier()) {
            tickFrontalier(minecraft, joueur);
        } else if (faction.isChimere()) {
            tickChimere(minecraft, joueur);
        } else if (faction.isTetrasomie()) {
            tickTetrasomie(joueur, faction);
        }
        sautTenu = minecraft.options.keyJump.isDown();
        // Les appuis qu'aucune action n'a pris ce tick (autre faction, pas en visée...) sont
        // oubliés, pour ne pas partir plus tard.
        for (KeyMapping touche : TOUCHES) {
            while (touche.consumeClick()) {
                // appui oublié
            }
        }
    }

    // ------------------------------------------------------------------ Frontalier

    private static void tickFrontalier(Minecraft minecraft, LocalPlayer joueur) {
        while (CAPACITE_1.consumeClick()) {
            envoyer(new FrontalierDashPayload());
        }
        while (CAPACITE_2.consumeClick()) {
            envoyer(new ThrowSwordPayload());
        }
        while (CAPACITE_3.consumeClick()) {
            envoyer(new SwordParryPayload());
        }
        while (ALLONGE.consumeClick()) {
            envoyer(new TogglePronePayload());
        }
        while (ROULADE.consumeClick()) {
            Vec3 direction = directionDeMarche(joueur);
            envoyer(new TacticalRollPayload((float) direction.x, (float) direction.z));
        }
        while (PAS_DE_COTE.consumeClick()) {
            // Sans pas de côté demandé par les touches de marche, il part à gauche.
            envoyer(new SideStepPayload(joueur.input.leftImpulse >= 0.0F));
        }
        // Saut mural : un nouvel appui sur saut en l'air, contre un mur.
        boolean saut = minecraft.options.keyJump.isDown();
        if (saut && !sautTenu && !joueur.onGround() && WallJumpMath.isTrulyAirborne(joueur)
                && WallJumpMath.computeWallPush(joueur) != null) {
            envoyer(new WallJumpPayload());
        }
    }

    /**
     * Direction horizontale de la roulade : celle des touches de marche, tournée selon le regard ;
     * sans touche, droit devant.
     */
    private static Vec3 directionDeMarche(LocalPlayer joueur) {
        float avant = joueur.input.forwardImpulse;
        float cote = joueur.input.leftImpulse;
        if (avant == 0.0F && cote == 0.0F) {
            avant = 1.0F;
        }
        float yaw = joueur.getYRot() * Mth.DEG_TO_RAD;
        float sin = Mth.sin(yaw);
        float cos = Mth.cos(yaw);
        return new Vec3(cote * cos - avant * sin, 0.0, avant * cos + cote * sin);
    }

    /**
     * Les deux lames : à l'étape de la main gauche, le coup de la main droite est remplacé par le
     * coup de la main gauche, demandé au serveur, puis l'étape lui est annoncée.
     */
    @SubscribeEvent
    public static void surInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer joueur = minecraft.player;
        if (joueur == null || !(minecraft.hitResult instanceof EntityHitResult visee)) {
            return;
        }
        if (visee.getEntity() instanceof NavireEntity navire) {
            if (event.isUseItem()) {
                cliquerNavire(joueur, navire, event.getHand());
                event.setCanceled(true);
            }
            return;
        }
        if (!event.isAttack() || !(visee.getEntity() instanceof LivingEntity cible)) {
            return;
        }
        PlayerFaction faction = joueur.getData(ModAttachments.PLAYER_FACTION);
        if (!DualBladesHelper.isDualBladesActive(joueur, faction)) {
            return;
        }
        int etape = DualBladesComboState.peekNextStep(joueur.getUUID());
        if (!DualBladesComboState.isOffHandStep(etape)) {
            return;
        }
        envoyer(new DualBladesOffHandAttackPayload(cible.getId()));
        envoyer(new DualBladesSwingSyncPayload(etape));
        joueur.swing(InteractionHand.OFF_HAND);
        event.setSwingHand(false);
        event.setCanceled(true);
    }

    // ------------------------------------------------------------------ Chimère

    private static void tickChimere(Minecraft minecraft, LocalPlayer joueur) {
        while (CAPACITE_1.consumeClick()) {
            Vec3 regard = joueur.getLookAngle();
            envoyer(new ChimereGodAbilityPayload(joueur.isShiftKeyDown(), (float) regard.x, (float) regard.z));
        }
        while (CAPACITE_2.consumeClick()) {
            envoyer(new ChimereGodSecondaryAbilityPayload());
        }
        while (CAPACITE_3.consumeClick()) {
            envoyer(new ChimereGodTertiaryAbilityPayload());
        }
        while (VOL.consumeClick()) {
            if (ChimereFlightHelper.hasFlightBlessing(joueur)) {
                envoyer(new ChimereFlightTogglePayload(!ChimereFlightHelper.isFlightModeActive(joueur)));
            }
        }
        // Le vol vanilla (double saut) est annoncé au serveur à chaque changement.
        boolean vole = joueur.getAbilities().flying;
        if (vole != volVanilla && ChimereFlightHelper.hasFlightBlessing(joueur)) {
            envoyer(new ChimereFlightVanillaPayload(vole));
        }
        volVanilla = vole;
    }

    // ------------------------------------------------------------------ Tétrasomie

    private static void tickTetrasomie(LocalPlayer joueur, PlayerFaction faction) {
        // Les sorts partent à l'appui et au relâchement : le bouclier, la sphère... s'arrêtent au
        // relâchement.
        boolean principal = CAPACITE_1.isDown();
        if (principal != principalTenu) {
            envoyer(new CastSpellPayload(false, !principal));
            principalTenu = principal;
        }
        boolean secondaire = CAPACITE_2.isDown();
        if (secondaire != secondaireTenu) {
            envoyer(new CastSpellPayload(true, !secondaire));
            secondaireTenu = secondaire;
        }
        // Sort suivant : fait tourner l'emplacement actif, du principal (ou du secondaire en se
        // baissant) parmi les six.
        while (SORT_SUIVANT.consumeClick()) {
            boolean secondaireChoisi = joueur.isShiftKeyDown();
            int actuel = secondaireChoisi ? faction.secondarySpellSlot() : faction.primarySpellSlot();
            envoyer(new SelectActiveTetrasomieSpellPayload((actuel + 1) % TetrasomieSpellSlots.COUNT,
                    secondaireChoisi));
        }
        // Équiper : l'emplacement principal reçoit le sort débloqué suivant celui qu'il porte.
        while (EQUIPER_SORT.consumeClick()) {
            List<String> debloques = TetrasomieSpellCatalog.getUnlockedSpellIds(faction);
            if (debloques.isEmpty()) {
                continue;
            }
            // Sans emplacement choisi, le premier.
            int emplacement = TetrasomieSpellSlots.isValidSlot(faction.primarySpellSlot()) ? faction.primarySpellSlot() : 0;
            int rang = debloques.indexOf(faction.equippedSpell(emplacement));
            envoyer(new EquipTetrasomieSpellPayload(debloques.get((rang + 1) % debloques.size()), emplacement));
        }
    }

    // ------------------------------------------------------------------ navire et canon

    private static void tickNavire(Minecraft minecraft, LocalPlayer joueur) {
        NavireEntity aBord = NavireEntity.porteurDe(joueur);
        while (SOUTE.consumeClick()) {
            if (joueur.getVehicle() instanceof NavireEntity) {
                envoyer(new OpenNavireMenuPayload());
            }
        }
        while (DEMONTER.consumeClick()) {
            NavireEntity vise = minecraft.hitResult instanceof EntityHitResult visee
                    && visee.getEntity() instanceof NavireEntity navire ? navire : aBord;
            if (vise != null) {
                envoyer(new DemonterNavirePayload(vise.getId()));
            }
        }
        // Un navire dont la coque n'est pas encore arrivée la redemande.
        if (attenteCoque > 0) {
            attenteCoque--;
        } else {
            NavireEntity vide = aBord;
            if (vide == null && minecraft.hitResult instanceof EntityHitResult visee
                    && visee.getEntity() instanceof NavireEntity navire) {
                vide = navire;
            }
            if (vide != null && vide.structure().estVide()) {
                envoyer(new DemandeCoqueNavirePayload(vide.getId()));
                attenteCoque = ATTENTE_COQUE;
            }
        }
    }

    /** Le bloc de la coque sous le regard, par un rayon parcouru pas à pas dans son repère. */
    private static void cliquerNavire(LocalPlayer joueur, NavireEntity navire, InteractionHand main) {
        Vec3 oeil = joueur.getEyePosition();
        Vec3 regard = joueur.getLookAngle();
        Optional<BlockPos> bloc = Optional.empty();
        for (double d = 0.0; d <= PORTEE_CLIC; d += PAS_CLIC) {
            Vec3 local = navire.versLocal(oeil.add(regard.scale(d)));
            BlockPos pos = BlockPos.containing(local);
            if (!navire.structure().bloc(pos).isAir()) {
                bloc = Optional.of(pos);
                break;
            }
        }
        envoyer(new ClicNavirePayload(navire.getId(), main, !navire.structure().estVide(), bloc));
        joueur.swing(main);
    }

    /**
     * En visée : le regard pointe le canon ; il n'est envoyé que s'il a bougé. Se baisser quitte la
     * visée, la touche de service sert le canon.
     */
    private static void tickCanon(Minecraft minecraft, LocalPlayer joueur) {
        float yaw = joueur.getYRot();
        // Un canon de navire se pointe par sa traverse, relative au cap du navire et à l'axe du
        // canon ; un canon au sol, par le lacet du regard.
        if (minecraft.level.getEntity(CanonViseeClientHandler.navireId()) instanceof NavireEntity navire) {
            BlockState etat = navire.structure().bloc(CanonViseeClientHandler.culasse());
            if (etat.getBlock() instanceof CanonBlock) {
                yaw = Mth.wrapDegrees(yaw - navire.getYRot() - etat.getValue(CanonBlock.FACING).toYRot());
            }
        }
        float pitch = joueur.getXRot();
        if (yaw != dernierYaw || pitch != dernierPitch) {
            envoyer(new MajViseeCanonPayload(yaw, pitch));
            dernierYaw = yaw;
            dernierPitch = pitch;
        }
        while (SERVIR_CANON.consumeClick()) {
            envoyer(new ServirCanonPayload());
        }
        if (minecraft.options.keyShift.isDown()) {
            envoyer(new SortirViseeCanonPayload());
            CanonViseeClientHandler.oublier();
            dernierYaw = Float.NaN;
            dernierPitch = Float.NaN;
        }
    }
}
