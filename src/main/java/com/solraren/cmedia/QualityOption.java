/*
 * One quality choice: the level value passed to the listener and the label shown in its row.
 */
package com.solraren.cmedia;

final class QualityOption {
    String label;
    final QualityMenuItem owner;
    int value;

    QualityOption(QualityMenuItem owner, int value, String label) {
        this.owner = owner;
        this.value = value;
        this.label = label;
    }
}
