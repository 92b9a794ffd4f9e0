/*
 * Immutable profile data stamped onto an identity document and validated at construction. Text
 * fields have length limits and character rules, the name must not be blank, age lies in 0 to 999,
 * and the signature drawing must be empty or a valid encoded drawing.
 */
package pt.zenlabex.domain;

import java.util.Objects;

public record ProfileSnapshot(
        ProfileSnapshot.Source source, String name, int age, String race,
        String occupation, String signature, String signatureDrawing) {
    public static final int NAME_LIMIT = 64;
    public static final int RACE_LIMIT = 256;
    public static final int OCCUPATION_LIMIT = 96;
    public static final int SIGNATURE_LIMIT = 128;

    public enum Source { MINECRAFT, CHRONICLES }

    public ProfileSnapshot {
        Objects.requireNonNull(source, "source");
        validateText(name, "name", NAME_LIMIT);
        if (name.isBlank()) {
            throw new IllegalArgumentException("A name is required.");
        }
        if (age < 0 || age > 999) {
            throw new IllegalArgumentException("Invalid age.");
        }
        validateText(race, "race", RACE_LIMIT);
        validateText(occupation, "occupation", OCCUPATION_LIMIT);
        validateText(signature, "signature", SIGNATURE_LIMIT);
        // The parsed drawing is discarded; the call only checks that the text is empty or decodes
        // fully.
        InkDrawing.parse(Objects.requireNonNull(signatureDrawing, "signatureDrawing"));
    }

    private static void validateText(String text, String field, int limit) {
        // Limits count UTF-16 units, so a character outside the Basic Multilingual Plane uses two
        // of them.
        if (text == null || text.length() > limit) {
            throw new IllegalArgumentException("Invalid " + field + '.');
        }
        for (int index = 0; index < text.length();) {
            int codePoint = text.codePointAt(index);
            // The section sign and control characters are refused. codePointAt joins valid
            // surrogate pairs, so only an unpaired surrogate has type SURROGATE.
            if (codePoint == 0x00A7 || Character.isISOControl(codePoint)
                    || Character.getType(codePoint) == Character.SURROGATE) {
                throw new IllegalArgumentException("Invalid characters in " + field + '.');
            }
            index += Character.charCount(codePoint);
        }
    }
}
