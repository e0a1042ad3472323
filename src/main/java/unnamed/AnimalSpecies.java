/*
 * Holds one species' fixed stats: strength, speed, alertness, sight range, rarity tier, spawn
 * weight and display text. The constructor sets them once, together with a randomly drawn serial.
 */
package unnamed;

public class AnimalSpecies {

    private volatile int serial;
    private byte baseStrength;
    private byte baseSpeed;
    private byte baseAlertness;
    private int sightRange;
    private byte rarityTier;
    private int spawnWeight;
    private String label;
    private String hint;

    public AnimalSpecies(int id, byte baseStrength, byte baseSpeed, byte baseAlertness, int sightRange, byte rarityTier, int spawnWeight, String label, String hint) {
        // The serial comes from the shared generator in RecordStoreUtil, so its value depends on
        // how that generator was last seeded and on earlier draws from it.
        this.serial = RecordStoreUtil.randomInt(2147483647);
        this.baseStrength = baseStrength;
        this.baseSpeed = baseSpeed;
        this.baseAlertness = baseAlertness;
        this.sightRange = sightRange;
        this.rarityTier = rarityTier;
        this.spawnWeight = spawnWeight;
        this.label = label;
        this.hint = hint;
    }
    
    public void update() {
    }

}
