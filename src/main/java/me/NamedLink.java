/*
 * Pairs a fixed label with an owner Matrix4; target stays null until assigned.
 */
package me;

import matrix4.Matrix4;

public class NamedLink {

    public final String label;

    public Matrix4 target;
    public Matrix4 owner;

    public NamedLink(String label, Matrix4 owner) {
        this.label = label;
        this.owner = owner;
    }
}
