/**
 * Holds one save slot's progress. A new instance is an empty slot with the hero at (64, 75),
 * weaponId -1, 3 of 3 shields and the other counters and flags cleared.
 */
public final class GameState {

    public String name;
    public short heroX, heroY;
    public boolean hasKey, hasMap, hasBoat, hasMagic;
    public boolean[] collected;
    public byte health, armor, weaponId, level, shields, maxShields, ammo, lives, coins, gems, keys, potions;
    public byte speedLevel, attackLevel, swordLevel, goldLevel, rank, charge, checkpoint;
    public short[] stoneX = new short[3];
    public short[] stoneY = new short[3];
    public byte[] stoneLevel = new byte[3];
    public long playTime;

    public GameState() {
        name = "";
        heroX = 64;
        heroY = 75;
        weaponId = -1;
        health = 0;
        armor = 0;
        lives = 0;
        coins = 0;
        speedLevel = 0;
        gems = 0;
        keys = 0;
        potions = 0;
        goldLevel = 0;
        hasMagic = false;
        level = 0;
        shields = 3;
        maxShields = 3;
        ammo = 0;
        hasMap = false;
        hasBoat = false;
        attackLevel = 0;
        // 17 collection flags, all false at first.
        collected = new boolean[17];
        swordLevel = 0;
        rank = 0;
        charge = 0;
        checkpoint = 0;
        playTime = 0L;

        // Each stone level starts at -2 instead of the array default of 0.
        for (int i = 0; i < this.stoneLevel.length; i++) {
            stoneLevel[i] = -2;
        }
    }
}
