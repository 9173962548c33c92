// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.resource.pojo.data.gun;

/**
 * What a gun's shot launches: pellets per shot, damage per pellet, speed (blocks/tick), gravity
 * (blocks/tick²), spread, life in ticks and the headshot damage multiplier.
 */
public class BulletData {
    private final int bulletAmount;
    private final float damage, speed, gravity, inaccuracy, headShotMultiplier;
    private final int lifeTicks;

    public BulletData(int bulletAmount, float damage, float speed, float gravity, float inaccuracy, int lifeTicks, float headShotMultiplier) {
        this.bulletAmount = bulletAmount; this.damage = damage; this.speed = speed; this.gravity = gravity;
        this.inaccuracy = inaccuracy; this.lifeTicks = lifeTicks; this.headShotMultiplier = headShotMultiplier;
    }

    public int getBulletAmount() { return bulletAmount; }
    public float getDamage() { return damage; }
    public float getSpeed() { return speed; }
    public float getGravity() { return gravity; }
    public float getInaccuracy() { return inaccuracy; }
    public int getLifeTicks() { return lifeTicks; }
    public float getHeadShotMultiplier() { return headShotMultiplier; }
}
