package unnamed;

import java.io.Serializable;

/**
 * Serializable holder for one string, which stays null until it is set.
 */
class SerializableText implements Serializable {
    private String value;

    /**
     * Get text value
     *
     * @return String
     */
    String getValue() {
        return this.value;
    }

    /**
     * Set text value
     *
     * @param value String
     */
    void setValue(String value) {
        this.value = value;
    }
}
