// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import java.util.function.Predicate;

/** The local player's client-side gun state: when the held gun was drawn (ms), and the client state lock. */
public class LocalPlayerDataHolder {
    public long clientDrawTimestamp = -1L;
    public boolean clientStateLock;
    public long lockTimestamp = -1L;
    public Predicate<IClientPlayerGunOperator> lockedCondition;
}
