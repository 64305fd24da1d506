/*
 * Holds the site name and password fields of a site-creation form and derives their validation
 * status. Name checks are delegated to a NameValidator. Password checks require a non-empty value
 * that matches its confirmation and the allowed-character pattern. Two dirty flags record whether
 * each password field has ever received text, so the empty and mismatch states only appear once
 * the user has typed into both fields.
 */
package com.dortedex.acc.setup.wizard.models;

import com.dortedex.acc.configuration.NameValidator;

import java.util.Collections;

public class CreateSiteModel {

    private static final String EMPTY_CHAR = "";
    /**
     * The whole password must match: one or more letters, digits or the punctuation quoted between
     * \Q and \E.
     */
    private static final String PASSWORD_PATTERN = "([a-zA-Z0-9\\Q ,.:;!#$%&\u2019(+*-)/<>=?[\\^`{|~@]}\\E])+";

    /**
     * Both flags only ever go from false to true; clearing a field later does not reset them.
     */
    private boolean isPasswordInputDirty;
    private boolean isConfirmPasswordInputDirty;
    private NameValidator siteNameValidator;

    private String name;
    private String password;
    private String confirmPassword;

    public CreateSiteModel() {
        this(EMPTY_CHAR, EMPTY_CHAR, EMPTY_CHAR);
    }

    public CreateSiteModel(String name, String password, String confirmPassword) {
        this.name = name;
        this.password = password;
        this.confirmPassword = confirmPassword;
        // The validator is built once with the initial name, but each check passes the current
        // name, so setName needs no rebuild.
        siteNameValidator = new NameValidator(this.name, Collections.<String>emptyList());
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        // For example, setting "" leaves the flag false, "a" sets it, and a later "" keeps it
        // true.
        if (!isPasswordInputDirty && !password.isEmpty()) {
            isPasswordInputDirty = true;
        }
        this.password = password;
    }

    public void setConfirmPassword(String confirmPassword) {
        if (!isConfirmPasswordInputDirty && !confirmPassword.isEmpty()) {
            isConfirmPasswordInputDirty = true;
        }
        this.confirmPassword = confirmPassword;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public boolean isNameValid() {
        return !isNameEmpty() && !nameContainsInvalidChars();
    }

    public boolean isPasswordValid() {
        // An empty password fails here even though the character check accepts an empty string.
        return !password.isEmpty() && password.equals(confirmPassword) && isPasswordOnlyContainingValidChars();
    }

    public boolean canCreateSite() {
        return isNameValid() && isPasswordValid();
    }

    /**
     * Returns a trimmed copy and leaves the stored name untouched; validation uses the untrimmed
     * name.
     */
    public String trimName() {
        return name.trim();
    }

    public boolean arePasswordsMatching() {
        // Counts as matching until both fields have been dirtied.
        return !isPasswordInputDirty || !isConfirmPasswordInputDirty || password.equals(confirmPassword);
    }

    public boolean isPasswordOnlyContainingValidChars() {
        return password.isEmpty() || password.matches(PASSWORD_PATTERN);
    }

    public SiteNameValidationStatus getNameStatus() {
        if (isNameEmpty()) {
            return SiteNameValidationStatus.UNKNOWN;
        } else if (nameContainsInvalidChars()) {
            return SiteNameValidationStatus.INVALID_CHAR;
        } else {
            return SiteNameValidationStatus.VALID;
        }
    }

    public PasswordValidationStatus getPasswordStatus() {
        // Check order matters: with both fields dirtied, "abc" against "abd" gives MISMATCH, a
        // disallowed character gives INVALID_CHAR even when the passwords also differ, and "abc"
        // with the confirmation never touched gives UNKNOWN.
        if(isPasswordValid()) {
            return PasswordValidationStatus.VALID;
        } else if(password.isEmpty() && isPasswordInputDirty && isConfirmPasswordInputDirty) {
            return PasswordValidationStatus.EMPTY;
        } else if (!isPasswordOnlyContainingValidChars()) {
            return PasswordValidationStatus.INVALID_CHAR;
        } else if(!arePasswordsMatching()) {
            return PasswordValidationStatus.MISMATCH;
        } else {
            return PasswordValidationStatus.UNKNOWN;
        }
    }

    private boolean nameContainsInvalidChars() {
        return siteNameValidator.containsInvalidCharacters(name);
    }

    private boolean isNameEmpty() {
        return siteNameValidator.isEmpty(name);
    }

    public enum SiteNameValidationStatus {
        VALID, INVALID_CHAR, UNKNOWN;
    }

    public enum PasswordValidationStatus {
        VALID, MISMATCH, INVALID_CHAR, EMPTY, UNKNOWN;
    }
}
