package com.fentetia.navire;

import com.fentetia.ModRegistry;
import com.fentetia.block.AnneauBlock;
import com.fentetia.item.AmarreItem;

import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Les gestes d'amarrage et la tenue des amarres. Une amarre se prend, amarre en main, à un
 * anneau du navire ; le marin en tient alors l'autre bout, qu'il frappe sur l'anneau d'un quai
 * ou d'un autre navire. Main vide, on reprend l'amarre. Tendue au-delà de sa longueur, elle
 * ramène le navire vers ce qui la tient.
 */
public final class AmarresNavire {
    /** Au-delà de cette tension (en blocs de trop), l'amarre casse. */
    private static final double RUPTURE = 16.0;

    private AmarresNavire() {
    }

    /** Un clic sur l'anneau d'un quai. {@code true} si le geste a pris. */
    public static boolean cliquerAnneauDuQuai(ServerLevel monde, BlockPos pos, ServerPlayer marin, ItemStack enMain) {
        Tenue tenue = ligneTenue(monde, marin);
        if (tenue != null) {
            AmarreNavire amarre = tenue.amarre();
            amarre.genre = AmarreNavire.QUAI;
            amarre.autreId = -1;
            amarre.autre = pos.immutable();
            amarre.longueur = longueurDe(tenue.navire().accrocheMonde(amarre.anneau), Vec3.atCenterOf(pos));
            conclure(tenue.navire(), marin, "navire.fentetia.amarre.frappee");
            return true;
        }
        if (!enMain.isEmpty()) return false;
        // Main vide : on reprend en main l'amarre frappée sur ce quai.
        for (NavireEntity navire : RegistreNavires.tous(monde)) {
            for (AmarreNavire amarre : navire.amarres()) {
                if (amarre.genre == AmarreNavire.QUAI && amarre.autre.equals(pos)) {
                    amarre.genre = AmarreNavire.JOUEUR;
                    amarre.autreId = marin.getId();
                    amarre.autre = BlockPos.ZERO;
                    conclure(navire, marin, "navire.fentetia.amarre.reprise");
                    return true;
                }
            }
        }
        return false;
    }

    /** Côté client : un navire est-il amarré à cet anneau de quai ? */
    public static boolean quaiAmarreCoteClient(Level monde, BlockPos pos) {
        AABB zone = new AABB(pos).inflate(AmarreNavire.LONGUEUR_MAX * 2);
        for (NavireEntity navire : monde.getEntitiesOfClass(NavireEntity.class, zone, Entity::isAlive)) {
            for (AmarreNavire.Vue vue : navire.amarresVues()) {
                if (vue.genre() == AmarreNavire.QUAI && vue.autre().equals(pos)) return true;
            }
        }
        return false;
    }

    /** Un clic sur un anneau du navire. {@code true} si le geste a pris. */
    static boolean cliquerAnneauDuNavire(NavireEntity navire, BlockPos anneau, ServerPlayer marin, ItemStack enMain) {
        Tenue tenue = ligneTenue((ServerLevel) navire.level(), marin);
        if (tenue != null) {
            AmarreNavire amarre = tenue.amarre();
            // On ne frappe pas une amarre sur son propre anneau.
            if (tenue.navire() == navire && amarre.anneau.equals(anneau)) return false;
            amarre.genre = AmarreNavire.AUTRE_NAVIRE;
            amarre.autreId = navire.getId();
            amarre.autre = anneau.immutable();
            amarre.longueur = longueurDe(tenue.navire().accrocheMonde(amarre.anneau), navire.accrocheMonde(anneau));
            conclure(tenue.navire(), marin, "navire.fentetia.amarre.frappee");
            return true;
        }
        AmarreNavire prise = amarreDe(navire, anneau);
        if (enMain.getItem() instanceof AmarreItem objet && prise == null) {
            navire.amarres().add(new AmarreNavire(anneau, objet.filin(), AmarreNavire.LONGUEUR_MAX,
                    AmarreNavire.JOUEUR, marin.getId(), BlockPos.ZERO));
            if (!marin.isCreative()) enMain.shrink(1);
            conclure(navire, marin, "navire.fentetia.amarre.prise");
            return true;
        }
        if (enMain.isEmpty() && prise != null) {
            navire.amarres().remove(prise);
            rendre(marin, prise);
            conclure(navire, marin, "navire.fentetia.amarre.larguee");
            return true;
        }
        return false;
    }

