package com.fentetia.hole.faune.plaine;

import com.fentetia.hole.strate3.GenerateurStrate3;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate3.TerrainStrate3;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * FRONDELAME : petite volante de strate 3 qui <i>essaime</i> sur les fleurs. &Agrave; l'&eacute;closion, toute une
 * vol&eacute;e se perche au ras des tiges voisines, chacune accroch&eacute;e &agrave; une fleur. Perch&eacute;e, elle guette
 * &agrave; {@value #DETECTION} blocs ; d&egrave;s qu'une proie passe &agrave; port&eacute;e, toutes les Frondelames &agrave;
 * {@value #ALERTE} blocs d&eacute;collent et mordent ({@link #VITESSE_ASSAUT}). Sans cible, elle vagabonde puis revient
 * se percher sur une tige libre.
 * <p>
 * Un {@code vol} client lisse entre le perch&eacute; et le vol&eacute;.
 */
public class Frondelame extends Monster
{
	/**
	 * Synced so the client can derive wing spread from the perched state alone.
	 */
	private static final EntityDataAccessor<Boolean> PERCHE =
			SynchedEntityData.defineId(Frondelame.class, EntityDataSerializers.BOOLEAN);

	/** Taille d'un essaim &agrave; l'&eacute;mergence. */
	public static final int TAILLE_MIN = 20, TAILLE_MAX = 25;
	/** Combien de frondes, au plus, une m&ecirc;me tige porte (en hauteur). */
	public static final int PAR_TIGE = 3;
	/** Rayon de d&eacute;tection d'une cible perch&eacute;e, et contre un joueur accroupi. */
	public static final double DETECTION = 6.0, DETECTION_ACCROUPI = 2.5;
	/** Rayon d'alerte : une cible d&eacute;busqu&eacute;e r&eacute;veille toute la vol&eacute;e autour. */
	public static final double ALERTE = 16.0;
	/** Laisse : si la cible s'&eacute;loigne trop de l'origine, on abandonne la chasse. */
	public static final double LAISSE = 24.0;
	/** Vitesse d'assaut, en blocs / tick. */
	public static final double VITESSE_ASSAUT = 0.40;
	/** Vitesse du vagabondage. */
	public static final double VITESSE_CALME = 0.18;
	/** Distance du point de perche &agrave; l'axe de la tige. */
	private static final double RAYON_TIGE = 0.30;

	/** Derni&egrave;re tige de perche (null avant tout percher). */
	@Nullable private BlockPos tige;
	private float angle;
	private double hauteur;

	/** Centre de l'essaim : laisse, retour et recherche de tige se rapportent &agrave; ce point. */
	@Nullable private Vec3 origine;

	/**
	 * Vrai apr&egrave;s une apparition naturelle ou &agrave; la g&eacute;n&eacute;ration, en attente d'essaimage au
	 * premier tick serveur. Sauvegard&eacute;.
	 */
	private boolean aEssaimer;

	/** Compteurs de l'IA. Rien n'est sauvegard&eacute; : ce sont des compteurs de sursaut, quelques secondes au pire. */
	private int calme, recharge, recul, chercher;
	/** Tige vis&eacute;e pour se poser : {@code {BlockPos, angle, hauteur}}. */
	@Nullable private Object[] visee;
	/** Morsures port&eacute;es. */
	public int morsures;
	/** D&eacute;ploiement des ailes, en unit&eacute;s de plein vol ; lerp c&ocirc;t&eacute; client. */
	private float vol, volAvant;
	/** Vie de l'expression de morsure (c&ocirc;t&eacute; client, par l'&eacute;v&eacute;nement {@code 4}). */
	private int morsureT;

	public Frondelame(EntityType<? extends Frondelame> type, Level niveau)
	{
		super(type, niveau);
		// No gravity: the AI and travel supply all vertical motion, including the lift when
		// touching the ground.
		this.setNoGravity(true);
		this.xpReward = 1;
	}

	public static AttributeSupplier.Builder attributs()
	{
		return Monster.createMonsterAttributes()
				// Friable : 1,5 c&oelig;ur. Le danger tient au nombre.
				.add(Attributes.MAX_HEALTH, 3.0)
				.add(Attributes.ATTACK_DAMAGE, 1.5)
				.add(Attributes.FOLLOW_RANGE, 24.0)
				.add(Attributes.MOVEMENT_SPEED, VITESSE_ASSAUT)
				.add(Attributes.FLYING_SPEED, VITESSE_ASSAUT);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder donnees)
	{
		super.defineSynchedData(donnees);
		donnees.define(PERCHE, false);
	}

	/** Accroch&eacute;e &agrave; une tige, ailes repli&eacute;es. */
	public boolean perche()
	{
		return this.entityData.get(PERCHE);
	}

	/**
	 * D&eacute;ploiement des ailes, c&ocirc;t&eacute; client. 0 repli&eacute;, 1 plein vol. Le client le d&eacute;duit de
	 * la synchro {@link #PERCHE}.
	 */
	public float vol(float partiel)
	{
		return Mth.lerp(partiel, volAvant, vol);
	}

	/** 1 juste apr&egrave;s une morsure, qui s'efface sur 8 ticks. C&ocirc;t&eacute; client, via l'&eacute;v&eacute;nement. */
	public float morsure(float partiel)
	{
		// For example, morsureT 8 with partial 0 gives 1, and morsureT 4 gives 0.5.
		return Mth.clamp((morsureT - partiel) / 8.0F, 0.0F, 1.0F);
	}

	/* =====================================================================
	   Les tiges : les fleurs, le premier bloc au-dessus du sol.
	   ===================================================================== */

	/** Une fleur (tag vanilla ou fleur de strate 3). */
	public static boolean estFleur(BlockState etat)
	{
		Block block = etat.getBlock();
		return etat.is(BlockTags.FLOWERS)
				|| block == Strate3.HAMPE_SOLEIL.get() || block == Strate3.CLOCHELUNE.get()
				|| block == Strate3.ROSACE.get() || block == Strate3.ETOILETTE.get();
	}

	/** Le bloc est une fleur ET n'a pas de fleur dessous : c'est le pied d'une tige. */
	private static boolean piedDeFleur(LevelAccessor niveau, BlockPos pos)
	{
		return estFleur(niveau.getBlockState(pos)) && !estFleur(niveau.getBlockState(pos.below()));
	}

	/** Hauteur au-dessus du bloc o&ugrave; se perche le {@code rang}-i&egrave;me occupant ; plus espac&eacute;e sur une fleur haute. */
	private static double hauteurPerche(LevelAccessor niveau, BlockPos tige, int rang)
	{
		boolean allonge = estFleur(niveau.getBlockState(tige.above()));
		// For example, on a short flower the ranks sit at 0.06, 0.22 and 0.38 above the block's
		// base. On a flower with another flower above, they sit at 0.15, 0.57 and 0.99.
		return allonge ? 0.15 + 0.42 * rang : 0.06 + 0.16 * rang;
	}

	/** Le point fixe est d&eacute;duit de (tige, angle, hauteur). */
	private static Vec3 point(BlockPos tige, float angle, double hauteur)
	{
		// angle is in radians around the stem's axis. For example, angle 0 puts the point 0.30
		// toward +Z from the block centre.
		return new Vec3(tige.getX() + 0.5 + RAYON_TIGE * Mth.sin(angle),
				tige.getY() + hauteur,
				tige.getZ() + 0.5 + RAYON_TIGE * Mth.cos(angle));
	}

	/**
	 * Se pose &agrave; une tige. Appel&eacute; &agrave; l'essaimage et &agrave; la fin d'une certaine dur&eacute;e de calme.
	 *
	 * @param tige  la fleur
	 * @param angle o&ugrave; elle se place autour de son axe
	 * @param hauteur sa place au-dessus du pied de la tige
	 */
	public void percher(BlockPos tige, float angle, double hauteur)
	{
		this.tige = tige.immutable();
		this.angle = angle;
		this.hauteur = hauteur;
		// Only fills an empty origine, so the swarm centre set by essaimer or finalizeSpawn is
		// kept.
		if (this.origine == null)
			this.origine = Vec3.atCenterOf(tige);
		this.entityData.set(PERCHE, true);

		Vec3 pt = point(tige, angle, hauteur);
		// Orient&eacute;e selon sa place autour de la tige.
		float regard = -angle * (180.0F / (float) Math.PI);
		this.moveTo(pt.x, pt.y, pt.z, regard, 0.0F);
		this.setYHeadRot(regard);
		this.setYBodyRot(regard);
		this.setDeltaMovement(Vec3.ZERO);
		this.setTarget(null);
		this.calme = 0;
		this.visee = null;
	}

	/** Quitte la tige et s'envole. */
	public void envol()
	{
		// Only a perched Frondelame gets the launch push. Repeated alerts on one already flying
		// leave its motion alone.
		if (!perche())
			return;
		this.entityData.set(PERCHE, false);
		// Une pouss&eacute;e vers l'avant, un peu lev&eacute;e.
		this.setDeltaMovement(Mth.sin(this.angle) * 0.15, 0.22, Mth.cos(this.angle) * 0.15);
		this.playSound(SoundEvents.PARROT_FLY, 0.4F, 1.6F + this.random.nextFloat() * 0.3F);
	}

	/** La derni&egrave;re tige o&ugrave; elle s'est perch&eacute;e, ou {@code null}. */
	@Nullable
	public BlockPos tige()
	{
		return this.tige;
	}

	/* =====================================================================
	   Cycle de vie
	   ===================================================================== */

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance difficulte,
			MobSpawnType raison, @Nullable SpawnGroupData donneesSpawn)
	{
		SpawnGroupData data = super.finalizeSpawn(niveau, difficulte, raison, donneesSpawn);
		if (this.origine == null)
			this.origine = this.position();
		if (raison == MobSpawnType.NATURAL || raison == MobSpawnType.CHUNK_GENERATION)
			this.aEssaimer = true;
		return data;
	}

	/**
	 * L'essaimage : la vol&eacute;e enti&egrave;re se pose sur les tiges libres voisines, une par tige puis en couches.
	 * Ne place rien si aucune tige n'est libre dans le rayon.
	 *
	 * @return le nombre de Frondelames plac&eacute;es, ou 1 sans tige libre
	 */
	public int essaimer(ServerLevel niveau)
	{
		List<BlockPos> tiges = new ArrayList<>();
		BlockPos centre = this.blockPosition();
		// Tiges libres autour du point d'apparition.
		for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-6, -3, -6), centre.offset(6, 3, 6)))
		{
			if (piedDeFleur(niveau, pos) && niveau.getEntitiesOfClass(Frondelame.class, new AABB(pos).inflate(0.2)).isEmpty())
				tiges.add(pos.immutable());
		}
		// Returns 1 with nothing perched, so the caller keeps flying alone.
		if (tiges.isEmpty()) // aucune tige libre : elle reste seule
			return 1;

		// Fisher-Yates : sans ce m&eacute;lange, les tiges seraient remplies dans l'ordre du parcours,
		// et &agrave; densit&eacute; partielle toutes les Frondelames pendraient dans le m&ecirc;me coin.
		for (int i = tiges.size() - 1; i > 0; i--)
		{
			int j = this.random.nextInt(i + 1);
			BlockPos tmp = tiges.get(i);
			tiges.set(i, tiges.get(j));
			tiges.set(j, tmp);
		}

		int taille = TAILLE_MIN + this.random.nextInt(TAILLE_MAX - TAILLE_MIN + 1);
		// Caps the swarm at three per free stem. For example, 4 stems give min(20..25, 12) = 12.
		taille = Math.min(taille, tiges.size() * PAR_TIGE);
		Vec3 origine = this.position();
		for (int k = 0; k < taille; k++)
		{
			// Round-robin: every stem gets one before any gets a second. For example, with 10
			// stems and 23 members, k = 0..9 take rank 0, 10..19 rank 1, and 20..22 rank 2.
			BlockPos tige = tiges.get(k % tiges.size());
			int rang = k / tiges.size();
			float angle = this.random.nextFloat() * (float) (Math.PI * 2.0);
			double hauteur = hauteurPerche(niveau, tige, rang);

			// Index 0 reuses this Frondelame, so the caller is perched too. A null from create is
			// skipped but still counted in the returned size.
			Frondelame poussin = k == 0 ? this : FaunePlaine.FRONDELAME.get().create(niveau);
			if (poussin != null)
			{
				// Set before percher, because percher only fills origine when it is null.
				// Otherwise each copy would take its own stem's centre.
				poussin.origine = origine; // tout l'essaim partage le m&ecirc;me centre
				poussin.percher(tige, angle, hauteur);
				if (poussin != this)
				{
					// Uses REINFORCEMENT rather than NATURAL so the spawned copies never set
					// aEssaimer themselves. A natural reason here would make each copy start its
					// own swarm. origine is already set, so finalizeSpawn keeps the shared centre.
					poussin.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(tige), MobSpawnType.REINFORCEMENT, null);
					niveau.addFreshEntity(poussin);
				}
			}
		}
		return taille;
	}

	/* =====================================================================
	   Cible et alerte
	   ===================================================================== */

	/**
	 * Vrai&nbsp;: une proie pour elle. Jamais une autre Frondelame, une faune douce, un support d'armure ou une
	 * entit&eacute; invuln&eacute;rable, jamais le joueur en cr&eacute;atif ou spectateur ; sinon tout {@link Mob}.
	 */
	private boolean proie(@Nullable LivingEntity cible)
	{
		if (cible == null || !cible.isAlive() || cible instanceof Frondelame || cible instanceof FauneDouceS3
				|| cible instanceof ArmorStand || cible.isInvulnerable())
			return false;
		if (cible instanceof Player joueur)
			return !joueur.isCreative() && !joueur.isSpectator();
		return cible instanceof Mob;
	}

	/** Lance toutes les Frondelames &agrave; port&eacute;e d'{@link #ALERTE} sur la cible, si c'est une proie. */
	public void alerte(LivingEntity cible)
	{
		if (!proie(cible))
			return;
		// The box includes this Frondelame itself, so it also gets the target. The box is a cube,
		// so corners reach beyond ALERTE.
		for (Frondelame vole : this.level().getEntitiesOfClass(Frondelame.class, this.getBoundingBox().inflate(ALERTE)))
			vole.attaquer(cible);
	}

	private void attaquer(LivingEntity cible)
	{
		this.setTarget(cible);
		this.calme = 0;
		this.envol();
	}

	/** La proie la plus proche &agrave; port&eacute;e, ou {@code null}. */
	@Nullable
	private LivingEntity reperer(double portee)
	{
		LivingEntity mieux = null;
		double distanceMin = Double.MAX_VALUE;
		for (LivingEntity vivant : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(portee)))
		{
			if (!proie(vivant))
				continue;
			double dist = vivant.distanceToSqr(this);
			// Accroupi, un joueur n'est rep&eacute;r&eacute; que de plus pr&egrave;s.
			double rayon = vivant instanceof Player joueur && joueur.isShiftKeyDown() ? DETECTION_ACCROUPI : portee;
			// Compares squared distances. A crouching player counts only within 2.5 blocks, which
			// is 6.25 squared.
			if (dist < rayon * rayon && dist < distanceMin)
			{
				distanceMin = dist;
				mieux = vivant;
			}
		}
		return mieux;
	}

	/* =====================================================================
	   Animation : les ailes
	   ===================================================================== */

	@Override
	public void tick()
	{
		super.tick();
		if (this.level().isClientSide)
		{
			this.volAvant = this.vol;
			// Folding takes 5 ticks at 0.2 per tick. Unfolding takes 4 ticks at 0.25 per tick.
			this.vol = Mth.clamp(this.vol + (this.perche() ? -0.2F : 0.25F), 0.0F, 1.0F); // plié vite, déployé vite
			if (this.morsureT > 0)
				this.morsureT--;
		}
	}

	@Override
	public void handleEntityEvent(byte evenement)
	{
		// Event 4 comes from mordre. 8 matches the divisor in morsure, so the expression fades
		// over exactly 8 ticks.
		if (evenement == 4)
			this.morsureT = 8;
		else
			super.handleEntityEvent(evenement);
	}

	@Override
	protected void customServerAiStep()
	{
		super.customServerAiStep();
		ServerLevel niveau = (ServerLevel) this.level();

		// Essaimage diff&eacute;r&eacute; au premier tick serveur.
		if (this.aEssaimer)
		{
			// Cleared before swarming, so this swarm runs once. The flag is saved, so a Frondelame
			// unloaded before its first server tick still swarms after reload.
			this.aEssaimer = false;
			this.essaimer(niveau);
		}

		if (this.perche())
		{
			if (this.tige == null || !estFleur(niveau.getBlockState(this.tige)))
			{
				this.envol(); // la plante a disparu sous elle
				return;
			}
			// On r&eacute;affirme le point fixe.
			Vec3 pt = point(this.tige, this.angle, this.hauteur);
			// travel does nothing while perched, so this reset each tick is the only thing holding
			// the perch point.
			this.setPos(pt.x, pt.y, pt.z);
			this.setDeltaMovement(Vec3.ZERO);
			float regard = -this.angle * (180.0F / (float) Math.PI);
			this.setYRot(regard);
			this.setYBodyRot(regard);
			this.setYHeadRot(regard);

			// Guette une proie tous les 4 ticks.
			if ((this.tickCount + this.getId()) % 4 == 0)
			{
				LivingEntity cible = this.reperer(DETECTION);
				if (cible != null)
					this.alerte(cible);
			}
			return;
		}

		LivingEntity cible = this.getTarget();
		// The leash is measured from the swarm centre to the target, not from the Frondelame.
		if (cible != null && (!this.proie(cible)
				|| (this.origine != null && cible.position().distanceTo(this.origine) > LAISSE)
				|| cible.level() != this.level()))
		{
			this.setTarget(null);
			cible = null;
		}
		// Sans cible et pas encore calm&eacute;e, elle cherche une proie un peu plus loin qu'au perchoir.
		if (cible == null && (this.tickCount + this.getId()) % 5 == 0 && this.calme < 20)
		{
			LivingEntity proie = this.reperer(10.0);
			if (proie != null)
			{
				this.alerte(proie);
				cible = proie;
			}
		}

		Vec3 but;
		double vitesse;
		if (cible != null)
		{
			this.calme = 0;
			this.visee = null;
			// Elle vise la poitrine de la cible.
			Vec3 poitrine = cible.position().add(0.0, cible.getBbHeight() * 0.6, 0.0);
			// The id offset spreads circling members around the target instead of stacking them.
			double phase = this.tickCount * 0.17 + this.getId() * 1.7;
			if (this.recul > 0)
			{
				this.recul--;
				// Pendant le recul, elle tourne autour de la cible.
				but = poitrine.add(Math.cos(phase) * 2.6, 0.8 + Math.sin(phase * 0.7) * 0.9, Math.sin(phase) * 2.6);
			}
			else
			{
				but = poitrine;
			}
			vitesse = VITESSE_ASSAUT;
			if (this.recharge > 0)
				this.recharge--;

			// A bite needs recoil finished and cooldown run out. Cooldown is 10 to 17 ticks and
			// recoil 6 to 15.
			if (this.recul == 0 && this.recharge <= 0 && this.getBoundingBox().inflate(RAYON_TIGE).intersects(cible.getBoundingBox()))
			{
				this.mordre(cible);
				this.recharge = 10 + this.random.nextInt(8);
				this.recul = 6 + this.random.nextInt(10);
			}
		}
		else
		{
			this.calme++;
			// Elle vagabonde &agrave; basse vitesse, puis cherche une tige libre ; au bout de quelques secondes elle s'y pose.
			vitesse = VITESSE_CALME;
			but = this.position().add((this.random.nextDouble() - 0.5) * 0.6,
					(this.random.nextDouble() - 0.45) * 0.3,
					(this.random.nextDouble() - 0.5) * 0.6);

			if (this.calme > 30)
			{
				// chercher starts at 0, so the first search is immediate. A failed search waits 10
				// ticks before the next.
				if (this.visee == null && --this.chercher <= 0)
				{
					this.chercher = 10;
					this.visee = this.chercherTige(niveau);
				}
				if (this.visee != null)
				{
					BlockPos tete = (BlockPos) this.visee[0];
					if (!estFleur(niveau.getBlockState(tete)))
					{
						this.visee = null; // la fleur a disparu entre-temps
					}
					else
					{
						but = point(tete, (Float) this.visee[1], (Double) this.visee[2]);
						// Snap distance. Within 0.35 blocks it perches exactly at the target
						// point.
						if (but.distanceTo(this.position()) < 0.35)
						{
							int rang = this.rangLibre(niveau, tete);
							if (rang < 0)
							{
								this.visee = null; // la tige s'est remplie entre-temps
							}
							else
							{
								this.percher(tete, (Float) this.visee[1], hauteurPerche(niveau, tete, rang));
								return;
							}
						}
						vitesse = 0.22;
					}
				}
				else if (this.origine != null && this.position().distanceTo(this.origine) > 8.0)
				{
					// Pas de tige visible : elle rentre &agrave; l'origine.
					but = this.origine.add(0.0, 1.5, 0.0);
				}
			}
		}

		Vec3 etat = this.position();
		Vec3 d = but.subtract(etat);
		double dist = d.length();
		// The step is capped at 60% of the remaining distance, so it slows on arrival. For
		// example, at 0.5 blocks the step is 0.30 instead of 0.40.
		Vec3 voulu = dist < 1.0E-3 ? Vec3.ZERO : d.scale(Math.min(vitesse, dist * 0.6) / dist);
		// Du jeu d'ailes : l'air n'est jamais le vide, et c'est ce qui fait le mouvement de foule.
		voulu = voulu.add((this.random.nextDouble() - 0.5) * 0.06,
				(this.random.nextDouble() - 0.5) * 0.05,
				(this.random.nextDouble() - 0.5) * 0.06);
		// De l'eau devant elle : elle ralentit et remonte.
		if (niveau.getFluidState(BlockPos.containing(this.position().add(voulu.scale(3.0)))).is(FluidTags.WATER))
			voulu = new Vec3(voulu.x * 0.3, 0.12, voulu.z * 0.3);
		// Le mouvement rejoint la pouss&eacute;e voulue progressivement (inertie).
		Vec3 mouvement = this.getDeltaMovement();
		// Each tick closes 30% of the gap between current and wanted motion.
		mouvement = mouvement.add(voulu.subtract(mouvement).scale(0.3));
		this.setDeltaMovement(mouvement);

		if (mouvement.horizontalDistanceSqr() > 1.0E-4)
		{
			// atan2 gives the angle from +X. Minus 90 turns it into yaw, where 0 faces +Z.
			float cap = (float) (Mth.atan2(mouvement.z, mouvement.x) * (180.0F / (float) Math.PI)) - 90.0F;
			if (cible != null && this.recul == 0)
				cap = (float) (Mth.atan2(cible.getZ() - this.getZ(), cible.getX() - this.getX()) * (180.0F / (float) Math.PI)) - 90.0F;
			this.setYRot(Mth.approachDegrees(this.getYRot(), cap, 25.0F));
			this.setYBodyRot(this.getYRot());
			this.setYHeadRot(this.getYRot());
		}
	}

	/**
	 * Une tige libre pour se poser, proche. {@code {BlockPos, angle, hauteur}} ou {@code null}.
	 * La plus proche, perturb&eacute;e au hasard, parmi celles qui portent moins de {@link #PAR_TIGE} frondes.
	 */
	@Nullable
	private Object[] chercherTige(ServerLevel niveau)
	{
		// Searches around itself while within 14 blocks of the origin, otherwise around the
		// origin. With no origin it searches around itself.
		Vec3 ou = this.origine != null && this.position().distanceTo(this.origine) < 14.0
				? this.position() : (this.origine == null ? this.position() : this.origine);
		BlockPos centre = BlockPos.containing(ou);
		BlockPos mieux = null;
		int occupantsMieux = 0;
		double distanceMin = Double.MAX_VALUE;

		for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-8, -4, -8), centre.offset(8, 4, 8)))
		{
			if (!piedDeFleur(niveau, pos))
				continue;
			int occupants = 0;
			for (Frondelame vole : niveau.getEntitiesOfClass(Frondelame.class,
					new AABB(pos).inflate(RAYON_TIGE * 2.0, 1.2, RAYON_TIGE * 2.0)))
				if (vole != this && vole.perche() && pos.equals(vole.tige))
					occupants++;
			if (occupants >= PAR_TIGE)
				continue;
			// La plus proche, avec un peu de hasard pour ne pas toutes viser la m&ecirc;me.
			double distance = pos.distToCenterSqr(this.position()) + this.random.nextDouble() * 4.0;
			if (distance < distanceMin)
			{
				distanceMin = distance;
				mieux = pos.immutable();
				occupantsMieux = occupants;
			}
		}
		if (mieux == null)
			return null;
		return new Object[] {mieux, this.random.nextFloat() * (float) (Math.PI * 2.0),
				hauteurPerche(niveau, mieux, occupantsMieux)};
	}

	/** Le plus bas rang encore libre sur la tige, ou -1 si elle porte d&eacute;j&agrave; {@link #PAR_TIGE} frondes. */
	private int rangLibre(ServerLevel niveau, BlockPos pos)
	{
		List<Frondelame> voisines = niveau.getEntitiesOfClass(Frondelame.class,
				new AABB(pos).inflate(RAYON_TIGE * 2.0, 1.2, RAYON_TIGE * 2.0));
		for (int rang = 0; rang < PAR_TIGE; rang++)
		{
			double h = hauteurPerche(niveau, pos, rang);
			boolean pris = false;
			for (Frondelame vole : voisines)
				if (vole != this && vole.perche() && pos.equals(vole.tige) && Math.abs(vole.hauteur - h) < 0.01)
					pris = true;
			if (!pris)
				return rang;
		}
		return -1;
	}

	private void mordre(LivingEntity cible)
	{
		float degats = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
		if (cible.hurt(this.damageSources().mobAttack(this), degats))
		{
			// Invuln&eacute;rabilit&eacute; &eacute;court&eacute;e : les morsures de l'essaim s'encha&icirc;nent.
			cible.invulnerableTime = Math.min(cible.invulnerableTime, 15);
			this.morsures++;
			this.setLastHurtMob(cible);
		}
		// Sent even on a missed hit. Event 4 is read by handleEntityEvent for the bite expression.
		this.level().broadcastEntityEvent(this, (byte) 4);
		this.playSound(SoundEvents.PHANTOM_BITE, 0.35F, 1.8F + this.random.nextFloat() * 0.3F);
		// Le rebond : elle repart en arri&egrave;re, un peu vers le haut.
		this.setDeltaMovement(this.getDeltaMovement().scale(-0.6).add(0.0, 0.12, 0.0));
	}

	@Override
	public boolean hurt(DamageSource source, float degats)
	{
		boolean touché = super.hurt(source, degats);
		if (touché && !this.level().isClientSide)
		{
			// Takes off before the alert. The alert also targets this Frondelame, since it lies
			// inside its own box.
			this.envol();
			// Toute la vol&eacute;e se venge ensemble.
			if (source.getEntity() instanceof LivingEntity agresseur)
				this.alerte(agresseur);
		}
		return touché;
	}

	/* =====================================================================
	   Comportement
	   ===================================================================== */

	@Override
	public void travel(Vec3 entree)
	{
		// Perch&eacute;e, l'IA fixe son point &agrave; chaque tick.
		if (this.perche())
			return;
		// Moves on the server, or on a client that controls this entity.
		if (this.isControlledByLocalInstance() || !this.level().isClientSide)
		{
			this.move(MoverType.SELF, this.getDeltaMovement());
			// Au contact lat&eacute;ral d'un bloc, elle monte au lieu de rester coinc&eacute;e contre la paroi.
			if (this.horizontalCollision)
				this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.08, 0.0));
			if (this.onGround()) // au sol, elle red&eacute;colle
				this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.10, 0.0));
		}
	}

	@Override
	public boolean isPushable()
	{
		return !this.perche();
	}

	@Override
	protected void doPush(Entity autre)
	{
		if (!this.perche())
			super.doPush(autre);
	}

	/** Pas de d&eacute;g&acirc;ts de chute. */
	@Override
	public boolean causeFallDamage(float distance, float multiplicateur, DamageSource source)
	{
		return false;
	}

	@Override
	protected void checkFallDamage(double y, boolean auSol, BlockState etat, BlockPos pos)
	{
	}

	@Override
	public boolean removeWhenFarAway(double distance)
	{
		// Vanilla passes a squared distance here, so 10000 means 100 blocks.
		return distance > 10000.0;
	}

	@Override
	public boolean canBeLeashed()
	{
		return false;
	}

	@Override
	public int getMaxSpawnClusterSize()
	{
		return 1; // l'essaimage forme le groupe
	}

	@Nullable
	@Override
	protected SoundEvent getAmbientSound()
	{
		return this.perche() ? null : SoundEvents.BEE_LOOP_AGGRESSIVE;
	}

	@Override
	public int getAmbientSoundInterval()
	{
		return 30;
	}

	@Override
	protected float getSoundVolume()
	{
		return 0.25F;
	}

	@Override
	public float getVoicePitch()
	{
		return 1.5F + this.random.nextFloat() * 0.3F;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source)
	{
		return SoundEvents.SILVERFISH_HURT;
	}

	@Override
	protected SoundEvent getDeathSound()
	{
		return SoundEvents.SILVERFISH_DEATH;
	}

	/* =====================================================================
	   Sauvegarde
	   ===================================================================== */

	@Override
	public void addAdditionalSaveData(CompoundTag tag)
	{
		super.addAdditionalSaveData(tag);
		tag.putBoolean("Perche", this.perche());
		if (this.tige != null)
			tag.put("Tige", NbtUtils.writeBlockPos(this.tige));
		tag.putFloat("Angle", this.angle);
		tag.putDouble("Hauteur", this.hauteur);
		if (this.origine != null)
		{
			tag.putDouble("OX", this.origine.x);
			tag.putDouble("OY", this.origine.y);
			tag.putDouble("OZ", this.origine.z);
		}
		tag.putBoolean("AEssaimer", this.aEssaimer);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag)
	{
		super.readAdditionalSaveData(tag);
		this.tige = NbtUtils.readBlockPos(tag, "Tige").orElse(null);
		this.angle = tag.getFloat("Angle");
		this.hauteur = tag.getDouble("Hauteur");
		if (tag.contains("OX"))
			this.origine = new Vec3(tag.getDouble("OX"), tag.getDouble("OY"), tag.getDouble("OZ"));
		this.aEssaimer = tag.getBoolean("AEssaimer");
		// Perch&eacute;e seulement si une tige est connue.
		this.entityData.set(PERCHE, tag.getBoolean("Perche") && this.tige != null);
	}

	/**
	 * Spawn naturel : en strate 3, hors paisible, sur sol solide hors de l'eau, dans une colonne de la zone
	 * {@code FLEURS} sans eau ni rive, une fois sur trois, s'il y a au moins six fleurs autour et aucune autre
	 * Frondelame &agrave; 48 blocs. Les autres raisons d'apparition passent toujours.
	 */
	public static boolean peutApparaitre(EntityType<Frondelame> type, ServerLevelAccessor niveau,
			MobSpawnType raison, BlockPos pos, RandomSource aleatoire)
	{
		if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION)
			return true;
		// Natural spawns only in a level generated by GenerateurStrate3.
		if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate3))
			return false;
		if (niveau.getDifficulty() == Difficulty.PEACEFUL)
			return false;
		TerrainStrate3 terrain = TerrainStrate3.actuel();
		if (terrain == null || niveau.getFluidState(pos).is(FluidTags.WATER) || !niveau.getBlockState(pos.below()).isSolid())
			return false;
		TerrainStrate3.Colonne colonne = terrain.colonne(pos.getX(), pos.getZ());
		if (colonne.eau || colonne.rive || colonne.zone != TerrainStrate3.Zone.FLEURS || aleatoire.nextInt(3) != 0)
			return false;
		int fleurs = 0;
		// A 9 × 5 × 9 box. The scan stops as soon as six flowers are found.
		for (BlockPos voisin : BlockPos.betweenClosed(pos.offset(-4, -2, -4), pos.offset(4, 2, 4)))
			if (estFleur(niveau.getBlockState(voisin)) && ++fleurs >= 6)
				break;
		// Any Frondelame within the 48-block cube blocks this spawn.
		return fleurs >= 6
				&& niveau.getEntitiesOfClass(Frondelame.class, new AABB(pos).inflate(48.0)).isEmpty();
	}
}
