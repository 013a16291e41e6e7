/**
 * One save slot. The menu counts a slot as used only when name is non-empty, so a new instance
 * reads as free.
 */
public final class GameState {

    public String name;
    public short width, height;
    public boolean hasKey, hasMap, hasBoat, hasMagic;
    public boolean[] collected;
    public byte health, armor, weaponId, maxHealth, shields, maxShields, ammo, lives, coins, gems, keys, potions;
    public byte speedLevel, attackLevel, defenseLevel, goldLevel, rank, stage, checkpoint;
    public short[] bulletX = new short[3];
    public short[] bulletY = new short[3];
    public byte[] bulletType = new byte[3];
    public long playTime;

    public GameState() {
        name = "";
        width = 64;
        height = 75;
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
        maxHealth = 0;
        shields = 3;
        maxShields = 3;
        ammo = 0;
        hasMap = false;
        hasBoat = false;
        attackLevel = 0;
        collected = new boolean[17];
        defenseLevel = 0;
        rank = 0;
        stage = 0;
        checkpoint = 0;
        playTime = 0L;

        for (int i = 0; i < this.bulletType.length; i++) {
            // All three entries start at -2 rather than Java's default 0.
            bulletType[i] = -2;
        }
    }
}
