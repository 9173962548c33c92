// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.util;

import com.tacz.guns.entity.EntityKineticBullet;
import net.minecraft.world.phys.EntityHitResult;

public class TacHitResult extends EntityHitResult {
    public TacHitResult(EntityKineticBullet.EntityResult p0) { }
    public TacHitResult() { }
}
