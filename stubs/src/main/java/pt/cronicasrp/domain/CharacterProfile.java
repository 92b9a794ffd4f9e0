// Stand-in for the cronicasrp mod's CharacterProfile: a player's roleplay character.
package pt.cronicasrp.domain;

public record CharacterProfile(boolean created, String name, int age, String race, String signature,
        String signatureDrawing, RpProgress progress) {
    public static final CharacterProfile NONE = new CharacterProfile(false, "", 0, "", "", "", new RpProgress(""));
}
