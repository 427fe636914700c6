package com.fentetia.hole.escalade;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Griffes : leur RANG décide des blocs où elles accrochent. Les blocs tendres toujours, la pierre à partir du
 * rang 1, la glace et la neige à partir du rang 2, l'os au rang 3. L'ardoise et le lisse ne tiennent pas.
 */
public class Griffes extends ObjetEscalade {

	public Griffes(Item.Properties p, int rang) {
		super(p, rang);
	}

	@Override
	public String famille() {
		return "griffes";
	}

	/** Vrai si les griffes de ce rang accrochent ce bloc. */
	public boolean mord(BlockState etat) {
		// Soft blocks hold at every rank, before any exclusion is checked.
		if (Grimpe.tendre(etat)) return true;
		// Slate, smooth, ice and bone are excluded here even when they sound like stone. Ice and
		// bone are left to the later rank checks. Slate and smooth never hold unless they are
		// soft.
		if (rang >= 1 && !Grimpe.ardoise(etat) && !Grimpe.lisse(etat)
			&& !Grimpe.glace(etat) && !Grimpe.os(etat)
			&& (Grimpe.pierre(etat) || etat.getSoundType() == SoundType.STONE)) return true;
		if (rang >= 2 && (Grimpe.glace(etat) || Grimpe.neige(etat))) return true;
		// Bone needs rank 3 or more.
		return rang >= 3 && Grimpe.os(etat);
	}

	@Override
	public boolean hurtEnemy(ItemStack pile, LivingEntity cible, LivingEntity porteur) {
		// Always true, so every hit goes on to postHurtEnemy and its wear.
		return true;
	}

	/** Chaque coup porté use les griffes d'un point. */
	@Override
	public void postHurtEnemy(ItemStack pile, LivingEntity cible, LivingEntity porteur) {
		pile.hurtAndBreak(1, porteur, EquipmentSlot.MAINHAND);
	}
}
