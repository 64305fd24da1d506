/*
 * Immutable value holding the id and version of a site that was just added remotely, compared by
 * value so two instances with the same id and version are equal and hash alike.
 */
package com.dortedex.acc.sitesync;

/**
 * Return class for {@link SiteSyncClient#addSite(String, java.util.Collection)}, holding data regarding
 * an added site.
 */
class AddedSite {
    private final String id;
    private final int version;

    AddedSite(String id, int version) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "AddedSite{" +
                "id='" + id + '\'' +
                ", version=" + version +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddedSite addedSite = (AddedSite) o;

        if (version != addedSite.version) return false;
        // A null id matches only another null id, so two instances with null ids and equal
        // versions are equal.
        return id != null ? id.equals(addedSite.id) : addedSite.id == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // Example: id "a" has hash 97, so with version 3 the result is 31 * 97 + 3 = 3010.
        result = 31 * result + version;
        return result;
    }
}
