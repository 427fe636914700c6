package com.fentetia.hole.strate4.bloc;

import net.minecraft.world.level.block.WebBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Toile poisseuse : toile d'araignée sans comportement propre.
 */
public class ToilePoisseuse extends WebBlock {
    /**
     * Keeps all of the web behaviour; only its properties differ.
     */
    public ToilePoisseuse(BlockBehaviour.Properties props) {
        super(props);
    }
}
