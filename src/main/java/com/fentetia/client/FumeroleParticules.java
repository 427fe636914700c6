/*
 * Provides two particle kinds for the black smoker, each built by a provider that keeps only the
 * vertical speed and picks a random sprite from its set. Ink drifts slightly sideways, slows its
 * rise by 3% a tick and grows 1% a tick. Bubbles rise at a steady speed and leave a vanilla
 * BUBBLE_POP where they expire. Both use the opaque particle sheet.
 */
package com.fentetia.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Les particules du fumeur noir : l'encre, un panache sombre qui monte en s'élargissant, et les
 * bulles, qui montent plus vite et éclatent au bout de leur course.
 */
public final class FumeroleParticules {

    private FumeroleParticules() {
    }

    static final class Encre extends TextureSheetParticle {
        Encre(ClientLevel niveau, double x, double y, double z, double vy) {
            super(niveau, x, y, z);
            this.xd = (this.random.nextDouble() - 0.5) * 0.01;
            this.yd = vy;
            this.zd = (this.random.nextDouble() - 0.5) * 0.01;
            // The size factor lies in [1.5, 2.5).
            this.quadSize *= 1.5F + this.random.nextFloat();
            // Lives 60 to 99 ticks.
            this.lifetime = 60 + this.random.nextInt(40);
        }

        @Override
        public void tick() {
            // The previous position is saved before moving so rendering can interpolate between
            // ticks.
            this.xo = x;
            this.yo = y;
            this.zo = z;
            // age is compared and then incremented, so the particle is removed on the tick its age
            // reaches lifetime.
            if (this.age++ >= this.lifetime) {
                this.remove();
                return;
            }
            // Le panache ralentit et s'étale en montant.
            this.move(this.xd, this.yd, this.zd);
            // After 30 ticks the rise is about 0.97^30 ≈ 0.40 of the start, while over 60 ticks
            // the size grows about 1.01^60 ≈ 1.82 times.
            this.yd *= 0.97;
            this.quadSize *= 1.01F;
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
        }
    }

    static final class Bulle extends TextureSheetParticle {
        Bulle(ClientLevel niveau, double x, double y, double z, double vy) {
            super(niveau, x, y, z);
            this.xd = (this.random.nextDouble() - 0.5) * 0.02;
            // Bubbles add 0 to 0.03 to the requested rise, so they outpace the ink given the same
            // input speed.
            this.yd = vy + this.random.nextDouble() * 0.03;
            this.zd = (this.random.nextDouble() - 0.5) * 0.02;
            // Bubbles are shrunk to 0.3 to 0.7 of the default size and live 30 to 59 ticks.
            this.quadSize *= 0.3F + this.random.nextFloat() * 0.4F;
            this.lifetime = 30 + this.random.nextInt(30);
        }

        @Override
        public void tick() {
            this.xo = x;
            this.yo = y;
            this.zo = z;
            if (this.age++ >= this.lifetime) {
                // The pop is spawned at the final position before removal, so it marks the end of
                // the bubble's path.
                this.level.addParticle(ParticleTypes.BUBBLE_POP, this.x, this.y, this.z, 0, 0, 0);
                this.remove();
                return;
            }
            this.move(this.xd, this.yd, this.zd);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
        }
    }

    record FournisseurEncre(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel niveau, double x, double y, double z,
                                       double vx, double vy, double vz) {
            // The provided vx and vz are ignored, and the ink makes its own small random sideways
            // drift.
            Encre encre = new Encre(niveau, x, y, z, vy);
            encre.pickSprite(sprites);
            return encre;
        }
    }

    record FournisseurBulle(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel niveau, double x, double y, double z,
                                       double vx, double vy, double vz) {
            Bulle bulle = new Bulle(niveau, x, y, z, vy);
            bulle.pickSprite(sprites);
            return bulle;
        }
    }
}
