/*
 * A granted title with a name, a description and a validity window, all checked on construction;
 * an expiresAt of zero means the title never expires.
 */
package pt.zenlabex.domain;

import java.util.UUID;

public record PublicTitle(
        UUID id, UUID titleId, String name, String description,
        long grantedAt, long expiresAt) {
    public PublicTitle {
        if (id == null || titleId == null || !validText(name, 48, false)
                || !validText(description, 256, true) || grantedAt < 0L
                || expiresAt != 0L && expiresAt <= grantedAt) {
            throw new IllegalArgumentException("Invalid public title");
        }
    }

    private static boolean validText(String value, int maximum, boolean empty) {
        // Text must already be stripped, so leading or trailing whitespace is refused rather than
        // trimmed.
        return value != null && value.length() <= maximum && (empty || !value.isBlank())
                && value.equals(value.strip()) && value.codePoints().noneMatch(c ->
                Character.isISOControl(c) || c == '§' || Character.getType(c)
                == Character.FORMAT || Character.getType(c) == Character.SURROGATE
                || Character.getType(c) == Character.LINE_SEPARATOR
                || Character.getType(c) == Character.PARAGRAPH_SEPARATOR);
    }

    public boolean active(long now) {
        // The window is half-open: a title granted at 100 that expires at 200 is active from 100
        // up to 199.
        return now >= grantedAt && (expiresAt == 0L || now < expiresAt);
    }
}
