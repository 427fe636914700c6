package com.fentetia.hole.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/**
 * Poses de bras des objets : voile (les deux bras), visée du grappin,
 * ficelle, rouleau. Chaque pose étend l'<em>enum</em>
 * {@link HumanoidModel.ArmPose} via {@link EnumProxy} ; l'enregistrement
 * auprès des items se fait dans {@link PosesClient}.
 */
public final class Poses {

	private Poses() {
	}

	/** Voile : au vol, les bras se lèvent et battent.*/
	public static final EnumProxy<HumanoidModel.ArmPose> VOILE =
			new EnumProxy<>(HumanoidModel.ArmPose.class, true, (IArmPoseTransformer) Poses::voile);

	/** Visée du grappin*/
	public static final EnumProxy<HumanoidModel.ArmPose> VISEE =
			new EnumProxy<>(HumanoidModel.ArmPose.class, false, (IArmPoseTransformer) Poses::visee);

	/** Maintien de la ficelle, bras levé.*/
	public static final EnumProxy<HumanoidModel.ArmPose> FICELLE =
			new EnumProxy<>(HumanoidModel.ArmPose.class, false, (IArmPoseTransformer) Poses::ficelle);

	/** Port du rouleau d'échelle de soie.*/
	public static final EnumProxy<HumanoidModel.ArmPose> ROULEAU =
			new EnumProxy<>(HumanoidModel.ArmPose.class, false, (IArmPoseTransformer) Poses::rouleau);

	/**
	 * Sets both arms whatever the hand, mirrored in zRot, matching the two-handed flag given to
	 * VOILE. Gliding means using the item off the ground; the beat swings zRot between 1.0 and 1.9
	 * radians.
	 */
	static void voile(HumanoidModel<?> m, LivingEntity e, HumanoidArm a) {
		boolean plane = e.isUsingItem() && !e.onGround();
		float bat = plane ? Mth.sin(e.tickCount * 0.9f) * 0.45f : 0f;
		float z = (plane ? 1.45f : 0.6f) + bat;
		if (a == HumanoidArm.RIGHT) {
			m.rightArm.xRot = plane ? -0.2f : -0.5f;
			m.rightArm.yRot = 0f;
			m.rightArm.zRot = z;
			m.leftArm.xRot = m.rightArm.xRot;
			m.leftArm.yRot = 0f;
			m.leftArm.zRot = -z;
		} else {
			m.leftArm.xRot = plane ? -0.2f : -0.5f;
			m.leftArm.yRot = 0f;
			m.leftArm.zRot = -z;
			m.rightArm.xRot = m.leftArm.xRot;
			m.rightArm.yRot = 0f;
			m.rightArm.zRot = z;
		}
	}

	static void visee(HumanoidModel<?> m, LivingEntity e, HumanoidArm a) {
		ModelPart b = a == HumanoidArm.RIGHT ? m.rightArm : m.leftArm;
		// -π/2 holds the arm straight forward; adding the head pitch and yaw makes it follow the
		// gaze.
		b.xRot = -Mth.HALF_PI + m.head.xRot;
		b.yRot = m.head.yRot;
	}

	static void ficelle(HumanoidModel<?> m, LivingEntity e, HumanoidArm a) {
		ModelPart b = a == HumanoidArm.RIGHT ? m.rightArm : m.leftArm;
		// About -2.7 radians raises the arm nearly overhead, swaying by up to 0.08.
		b.xRot = -2.7f + Mth.sin(e.tickCount * 0.1f) * 0.08f;
		b.zRot = a == HumanoidArm.RIGHT ? 0.15f : -0.15f;
	}

	static void rouleau(HumanoidModel<?> m, LivingEntity e, HumanoidArm a) {
		ModelPart b = a == HumanoidArm.RIGHT ? m.rightArm : m.leftArm;
		b.xRot = -0.9f;
		// Mirrored by side so left and right poses match.
		b.yRot = a == HumanoidArm.RIGHT ? -0.35f : 0.35f;
	}
}
