/*
 * Checks a proposed name: whether it matches another existing name, whether it is unchanged,
 * whether it is blank and whether it contains a semicolon. The constructor removes originalName
 * from the given collection, so keeping the current name is not counted as a duplicate. This
 * changes the caller's collection, which must therefore allow remove.
 */
package com.dortedex.acc.configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NameValidator {

    public final static List<Character> INVALID_CHARS = Collections.singletonList(';');
    private final String originalName;
    private final Collection<String> existingNames;

    public NameValidator(String originalName, Collection<String> existingNames) {
        this.originalName = originalName;
        this.existingNames = existingNames;
        existingNames.remove(originalName);
    }

    public boolean doesAlreadyExist(String name) {
        return existingNames.contains(name);
    }

    public boolean isSameAsOriginal(String name) {
        return originalName.equals(name);
    }

    /**
     * Whitespace-only names count as empty, for example "   ".
     */
    public boolean isEmpty(String name) {
        return name.trim().isEmpty();
    }

    public boolean containsInvalidCharacters(String name) {
        return containsInvalidCharacters(name, INVALID_CHARS);
    }

    /**
     * Returns true as soon as any listed character is found in the name.
     */
    private boolean containsInvalidCharacters(String name, final List<Character> specialChars) {
        for (Character specialChar : specialChars) {
            if (name.contains(specialChar.toString())) {
                return true;
            }
        }
        return false;
    }
}
