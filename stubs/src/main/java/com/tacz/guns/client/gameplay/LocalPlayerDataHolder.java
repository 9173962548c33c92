// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import java.util.function.Predicate;

public class LocalPlayerDataHolder {
    public long clientDrawTimestamp;
    public boolean clientStateLock;
    public long lockTimestamp;
    public Predicate<IClientPlayerGunOperator> lockedCondition;
}
