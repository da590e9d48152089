// Stand-in for Create's BlockEntityBehaviour: a piece of shared logic a Create block entity carries.
package com.simibubi.create.foundation.blockEntity.behaviour;

public abstract class BlockEntityBehaviour {
}
