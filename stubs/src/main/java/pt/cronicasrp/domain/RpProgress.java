// Stand-in for the cronicasrp mod's RpProgress: a character's occupation.
package pt.cronicasrp.domain;

public record RpProgress(String occupation) {
}
