package com.fentetia.navire;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Les coques comme obstacles : chaque bloc d'un navire compte comme un cube plein, à sa place
 * dans le monde. Les passagers et les navires eux-mêmes n'y butent pas.
 */
public final class NavireCollisions {
    /** Réductions successives d'un déplacement qui bute. */
    private static final int DICHOTOMIES = 6;

    private NavireCollisions() {
    }

    /** Une coque occupe-t-elle une part de la zone ? */
    public static boolean coqueDans(Entity entite, AABB zone) {
        return navireDans(entite, zone) != null;
    }

    /** Le navire dont la coque est sous les pieds du joueur, à moins d'une marche. */
    @Nullable
    public static NavireEntity navireSous(Player joueur, float marche) {
        AABB boite = joueur.getBoundingBox();
        return navireDans(joueur, new AABB(boite.minX, boite.minY - marche - 0.1, boite.minZ,
                boite.maxX, boite.minY, boite.maxZ));
    }

    /**
     * Le déplacement borné contre les coques, axe par axe (vertical d'abord) ; le même objet
     * s'il ne bute sur rien.
     */
    public static Vec3 borner(Entity entite, Vec3 mouvement) {
        if (entite instanceof NavireEntity || entite.getVehicle() instanceof NavireEntity
                || mouvement.lengthSqr() == 0.0) {
            return mouvement;
        }
        AABB boite = entite.getBoundingBox();
        List<NavireEntity> navires = RegistreNavires.dans(entite.level(), boite.expandTowards(mouvement).inflate(1.0));
        if (navires.isEmpty()) return mouvement;
        double y = borneAxe(navires, boite, 0, mouvement.y, 0);
        boite = boite.move(0, y, 0);
        double x = borneAxe(navires, boite, mouvement.x, 0, 0);
        boite = boite.move(x, 0, 0);
        double z = borneAxe(navires, boite, 0, 0, mouvement.z);
        if (x == mouvement.x && y == mouvement.y && z == mouvement.z) return mouvement;
        return new Vec3(x, y, z);
    }

    /** La part du pas (dx, dy, dz) qu'on peut faire sans entrer dans une coque. */
    private static double borneAxe(List<NavireEntity> navires, AABB boite, double dx, double dy, double dz) {
        double pas = dx + dy + dz;
        if (pas == 0.0 || !heurte(navires, boite.move(dx, dy, dz))) return pas;
        // Déjà dans une coque : on laisse sortir.
        if (heurte(navires, boite)) return pas;
        double bon = 0.0;
        double mauvais = 1.0;
        for (int i = 0; i < DICHOTOMIES; i++) {
            double milieu = (bon + mauvais) / 2.0;
            if (heurte(navires, boite.move(dx * milieu, dy * milieu, dz * milieu))) {
                mauvais = milieu;
            } else {
                bon = milieu;
            }
        }
        return pas * bon;
    }

    private static boolean heurte(List<NavireEntity> navires, AABB boite) {
        for (NavireEntity navire : navires) {
            if (navire.coqueCoupe(boite)) return true;
        }
        return false;
    }

    @Nullable
    private static NavireEntity navireDans(Entity entite, AABB zone) {
        for (NavireEntity navire : RegistreNavires.dans(entite.level(), zone.inflate(1.0))) {
            if (navire != entite && entite.getVehicle() != navire && navire.coqueCoupe(zone)) return navire;
        }
        return null;
    }
}