    /** Un tick : chaque amarre tendue ramène le navire ; trop tendue ou lâchée, elle casse. */
    static void tenir(NavireEntity navire) {
        boolean change = false;
        Iterator<AmarreNavire> it = navire.amarres().iterator();
        while (it.hasNext()) {
            AmarreNavire amarre = it.next();
            Vec3 anneau = navire.accrocheMonde(amarre.anneau);
            Vec3 autre = autreBout(navire.level(), amarre);
            if (autre == null || anneau.distanceTo(autre) > amarre.longueur + RUPTURE) {
                it.remove();
                lacher(navire, amarre, anneau);
                change = true;
                continue;
            }
            Vec3 ecart = autre.subtract(anneau);
            double trop = ecart.horizontalDistance() - amarre.longueur;
            if (trop > 0) {
                Vec3 sens = new Vec3(ecart.x, 0, ecart.z).normalize();
                navire.tracter(sens.scale(Math.min(trop, 0.5)));
            }
        }
        if (change) navire.diffuserAmarres();
    }

    @Nullable
    private static Vec3 autreBout(Level monde, AmarreNavire amarre) {
        return switch (amarre.genre) {
            case AmarreNavire.AUTRE_NAVIRE -> monde.getEntity(amarre.autreId) instanceof NavireEntity autre && autre.isAlive()
                    ? autre.accrocheMonde(amarre.autre) : null;
            case AmarreNavire.QUAI -> AnneauBlock.accrocheDuQuai(monde.getBlockState(amarre.autre), amarre.autre);
            case AmarreNavire.JOUEUR -> monde.getEntity(amarre.autreId) instanceof Player marin && marin.isAlive()
                    ? marin.getRopeHoldPosition(1.0F) : null;
            default -> null;
        };
    }

    private record Tenue(NavireEntity navire, AmarreNavire amarre) {
    }

    /** L'amarre dont ce marin tient le bout, s'il en tient une. */
    @Nullable
    private static Tenue ligneTenue(ServerLevel monde, ServerPlayer marin) {
        for (NavireEntity navire : RegistreNavires.tous(monde)) {
            for (AmarreNavire amarre : navire.amarres()) {
                if (amarre.genre == AmarreNavire.JOUEUR && amarre.autreId == marin.getId()) {
                    return new Tenue(navire, amarre);
                }
            }
        }
        return null;
    }

    @Nullable
    private static AmarreNavire amarreDe(NavireEntity navire, BlockPos anneau) {
        for (AmarreNavire amarre : navire.amarres()) {
            if (amarre.anneau.equals(anneau)) return amarre;
        }
        return null;
    }

    private static float longueurDe(Vec3 a, Vec3 b) {
        return (float) Math.min(AmarreNavire.LONGUEUR_MAX, Math.max(1.0, a.distanceTo(b)));
    }

    private static ItemStack objet(AmarreNavire amarre) {
        return new ItemStack(amarre.filin == AmarreNavire.Filin.CHAINE
                ? ModRegistry.CHAINE_ENROULEE.get() : ModRegistry.CORDE_AMARRAGE.get());
    }

    private static void rendre(Player marin, AmarreNavire amarre) {
        ItemStack pile = objet(amarre);
        if (!marin.getInventory().add(pile)) marin.drop(pile, false);
    }

    private static void lacher(NavireEntity navire, AmarreNavire amarre, Vec3 ou) {
        navire.spawnAtLocation(objet(amarre), (float) (ou.y - navire.getY()));
    }

    private static void conclure(NavireEntity navire, ServerPlayer marin, String cle) {
        navire.diffuserAmarres();
        navire.level().playSound(null, marin.blockPosition(), SoundEvents.LEASH_KNOT_PLACE,
                net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
        marin.displayClientMessage(Component.translatable(cle), true);
    }

    /** Les vues d'une liste d'amarres, pour le réseau. */
    static List<AmarreNavire.Vue> vues(List<AmarreNavire> amarres) {
        return amarres.stream().map(AmarreNavire::vue).toList();
    }
}
